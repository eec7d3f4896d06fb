/*
 * Shows the open photo order as a table with one row per chosen photo whose file still exists,
 * listing per-format quantities and descriptions, plus a running photo count and total price.
 * onCreate reuses an existing photo order or creates a new one, wires the buttons, and then fills
 * the rows through setGekozenFotosNeer and addTableRow. Building the rows accumulates the shared
 * counters totaalAantal and aantalPerFormaat. verwerkVerwijderenFoto subtracts from those
 * counters, and updateTotaal recomputes the labels and price from them. Records whose file is
 * gone, or whose format quantity is zero, are deleted from storage while the rows are built.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.File;
import java.util.ArrayList;

public class NieuweBestellingActivity extends BaseActivity {

	private Button fotoToevoegen;
	private Button bestellen;
	private TextView aantalTextView;
	private TextView totaalBedragTextView;
	private TableLayout tableLayout;
	private LayoutInflater inflater;
	private GekozenFotoHandler fotoHandler;
	private int placeholderBreedte;
	private int placeholderHoogte;
	private RelativeLayout overlay;
	private TextView terug;
	private Button fotoToevoegen2;
	private Drawable placeholder;
	private TextView titel;
	private TextView tekst;
	private FormaatHandler formaatHandler;
	/**
	 * Sum of quantities over all format lines whose format still resolves. addTableRow adds to it
	 * and verwerkVerwijderenFoto subtracts from it; when a delete brings it to zero, the screen
	 * reloads.
	 */
	private int totaalAantal;
	private Bestelling bestelling;
	private ProgressBar laadBalk;
	protected RelativeLayout klikHier;
	SharedPreferences preferences;
	/**
	 * Set the first time an overshoot alert is triggered, so at most one alert appears per
	 * activity instance even when many rows qualify.
	 */
	private boolean overshootMeldingAlgetoond;
	/**
	 * Read once in onCreate. The "not again" button only writes the preference, not this field, so
	 * the choice takes effect the next time the activity is created.
	 */
	private boolean overshootMeldingNietMeerGebruiken;
	/**
	 * Maps a format's veldid to the quantity ordered in that format across all photos. For
	 * example, two photos with 3 and 2 prints of format 5 give key 5 the value 5, and updateTotaal
	 * prices that whole quantity together.
	 */
	private SparseIntArray aantalPerFormaat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nieuwebestelling);

		preferences = this.getSharedPreferences("FOTOJANS", Context.MODE_PRIVATE);
		// This preference key must match the one written in toonInfoOvershootAlert exactly, or the
		// "not again" choice is never read back.
		overshootMeldingNietMeerGebruiken = preferences.getBoolean("PREFERENCES_KEY_overhootMeldingeNietMeerTonen", false);

		// An existing photo order in this state is resumed first, and a new order is requested
		// only when none exists. This way returning to the screen shows the same order.
		bestelling = SnappicFactory.getBestellingHandler()
				.getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
		if (bestelling == null) {
			bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
		}
		// The photo handler is scoped to this order's ID, so every count and row below concerns
		// only this order.
		fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
		formaatHandler = SnappicFactory.getFormaatHandler();
		// The number of formats is only an initial capacity hint; the map grows as needed.
		aantalPerFormaat = new SparseIntArray(formaatHandler.getNumberOfObject());

		inflater = LayoutInflater.from(this);

		fotoToevoegen = (Button) findViewById(R.id.fotoToevoegenNieuweBestelling);
		bestellen = (Button) findViewById(R.id.bestellenNieuweBestelling);
		aantalTextView = (TextView) findViewById(R.id.aantalFotosNieuweBestelling);
		totaalBedragTextView = (TextView) findViewById(R.id.totaalBedragNieuweBestelling);
		tableLayout = (TableLayout) findViewById(R.id.fotosNieuweBestelling);
		overlay = (RelativeLayout) findViewById(R.id.overlayNieuweBestelling);
		laadBalk = (ProgressBar) findViewById(R.id.laadBalk);

		SnappicModel.setFont(aantalTextView);
		SnappicModel.setFont(totaalBedragTextView);
		SnappicModel.setFont((TextView) findViewById(R.id.aantalTabel));
		SnappicModel.setFont((TextView) findViewById(R.id.formaatTabel));
		SnappicModel.setFont(bestellen);
		SnappicModel.setFont(fotoToevoegen);

		// Toon hints

		klikHier = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.meer_opties, tableLayout, false);
		TextView meerFotosTekst = (TextView) klikHier.findViewById(R.id.klikTekst);
		SnappicModel.setFontHandsUp(meerFotosTekst);

		// With no photos yet, the overlay stays visible and takes its title and text from text
		// record 1. The bestellen listener checks this overlay, so ordering is blocked for an
		// empty order.
		if (fotoHandler.getNumberOfObject() == 0) {
			Teksten tekstObject = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(1);

			terug = (TextView) findViewById(R.id.terugNieuweBestelling);
			// These views are looked up only in this branch. setListeners uses fotoToevoegen2
			// being non-null to decide whether to wire it and terug.
			fotoToevoegen2 = (Button) findViewById(R.id.fotoToevoegen2NieuweBestelling);
			titel = (TextView) findViewById(R.id.titelNieuweBestelling);
			tekst = (TextView) findViewById(R.id.tekstNieuweBestelling);

			SnappicModel.setFont(titel);
			SnappicModel.setFont(tekst);
			SnappicModel.setFont(terug);

			if (tekstObject != null) {
				titel.setText(tekstObject.getTitel());
				tekst.setText(tekstObject.getTekst());
			}
			SnappicModel.setFont(fotoToevoegen2);

		} else {
			overlay.setVisibility(View.GONE);
		}

		// The placeholder's minimum size becomes the thumbnail size of every row. If the drawable
		// is missing, both sizes stay 0.
		placeholder = ImageManager.fetchDrawableResource(R.drawable.placeholder150x150);
		if (placeholder != null) {
			placeholderBreedte = placeholder.getMinimumWidth();
			placeholderHoogte = placeholder.getMinimumHeight();
		}

		setListeners();
		// Rows are built last because they need the handlers, the placeholder size and the hint
		// view prepared above.
		setGekozenFotosNeer();

	}

	private void setGekozenFotosNeer() {

		if (fotoHandler.getNumberOfObject() == 0) {
			// With no chosen photos, a single placeholder row is shown with quantity "0" and the
			// default format.
			addTableRow();
		} else {
			// The IDs are collected first and removed after the loop, so the records are not
			// deleted while their list is being walked.
			ArrayList<Integer> idsVanVerwijderdeFotosDieNietMeerInVerzeichnisStaan = new ArrayList<Integer>(fotoHandler.getNumberOfObject());

			for (BaseObject o : fotoHandler.getAllObjects()) {
				GekozenFoto gekozenfoto = (GekozenFoto) o;
				// Controle op bestand bestaat
				File file = new File(gekozenfoto.getData());
				// A photo whose file is no longer on disk gets no row, and its record is removed
				// so it cannot stay in the order.
				if (file.isFile()) {
					addTableRow(gekozenfoto);
				} else {
					idsVanVerwijderdeFotosDieNietMeerInVerzeichnisStaan.add(o.getID());
				}
			}
			if (idsVanVerwijderdeFotosDieNietMeerInVerzeichnisStaan.size() > 0) {
				for (int id : idsVanVerwijderdeFotosDieNietMeerInVerzeichnisStaan) {
					fotoHandler.removeObjectByID(id);
				}
			}
		}

		// Verberg laadbalk
		SnappicModel.setViewInvisible(laadBalk);

		// Called only after all rows are added, so the counters are complete when the labels and
		// price are computed.
		updateTotaal();
	}

	@Override
	public void startActivity(Intent myIntent) {
		super.startActivity(myIntent);
	}

	@Override
	protected void backAction() {
		// Back always navigates explicitly to the start screen rather than just finishing this
		// activity.
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Drops references to views, handlers, the map and the listeners. Code that still runs
		// afterwards must tolerate these being null, as addTableRow and updateTotaal partly check.
		fotoToevoegen = null;
		bestellen = null;
		aantalTextView = null;
		totaalBedragTextView = null;
		tableLayout = null;
		inflater = null;
		fotoHandler = null;
		overlay = null;
		terug = null;
		fotoToevoegen2 = null;
		titel = null;
		tekst = null;
		formaatHandler = null;
		bestelling = null;
		laadBalk = null;
		preferences = null;
		aantalPerFormaat = null;
		placeholder = null;
		rowClickListener = null;
		prullenbakClickListner = null;

		super.onDestroy();
	}

	private void addTableRow() {
		addTableRow(null);
	}

	/**
	 * A null photo builds the empty placeholder row. Otherwise the row gets a thumbnail, one line
	 * per format with a positive quantity, and a delete icon. The row ID and the icon tag are both
	 * set to the photo's appfotoid.
	 */
	private void addTableRow(GekozenFoto gekozenFoto) {

		// controle op null gegevens
		if (inflater == null || tableLayout == null) {
			return;
		}
		TableRow row = (TableRow) inflater.inflate(R.layout.table_row_foto, tableLayout, false);
		row.setOnClickListener(rowClickListener);

		ImageView afbeelding = (ImageView) row.findViewById(R.id.afbeeldingFotoTableRow);
		ImageView waarschuwing = (ImageView) row.findViewById(R.id.waarschuwing);
		ImageView prullenbak = (ImageView) row.findViewById(R.id.prullenbakFotoTableRow);
		LinearLayout aantalLayout = (LinearLayout) row.findViewById(R.id.aantalFotoTableRow);
		LinearLayout formaatLayout = (LinearLayout) row.findViewById(R.id.formaatFotoTableRow);

		if (gekozenFoto != null) {
			SnappicModel.setViewInvisible(waarschuwing);

			ImageManager.fetchBitmapScaledThreaded(gekozenFoto.getData(), placeholderBreedte, placeholderHoogte, afbeelding);

			// A stored width of 0 means the original dimensions are unknown. They are read from
			// the file once and saved, so later loads skip this, and toonInfoOvershoot can compute
			// with real sizes.
			if (gekozenFoto.getOrgineleBreedte() == 0) {
				BitmapFactory.Options options = ImageManager.getBitmapImageOptions(gekozenFoto.getData());
				gekozenFoto.setOrgineleBreedte(options.outWidth);
				gekozenFoto.setOrgineleHoogte(options.outHeight);
				gekozenFoto.saveDataToDatabase();
			}

			LayoutParams layoutParams = (LinearLayout.LayoutParams) afbeelding.getLayoutParams();
			layoutParams.width = placeholderBreedte;
			layoutParams.height = placeholderHoogte;
			afbeelding.setLayoutParams(layoutParams);

			GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());

			// Haal formaat op waar aantal > 0
			ArrayList<BaseObject> allGekozenFormats = gekozenFormaatHandler.getAllObjects();
			// De id's van de gekozen formaten die met terugwerkende kracht
			// alsnog uit de db verwijderd moeten worden.
			// Als er geen formaat meer bijhorend is aan de gekozen foto dan
			// blijft die gekozen foto in de db staan met als gevolg dat de hele
			// bestelling niet uitgevoerd kan worden.
			ArrayList<Integer> idsVanVerwijderedNietMeerBestaandeFormaten = new ArrayList<Integer>(allGekozenFormats.size());
			// Formats with a positive quantity produce lines, and zero-quantity ones are queued
			// for deletion. If formaatHandler is null, the loop stops, and the remaining formats
			// are neither shown nor deleted.
			for (BaseObject o : allGekozenFormats) {
				GekozenFormaat gekozenFormaat = (GekozenFormaat) o;
				if (gekozenFormaat.getAantal() > 0) {
					if (formaatHandler == null) {
						break;
					}
					Formaat formaat = (Formaat) formaatHandler.getObjectByID(gekozenFormaat.getFormaatID());
					// The quantity text is added even when the format no longer exists. In that
					// case it adds nothing to the totals and gets no description, so the two
					// columns can differ in length.
					TextView aantalFotosTextView = getTextView(gekozenFormaat.getAantal());

					if (formaat != null) {
						totaalAantal += gekozenFormaat.getAantal();

						if (aantalPerFormaat != null) {
							aantalPerFormaat.put(formaat.getVeldid(),
									aantalPerFormaat.get(formaat.getVeldid(), 0) + gekozenFormaat.getAantal());
						}
						TextView formaatTextView = getTextView(formaat.getOmschrijving());

						// Controle op minimale resolutie
						if (!formaat.isVoldoendeResolutie(gekozenFoto)) {
							SnappicModel.setViewVisible(waarschuwing);
							formaatTextView.setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
							aantalFotosTextView.setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
						}

						// Toon info overshoot
						toonInfoOvershoot(gekozenFoto, formaat);

						formaatLayout.addView(formaatTextView);
					}
					aantalLayout.addView(aantalFotosTextView);
				} else {
					idsVanVerwijderedNietMeerBestaandeFormaten.add(o.getID());
				}
			}
			if (idsVanVerwijderedNietMeerBestaandeFormaten.size() > 0) {
				for (int id : idsVanVerwijderedNietMeerBestaandeFormaten) {
					gekozenFormaatHandler.removeObjectByID(id);
				}
			}

			// The delete listener reads this tag to know which photo to remove, and
			// verwerkVerwijderenFoto finds the row by the same ID.
			prullenbak.setTag(gekozenFoto.getAppfotoid());
			row.setId(gekozenFoto.getAppfotoid());

		} else {
			SnappicModel.setViewInvisible(waarschuwing);

			// The placeholder row's delete icon gets no tag, so tapping it returns immediately in
			// prullenbakClickListner.
			afbeelding.setImageDrawable(ImageManager.fetchDrawableResource(R.drawable.placeholder));
			LayoutParams layoutParams = (LinearLayout.LayoutParams) afbeelding.getLayoutParams();
			layoutParams.width = placeholderBreedte;
			layoutParams.height = placeholderHoogte;
			afbeelding.setLayoutParams(layoutParams);

			aantalLayout.addView(getTextView("0"));
			Formaat standaardFormaat = SnappicFactory.getFormaatHandler().getStandaardFormaat();
			if (standaardFormaat != null) {
				formaatLayout.addView(getTextView(standaardFormaat.getOmschrijving()));
			} else {
				formaatLayout.addView(getTextView("0"));
			}

		}

		tableLayout.addView(row);

		// The hint is inserted once, right after the first photo row, and only when the order has
		// photos. This keeps it at index 1.
		if (tableLayout.getChildCount() == 1 && fotoHandler.getNumberOfObject() > 0) {
			tableLayout.addView(klikHier);
		}

		prullenbak.setOnClickListener(prullenbakClickListner);
	}

	/**
	 * Opens the format chooser for the tapped row, passing the row ID (the appfotoid) as
	 * "GekozenFotoID".
	 */
	private OnClickListener rowClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (SnappicModel.getContext() != null) {
				Intent intent = new Intent(SnappicModel.getContext(), FotoFormatenKiezen.class);
				intent.putExtra("GekozenFotoID", view.getId());
				startActivity(intent);
			}
		}
	};

	/**
	 * Ignores taps with a missing or non-positive tag. It then asks, using text 24, whether to
	 * delete this photo or all photos; "all" opens a second confirmation using text 25. Cancel
	 * buttons have no listener and simply close the dialog.
	 */
	private OnClickListener prullenbakClickListner = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag() == null) {
				return;
			}
			// Declared final so the dialog button callback can capture the photo ID.
			final int item = (Integer) view.getTag();
			if (item <= 0) {
				return;
			}
			Teksten info = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(24);
			if (SnappicModel.getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
				if (info != null) {
					builder.setTitle(info.getTitel());
					builder.setMessage(info.getTekst());
				}
				builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.deze)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								verwerkVerwijderenFoto(item);
							}
						});
				builder.setNeutralButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.alle)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Teksten info = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(25);
								if (SnappicModel.getActivity() != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
									if (info != null) {
										builder.setTitle(info.getTitel());
										builder.setMessage(info.getTekst());
									}
									builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ja)),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													// Each photo goes through verwerkVerwijderenFoto,
													// which subtracts from the counters and reloads the
													// activity once the total reaches zero. The table is
													// cleared afterwards.
													for (BaseObject baseObject : fotoHandler.getAllObjects()) {
														verwerkVerwijderenFoto(baseObject.getID());
													}
													tableLayout.removeAllViews();
												}
											});
									builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)),
											null);
									builder.create().show();
								}
							}
						});
				builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), null);
				builder.create().show();
			}
		}
	};

	/**
	 * Deletes all of the photo's format records and then the photo itself. Quantities are
	 * subtracted only for formats that still resolve, mirroring addTableRow, which added only
	 * those. For example, with a total of 7 and 3 prints of format 5, the total becomes 4 and key
	 * 5 drops by 3.
	 */
	private void verwerkVerwijderenFoto(int fotoId) {
		GekozenFoto gekozenFoto = (GekozenFoto) fotoHandler.getObjectByID(fotoId);
		if (gekozenFoto != null) {
			GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
			for (BaseObject baseObject : gekozenFormaatHandler.getAllObjects()) {
				Formaat formaat = (Formaat) SnappicFactory.getFormaatHandler().getObjectByID(((GekozenFormaat) baseObject).getFormaatID());
				if (formaat != null) {
					totaalAantal -= ((GekozenFormaat) baseObject).getAantal();
					if (aantalPerFormaat != null) {
						aantalPerFormaat.put(formaat.getVeldid(),
								aantalPerFormaat.get(formaat.getVeldid(), 0) - ((GekozenFormaat) baseObject).getAantal());
					}
				}
				gekozenFormaatHandler.removeObject(baseObject);
			}

			fotoHandler.removeObject(gekozenFoto);
		}
		// The row is found by its view ID, which addTableRow set to the photo ID.
		tableLayout.removeView(tableLayout.findViewById(fotoId));

		// If removing the first photo row leaves the hint at index 0, the hint is taken out. It is
		// reinserted at index 1 when rows remain, so it again follows the first row. The exact
		// class check means only a plain RelativeLayout counts as the hint.
		if (tableLayout.getChildAt(0) != null && tableLayout.getChildAt(0).getClass().equals(RelativeLayout.class)) {

			tableLayout.removeViewAt(0);

			if (tableLayout.getChildCount() > 0) {
				tableLayout.addView(klikHier, 1);
			}

		}

		updateTotaal();

		// With nothing left, the reload rebuilds the empty-order state with its overlay.
		if (totaalAantal == 0) {
			reloadActivity();
		}
	}

	private void updateTotaal() {
		// The plural text is used for more than one photo and the singular for 0 or 1.
		if (totaalAantal > 1) {
			aantalTextView.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos_met_euroteken, totaalAantal,
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fotos_klein)),
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.euroteken))));
		} else {
			aantalTextView.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos_met_euroteken, totaalAantal,
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_klein)),
					SnappicModel.translate(SnappicModel.getStringFromResources(R.string.euroteken))));
		}
		float prijs = 0;
		// Each format's price is its tiered unit price for that format's total quantity, times the
		// quantity. For example, 5 prints with a tier price of 0.20 add 1.00. Formats that no
		// longer resolve add nothing.
		if (aantalPerFormaat != null && formaatHandler != null) {

			int size = aantalPerFormaat.size();

			for (int i = 0; i < size; i++) {
				int formaatId = aantalPerFormaat.keyAt(i);
				int aantal = aantalPerFormaat.get(formaatId);
				Formaat formaat = (Formaat) formaatHandler.getObjectByID(formaatId);
				if (formaat != null) {
					prijs = prijs + formaat.getRekenPrijsInclusiefStaffel(aantal) * aantal;
				}
			}
		}
		totaalBedragTextView.setText(SnappicModel.roundTwoDecimals(prijs));

	}

	/**
	 * String.valueOf lets callers pass either a quantity int or a description string. Every cell
	 * gets the same right-aligned, dark-blue, medium style.
	 */
	private TextView getTextView(Object tekst) {
		TextView tv = new TextView(this);
		tv.setText(String.valueOf(tekst));
		tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		tv.setTextColor(SnappicModel.getColorFromResources(R.color.donker_blauw));
		tv.setGravity(Gravity.RIGHT);
		SnappicModel.setFont(tv);
		return tv;
	}

	private void setListeners() {

		fotoToevoegen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SnappicModel.getContext() != null) {
					Intent intent = new Intent(SnappicModel.getContext(), FotoAlbumKeuzeActivity.class);
					startActivity(intent);
				}

			}
		});

		// fotoToevoegen2 is non-null only when onCreate took the empty-order branch. terug was set
		// in that same branch, so wiring it here relies on that pairing.
		if (fotoToevoegen2 != null) {

			fotoToevoegen2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SnappicModel.getContext() != null) {
						Intent intent = new Intent(SnappicModel.getContext(), FotoAlbumKeuzeActivity.class);
						startActivity(intent);
					}
				}
			});
			terug.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backAction();
				}
			});
		}

		bestellen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The order proceeds to the address details screen only while the overlay is
				// hidden, which onCreate does only when photos exist.
				if (NieuweBestellingActivity.this.overlay.getVisibility() == View.INVISIBLE
						|| NieuweBestellingActivity.this.overlay.getVisibility() == View.GONE) {
					if (SnappicModel.getContext() != null) {
						Intent intent = new Intent(SnappicModel.getContext(), NAWGegevensActivity.class);
						intent.putExtra("BESTELLING_SOORT", "SOORT_BESTELLING_FOTOS");
						startActivity(intent);
					}
				}

			}
		});

	}

	/**
	 * Does nothing if the alert was already shown or was switched off.
	 */
	private void toonInfoOvershoot(GekozenFoto gekozenFoto, Formaat formaat) {
		if (overshootMeldingNietMeerGebruiken || overshootMeldingAlgetoond) {
			// Regel staat uit
			return;
		}

		// Haal resolutie op
		float min_breedte = formaat.getResolutie_min_breedte();
		float min_hoogte = formaat.getResolutie_min_hoogte();

		// Haal foto resolutie/afmetingen op
		float org_breedte = gekozenFoto.getOrgineleBreedte();
		float org_hoogte = gekozenFoto.getOrgineleHoogte();

		// Indien dit een staande afbeelding is dan moeten de minima zwitchen
		boolean staand = (org_hoogte > org_breedte);
		// The minimum sides are swapped when their orientation differs from the photo's, so the
		// longer minimum pairs with the photo's longer side.
		if ((staand && min_breedte > min_hoogte) || (!staand && min_breedte < min_hoogte)) {
			// Zwitch min hoogte en breedte
			float temp = min_breedte;
			min_breedte = min_hoogte;
			min_hoogte = temp;
		}

		float factorVoorBreedte = min_breedte / org_breedte;
		float factorVoorHoogte = min_hoogte / org_hoogte;

		float factor;
		// Using the larger factor scales the photo so that both sides reach at least their
		// minimum: one side lands exactly on its minimum and the other on or above it.
		if (factorVoorHoogte > factorVoorBreedte) {
			// Kies de hoogste factor (staat hoger alles groter)
			factor = factorVoorHoogte;
		} else {
			factor = factorVoorBreedte;
		}

		// Rekenen met welke resolutie de foto opgeslagen wordt
		float breedteAlsResolutie = org_breedte * factor;
		float hoogteAlsResolutie = org_hoogte * factor;

		// Each ratio is the share of the scaled side that lies beyond its minimum. Take a
		// 1800x1200 minimum and a 4000x2000 photo. There is no swap, the factors are 0.45 and 0.6,
		// and the photo scales to 2400x1200. The width ratio is 600/2400 = 0.25, which triggers
		// the alert. A 3000x2000 photo scales to exactly 1800x1200, both ratios are 0, and no
		// alert appears.
		float ratioFactorBreedte = (breedteAlsResolutie - min_breedte) / breedteAlsResolutie;
		float ratioFactorHoogte = (hoogteAlsResolutie - min_hoogte) / hoogteAlsResolutie;

		// Er wordt pas vanaf 10% verschil een melding getoond
		if (ratioFactorBreedte > 0.1 || ratioFactorHoogte > 0.1) {
			// The flag is set before the alert is posted, so later rows in the same build skip the
			// check at once.
			overshootMeldingAlgetoond = true;
			toonInfoOvershootAlert();
		}
	}

	private void toonInfoOvershootAlert() {
		// The dialog is posted to the UI thread, and nothing is shown when text record 58 is
		// missing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Teksten alertteksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(58);
				if (alertteksten != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NieuweBestellingActivity.this);
					builder.setTitle(alertteksten.getTitel());
					builder.setMessage(alertteksten.getTekst());
					builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ok)), null);
					builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nietMeerTonen)),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This only stores the preference. The current instance may
									// still show the alert after a reload until the field is
									// re-read in onCreate.
									if (preferences != null) {
										SharedPreferences.Editor editor = preferences.edit();
										editor.putBoolean("PREFERENCES_KEY_overhootMeldingeNietMeerTonen", true);
										editor.apply();
									}
								}

							});
					if (getActivityStatus() <= 4) {
						builder.create().show();
					}
				}
			}
		});

	}

}
