/*
 * Shows the stores as a list for choosing a pick-up place, and hands the chosen store and the
 * order type on to the pick-up screen. onCreate loads the sorted store list into the adapter first
 * and only then asks for the device's last known location. When a location arrives, it is stored
 * in the stores handler and the list is reloaded from that handler. Without coarse location
 * permission, a request with code 35 is made, and a grant fetches the location after all. Back
 * returns to the delivery method screen, carrying the order type along.
 */
package com.elrerel.fotojans;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.adapter.VestigingsKeuzeAdapter;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class VestigingsKeuzeActivity extends BaseActivity {

    private VestigingsKeuzeAdapter adapter;
    private GoogleApiClient mGoogleApiClient;

    private Button terug;
    private ListView vestigingsKeuze;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 35 is the one getCurrentLocation uses when asking for permission. A grant
            // fetches the location, while a refusal or an empty result leaves the list as first
            // loaded. There is no break, so every result continues into default and also reaches
            // the base class.
            case 35: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                }
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void backAction() {
        Intent startActivityIntent = new Intent(this, AflevermethodeKiezenActivity.class);
        // Geef de juiste BESTELLING_SOORT door aan de volgende activity
        String orderType = getIntent().getStringExtra("BESTELLING_SOORT");
        startActivityIntent.putExtra("BESTELLING_SOORT", orderType);
        startActivity(startActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vestigings_keuze);

        terug = (Button)findViewById(R.id.sluitenVestigingsKeuze);
        vestigingsKeuze = (ListView)findViewById(R.id.VestigingsKeuzes);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(55);

        if(teksten != null) {
            ((TextView)findViewById(R.id.titelVestigingsKeuze)).setText(teksten.getTitel());
            ((TextView)findViewById(R.id.tekstVestigingsKeuze)).setText(teksten.getTekst());
        }

        SnappicModel.setFont((TextView)findViewById(R.id.titelVestigingsKeuze));
        SnappicModel.setFont(terug);

        setListeners();
        // The list is loaded before the location request starts, so the success listener finds a
        // non-null adapter to refresh.
        laadVestigingen();
        getCurrentLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }
        if(mGoogleApiClient != null) {
            if(mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
        terug = null;
        vestigingsKeuze = null;
        // The fused provider keeps the listener it was handed, so a late location can still call
        // it; with adapter now null, such a call changes nothing.
        locationSuccessListener = null;
    }

    /**
     * A null location is ignored. The update runs on the UI thread because it replaces the data
     * behind the ListView, and the location is stored in the handler before getAllObjectsSorted is
     * called again.
     */
    private OnSuccessListener<Location> locationSuccessListener = location -> {
        if(location != null) {
            runOnUiThread(() -> {
                if(adapter != null) {
                    SnappicFactory.getVestigingenHandler().setLastKnownConnection(location);
                    adapter.setObjects(SnappicFactory.getVestigingenHandler().getAllObjectsSorted());
                }
            });
        }
    };
    private void getCurrentLocation() {
        // Only the provider's last known position is read, not a fresh fix. Without permission, a
        // request is started instead, and onRequestPermissionsResult retries this method on a
        // grant.
        if(isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            FusedLocationProviderClient locationProviderClient =  LocationServices.getFusedLocationProviderClient(this);
            locationProviderClient.getLastLocation().addOnSuccessListener(locationSuccessListener);
        } else {
            startRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 35);
        }
    }

    private void laadVestigingen() {
        adapter = new VestigingsKeuzeAdapter();
        adapter.setObjects(SnappicFactory.getVestigingenHandler().getAllObjectsSorted());
        // The adapter is kept even when the list view is missing, so later location results still
        // have a target.
        if(vestigingsKeuze != null) {
            vestigingsKeuze.setAdapter(adapter);
        }
    }

    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        vestigingsKeuze.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null) {
                    // A null item for the tapped position is ignored.
                    Vestiging vestiging = (Vestiging)adapter.getItem(position);
                    if(vestiging != null) {
                        if (SnappicModel.getContext() != null) {
                            Activity thisActivity = SnappicModel.getActivity();
                            // The order type is read from the intent of the activity that
                            // SnappicModel returns, not from this screen's own intent; if that
                            // activity or its intent is missing, the tap does nothing.
                            if (thisActivity != null && thisActivity.getIntent() != null) {
                                Intent nextActivityIntent = new Intent(SnappicModel.getContext(), OphalenInDeWinkelActivity.class);
                                // Geef de juiste BESTELLING_SOORT door aan de volgende activity
                                String orderType = thisActivity.getIntent().getStringExtra("BESTELLING_SOORT");
                                nextActivityIntent.putExtra("BESTELLING_SOORT", orderType);
                                // OphalenInDeWinkelActivity looks this ID up, and if that lookup
                                // yields null it uses the store already set on the open order.
                                nextActivityIntent.putExtra("BESTELLING_VESTIGING", vestiging.getID());
                                startActivity(nextActivityIntent);
                            }
                        }
                    }
                }
            }
        });
    }
}
