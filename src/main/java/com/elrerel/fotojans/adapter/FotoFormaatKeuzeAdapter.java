/*
 * Fills a list with one row per print format (Formaat) for a single chosen photo. In each row the
 * user sets a print count, sees the price and a low-resolution warning, and can open the crop
 * screen. Counts from the plus and minus buttons and from the text field all end in
 * handleFormaatViewEvent. That method creates, updates or removes the photo's GekozenFormaat in
 * the handler, refreshes the row image and calls notifyDataSetChanged so getView redraws prices.
 * Rows are found again by format ID through convertViews, because getView gives each row that ID.
 * Once viewHasBeenDestroyed has run, the adapter's lists and listeners are null, so it must not be
 * used again.
 */
package com.elrerel.fotojans.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.FotoBijsnijdenActivity;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.EigenEditText;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.File;
import java.util.ArrayList;

public class FotoFormaatKeuzeAdapter extends BaseAdapterEigen {
	/**
	 * True when the decoded photo is taller than it is wide. setFormaatAfbeelding uses it to turn
	 * a format's minimum resolution to the photo's orientation.
	 */
	private boolean switchBreedteHoogte;
	private GekozenFoto foto;
	private GekozenFormaatHandler formaatHandler;
	/**
	 * Count per format field id (getVeldid). getView adds this photo's own count to it before
	 * asking for the tiered price. When it is null, the plain getRekenPrijs is shown.
	 */
	private SparseIntArray aantalPerFormaat;

	/**
	 * Every row view this adapter has inflated, kept so getConvertViewByID and forcedFocusLost can
	 * reach rows by ID or all at once.
	 */
	private ArrayList<View> convertViews;

	/**
	 * forcedFocusLost runs first so a value still being typed is committed before the count is
	 * read. The row's text field holds the count: it is read, written back plus one, then read
	 * again inside handleFormaatViewEvent. The tag is the format ID set in getView.
	 */
	private View.OnClickListener vermeerder = new View.OnClickListener() {
		public void onClick(View view) {
			forcedFocusLost(view);
			int id = (Integer) view.getTag();
			int aantal = getAantal(id);
			setAantal(id, ++aantal);
			handleFormaatViewEvent(id);
		}
	};

	/**
	 * The count does not go below 0. handleFormaatViewEvent still runs at 0, which removes an
	 * existing choice for this format.
	 */
	private View.OnClickListener verminder = new View.OnClickListener() {
		public void onClick(View view) {
			forcedFocusLost(view);
			int id = (Integer) view.getTag();
			int aantal = getAantal(id);
			if (aantal > 0)
				setAantal(id, --aantal);
			handleFormaatViewEvent(id);
		}
	};

