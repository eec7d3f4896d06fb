/*
 * Lists the user's past orders from the order handler and opens a detail screen for the one that
 * is tapped. onCreate fills the title and body from text record 8 when it exists and applies the
 * app font. It then wires the close button and list taps and builds the adapter last. The tap
 * listener reads the adapter field, which is set before any tap can arrive. The close button and
 * the back action both lead to the start screen, and onDestroy notifies the adapter before
 * dropping its references.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.adapter.HistorischeBestellingenAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class OverzichtHistorischeBestellingenActivity extends BaseActivity {

    private Button terug;
    private ListView bestellingen;
    private HistorischeBestellingenAdapter adapter;

    @Override
    protected void backAction() {
        Intent startActivityIntent = new Intent(this, StartActivity.class);
        startActivity(startActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overzicht_historische_bestellingen);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(8);

        terug = (Button)findViewById(R.id.sluitenOverzichtHistorischeBestellingen);
        bestellingen = (ListView)findViewById(R.id.OverzichtHistorischeBestellingens);
        TextView titel = (TextView)findViewById(R.id.titelOverzichtHistorischeBestellingen);
        TextView tekst = (TextView)findViewById(R.id.tekstOverzichtHistorischeBestellingen);

        if(teksten != null) {
            titel.setText(teksten.getTitel());
            tekst.setText(teksten.getTekst());
        }

        SnappicModel.setFont(titel);
        SnappicModel.setFont(tekst);
        SnappicModel.setFont(terug);
        setListeners();
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        terug = null;
        bestellingen = null;
        // The adapter is notified while the field still holds it and before super.onDestroy,
        // because the next line removes the only reference this screen keeps.
        adapter.viewHasBeenDestroyed();
        adapter = null;
        super.onDestroy();
    }

    private void setAdapter() {
        adapter = new HistorischeBestellingenAdapter();
        adapter.setObjects(SnappicFactory.getBestellingHandler().getHistorischeBestellingen());
        bestellingen.setAdapter(adapter);
    }

    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        bestellingen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item for the tapped position is ignored; otherwise the order's ID travels
                // as the BestellingID extra to the detail screen.
                Bestelling bestelling = (Bestelling)adapter.getItem(position);
                if(bestelling != null) {
                    // The intent is built on the context SnappicModel hands out, and when that
                    // context is null the tap does nothing.
                    if(SnappicModel.getContext() != null) {
                        Intent intent = new Intent(SnappicModel.getContext(), HistorischeBestellingDetails.class);
                        intent.putExtra("BestellingID", bestelling.getBestellingID());
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
