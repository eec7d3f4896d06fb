/*
 * Shows the AnsichtKaartAfleveradres records of the current card order in a list and lets the user
 * add, open or delete them. onCreate walks from the order with kind
 * "SOORT_BESTELLING_ANSICHTKAART" to its AnsichtKaart and then to the handler for that card's app
 * id, and fills the adapter from the handler's sorted objects. If any lookup returns null,
 * adapter, handler and ansichtKaart stay null and the list stays empty. The adapter reports delete
 * taps back through prullenbakListener, which removes through the handler and reloads the adapter.
 * Buttons and item taps only start other activities.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.AnsichtkaartAfleveradresAdapter;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtKaartAfleveradresOverzichtActivity extends BaseActivity {

    private Button terug, verder, adresToevoegen;
    private ListView listView;

    private AnsichtkaartAfleveradresAdapter adapter;

    private AnsichtKaartAfleveradresHandler handler;

    private AnsichtKaart ansichtKaart;

    /**
     * Receives what the adapter reports for a delete tap. Only an Integer is acted on, and it is
     * used as the ID for removeObjectByID. The dialogs are built on SnappicModel.getActivity()
     * rather than on this activity.
     */
    private BaseListener prullenbakListener = new BaseListener() {
        @Override
        public void onActionCompleted(Object object) {
            if (object instanceof Integer) {
                Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(44);
                AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
                // If text record 44 is missing, the dialog still shows, with buttons but no title
                // or message.
                if (teksten != null) {
                    builder.setTitle(teksten.getTitel());
                    builder.setMessage(teksten.getTekst());
                }
                builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.dit_adres)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // handler and adapter are assigned together in onCreate and cleared
                        // together in onDestroy, so a non-null handler means the adapter exists
                        // too.
                        if (handler != null) {
                            handler.removeObjectByID((int) object);
                            // The adapter holds the list it was last given, so it must be reloaded
                            // from the handler after a removal or the deleted row stays visible.
                            adapter.setObjects(handler.getAllObjectsSorted());
                        }
                    }
                });
                // Deleting everything goes through a second confirmation dialog, which uses text
                // record 45, before removeAllObjects is called.
                builder.setNeutralButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.alle_adressen)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(45);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
                        if (teksten != null) {
                            builder.setTitle(teksten.getTitel());
                            builder.setMessage(teksten.getTekst());
                        }
                        builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ja)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (handler != null) {
                                    handler.removeAllObjects();
                                    adapter.setObjects(handler.getAllObjectsSorted());
                                }
                            }
                        });
                        // A null listener makes the cancel button just close the dialog.
                        builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), null);
                        builder.create().show();
                    }
                });
                builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), null);
                builder.create().show();
            }
        }
    };

    @Override
    protected void backAction() {
        // Going back explicitly starts AnsichtKaartTekstToevoegenActivity instead of relying on
        // the back stack.
        Intent intent = new Intent(this, AnsichtKaartTekstToevoegenActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansicht_kaart_afleveradres_overzicht);

        terug = (Button) findViewById(R.id.sluitenAnsichtKaartAfleveradresOverzicht);
        verder = (Button) findViewById(R.id.verder);
        adresToevoegen = (Button) findViewById(R.id.adresToevoegen);
        listView = (ListView) findViewById(R.id.adressen);

        TextView titel = (TextView) findViewById(R.id.titelAnsichtKaartAfleveradresOverzicht);
        TextView tekst = (TextView) findViewById(R.id.tekstAnsichtKaartAfleveradresOverzicht);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(43);
        if (teksten != null) {
            titel.setText(teksten.getTitel());
            tekst.setText(teksten.getTekst());
        }

        SnappicModel.setFont(titel);
        SnappicModel.setFont(verder);
        SnappicModel.setFont(terug);
        SnappicModel.setFont(adresToevoegen);

        // Each step can return null: no matching order, or no card for that order. In either case
        // the list is left without an adapter.
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");
        if (bestelling != null) {
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();
            if (ansichtKaart != null) {
                // The handler is keyed by the card's app id, so the list holds only the records of
                // this one card.
                handler = SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid());
                adapter = new AnsichtkaartAfleveradresAdapter(prullenbakListener);
                adapter.setObjects(handler.getAllObjectsSorted());
                listView.setAdapter(adapter);
            }
        }

        // Listeners are set even when the lookups failed, because the buttons come from the layout
        // and are never null here.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // adapter is null when onCreate found no order or no card.
        if (adapter != null) {
            adapter.viewHasBeenDestroyed();
        }
        terug = null;
        verder = null;
        adresToevoegen = null;
        listView = null;
        adapter = null;
        handler = null;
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
        verder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnappicModel.getContext(), AnsichtkaartNAWGegevensActivity.class);
                startActivity(intent);
            }
        });

        adresToevoegen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnappicModel.getContext(), AnsichtKaartAfleveradresActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into the adapter's current list. The record's app id goes
                // along as the extra "appansichtkaartafleveradresid", while the add button starts
                // the same activity without it.
                AnsichtKaartAfleveradres ansichtKaartAfleveradres = (AnsichtKaartAfleveradres) adapter.getItem(position);
                if (ansichtKaartAfleveradres != null) {
                    // Nothing starts when SnappicModel has no current activity.
                    if (SnappicModel.getActivity() != null) {
                        Intent intent = new Intent(SnappicModel.getContext(), AnsichtKaartAfleveradresActivity.class);
                        intent.putExtra("appansichtkaartafleveradresid", ansichtKaartAfleveradres.getAppansichtkaartafleveradresid());
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
