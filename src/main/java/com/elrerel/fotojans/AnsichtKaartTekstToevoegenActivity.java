/*
 * Lets the user type the text for the current postcard and shows it live on a scaled preview of
 * the chosen card. onCreate looks up the open postcard order and its card, and sends the user back
 * to the start screen if either is missing. Otherwise it picks the fragment layout for the card
 * type and adds it into contentFrame. On first window focus it sizes the frame, derives the
 * preview scale and maximum text width, and loads the stored text. From then on every edit
 * refreshes the preview, and every layout pass trims text that is too wide. The text is saved to
 * the card on both back and forward.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.fragment.ansichtkaarten.AnsichtKaartFragment;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtKaartTekstToevoegenActivity extends BaseActivity implements FragmentListener {

    private AnsichtKaartFragment fragment;

    private FrameLayout layout;

    private Button terug;
    private Button verder;

    private AnsichtKaart ansichtKaart;

    private TextView previewTekst;

    private EditText tekstAnsichtkaart;

    /**
     * Widest the preview may grow, in pixels. It stays 0 until
     * berekenMaxBreedteEnZetTekstFontGroote runs on first focus.
     */
    private int maxBreedte;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only while the inherited isFromOnCreate flag is set. View widths are only known
        // once the window has been laid out.
        if (hasFocus && isFromOnCreate) {
            layout = findViewById(R.id.contentFrame);

            if (layout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // Height is set to two thirds of the width, a 3:2 frame; for example, a width of
                // 900 gives a height of 600. The cast requires the frame's parent to be a
                // RelativeLayout.
                params.height = (int) (layout.getWidth() * 0.666666667f);
                layout.setLayoutParams(params);
                berekenMaxBreedteEnZetTekstFontGroote();
            }

            setKleurenAnsichtkaartPreview(layout, ansichtKaart, fragment, previewTekst, 0);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Saves first, so going back to the photo screen keeps the typed text.
     */
    @Override
    protected void backAction() {
        saveTekst();
        startActivity(new Intent(this, AnsichtKaartFotosToevoegenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansicht_kaart_tekst_toevoegen);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(42);

        terug = findViewById(R.id.sluitenAnsichtKaartTekstToevoegen);
        verder = findViewById(R.id.verderAnsichtKaartTekstToevoegen);

        previewTekst = findViewById(R.id.previewTekst);
        tekstAnsichtkaart = findViewById(R.id.tekstAnsichtkaart);

        if (teksten != null) {
            TextView tv = findViewById(R.id.titelAnsichtKaartTekstToevoegen);
            tv.setText(teksten.getTitel());

            tv = findViewById(R.id.tekstAnsichtKaartTekstToevoegen);
            tv.setText(teksten.getTekst());
        }

        SnappicModel.setFont(findViewById(R.id.titelAnsichtKaartTekstToevoegen));
        SnappicModel.setFont(findViewById(R.id.titelInvoerveld));
        SnappicModel.setFont(terug);
        SnappicModel.setFont(verder);

        // The preview uses its own asset font, not the one applied by SnappicModel.setFont.
        previewTekst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SorbetLTD.ttf"));

        // Unlike the start screen, this screen never creates an order or card; if either is
        // missing, the user is sent to the start screen, which does.
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");

        if (bestelling != null) {
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();

            if (ansichtKaart != null) {
                fragment = new AnsichtKaartFragment();
                Bundle b = new Bundle();

                int layoutID;

                // Types 2 to 8 each get their own layout; type 1 and any other value fall back to
                // layout 1.
                switch (ansichtKaart.getSoort()) {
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
                    case 1:
                    default:
                        layoutID = R.layout.fragment_ansichtkaart_1;
                        break;
                }

                // The fragment receives its layout, the card id and the card type; metClick is
                // passed as false.
                b.putInt("layoutID", layoutID);
                b.putInt("appansichtkaartID", ansichtKaart.getAppansichtkaartid());
                b.putInt("soortKaart", ansichtKaart.getSoort());
                b.putBoolean("metClick", false);
                fragment.setArguments(b);

                // The returned fragment replaces the local one, so later calls use the instance
                // that was actually added.
                fragment = voegAnsichtKaartFragmentToe(R.id.contentFrame, fragment);

                // Listeners are attached only on this path. After a redirect, the buttons and the
                // text field have no handlers.
                setListeners();
            } else {
                startActivity(new Intent(AnsichtKaartTekstToevoegenActivity.this, AnsichtKaartStartActivity.class));
            }
        } else {
            startActivity(new Intent(AnsichtKaartTekstToevoegenActivity.this, AnsichtKaartStartActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        terug = null;
        fragment = null;
        layout = null;
        verder = null;
        ansichtKaart = null;
        previewTekst = null;
        tekstAnsichtkaart = null;
        super.onDestroy();
    }

    private void berekenMaxBreedteEnZetTekstFontGroote() {
        // Everything scales against a 285 px reference width. For example, a 855 px frame gives
        // schaal 3, maxBreedte 720 and a 39 px preview text size.
        float schaal = layout.getWidth() / 285f;
        maxBreedte = (int) (240f * schaal);
        previewTekst.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13f * schaal);

        if (ansichtKaart != null) {
            String tekst = ansichtKaart.getTekst();

            // setText fires the TextWatcher, so the stored text also reaches the preview; the
            // cursor is then placed at the end.
            if (tekst != null) {
                tekstAnsichtkaart.setText(tekst);
                tekstAnsichtkaart.setSelection(tekst.length());
            }
        }
    }

    /**
     * When the preview is too wide, this drops the last character of the whole text, wherever the
     * cursor is. The resulting edit refreshes the preview and causes another layout pass. That
     * pass checks again, so trimming repeats until the text fits.
     */
    private void checkTekstLengte() {
        if (previewTekst.getWidth() > maxBreedte) {
            String tekst = tekstAnsichtkaart.getText().toString();
            int len = tekst.length();
            tekstAnsichtkaart.setText(tekst.substring(0, len - 1));
            tekstAnsichtkaart.setSelection(len - 1);
        }
    }

    /**
     * Writes the field into the card and persists it; it does nothing when there is no card.
     */
    private void saveTekst() {
        if (ansichtKaart != null) {
            ansichtKaart.setTekst(tekstAnsichtkaart.getText().toString());
            ansichtKaart.saveDataToDatabase();
        }
    }

    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backAction();
            }
        });

        verder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTekst();

                // Without an activity in SnappicModel, no screen opens, although the text has
                // already been saved.
                if (SnappicModel.getActivity() != null) {
                    Intent i = new Intent(SnappicModel.getActivity(), AnsichtKaartAfleveradresActivity.class);

                    // If the card already has at least one delivery address, the address overview
                    // opens instead of the entry screen.
                    if (ansichtKaart != null && SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid()).getNumberOfObject() > 0) {
                        i = new Intent(SnappicModel.getActivity(), AnsichtKaartAfleveradresOverzichtActivity.class);
                    }

                    startActivity(i);
                }
            }
        });

        tekstAnsichtkaart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only the final text matters, so the other two callbacks are left empty.
            @Override
            public void afterTextChanged(Editable s) {
                setTekst(s.toString());
            }
        });

        // This fires on every layout pass of the view tree, not only after text changes. The width
        // check therefore also runs after unrelated relayouts.
        previewTekst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkTekstLengte();
            }
        });
    }

    /**
     * Required by FragmentListener; this screen does nothing when the fragment reports done.
     */
    @Override
    public void fragmentDone() {
    }

    /**
     * A space is added on each side, and these spaces count toward the width checked in
     * checkTekstLengte.
     */
    private void setTekst(String tekst) {
        previewTekst.setText(" " + tekst + " ");
    }

}
