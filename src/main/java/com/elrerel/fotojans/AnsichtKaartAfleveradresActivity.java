/*
 * Creates or edits one delivery address, with its personal message, for the postcard of the
 * current open postcard order. onCreate walks from that order to its postcard and the postcard's
 * address handler, then loads the address named by the "appansichtkaartafleveradresid" extra or
 * builds a new, unsaved one and fills the fields. berichtChecker mirrors the message at a fixed
 * width and text size; a layout listener turns its height into a count of lines left and trims
 * characters once the message passes the line limit. An overlay lists earlier texts to reuse, and
 * the forward button validates, saves and opens the address overview.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.adapter.AnsichtkaartTekstAdapter;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * @description Deze klasse is verantwoordelijk voor het aanmaken van de afleveradressen voor een
 * AnsichtKaart.
 * 
 */
public class AnsichtKaartAfleveradresActivity extends BaseActivity {

	private EditText naam;
	private EditText adres;
	private EditText huisnummer;
	private EditText postcode;
	private EditText woonplaats;
	private EditText land;
	private EditText persoonlijkeTekst;
	private TextView berichtChecker;
	private TextView aantalRegelsOver;
	private ImageView tekstKeuze;
	/**
	 * Maximum number of message lines, counted on berichtChecker's measured height.
	 */
	private final int maxAantalRegels = 20;
	private Button terug;
	private Button verder;
	
	// voor teksten tijdens keuze
	private RelativeLayout tekstKeuzeOverlay;
	private AnsichtkaartTekstAdapter adapter;
	private ListView tekstenListView;
	// of de tekstkeuze open is
	private boolean tekstKeuzeIsOpen;
	// voor plak tekst info
	private RelativeLayout plakTekstInfo;
	/**
	 * berichtChecker's text size in pixels; extraHoogteTekstGroote is added to it to give one
	 * line's height, 15 + 6 = 21 px.
	 */
	private final int tekstGroote = 15;
	private final int extraHoogteTekstGroote = 6;
	
	private AnsichtKaart ansichtKaart;
	
	/**
	 * Null when no order or postcard was found; checkVelden checks this before saving.
	 */
	private AnsichtKaartAfleveradresHandler handler;
	private AnsichtKaartAfleveradres afleveradres;
	
