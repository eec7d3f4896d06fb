/*
 * Collects the contact name, email and phone for the open postcard order. onCreate prefills the
 * fields from that order when it already has a name, otherwise from the newest earlier order.
 * Verder requires a non-empty name and email. When both are filled, it stores all three values on
 * the order and moves on to choosing the delivery method. Otherwise it shows an alert naming the
 * empty fields. Back returns to the delivery address overview.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtkaartNAWGegevensActivity extends BaseActivity {

    private Button terug;
    private Button verder;

    /**
     * May be null. In that case nothing is prefilled or saved, but Verder still navigates onward
     * once the fields pass the check.
     */
    private Bestelling bestelling;

    private EditText naam;
    private EditText email;
    private EditText telefoon;

    @Override
    protected void backAction() {
        startActivity(new Intent(this, AnsichtKaartAfleveradresOverzichtActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansichtkaart_naw_gegevens);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(46);

        TextView tekstTitel = findViewById(R.id.titelAnsichtkaartNAW);
        TextView tekstTekst = findViewById(R.id.tekstAnsichtkaartNAW);
        terug = findViewById(R.id.sluitenAnsichtkaartNAW);
        verder = findViewById(R.id.verderAnsichtkaartNAW);
        naam = findViewById(R.id.editText_naam);
        email = findViewById(R.id.editText_email);
        telefoon = findViewById(R.id.editText_telefoon);

        if (teksten != null) {
            tekstTitel.setText(teksten.getTitel());
            tekstTekst.setText(teksten.getTekst());
        }

        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");

        // Zonder ingevulde naam worden de gegevens van de nieuwste eerdere bestelling voorgesteld
        Bestelling gegevensBestelling = null;

        if (bestelling != null) {
            // A null name and an empty name are treated the same.
            if (bestelling.getNaam() != null && !bestelling.getNaam().equals("")) {
                gegevensBestelling = bestelling;
            } else {
                // The other order's data only fills the fields; it reaches this order only when
                // Verder succeeds.
                gegevensBestelling = SnappicFactory.getBestellingHandler().getNieuwsteNietNieuweBestelling();
            }
        }

        // All three fields come from the same order, so values from different orders are never
        // mixed.
        if (gegevensBestelling != null) {
            naam.setText(gegevensBestelling.getNaam());
            email.setText(gegevensBestelling.getEmail());
            telefoon.setText(gegevensBestelling.getTelefoon());
        }

        SnappicModel.setFont(findViewById(R.id.veld_naam));
        SnappicModel.setFont(findViewById(R.id.veld_email));
        SnappicModel.setFont(findViewById(R.id.veld_telefoon));
        SnappicModel.setFont(terug);
        SnappicModel.setFont(verder);

        setListeners();
    }

    @Override
    protected void onDestroy() {
        terug = null;
        verder = null;
        bestelling = null;
        naam = null;
        email = null;
        telefoon = null;
        super.onDestroy();
    }

    private void checkVelden() {
        // check records whether every required field is filled; foutVeld collects the labels of
        // the empty ones.
        boolean check    = true;
        String  foutVeld = "";

        // Only a completely empty field fails, so a field holding only spaces passes. The phone
        // number is optional.
        if (naam.getText().toString().equals("")) {
            foutVeld = addFoutVeld(foutVeld, R.string.veld_naam);
            check    = false;
        }

        if (email.getText().toString().equals("")) {
            foutVeld = addFoutVeld(foutVeld, R.string.veld_email);
            check    = false;
        }

        if (check) {
            // The forced save writes all three values together, and only when an order exists.
            if (bestelling != null) {
                bestelling.setNaam(naam.getText().toString());
                bestelling.setEmail(email.getText().toString());
                bestelling.setTelefoon(telefoon.getText().toString());
                bestelling.saveDataToDatabaseForced();
            }

            Intent i = new Intent(this, AflevermethodeKiezenActivity.class);
            // The order kind is passed along so the next screen knows this is a postcard order.
            i.putExtra("BESTELLING_SOORT", "SOORT_BESTELLING_ANSICHTKAART");
            startActivity(i);
        } else {
            // If this text record is missing, no alert appears and the tap has no visible effect.
            Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(20);

            if (teksten != null) {
                SnappicModel.makeAlertViewWithOnlyAnOKButton(teksten.getTitel(), teksten.getTekst() + "\n" + foutVeld);
            }
        }
    }

    /**
     * Adds a label on a new line, with no newline before the first one. For example, with both
     * fields empty, the result is the name label, a newline, then the email label.
     */
    private String addFoutVeld(String foutVeld, int id) {
        if (!foutVeld.equals("")) {
            foutVeld += "\n";
        }

        // The resource string is passed through SnappicModel.translate before it is shown.
        return foutVeld + SnappicModel.translate(SnappicModel.getStringFromResources(id));
    }

    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backAction();
            }
        });

        verder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkVelden();
            }
        });
    }

}
