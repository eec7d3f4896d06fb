/*
 * Lets the user pick one of eight card layouts and a frame and text colour for the current card
 * order, and shows a live preview. onCreate loads the order and its AnsichtKaart, repairs invalid
 * colours, picks the layout from the "ansichtkaartKeuze" extra or from the stored soort, and
 * clears every photo's uitsnede flag when the soort changes. It then saves the card and embeds an
 * AnsichtKaartFragment built from these values. The fragment calls fragmentDone to reveal the
 * hidden next button. onWindowFocusChanged sizes the preview frame once its width is known. The
 * colour buttons change the card, save it and repaint the preview.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.fragment.ansichtkaarten.AnsichtKaartFragment;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.List;

public class AnsichtKaartFotosToevoegenActivity extends BaseActivity implements FragmentListener {

    private Button terug, verder;
    private FrameLayout layout;

    private AnsichtKaartFragment fragment;

    private AnsichtKaart ansichtKaart;

    /**
     * Each colour button stores a frame colour and a matching text colour as resource IDs. For
     * example, kleurkaderGeel gives kaderKleurGeel with black text, and kleurkaderwit gives white
     * with licht_blauw text. The card is saved at once and the preview is repainted.
     */
    private View.OnClickListener kleurClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only by setListeners, which runs only after the card was
            // found, so the null check guards just the period after onDestroy.
            if (ansichtKaart != null) {
                if (v.getId() == R.id.kleurkaderwit) {
                    ansichtKaart.setKleurKader(R.color.white);
                    ansichtKaart.setKleurTekst(R.color.licht_blauw);
                } else if (v.getId() == R.id.kleurkaderzwart) {
                    ansichtKaart.setKleurKader(R.color.black);
                    ansichtKaart.setKleurTekst(R.color.white);
                } else if (v.getId() == R.id.kleurkaderdonkerblauw) {
                    ansichtKaart.setKleurKader(R.color.licht_blauw);
                    ansichtKaart.setKleurTekst(R.color.white);
                } else if (v.getId() == R.id.kleurkaderOranje) {
                    ansichtKaart.setKleurKader(R.color.kaderKleurOranje);
                    ansichtKaart.setKleurTekst(R.color.white);
                } else if (v.getId() == R.id.kleurkaderGeel) {
                    ansichtKaart.setKleurKader(R.color.kaderKleurGeel);
                    ansichtKaart.setKleurTekst(R.color.black);
                } else if (v.getId() == R.id.kleurkaderGroen) {
                    ansichtKaart.setKleurKader(R.color.kaderKleurGroen);
                    ansichtKaart.setKleurTekst(R.color.black);
                } else if (v.getId() == R.id.kleurkaderRoze) {
                    ansichtKaart.setKleurKader(R.color.kaderKleurRoze);
                    ansichtKaart.setKleurTekst(R.color.white);
                } else if (v.getId() == R.id.kleurkaderRood) {
                    ansichtKaart.setKleurKader(R.color.kaderKleurRood);
                    ansichtKaart.setKleurTekst(R.color.white);
                }
                // A view ID that matches no branch still saves and repaints the card, with its
                // colours unchanged.
                ansichtKaart.saveDataToDatabase();
                setKleurenAnsichtkaartPreview(layout, ansichtKaart, fragment, null, 500);
            }
        }
    };

    /**
     * Called by the fragment through FragmentListener. It makes the next button visible again
     * after onCreate hid it.
     */
    @Override
    public void fragmentDone() {
        if (verder != null) {
            SnappicModel.setViewVisible(verder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // fragment is null when onCreate left through backAction, so results are passed on only
        // when a fragment was added.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The frame's width is only known after layout, so sizing waits for focus. isFromOnCreate
        // limits this to the first focus after creation.
        if (hasFocus && isFromOnCreate) {
            layout = (FrameLayout) findViewById(R.id.contentFrame);
            if (layout != null) {
                // The cast requires contentFrame's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // The height is two thirds of the width and the cast truncates, so a width of 1080
                // gives 720 and a width of 1000 gives 666.
                params.height = (int) (layout.getWidth() * 0.6666667F);
                layout.setLayoutParams(params);
            }
            setKleurenAnsichtkaartPreview(layout, ansichtKaart, fragment, null, 0);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void backAction() {
        Intent intent = new Intent(this, AnsichtKaartStartActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansicht_kaart_fotos_toevoegen);

        // This is the fallback when neither the chosen option nor the stored soort matches a case.
        int layoutID = R.layout.fragment_ansichtkaart_1;

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(40);
        terug = (Button) findViewById(R.id.sluitenAnsichtKaartFotosToevoegen);
        verder = (Button) findViewById(R.id.verderAnsichtKaartFotosToevoegen);
        if (teksten != null) {
            ((TextView) findViewById(R.id.titelAnsichtKaartFotosToevoegen)).setText(teksten.getTitel());
            ((TextView) findViewById(R.id.tekstAnsichtKaartFotosToevoegen)).setText(teksten.getTekst());
        }

        SnappicModel.setFont((TextView) findViewById(R.id.titelAnsichtKaartFotosToevoegen));
        SnappicModel.setFont((TextView) findViewById(R.id.kleurKader));
        SnappicModel.setFont(terug);
        SnappicModel.setFont(verder);
        // The next button stays hidden until the fragment calls fragmentDone.
        SnappicModel.setViewInvisible(verder);

        // If there is no matching order or no card, backAction runs and no listeners are set.
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");
        if (bestelling != null) {
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();

            if (ansichtKaart != null) {
                // The colours are stored as resource IDs. Any value SnappicModel does not accept
                // as a colour resource is reset (white frame, black text) and saved at once.
                if (!SnappicModel.isKleurResource(ansichtKaart.getKleurKader())) {
                    ansichtKaart.setKleurKader(R.color.white);
                    ansichtKaart.saveDataToDatabase();
                }
                if (!SnappicModel.isKleurResource(ansichtKaart.getKleurTekst())) {
                    ansichtKaart.setKleurTekst(R.color.black);
                    ansichtKaart.saveDataToDatabase();
                }

                // The extra holds the view ID of the chosen option, and 0 means no option was
                // given. In that case the soort stored on the card decides the layout.
                int keuze = getIntent().getIntExtra("ansichtkaartKeuze", 0);
                // The soort is kept from before the switch so that a change can be detected
                // further down.
                int soortKaart = ansichtKaart.getSoort();
                if (keuze > 0) {
                    // R.id.ansichtkaart_keuze_N maps to layout N and soort N. An unknown ID leaves
                    // the soort unchanged and the layout at fragment_ansichtkaart_1.
                    switch (keuze) {
                        case R.id.ansichtkaart_keuze_1:
                            layoutID = R.layout.fragment_ansichtkaart_1;
                            ansichtKaart.setSoort(1);
                            break;
                        case R.id.ansichtkaart_keuze_2:
                            layoutID = R.layout.fragment_ansichtkaart_2;
                            ansichtKaart.setSoort(2);
                            break;
                        case R.id.ansichtkaart_keuze_3:
                            layoutID = R.layout.fragment_ansichtkaart_3;
                            ansichtKaart.setSoort(3);
                            break;
                        case R.id.ansichtkaart_keuze_4:
                            layoutID = R.layout.fragment_ansichtkaart_4;
                            ansichtKaart.setSoort(4);
                            break;
                        case R.id.ansichtkaart_keuze_5:
                            layoutID = R.layout.fragment_ansichtkaart_5;
                            ansichtKaart.setSoort(5);
                            break;
                        case R.id.ansichtkaart_keuze_6:
                            layoutID = R.layout.fragment_ansichtkaart_6;
                            ansichtKaart.setSoort(6);
                            break;
                        case R.id.ansichtkaart_keuze_7:
                            layoutID = R.layout.fragment_ansichtkaart_7;
                            ansichtKaart.setSoort(7);
                            break;
                        case R.id.ansichtkaart_keuze_8:
                            layoutID = R.layout.fragment_ansichtkaart_8;
                            ansichtKaart.setSoort(8);
                            break;
                    }
                } else {
                    // A stored soort outside 1 to 8 keeps the default layout 1 but does not change
                    // the soort.
                    switch (ansichtKaart.getSoort()) {
                        case 1:
                            layoutID = R.layout.fragment_ansichtkaart_1;
                            break;
                        case 2:
                            layoutID = R.layout.fragment_ansichtkaart_2;
                            break;
                        case 3:
                            layoutID = R.layout.fragment_ansichtkaart_3;
                            break;
                        case 4:
                            layoutID = R.layout.fragment_ansichtkaart_4;
                            break;
                        case 5:
                            layoutID = R.layout.fragment_ansichtkaart_5;
                            break;
                        case 6:
                            layoutID = R.layout.fragment_ansichtkaart_6;
                            break;
                        case 7:
                            layoutID = R.layout.fragment_ansichtkaart_7;
                            break;
                        case 8:
                            layoutID = R.layout.fragment_ansichtkaart_8;
                            break;
                    }
                }

                // Photo crops are reset only when an option was given and it changed the soort.
                // For example, soort 3 with keuze_5 becomes soort 5 and every photo gets uitsnede
                // false and is saved, while picking keuze_3 again leaves the photos as they are.
                if (keuze > 0) {
                    if (ansichtKaart.getSoort() != soortKaart) {
                        AnsichtKaartFotoHandler handler = SnappicFactory.getAnsichtKaartFotoHandler(ansichtKaart.getAppansichtkaartid());
                        if (handler != null) {
                            List<BaseObject> objects = handler.getAllObjects();
                            for (BaseObject o : objects) {
                                ((AnsichtKaartFoto) o).setUitsnede(false);
                                o.saveDataToDatabase();
                            }
                        }
                    }
                }
                // Saves any soort change made above. The colour fixes were already saved
                // separately.
                ansichtKaart.saveDataToDatabase();
                fragment = new AnsichtKaartFragment();
                // The fragment receives the layout to inflate, the card's app id and the final
                // soort.
                Bundle bundle = new Bundle();
                bundle.putInt("layoutID", layoutID);
                bundle.putInt("appansichtkaartID", ansichtKaart.getAppansichtkaartid());
                bundle.putInt("soortKaart", ansichtKaart.getSoort());
                fragment.setArguments(bundle);
                // The field keeps the instance returned by voegAnsichtKaartFragmentToe. That
                // instance is the one used for permission results and preview repaints.
                fragment = voegAnsichtKaartFragmentToe(R.id.contentFrame, fragment);
                setListeners();
            } else backAction();
        } else backAction();
    }

    @Override
    protected void onDestroy() {
        terug = null;
        fragment = null;
        layout = null;
        verder = null;
        ansichtKaart = null;
        super.onDestroy();
    }

    /**
     * Setten van standaard listeners voor deze view
     */
    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        // The chosen option is passed on unchanged to the next screen under the same extra key.
        verder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnappicModel.getContext(), AnsichtKaartTekstToevoegenActivity.class);
                intent.putExtra("ansichtkaartKeuze", getIntent().getIntExtra("ansichtkaartKeuze", 0));
                startActivity(intent);
            }
        });

        // All eight colour views share one listener, which tells them apart by view ID.
        findViewById(R.id.kleurkaderwit).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderzwart).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderdonkerblauw).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderOranje).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderGeel).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderGroen).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderRoze).setOnClickListener(kleurClickListener);
        findViewById(R.id.kleurkaderRood).setOnClickListener(kleurClickListener);
    }
}