	private View.OnClickListener snijBij = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity activity = SnappicModel.getActivity();
			// Opens the crop screen only when there is an activity, a photo, an Integer tag, a
			// known format and an existing GekozenFormaat. In practice that means the count is
			// above 0.
			if (activity != null && foto != null && v.getTag() != null
					&& v.getTag().getClass().equals(Integer.class)) {
				int id = (Integer) v.getTag();
				Formaat formaat = (Formaat) getItemById(id);
				if (formaat != null) {
					GekozenFormaat gformaat = formaatHandler
							.getGekozenFormaatMetFormaatID(formaat.getID());
					if (gformaat != null) {

						activity.setStopTheFinishOfAnActiviy(true);
						Intent intent = new Intent(activity,
								FotoBijsnijdenActivity.class);
						// The photo path comes from foto.getData. The format's minimum resolution
						// is sent as the size to show, and the photo and choice IDs go as the two
						// extra data values.
						intent.putExtra(
								"BIJSNIJDEN_KEY_AFBEELDING_URL",
								foto.getData());
						intent.putExtra(
								"BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN",
								true);
						intent.putExtra(
								"BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE",
								formaat.getResolutie_min_breedte());
						intent.putExtra(
								"BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE",
								formaat.getResolutie_min_hoogte());
						intent.putExtra(
								"BIJSNIJDEN_KEY_EXTRA_DATA_1",
								foto.getAppfotoid());
						intent.putExtra(
								"BIJSNIJDEN_KEY_EXTRA_DATA_2",
								gformaat.getID());

						// Offset, crop size and scale are sent only when the choice already holds
						// a crop. Otherwise those keys are absent from the intent.
						if (gformaat.isUitsnede()) {
							intent.putExtra(
									"BIJSNIJDEN_KEY_X",
									gformaat.getOffsetx());
							intent.putExtra(
									"BIJSNIJDEN_KEY_Y",
									gformaat.getOffsety());

							intent.putExtra(
									"BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN",
									gformaat.getBreedteUitsnede());
							intent.putExtra(
									"BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN",
									gformaat.getHoogteUitsnede());
							intent.putExtra(
									"BIJSNIJDEN_KEY_SCALE",
									gformaat.getScale());
						}

						// This class does not read the result of request code 15; the activity
						// receives it.
						activity.startActivityForResult(intent, 15);
					}

				}

			}
		}
	};

	/**
	 * When the field gains focus, its text is saved in laatsteWaarde and the field is blanked, so
	 * typing replaces the count. When it loses focus, focusLost validates the text and commits it.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				if (view.getClass().equals(EigenEditText.class)) {
					laatsteWaarde = ((EigenEditText) view).getText()
							.toString();
					((EigenEditText) view).setText("");
				}

			} else
				focusLost(view);
		}
	};

	/**
	 * When the EigenEditText reports a completed action with itself as the object, this is handled
	 * like the keyboard's done key.
	 */
	private BaseListener listener = new BaseListener() {
		@Override
		public void onActionCompleted(Object object) {
			if (object instanceof EigenEditText) {
				forcedFocusLost((EigenEditText) object);
			}
		}
	};

	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves the normal editor-action handling in place after the commit.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				forcedFocusLost((View) v);
			}
			return false;
		}
	};

	/**
	 * One value shared by all rows. It holds the text of the most recently focused count field and
	 * is put back if that field is left empty.
	 */
	private String laatsteWaarde;

	/**
	 * The warning icon shows text 30 from the text handler in an OK-only dialog. Nothing happens
	 * if that text is missing.
	 */
	private View.OnClickListener alert = new View.OnClickListener() {
		public void onClick(View view) {
			Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler()
					.getObjectByID(30);
			if (tekst != null) {
				SnappicModel.makeAlertViewWithOnlyAnOKButton(tekst.getTitel(),
						tekst.getTekst());
			}
		}
	};
	/**
	 * Size of the first inflated row's placeholder drawable, reused as the image box for every row
	 * and as the target size for previews. It stays 0 until a row has been inflated.
	 */
	private int afbeeldingBreedte;
	private int afbeeldingHoogte;
	private boolean overshootMeldingNietMeerGebruiken;
	private SharedPreferences preferences;

	public FotoFormaatKeuzeAdapter(GekozenFoto foto,
			SparseIntArray aantalPerFormaat) {
		super();
		this.foto = foto;
		this.aantalPerFormaat = aantalPerFormaat;
		if (foto != null) {
			formaatHandler = SnappicFactory.getGekozenFormaatHandler(foto
					.getAppfotoid());
			// inJustDecodeBounds reads only the image size, without loading pixels, to learn the
			// photo's orientation.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(this.foto.getData(), o);

			switchBreedteHoogte = o.outWidth < o.outHeight;
		} else
			formaatHandler = SnappicFactory.getGekozenFormaatHandler(0);

		convertViews = new ArrayList<View>();
		Activity activity = SnappicModel.getActivity();
		// Without an activity, preferences stays null. The overshoot flag then starts false and a
		// "don't show again" choice cannot be stored.
		if (activity != null) {
			preferences = activity
					.getSharedPreferences("FOTOJANS", Activity.MODE_PRIVATE);
			overshootMeldingNietMeerGebruiken = preferences.getBoolean(
					"PREFERENCES_KEY_overhootMeldingeNietMeerTonen", false);
		}
	}

	@Override
	public void viewHasBeenDestroyed() {
		foto = null;
		vermeerder = null;
		verminder = null;
		focusListener = null;
		laatsteWaarde = null;
		snijBij = null;
		convertViews.clear();
		convertViews = null;
		preferences = null;
		aantalPerFormaat = null;
		super.viewHasBeenDestroyed();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Formaat formaatBlock = (Formaat) getItem(position);
		// A new row is set up once: its listeners are wired, its image box is sized and its views
		// are gathered in a FormaatKeuze holder stored as the row's tag.
		if (convertView == null) {
			convertView = (View) inflater.inflate(R.layout.list_item_foto_formaat,
					null);
			// Tapping the row background commits any count being typed and hides the keyboard.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forcedFocusLost(v);
				}
			});
			FormaatKeuze formaatKeuze = new FormaatKeuze();

			formaatKeuze.formaatAfbeelding = (ImageView) convertView
					.findViewById(R.id.formaatAfbeelding);
			formaatKeuze.rekenprijs = (TextView) convertView
					.findViewById(R.id.rekenprijs);
			formaatKeuze.nonactiefPrijs = (TextView) convertView
					.findViewById(R.id.nonactiefPrijs);
			formaatKeuze.verminderAantal = (ImageView) convertView
					.findViewById(R.id.verminderAantal);
			formaatKeuze.vermeerderAantal = (ImageView) convertView
					.findViewById(R.id.vermeerderAantal);

			formaatKeuze.aantal = (EigenEditText) convertView
					.findViewById(R.id.aantal);
			formaatKeuze.waarschuwingPlaatje = (ImageView) convertView
					.findViewById(R.id.waarschuwingPlaatjeFotoFormaat);
			formaatKeuze.streepje = convertView.findViewById(R.id.Streepje);
			formaatKeuze.omschrijving = (TextView) convertView
					.findViewById(R.id.omschrijving);

			formaatKeuze.snijAfbeeldingBij = (ImageView) convertView
					.findViewById(R.id.SnijAfbeeldingBij);

			formaatKeuze.aantal.setText("0");
			formaatKeuze.aantal.setOnFocusChangeListener(focusListener);
			formaatKeuze.aantal.setOnEditorActionListener(actionListener);
			formaatKeuze.aantal.setBaseListener(listener);
			formaatKeuze.vermeerderAantal.setOnClickListener(vermeerder);
			formaatKeuze.verminderAantal.setOnClickListener(verminder);
			formaatKeuze.waarschuwingPlaatje.setOnClickListener(alert);
			formaatKeuze.snijAfbeeldingBij.setOnClickListener(snijBij);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) formaatKeuze.formaatAfbeelding
					.getLayoutParams();
			// Only the first inflated row measures the placeholder drawable. Later rows copy its
			// size, so all image boxes match.
			if (afbeeldingBreedte == 0) {
				afbeeldingBreedte = formaatKeuze.formaatAfbeelding
						.getDrawable().getMinimumWidth();
				afbeeldingHoogte = formaatKeuze.formaatAfbeelding
						.getDrawable().getMinimumHeight();
			}

			if (afbeeldingBreedte == 0) {
				params.width = formaatKeuze.formaatAfbeelding.getDrawable()
						.getMinimumWidth();
				params.height = formaatKeuze.formaatAfbeelding.getDrawable()
						.getMinimumHeight();
			} else {
				params.width = afbeeldingBreedte;
				params.height = afbeeldingHoogte;

			}
			formaatKeuze.formaatAfbeelding.setLayoutParams(params);

			SnappicModel.setFont(formaatKeuze.rekenprijs);
			SnappicModel.setFont(formaatKeuze.nonactiefPrijs);
			SnappicModel.setFont(formaatKeuze.omschrijving);
			SnappicModel.setFont((TextView) convertView
					.findViewById(R.id.euroTeken));
			convertView.setTag(formaatKeuze);
			// Recorded so the row can be found later by ID. Recycled rows are not added again.
			convertViews.add(convertView);

		}

		FormaatKeuze formaatKeuze = (FormaatKeuze) convertView.getTag();

		// The tags are set again on every bind because a recycled row may now show another format.
		// The click and focus listeners read the format ID from these tags.
		formaatKeuze.vermeerderAantal.setTag(formaatBlock.getID());
		formaatKeuze.verminderAantal.setTag(formaatBlock.getID());
		formaatKeuze.aantal.setTag(formaatBlock.getID());
		formaatKeuze.snijAfbeeldingBij.setTag(formaatBlock.getID());

		// The stored choice drives both the count text and whether the crop button is shown.
		// Without a choice the count is "0" and the button is gone.
		GekozenFormaat gFormaat = formaatHandler
				.getGekozenFormaatMetFormaatID(formaatBlock.getID());
		if (gFormaat != null)
		{
			formaatKeuze.aantal.setText(String.valueOf(gFormaat.getAantal()));
			SnappicModel.setViewVisible(formaatKeuze.snijAfbeeldingBij);
		}
		else {
			formaatKeuze.aantal.setText("0");
			SnappicModel.setViewInvisibleWithGone(formaatKeuze.snijAfbeeldingBij);
		}
		int aantal = Integer.parseInt(formaatKeuze.aantal.getText().toString());
		// A count of 0 uses the getAfbeelding_uit images; any other count uses getAfbeelding_aan.
		// In each case a null or empty local path, or a path that is not an existing file, clears
		// the image and queues a download. A readable local file is loaded and fitted to the
		// center.
		if (aantal == 0) {
			if (formaatBlock.getAfbeelding_uitApp() == null) {
				formaatKeuze.formaatAfbeelding.setImageBitmap(null);
				if (formaatBlock.getAfbeelding_uit() != null
						&& !formaatBlock.getAfbeelding_uit().equals("")) {
					addDownload(formaatBlock.getDownloadAfbeeldingUit());
				}
			} else if (formaatBlock.getAfbeelding_uitApp().equals("")) {
				formaatKeuze.formaatAfbeelding.setImageBitmap(null);
				if (formaatBlock.getAfbeelding_uit() != null
						&& !formaatBlock.getAfbeelding_uit().equals("")) {
					addDownload(formaatBlock.getDownloadAfbeeldingUit());
				}
			} else if (!formaatBlock.getAfbeelding_uitApp().equals(""))
				if (!new File(formaatBlock.getAfbeelding_uitApp()).isFile()) {
					formaatKeuze.formaatAfbeelding.setImageBitmap(null);
					addDownload(formaatBlock.getDownloadAfbeeldingUit());
				} else {
				    formaatKeuze.formaatAfbeelding.setImageBitmap(ImageManager
						.fetchBitmap(formaatBlock.getAfbeelding_uitApp()));
				    formaatKeuze.formaatAfbeelding.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
		} else {
			if (formaatBlock.getAfbeelding_aanApp() == null) {
				formaatKeuze.formaatAfbeelding.setImageBitmap(null);
				if (formaatBlock.getAfbeelding_aan() != null
						&& !formaatBlock.getAfbeelding_aan().equals("")) {
					addDownload(formaatBlock.getDownloadAfbeeldingAan());
				}
			} else if (formaatBlock.getAfbeelding_aanApp().equals("")) {
				formaatKeuze.formaatAfbeelding.setImageBitmap(null);
				if (formaatBlock.getAfbeelding_aan() != null
						&& !formaatBlock.getAfbeelding_aan().equals("")) {
					addDownload(formaatBlock.getDownloadAfbeeldingAan());
				}
			} else if (!formaatBlock.getAfbeelding_aanApp().equals(""))
				if (!new File(formaatBlock.getAfbeelding_aanApp()).isFile()) {
					formaatKeuze.formaatAfbeelding.setImageBitmap(null);
					addDownload(formaatBlock.getDownloadAfbeeldingAan());
				} else {
					formaatKeuze.formaatAfbeelding.setImageBitmap(ImageManager
						.fetchBitmap(formaatBlock.getAfbeelding_aanApp()));
				formaatKeuze.formaatAfbeelding.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
		}

		// The tag is cleared so a recycled ImageView does not keep the previous row's
		// GekozenFormaat. setFormaatAfbeelding sets it again for chosen formats.
		formaatKeuze.formaatAfbeelding.setTag(null);
		// For a chosen format with an image in place, a preview scaled from the photo is requested
		// for this row.
		if (gFormaat != null && formaatKeuze.formaatAfbeelding.getDrawable() != null && formaatKeuze.formaatAfbeelding.getDrawable() != null)
		{
			setFormaatAfbeelding(gFormaat, formaatKeuze, formaatBlock);
		}

		// A non-active price of 0 hides both that price and the streepje view next to it.
		if (formaatBlock.getPrijsNonActief() == 0) {
			SnappicModel.setViewInvisible(formaatKeuze.nonactiefPrijs);
			SnappicModel.setViewInvisible(formaatKeuze.streepje);
		} else {
			SnappicModel.setViewVisible(formaatKeuze.nonactiefPrijs);
			SnappicModel.setViewVisible(formaatKeuze.streepje);
			
			formaatKeuze.nonactiefPrijs.setText(SnappicModel.getStringFromResources(
					R.string.euroteken_met_bedrag,
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)),
					formaatBlock.getPrijsNonActief()));
		}
		// SparseIntArray.get returns 0 for an absent key. If the map holds 3 for this veldid and
		// this photo's choice has 2, the tiered price is asked for 5; without a choice it is asked
		// for 3.
		if (aantalPerFormaat != null)
		{
			if (gFormaat != null)
				formaatKeuze.rekenprijs.setText(SnappicModel.roundTwoDecimals(formaatBlock.getRekenPrijsInclusiefStaffel(aantalPerFormaat.get(formaatBlock.getVeldid())+gFormaat.getAantal())));
			else
				formaatKeuze.rekenprijs.setText(SnappicModel.roundTwoDecimals(formaatBlock.getRekenPrijsInclusiefStaffel(aantalPerFormaat.get(formaatBlock.getVeldid()))));
		}
		else
		{
			formaatKeuze.rekenprijs.setText(SnappicModel.roundTwoDecimals(formaatBlock.getRekenPrijs()));
		}
		formaatKeuze.omschrijving.setText(formaatBlock.getOmschrijving());
		// The row ID is the format ID, which is what getConvertViewByID matches on.
		convertView.setId(formaatBlock.getID());

		// The warning icon is visible only when the format reports that the photo's resolution is
		// not enough.
		if (formaatBlock.isVoldoendeResolutie(foto))
			SnappicModel.setViewInvisibleWithGone(formaatKeuze.waarschuwingPlaatje);
		else
			SnappicModel.setViewVisible(formaatKeuze.waarschuwingPlaatje);
		return convertView;
	}

	/**
	 * Reads the count from the row's text field. It returns 0 when no row has this ID, or when the
	 * text is empty or not a number.
	 */
	private int getAantal(int id) {
		int res = 0;
		View v = getConvertViewByID(id);
		if (v != null) {
			String text = ((FormaatKeuze) v.getTag()).aantal.getText()
					.toString();
			if (!text.equals(""))
				try {
					res = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
				}
		}
		return res;
	}

	/**
	 * Linear search over every inflated row; the first row whose ID matches is returned, or null.
	 */
	private View getConvertViewByID(int id) {
		View res = null;
		for (View convertView : convertViews) {
			if (convertView.getId() == id) {
				res = convertView;
				break;
			}
		}
		return res;
	}

	/**
	 * An empty field gets back the text it had before focus. A negative number becomes 0. Other
	 * non-numeric text is left as is and later read as 0 by getAantal. The view's tag must be an
	 * Integer format ID.
	 */
	private void focusLost(View view) {
		if (view != null) {
			if (view.getClass().equals(EigenEditText.class)) {
				if (((EigenEditText) view).getText().toString().equals(""))
					((EigenEditText) view).setText(laatsteWaarde);
				else {
					try {
						int aantal = Integer.parseInt(((EigenEditText) view)
								.getText().toString());
						if (aantal < 0)
							((EigenEditText) view).setText(String.valueOf(0));
					} catch (NumberFormatException e) {

					}
				}
			}
			handleFormaatViewEvent((Integer) view.getTag());
		}
	}

	/**
	 * Hides the soft keyboard for v's window, then clears focus on every count field. The field
	 * that had focus then gets a focus-lost callback, which commits its value through focusLost.
	 */
	private void forcedFocusLost(View v) {
		Activity activity = SnappicModel.getActivity();
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		for (View view : convertViews) {
			((FormaatKeuze) view.getTag()).aantal.clearFocus();
		}
	}

	/**
	 * Syncs the stored choice with the count shown in the row. With no GekozenFormaat yet, one is
	 * added only when the count is above 0. A count of 0 on an existing choice removes it. Any other
	 * count is saved. The overshoot warning is checked only when a choice is first created. The
	 * photo is marked as not uploaded before any of this.
	 */
	private void handleFormaatViewEvent(int convertViewId) {
		// formaat block verwerken

		if (foto != null) {
			// The photo is marked as not uploaded on every change, even when the count stays the
			// same.
			foto.setGeupload(false);
			GekozenFormaat gFormaat = formaatHandler
					.getGekozenFormaatMetFormaatID(convertViewId);
			Formaat formaat = (Formaat) getItemById(convertViewId);
			int aantal = getAantal(convertViewId);
			if (gFormaat == null && aantal > 0) {
				gFormaat = new GekozenFormaat();
				gFormaat.setAantal(aantal);
				// The new choice gets its ID from the handler's getVolgendID before it is added.
				gFormaat.setAppformaatid(formaatHandler.getVolgendID());
				gFormaat.setFormaatID(convertViewId);
				gFormaat.setGekozenFotoID(foto.getAppfotoid());
				formaatHandler.addObject(gFormaat);
				toonInfoOvershoot(foto, formaat);
			} else if (gFormaat != null && aantal == 0)
				formaatHandler.removeObject(gFormaat);
			else if (gFormaat != null) {
				gFormaat.setAantal(aantal);
				gFormaat.saveDataToDatabase();
			}

			// The row image is refreshed right away: a photo preview when the count is above 0,
			// and the getAfbeelding_uitApp image with the crop button gone when it is 0.
			View v = getConvertViewByID(convertViewId);
			if (v != null) {
				FormaatKeuze formaatKeuze = (FormaatKeuze) v.getTag();

				if (aantal > 0) {
					setFormaatAfbeelding(gFormaat, formaatKeuze, formaat);
					SnappicModel.setViewVisible(formaatKeuze.snijAfbeeldingBij);
				} else
				{
					formaatKeuze.formaatAfbeelding.setImageBitmap(ImageManager
							.fetchBitmap(formaat.getAfbeelding_uitApp()));
					formaatKeuze.formaatAfbeelding.setScaleType(ImageView.ScaleType.FIT_CENTER);
					SnappicModel.setViewInvisibleWithGone(formaatKeuze.snijAfbeeldingBij);
				}
			}
			// Redraws all rows, so tiered prices and images follow the new count.
			notifyDataSetChanged();
		}
	}

	/**
	 * Only writes the text field and does nothing if no row has this ID. handleFormaatViewEvent
	 * must run afterwards to store the count.
	 */
	private void setAantal(int id, int aantal) {
		View v = getConvertViewByID(id);
		if (v != null) {
			FormaatKeuze formaatKeuze = (FormaatKeuze) v.getTag();
			formaatKeuze.aantal.setText(String.valueOf(aantal));
		}
	}

	private void setFormaatAfbeelding(GekozenFormaat formaat,
			FormaatKeuze formaatKeuze, Formaat formaatObject) {

		// The choice is kept as the ImageView's tag. A crop is scaled by the larger of its width
		// and height ratios to the image box, so it fits inside the box. For example, a 1200x800
		// crop in a 300x300 box gives ratios 4 and 2.67; dividing by 4 yields a 300x200 preview.
		formaatKeuze.formaatAfbeelding.setTag(formaat);
		if (formaat.isUitsnede()) {
			float scaleBreedte = formaat.getBreedteUitsnede() / (float) afbeeldingBreedte;
			float scaleHoogte = formaat.getHoogteUitsnede() / (float) afbeeldingHoogte;

			float schaal = scaleBreedte;
			if (scaleHoogte > scaleBreedte)
				schaal = scaleHoogte;

			int newBreedte = (int) (formaat.getBreedteUitsnede() / schaal);
			int newHoogte = (int) (formaat.getHoogteUitsnede() / schaal);

			ImageManager.fetchBitmapScaledFotoThreaded(formaat, foto,
					newBreedte, newHoogte, formaatKeuze.formaatAfbeelding);
		} else {
			// Without a crop, the format's minimum resolution is turned to the photo's orientation
			// and its aspect ratio is fitted into the box. For example, a portrait photo with
			// 1800x1200 becomes 1200x1800; in a 300x300 box the height 450 is too big, so the
			// preview is 200x300.
			float resolutieBreedte = formaatObject.getResolutie_min_breedte();
			float resolutieHoogte = formaatObject.getResolutie_min_hoogte();
			if ((switchBreedteHoogte && resolutieBreedte > resolutieHoogte)
					|| (!switchBreedteHoogte && resolutieBreedte < resolutieHoogte)) {
				resolutieBreedte = formaatObject.getResolutie_min_hoogte();
				resolutieHoogte = formaatObject.getResolutie_min_breedte();
			}

			float newBreedte = afbeeldingBreedte;
			float newHoogte = newBreedte * resolutieHoogte / resolutieBreedte;
			if (newHoogte > afbeeldingHoogte) {
				newHoogte = afbeeldingHoogte;
				newBreedte = resolutieBreedte * newHoogte / resolutieHoogte;
			}
			ImageManager.fetchBitmapScaledFotoThreaded(formaat, foto,
					(int) newBreedte, (int) newHoogte, formaatKeuze.formaatAfbeelding);
		}

	}

	/**
	 * Scales the photo until it just covers the format's minimum resolution, then measures how
	 * much sticks out. If more than 10% sticks out on either side, the alert is shown. For
	 * example, a 4000x3000 photo and a 1800x1200 format give factor 0.45 and a 1800x1350 result;
	 * the height overshoot is (1350-1200)/1350 = 0.11, so the alert appears. A square photo is
	 * treated as landscape.
	 */
	private void toonInfoOvershoot(GekozenFoto foto, Formaat formaat) {
		if (!overshootMeldingNietMeerGebruiken) {
			float resolutieBreedte = formaat.getResolutie_min_breedte();
			float resolutieHoogte = formaat.getResolutie_min_hoogte();

			float fotoBreedte = foto.getOrgineleBreedte();
			float fotoHoogte = foto.getOrgineleHoogte();

			float schaalFactor = 1;
			if ((fotoHoogte > fotoBreedte && resolutieBreedte > resolutieHoogte)
					|| (fotoHoogte <= fotoBreedte && resolutieBreedte < resolutieHoogte)) {
				resolutieBreedte = formaat.getResolutie_min_hoogte();
				resolutieHoogte = formaat.getResolutie_min_breedte();
			}

			float scaleBreedte = resolutieBreedte / fotoBreedte;
			float scaleHoogte = resolutieHoogte / fotoHoogte;

			if (scaleHoogte > scaleBreedte)
				schaalFactor = scaleHoogte;
			else
				schaalFactor = scaleBreedte;

			float newBreedte = foto.getOrgineleBreedte() * schaalFactor;
			float newHoogte = foto.getOrgineleHoogte() * schaalFactor;

			float delta = (newBreedte - resolutieBreedte) / newBreedte;
			float deltaH = (newHoogte - resolutieHoogte) / newHoogte;

			if (delta > 0.1 || deltaH > 0.1) {
				toonInfoOvershootAlert();
			}
		}
	}

	/**
	 * Shows text 58 with an OK button that does nothing more and a "don't show again" button. That
	 * second button sets the flag for this adapter and stores it in preferences when they exist.
	 * The dialog appears only when getActivityStatus() is at most 4.
	 */
	private void toonInfoOvershootAlert() {
		BaseActivity activity = SnappicModel.getActivity();
		Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(58);
		if (tekst != null && activity != null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle(tekst.getTitel());
			adb.setMessage(tekst.getTekst());
			adb.setPositiveButton(
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ok)),
					null);
			adb.setNegativeButton(
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nietMeerTonen)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							overshootMeldingNietMeerGebruiken = true;
							if (preferences != null) {
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("PREFERENCES_KEY_overhootMeldingeNietMeerTonen", true);
								editor.apply();
							}
						}
					});

			if (activity.getActivityStatus() <= 4) {
				AlertDialog ad = adb.create();
				ad.show();
			}
		}
	}

	/**
	 * Holds one row's views, stored as that row's tag so binding and count handling can reach them
	 * without searching the layout again.
	 */
	private final class FormaatKeuze {
		public ImageView formaatAfbeelding;
		public TextView rekenprijs;
		public TextView nonactiefPrijs;
		public EigenEditText aantal;
		public ImageView waarschuwingPlaatje;
		public View streepje;
		public TextView omschrijving;
		public ImageView verminderAantal;
		public ImageView vermeerderAantal;
		public ImageView snijAfbeeldingBij;
	}

}
