/*
 * Shows a sharing screen for the current order: a preview image chosen by order type, a text
 * block, and buttons to go back, continue to the order overview, or post the preview to Twitter.
 * Twitter posting runs an OAuth flow. loginToTwitter gets a request token in the background and
 * opens the browser. The callback intent, handled in onCreate or onNewIntent, swaps the verifier
 * for an access token and stores it in the "FOTOJANS" preferences. verzendTwitter then shows a
 * tweet dialog that renders screenshotGebied to a bitmap, posts it with the stored tokens, marks
 * the order as shared and moves on.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class DelenActivity extends BaseActivity implements FragmentListener {

    private Button terug;
    private SharedPreferences mSharedPreferences;
    /**
     * Static so that the instance built in loginToTwitter is still there when the OAuth callback
     * arrives, even if a new activity instance handles it in the same process; onDestroy does not
     * clear it.
     */
    private static Twitter twitter;
    /**
     * Also static for the same reason: the callback exchange needs the request token that was
     * obtained before the browser was opened.
     */
    private static RequestToken requestToken;
    /**
     * Written by the callback background thread; only used there to copy the token and secret into
     * preferences.
     */
    private AccessToken accessToken;
    private Button verder;
    private Bestelling bestelling;
    private LinearLayout screenshotGebied;
    /**
     * Taken from the "soortDelen" intent extra, and only for photo orders; a value of "twitter"
     * makes onWindowFocusChanged open the tweet dialog without a tap.
     */
    private String soortDelen;
    private Intent intentActive;
    /**
     * Photo selection from the "gekozenFoto" extra: above 0 shows that single photo, below 0 shows
     * the stored image for all orders, 0 (the default) shows no image and makes the Twitter button
     * go to photo choice first.
     */
    private int gekozenFotoID;
    // Shared Preferences
    private SharedPreferences preferences;

    // Shared preferences keys
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

    /**
     * Keys under which the access token and its secret are stored; the posting thread in
     * verzendTwitter reads them back, falling back to empty strings.
     */
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";


    // Twitter oauth urls
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    // Twitter
    static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";      // place your consumer key here
    static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";           // place your consumer secret here

    // Const to identify authentication callback
    final static String TWITTER_CALLBACK_URL = "oauth://fotojanscallback";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the post-layout work only when focus arrives and the inherited isFromOnCreate flag
        // is set, so that view sizes are known before the preview is captured.
        if (hasFocus && isFromOnCreate) {
            // doe wat als de layout afgerond is
            if (bestelling != null) {
                if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                    // bereken font grote van de ansichtkaart tekst
                    berekenMaxBreedteEnZetTekstFontGroote();
                }
            }
            // Handel de intent af
            if (soortDelen != null) {
                // Lets another screen, such as the photo choice started by gaNaarFotoKeuze, send
                // the user back here with "soortDelen" set to "twitter" so the dialog opens at
                // once.
                if (soortDelen.equals("twitter"))
                    verzendTwitter();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void backAction() {
        // test het soort bestelling zodat na delen je terug gaat naar de volgende activity
        if (bestelling != null) {
            Intent intent = null;
            // Picks the previous screen from the delivery method; for any other method intent
            // stays null and nothing is started.
            if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_BEZORGEN")) {
                intent = new Intent(this, AflevermethodeKiezenActivity.class);
            } else if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL")) {
                intent = new Intent(this, OphalenInDeWinkelActivity.class);
            }
            if (intent != null) {
                // Passes the order type on so the target screen can load the same order.
                intent.putExtra("BESTELLING_SOORT",intentActive.getStringExtra("BESTELLING_SOORT"));
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delen);

        // preferences comes from the model's activity, while mSharedPreferences below comes from
        // the application context; both open the same "FOTOJANS" file.
        Activity activity = SnappicModel.getActivity();
        if (activity != null) {
            // get Shared Prefs
            preferences = activity.getSharedPreferences("FOTOJANS", MODE_PRIVATE);
        }

        intentActive = getIntent();
        screenshotGebied = (LinearLayout) findViewById(R.id.screenshotGebied);
        // vul de layout
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(intentActive.getStringExtra("BESTELLING_SOORT"));
        if (bestelling != null) {
            // check de soort bestelling
            if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                // laat de image zien
                ImageView ansichtkaart = new ImageView(this);
                ansichtkaart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The postcard preview is a stored image whose path is read from preferences; an
                // empty path is passed on when the key is missing.
                ansichtkaart.setImageBitmap(ImageManager.fetchBitmap(preferences.getString("PREFERENCES_KEY_socialmedia_afbeelding_ansichtkaart_app", "")));
                ansichtkaart.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Index 0 puts the image above any views already in screenshotGebied, so it is
                // part of the area captured for the tweet.
                screenshotGebied.addView(ansichtkaart, 0);
            } else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
                // laat de image zien
                ImageView wandDecoratie = new ImageView(this);
                wandDecoratie.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                wandDecoratie.setImageBitmap(ImageManager.fetchBitmap(preferences.getString("PREFERENCES_KEY_socialmedia_afbeelding_wanddecoratie_app", "")));
                wandDecoratie.setScaleType(ImageView.ScaleType.CENTER_CROP);
                screenshotGebied.addView(wandDecoratie, 0);
            } else if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
                // Only photo orders read the chosen photo and share type from the intent, so for
                // other types gekozenFotoID stays 0 and soortDelen stays null.
                gekozenFotoID = intentActive.getIntExtra("gekozenFoto", 0);
                soortDelen = intentActive.getStringExtra("soortDelen");
                if (gekozenFotoID > 0) {
                    // laat alleen de gekozen foto zien
                    ImageView fotoVanBestelling = new ImageView(this);
                    fotoVanBestelling.setAdjustViewBounds(true);
                    fotoVanBestelling.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Looks the chosen photo up among the photos of this order by its ID; if it is
                    // not found, nothing is added.
                    GekozenFoto gekozenFoto = (GekozenFoto) SnappicFactory.getGekozenFotoHandler(bestelling.getID()).getObjectByID(this.gekozenFotoID);
                    if (gekozenFoto != null) {
                        // Scales the photo file to the screen width and rotates it by the angle
                        // from its EXIF orientation, so a photo taken sideways shows upright.
                        fotoVanBestelling.setImageBitmap(ImageManager.fetchBitmapScaled(gekozenFoto.getData(), SnappicModel.getWidthOfTheScreen(), 0, true, false, getRotation(gekozenFoto.getData())));
                        fotoVanBestelling.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        screenshotGebied.addView(fotoVanBestelling, 0);
                    }

                } else if (gekozenFotoID < 0) {
                    // laat de foto van alle andere bestellingen zien
                    ImageView fotoVanBestelling = new ImageView(this);
                    fotoVanBestelling.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    fotoVanBestelling.setImageBitmap(ImageManager.fetchBitmap(preferences.getString("PREFERENCES_KEY_socialmedia_afbeelding_bestellingen_app", "")));
                    fotoVanBestelling.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    screenshotGebied.addView(fotoVanBestelling, 0);

                }
            }
        }
        // Must be assigned before isTwitterLoggedInAlready is called below, because that method
        // reads it.
        mSharedPreferences = getApplicationContext().getSharedPreferences("FOTOJANS", MODE_PRIVATE);
        // vul de tekst op
        Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(49);
        if (tekst != null) {
            TextView titel = (TextView) findViewById(R.id.titelDelen);
            titel.setText(tekst.getTitel());
            TextView inhoud = (TextView) findViewById(R.id.tekstDelen);
            inhoud.setText(tekst.getTekst());
        }
        terug = (Button) findViewById(R.id.sluitenDelen);
        verder = (Button) findViewById(R.id.verderDelen);

        Button twitterKnop = (Button) findViewById(R.id.twitter);


        // zet listeners
        SnappicModel.setFont((TextView) findViewById(R.id.snappicTekst));
        twitterKnop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is not logged in, this tap only starts the login; a further tap
                // after the callback opens the tweet dialog.
                verzendTwitter();

            }
        });

        // zet font alle fonts
        SnappicModel.setFont((TextView) findViewById(R.id.titelDelen));
        SnappicModel.setFont(terug);
        SnappicModel.setFont(verder);
        SnappicModel.setFont(twitterKnop);
        setListeners();
        // test of de gebruiker al gelogd is
        if (!isTwitterLoggedInAlready()) {
            // Kijk naar de intent uri om te zien of dit om een twitter oauth callback gaat
            Uri uri = intentActive.getData();
            // Only intents whose data starts with the callback URL, as opened by the browser after
            // authorising, carry an oauth_verifier to exchange.
            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
                // oAuth verifier
                final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

                try {
                    // Get the access token
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                                // Shared Preferences
                                SharedPreferences.Editor e = mSharedPreferences.edit();

                                // After getting access token, access token secret
                                // store them in application preferences
                                e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                                e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                                // Store login status - true
                                e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                                // apply writes in the background; the login flag set here is what
                                // isTwitterLoggedInAlready checks on later taps.
                                e.apply();

                                SnappicModel.makeToast(SnappicModel.translate("Je kan nu berichten versturen"), false);

                            } catch (Exception e) {
                                // On failure the login flag stays false, so the next Twitter tap
                                // starts the login again.
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops references to views, preferences and the order; the static twitter and
        // requestToken are kept, so a callback handled by a new instance can still use them.
        terug = null;
        mSharedPreferences = null;
        accessToken = null;
        verder = null;
        bestelling = null;
        screenshotGebied = null;
        soortDelen = null;
        preferences = null;
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Kijk naar de intent uri om te zien of dit om een twitter oauth callback gaat
        if (!isTwitterLoggedInAlready()) {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
                // oAuth verifier
                final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

                try {
                    // Get the access token
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                                // Shared Preferences
                                SharedPreferences.Editor e = mSharedPreferences.edit();

                                // After getting access token, access token secret
                                // store them in application preferences
                                e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                                e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                                // Store login status - true
                                e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                                e.apply();

                                SnappicModel.makeToast(SnappicModel.translate("Je kan nu berichten versturen"), false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void fragmentDone() {

    }

    private void gaNaarFotoKeuze(String soortDelen) {
        Intent intent = new Intent(SnappicModel.getContext(), FotoKeuzeDelenActivity.class);
        // Passes the order type and share type so the photo choice screen can load the same order
        // and know which share to continue.
        intent.putExtra("BESTELLING_SOORT", intentActive.getStringExtra("BESTELLING_SOORT"));
        intent.putExtra("soortDelen", soortDelen);
        startActivity(intent);
    }

    private void gaVerder() {
        Intent intent = new Intent(SnappicModel.getContext(), OverzichtBestellingActivity.class);
        intent.putExtra("BESTELLING_SOORT", intentActive.getStringExtra("BESTELLING_SOORT"));
        startActivity(intent);
    }

    /**
     * Defaults to false when the flag was never stored, for example on first use.
     */
    private boolean isTwitterLoggedInAlready() {
        // return twitter login status from Shared Preferences
        return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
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
                gaVerder();
            }
        });

    }

    /**
     * Does nothing when already logged in; otherwise builds a Twitter client from the consumer key
     * and secret and keeps it in the static field for the later callback.
     */
    private void loginToTwitter() {
        if (!isTwitterLoggedInAlready()) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
            Configuration configuration = builder.build();

            final TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();


            // getOAuthRequestToken is a network call, so it runs on a background thread; the
            // browser is then opened on the UI thread via runOnUiThread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Set before leaving for the browser; the flag is handled by
                                // BaseActivity.
                                setStopTheFinishOfAnActiviy(true);
                                // Opens the authentication URL in a browser; after the user
                                // authorises, it redirects to the callback URL with the verifier.
                                DelenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(requestToken.getAuthenticationURL())));
                            }
                        };
                        runOnUiThread(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
    }


    private void verzendTwitter() {
        // zonder login eerst inloggen bij twitter
        if (!isTwitterLoggedInAlready()) {
            loginToTwitter();

        } else {

            // A photo order with no photo chosen yet goes to photo choice instead, passing
            // "twitter" so the share can continue after a photo is picked.
            if (bestelling != null && bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS") && gekozenFotoID == 0) {
                gaNaarFotoKeuze("twitter");
            } else {
                // Resetting to 0 means the next tap on a photo order goes through photo choice
                // again.
                gekozenFotoID = 0;
                final Dialog dialogTwitter = new Dialog(DelenActivity.this);
                dialogTwitter.setContentView(R.layout.twitterlayout);
                dialogTwitter.setTitle("Tweet");
                ((EditText) dialogTwitter.findViewById(R.id.tweetTekst)).setText(SnappicModel.translate(mSharedPreferences.getString("PREFERENCES_KEY_TWITTER_DEEL_TEKST", "setOntwerp")));
                ((ImageView) dialogTwitter.findViewById(R.id.tweetImage)).setImageBitmap(loadBitmapFromView(screenshotGebied, 800, 0));
                SnappicModel.setFont(((TextView) dialogTwitter.findViewById(R.id.tweetOK)));
                SnappicModel.setFont(((TextView) dialogTwitter.findViewById(R.id.tweetCancel)));
                dialogTwitter.findViewById(R.id.tweetOK).setOnClickListener(new View.OnClickListener() {
                    // A field of the listener rather than a local, so the posting Runnable below
                    // can read the text typed when OK was tapped.
                    private String tweetText;

                    @Override
                    public void onClick(View v) {
                        tweetText = ((EditText) dialogTwitter.findViewById(R.id.tweetTekst)).getText().toString();
                        // Texts over 140 characters are refused with a toast giving the count,
                        // e.g. a 150-character text gives "De tweet is 150 karakters…"; the dialog
                        // stays open for editing.
                        if (tweetText.length() > 140) {
                            String foutmelding = SnappicModel.translate("De tweet is") + " " + tweetText.length() + " " + SnappicModel.translate("karakters terwijl die maar 140 karakters mag zijn");
                            SnappicModel.makeToast(foutmelding, false);
                        } else {
                            SnappicModel.setViewVisible(dialogTwitter.findViewById(R.id.tweetProgressContainter));
                            // Captured here on the UI thread, because rendering the view's drawing
                            // cache must not run on the background thread.
                            final Bitmap screenshot = loadBitmapFromView(screenshotGebied, 800, 0);
                            // post bericht naar twitter
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Builds a new Twitter client from the stored token pair
                                        // instead of using the static one, so posting also works
                                        // after a restart when only the preferences remain.
                                        ConfigurationBuilder builder = new ConfigurationBuilder();
                                        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
                                        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

                                        // Access Token
                                        String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
                                        // Access Token Secret
                                        String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

                                        AccessToken accessToken = new AccessToken(access_token, access_token_secret);
                                        Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
                                        try {
                                            StatusUpdate status = new StatusUpdate(tweetText);

                                            // The screenshot, rendered on the UI thread, is written
                                            // to a temp file, because StatusUpdate.setMedia takes a File.
                                            File imgFile = File.createTempFile("screenshot", "snappic");
                                            // StatusUpdate.setMedia takes a File, so the
                                            // screenshot is written as JPEG at quality 100 to a
                                            // temp file first.
                                            FileOutputStream ostream = new FileOutputStream(imgFile);
                                            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                            status.setMedia(imgFile);

                                            // Posts the text with the image; a TwitterException
                                            // jumps to the outer catch, which shows a retry toast
                                            // and leaves the dialog open.
                                            twitter.updateStatus(status);
                                            SnappicModel.makeToast(SnappicModel.translate("Tweet is verstuurd"), true);
                                            // sla op dat de klant via twitter gedeeld heeft
                                            if (bestelling != null) {
                                                // Records on the order that it was shared via
                                                // Twitter and saves it, then continues to the
                                                // overview on the UI thread.
                                                bestelling.setTwitterGedeelt(true);
                                                bestelling.saveDataToDatabase();
                                                // ga naar de volgende activity
                                                Runnable r = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gaVerder();
                                                    }
                                                };
                                                runOnUiThread(r);
                                            }
                                            dialogTwitter.dismiss();


                                        } catch (IOException e) {
                                            // Only an IOException from creating or writing the
                                            // temp file lands here; it is just printed.
                                            e.printStackTrace();
                                        }
                                    } catch (TwitterException e) {
                                        String foutmelding = SnappicModel.translate("Er is wat fout gegaan, probeer het later nogmaals");
                                        SnappicModel.makeToast(foutmelding, false);
                                        e.printStackTrace();
                                    }

                                }
                            });
                            t.start();

                        }
                    }
                });

                dialogTwitter.findViewById(R.id.tweetCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTwitter.dismiss();
                    }
                });
                dialogTwitter.show();
            }

        }
    }

    private void berekenMaxBreedteEnZetTekstFontGroote() {
    }

    /**
     * Renders the view through its drawing cache and scales the result; the cache is turned off
     * again after the scaled bitmap, a new one drawn by fetchBitmapScaled, has been made.
     */
    private Bitmap loadBitmapFromView(View v, int imagewidth, int imageHeight) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        b = fetchBitmapScaled(b, imagewidth, imageHeight);
        v.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Scales uniformly by the target width, or by the smaller of width and height scale when a
     * height is given; with height 0 the height is derived and kept at least 480 pixels. Example
     * with target 800×0 and a 1080×600 view: the factor is 800/1080 ≈ 0.741 and the height comes
     * to 444. That is below 480, so the factor becomes 480/600 = 0.8 and the output is 864×480. A
     * null input returns null.
     */
    private Bitmap fetchBitmapScaled(Bitmap b, int inImageWidth, int inImageHeight) {

        Bitmap outBitmap = null;
        if (b != null) {
            int originalWidth = b.getWidth();
            int originalHeight = b.getHeight();

            float scaleFactorX = (float) inImageWidth / (float) originalWidth;
            // Stays -1 when no height is requested, so only the width factor applies.
            float scaleFactorY = -1;
            float scaleFactor = scaleFactorX;
            if (inImageHeight > 0) {
                scaleFactorY = (float) inImageHeight / originalHeight;
                if (scaleFactorY < scaleFactorX)
                    scaleFactor = scaleFactorY;
            }
            if (inImageWidth == 0) {
                // With width 0 the width is derived from the factor and capped at the screen
                // width.
                inImageWidth = (int) ((float) originalWidth * scaleFactor);
                if (inImageWidth > BaseModel.getWidthOfTheScreen())
                    inImageWidth = BaseModel.getWidthOfTheScreen();
            }
            if (inImageHeight == 0) {
                inImageHeight = (int) ((float) originalHeight * scaleFactor);
                // A derived height is capped at the screen height, e.g. a 1080×1920 view scaled to
                // 800 wide gives 1422, cut to 1280 on a 1280-high screen; the image is still drawn
                // at the same factor, so its bottom falls outside the bitmap.
                if (inImageHeight > BaseModel.getHeightOfTheScreen())
                    inImageHeight = BaseModel.getHeightOfTheScreen();
                if (inImageHeight < 480) {
                    // zorg dat de afbeelding op zn minst 480 pixels hoog is, anders krijg je een afbeelding met maar 1 pixel hoog of breed
                    scaleFactor = (float) 480 / originalHeight;
                    inImageHeight = 480;
                    // The 480 minimum recomputes the width from the new factor, so the result can
                    // be wider than requested.
                    inImageWidth = (int) ((float) originalWidth * scaleFactor);
                }
            }
            try {
                // A new ARGB_8888 bitmap of the target size, onto which the source is drawn with
                // the scale matrix and anti-aliasing.
                outBitmap = Bitmap.createBitmap(inImageWidth, inImageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outBitmap);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleFactor, scaleFactor);
                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                canvas.drawBitmap(b, scaleMatrix, paint);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // createBitmap throws IllegalArgumentException for a width or height of 0 or less;
                // the method then returns null.
                outBitmap = null;
            }

        }
        return outBitmap;
    }

    /**
     * Reads the EXIF orientation of the image file and maps it to a clockwise angle in degrees for
     * fetchBitmapScaled.
     */
    private int getRotation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation tags map to 90, 180 or 270; normal, mirrored or missing
            // orientation gives 0, and so does any exception while reading the file.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

}
