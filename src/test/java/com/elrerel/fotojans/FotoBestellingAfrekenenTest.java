package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import apparaat.AchterCamera;

/** Issue 4, second half: the photo order from the overview through upload to payment. */
@Config(shadows = AchterCamera.class)
public class FotoBestellingAfrekenenTest extends AppTestBasis {

    @Test
    public void overzichtRekentUitVerrekentGescandeActiecodeEnPlaatstDeBestelling() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false);
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        // 60 x 10x15 a 0,35 = 21,00 with staffel from 50 at 0,30: - 3,00; 2 x 13x18 a 0,65 = 1,30;
        // verwerkingskosten 1,50 + envelope C5 0,75; 60 x 5 + 2 x 8 + 20 = 336 gram: 2,88.
        assertEquals("€ 24.43", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));

        scan(overzicht, "WELKOM5");
        wachtTot(() -> "€ 19.43".equals(tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden)));
        assertEquals("Actiecode toegevoegd", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        Intent volgende = shadowOf(overzicht).getNextStartedActivity();
        assertEquals(FotosUploadenActivity.class.getName(), volgende.getComponent().getClassName());
        assertEquals("SOORT_BESTELLING_FOTOS", volgende.getStringExtra("BESTELLING_SOORT"));
        JSONObject opServer = server.getBestelling(bestelling.getSnappic_bestellingenid());
        assertEquals(opServer.getString("bestelnummer"), bestelling.getBestelnummer());
        assertEquals(19.43, opServer.getDouble("totaalbedrag"), 0.001);
        assertEquals("WELKOM5", opServer.getString("actiecode"));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The open photo order as the first screens of the order leave it: two photos from the phone's
     * library, the first 30 x 10x15 (cropped) and 2 x 13x18, the second 30 x 10x15; the customer's
     * details in the Netherlands; delivered, or collected at branch 2.
     */
    private Bestelling maakFotoBestelling(boolean ophalen) throws Exception {
        startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
        bestelling.setGeslacht("Man");
        bestelling.setVoornaam("Jan");
        bestelling.setTussenvoegsel("van");
        bestelling.setAchternaam("Dijk");
        bestelling.setAdres("Dorpsstraat");
        bestelling.setHuisnummer("12");
        bestelling.setPostcode("1234 AB");
        bestelling.setWoonplaats("Utrecht");
        bestelling.setLand("Nederland");
        bestelling.setLandKeuze(1);
        bestelling.setEmail("jan@example.org");
        bestelling.setTelefoon("0612345678");
        bestelling.setContactOpnemenToegestaan(1);
        bestelling.setAfleverMethode(ophalen ? "BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL" : "BESTELLING_AFLEVER_METHODE_BEZORGEN");
        if (ophalen) {
            bestelling.setVestiging(2);
        }
        bestelling.saveDataToDatabaseForced();
        GekozenFormaat bijgesneden = voegFotoToe(bestelling, maakFoto("Vakantie", "strand.jpg", 1800, 1200), 1, 30);
        bijgesneden.setOffsetx(-40);
        bijgesneden.setOffsety(-25);
        bijgesneden.setBreedteUitsnede(1700);
        bijgesneden.setHoogteUitsnede(1130);
        bijgesneden.setScale(1.2f);
        bijgesneden.setUitsnede(true);
        bijgesneden.saveDataToDatabaseForced();
        voegFormaatToe(bestelling.getBestellingID(), SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects().get(0).getID(), 2, 2);
        voegFotoToe(bestelling, maakFoto("Vakantie", "duinen.jpg", 1200, 1800), 1, 30);
        // As long as a customer takes over these screens: the app's database writer has stored
        // the catalogue (it writes once a second).
        laatDraaien(1500);
        return bestelling;
    }

    private static GekozenFormaat voegFotoToe(Bestelling bestelling, File bestand, int formaatID, int aantal) {
        GekozenFotoHandler fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
        GekozenFoto foto = new GekozenFoto();
        foto.setData(bestand.getAbsolutePath());
        foto.setAppfotoid(fotoHandler.getVolgendID());
        foto.setVolgorde(fotoHandler.getVolgendVolgorde());
        foto.setBestellingID(bestelling.getBestellingID());
        fotoHandler.addObject(foto, false);
        foto.saveDataToDatabaseForced();
        return voegFormaatToe(bestelling.getBestellingID(), foto.getAppfotoid(), formaatID, aantal);
    }

    private static GekozenFormaat voegFormaatToe(int bestellingID, int appfotoid, int formaatID, int aantal) {
        GekozenFormaatHandler formaatHandler = SnappicFactory.getGekozenFormaatHandler(appfotoid);
        GekozenFormaat formaat = new GekozenFormaat();
        formaat.setAppformaatid(formaatHandler.getVolgendID());
        formaat.setFormaatID(formaatID);
        formaat.setAantal(aantal);
        formaat.setGekozenFotoID(appfotoid);
        formaatHandler.addObject(formaat, false);
        formaat.saveDataToDatabaseForced();
        return formaat;
    }

    private static Intent overzichtIntent() {
        return new Intent().putExtra("BESTELLING_SOORT", "SOORT_BESTELLING_FOTOS");
    }

    private static <T extends Activity> T open(Class<T> scherm, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(scherm, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the overview's scanner and holds a QR code with the text in front of the camera. */
    private static void scan(OverzichtBestellingActivity overzicht, String code) throws Exception {
        overzicht.findViewById(R.id.actieCode).performClick();
        SurfaceView beeld = zoekSurfaceView(overzicht.findViewById(R.id.rootView));
        // The device makes the preview's surface once the view is on screen.
        SurfaceHolder houder = beeld.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(beeld).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(houder);
        }
        assertNotNull("camera niet geopend", AchterCamera.getGeopend());
        Camera.Size maat = AchterCamera.getGeopend().getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, maat.height / 2, maat.height / 2);
        byte[] frame = new byte[maat.width * maat.height * 3 / 2];
        Arrays.fill(frame, 0, maat.width * maat.height, (byte) 235);
        Arrays.fill(frame, maat.width * maat.height, frame.length, (byte) 128);
        int links = (maat.width - qr.getWidth()) / 2, boven = (maat.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[(boven + y) * maat.width + links + x] = 16;
                }
            }
        }
        AchterCamera.toonBeeld(frame);
    }

    private static SurfaceView zoekSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView gevonden = zoekSurfaceView(((ViewGroup) view).getChildAt(i));
                if (gevonden != null) {
                    return gevonden;
                }
            }
        }
        return null;
    }
}