	@Override
	protected void backAction() {
		// An open text picker is closed first, so back only leaves the screen when the overlay is
		// hidden.
		if (tekstKeuzeIsOpen) {
			tekstKeuzeIsOpen = false;
			SnappicModel.setViewInvisible(tekstKeuzeOverlay);
		} else {
			if (afleveradres != null) {
				// An address the handler already holds was opened from the overview and returns
				// there; a new, unsaved address returns to the text step.
				if (handler.isObject(afleveradres)) {
					Intent intent = new Intent(AnsichtKaartAfleveradresActivity.this, AnsichtKaartAfleveradresOverzichtActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AnsichtKaartAfleveradresActivity.this, AnsichtKaartTekstToevoegenActivity.class);
					startActivity(intent);		
				}
			} else {
				Intent intent = new Intent(AnsichtKaartAfleveradresActivity.this, AnsichtKaartTekstToevoegenActivity.class);
				startActivity(intent);		
			}
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ansicht_kaart_afleveradres);

		Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(48);
        
		TextView titel = (TextView) findViewById(R.id.titelAnsichtKaartAfleveradres);
        TextView omschrijving = (TextView) findViewById(R.id.tekstAnsichtKaartAfleveradres);
        terug = (Button) findViewById(R.id.sluitenAnsichtKaartAfleveradres);
        verder = (Button) findViewById(R.id.verderAnsichtKaartAfleveradres);
		
        tekstKeuzeOverlay = (RelativeLayout) findViewById(R.id.tekstKeuzeOverlay);
        tekstenListView = (ListView) findViewById(R.id.teksten);
        SnappicModel.setViewInvisible(tekstKeuzeOverlay);

        naam = (EditText) findViewById(R.id.editText_naam);
        adres = (EditText) findViewById(R.id.editText_adres);
        huisnummer = (EditText) findViewById(R.id.editText_huisnummer);
        postcode = (EditText) findViewById(R.id.editText_postcode);
        woonplaats = (EditText) findViewById(R.id.editText_woonplaats);
        land = (EditText) findViewById(R.id.editText_land);
        berichtChecker = (TextView) findViewById(R.id.berichtChecker);
        
        persoonlijkeTekst = (EditText) findViewById(R.id.persoonlijkeTekst);
        aantalRegelsOver = (TextView) findViewById(R.id.aantalRegelsOver);
        tekstKeuze = (ImageView) findViewById(R.id.tekstKeuze);
        
        plakTekstInfo = (RelativeLayout) findViewById(R.id.plakTekstInfo);
        SnappicModel.setFontHandsUp((TextView) plakTekstInfo.findViewById(R.id.plakTekst));
        
        // Fixed 460 px width, 15 px size, font and zero padding decide how the mirrored message
        // wraps. Its height divided by 21 px is what the layout listener counts as lines.
        berichtChecker.setWidth(460);
        berichtChecker.setTextSize(TypedValue.COMPLEX_UNIT_PX, tekstGroote);
        berichtChecker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Blokletters-Potlood.ttf"));
        berichtChecker.setPadding(0, 0, 0, 0);
        
        if (tekst != null) {
        	titel.setText(tekst.getTitel());
        	omschrijving.setText(tekst.getTekst());
        }
        
        SnappicModel.setFont(titel);
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_naam)));
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_adres)));
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_huisnummer)));
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_postcode)));
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_woonplaats)));
        SnappicModel.setFont(((TextView) findViewById(R.id.veld_land)));
        SnappicModel.setFont(aantalRegelsOver);
        SnappicModel.setFont(((TextView) findViewById(R.id.titelAfleveradres)));
        SnappicModel.setFont(((TextView) findViewById(R.id.titelPersoonlijkeTekst)));
        SnappicModel.setFont(((TextView) findViewById(R.id.selecteerTekst)));
        SnappicModel.setFont(verder);
        SnappicModel.setFont(terug);
        
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");
        
        if (bestelling != null) {
        	ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();
        	
        	if (ansichtKaart != null) {
        		handler = SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid());
        		
        		adapter = new AnsichtkaartTekstAdapter();
        		// The picker offers the handler's unique texts; rows are address objects whose
        		// message is copied on selection.
        		adapter.setObjects(handler.getUniekeTeksten());
        		tekstenListView.setAdapter(adapter);

    			// With no earlier texts there is nothing to pick, so the picker icon and the paste
    			// hint are hidden. Otherwise the hint stays for 3 s, fades out over 750 ms, and is
    			// then removed from the layout.
    			if (adapter.getCount() == 0) {
        			SnappicModel.setViewInvisible(tekstKeuze);
        			SnappicModel.setViewInvisibleWithGone(plakTekstInfo);
        		} else {
        			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        			animation.setDuration(750l);
        			animation.setFillAfter(true);
        			animation.setStartOffset(3000l);
        			animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The animation can end after onDestroy has cleared the field, hence
							// the null check.
							if (plakTekstInfo != null) {
								SnappicModel.setViewInvisibleWithGone(plakTekstInfo);
							}
						}
					});
        			plakTekstInfo.setAnimation(animation);
        			animation.start();
        		}
        		
        		// The id extra defaults to 0. When no stored address matches, a new one gets the
        		// postcard's id, the handler's next id and the next position in the order. It is
        		// only added to the handler in checkVelden.
        		afleveradres = (AnsichtKaartAfleveradres) handler.getObjectByID(getIntent().getIntExtra("appansichtkaartafleveradresid", 0));
        		if (afleveradres == null) {
        			afleveradres = new AnsichtKaartAfleveradres();
        			afleveradres.setAppansichtkaartid(ansichtKaart.getAppansichtkaartid());
        			afleveradres.setAppansichtkaartafleveradresid(handler.getVolgendID());
        			afleveradres.setVolgorde(handler.getNieuweVolgorde());
        		}

        		naam.setText(afleveradres.getNaam());
        		adres.setText(afleveradres.getAdres());
        		huisnummer.setText(afleveradres.getHuisnummer());
        		postcode.setText(afleveradres.getPostcode());
        		woonplaats.setText(afleveradres.getPlaats());
        		land.setText(afleveradres.getLand());
        		persoonlijkeTekst.setText(afleveradres.getPersoonlijkeTekst());
			} else {
				// Without an order or postcard the screen goes back at once; setListeners below
				// still runs.
				backAction();
			}
        } else {
        	backAction();
        }
        setListeners();
	}
	
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.viewHasBeenDestroyed();
			adapter = null;
		}
		terug = null;
		verder = null;
		naam = null;
		adres = null;
		huisnummer = null;
		postcode = null;
		woonplaats = null;
		land = null;
		persoonlijkeTekst = null;
		berichtChecker = null;
		tekstKeuze = null;
		aantalRegelsOver = null;
		handler = null;
		ansichtKaart = null;
		afleveradres = null;
		tekstKeuzeOverlay = null;
		tekstenListView = null;
		plakTekstInfo = null;
		super.onDestroy();
	}
	
	private void setListeners() {
		terug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		
		verder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVelden();
			}
		});
		
		berichtChecker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean zelfGedaan;
			
			@Override
			public void onGlobalLayout() {
				// zelfGedaan skips the layout pass after an update of the counter text. Trimming the
				// text causes another layout, and that pass is counted so trimming can go on.
				if (!zelfGedaan) {
					// Worked values with 21 px lines: height 210 gives 10 lines shown and 10 left;
					// 399 gives floor(19.0) = 19 and 1 left; 420 gives 20 and the last-line text;
					// 441 gives 21, so the count is -1 and the message is trimmed.
					float lineHeight = tekstGroote + (float) extraHoogteTekstGroote;
					int aantalRegelsGetoonden = (int) java.lang.Math.floor(berichtChecker.getHeight() / lineHeight);

					int aantalRegelsEromUit = maxAantalRegels - aantalRegelsGetoonden;
					if (aantalRegelsEromUit > 1) {
						aantalRegelsOver.setText(String.format("%d %s", aantalRegelsEromUit, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.regels_over))));
					} else if (aantalRegelsEromUit == 1) {
						aantalRegelsOver.setText(String.format("%d %s", aantalRegelsEromUit, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.regel_over))));
					} else if (aantalRegelsEromUit == 0) {
						aantalRegelsOver.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.laatste_regel)));
					} else {
						// Removes one character. setText fires afterTextChanged, which copies the
						// shorter text into berichtChecker and triggers a new layout pass. The
						// return leaves zelfGedaan false, so that pass is measured again and
						// trimming repeats until the text fits in 20 lines.
						String tekstPersoonlijk = persoonlijkeTekst.getText().toString();
						int aantalTekens = tekstPersoonlijk.length();
						persoonlijkeTekst.setText(tekstPersoonlijk.substring(0, aantalTekens - 1));
						// Puts the cursor back at the end of the shortened text.
						persoonlijkeTekst.setSelection(aantalTekens - 1);
						return;
					}
					zelfGedaan = true;
				} else {
					zelfGedaan = false;
				}
			}
		});

		persoonlijkeTekst.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit is copied to berichtChecker, which is what starts the line-count pass.
				berichtChecker.setText(s.toString());
			}
		});

		tekstKeuze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tekstKeuzeIsOpen = true;
				SnappicModel.setViewVisible(tekstKeuzeOverlay);
			}
		});

		// Returning true consumes every touch on the overlay, so the views under it do not react
		// while the picker is open.
		tekstKeuzeOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		tekstenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list rows are earlier addresses; only their personal message is used, and
				// setting it runs the line-count check as if it had been typed.
				AnsichtKaartAfleveradres afleveradres = (AnsichtKaartAfleveradres) adapter.getItem(position);
				if (afleveradres != null) {
					tekstKeuzeIsOpen = false;
					SnappicModel.setViewInvisible(tekstKeuzeOverlay);
					
					persoonlijkeTekst.setText(afleveradres.getPersoonlijkeTekst());
				}
			}
		});
	}
	
	/**
	 * Name, street, house number, postcode and city are required; country and personal message may
	 * be empty. Each empty required field adds its translated label to ongeldigeVelden.
	 */
	private void checkVelden() {
		boolean valideerGegevens = true;
		String ongeldigeVelden = "";
        
		if (naam.getText().toString().equals("")) {
        	valideerGegevens = false;
        	ongeldigeVelden = addFoutVeld(ongeldigeVelden, R.string.veld_naam);
		}

		if (adres.getText().toString().equals("")) {
        	valideerGegevens = false;
			ongeldigeVelden = addFoutVeld(ongeldigeVelden, R.string.veld_adres);
		}

		if (huisnummer.getText().toString().equals("")) {
        	valideerGegevens = false;
			ongeldigeVelden = addFoutVeld(ongeldigeVelden, R.string.huisnummer);
		}

		if (postcode.getText().toString().equals("")) {
        	valideerGegevens = false;
			ongeldigeVelden = addFoutVeld(ongeldigeVelden, R.string.veld_postcode);
		}

		if (woonplaats.getText().toString().equals("")) {
        	valideerGegevens = false;
			ongeldigeVelden = addFoutVeld(ongeldigeVelden, R.string.veld_woonplaats);
		}
		
		if (valideerGegevens) {
			if (afleveradres != null) {
				afleveradres.setAdres(adres.getText().toString());
				afleveradres.setHuisnummer(huisnummer.getText().toString());
				afleveradres.setLand(land.getText().toString());
				afleveradres.setNaam(naam.getText().toString());
				afleveradres.setPersoonlijkeTekst(persoonlijkeTekst.getText().toString());
				afleveradres.setPlaats(woonplaats.getText().toString());
				afleveradres.setPostcode(postcode.getText().toString());
				// isObject decides between adding a new address to the handler and writing an
				// existing one back to the database.
				if (handler != null) {
					if (!handler.isObject(afleveradres)) {
						handler.addObject(afleveradres);
					} else {
						afleveradres.saveDataToDatabase();
					}
				}
			}
			
			Intent intent = new Intent(AnsichtKaartAfleveradresActivity.this, AnsichtKaartAfleveradresOverzichtActivity.class);
			startActivity(intent);
		} else {
			// Text 20 opens the alert, followed by the missing field labels, one per line.
			Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(20);

			if (tekst != null) {
				SnappicModel.makeAlertViewWithOnlyAnOKButton(tekst.getTitel(), tekst.getTekst() + "\n" + ongeldigeVelden);
			}
		}
	}
	
	/**
	 * Joins labels with newlines and puts none before the first. For example, "" plus the name
	 * label gives just that label, and adding the street label then gives "<name label>\n<street
	 * label>".
	 */
	private String addFoutVeld(String foutVeld, int veldID) {
		String fout = foutVeld;
		if (!fout.equals("")) {
			fout += "\n";
		}
		fout += SnappicModel.translate(SnappicModel.getStringFromResources(veldID));
		return fout;
	}
	
}
