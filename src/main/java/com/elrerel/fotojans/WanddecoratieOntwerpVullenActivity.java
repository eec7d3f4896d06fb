/*
 * Lets the user fill the areas of a wanddecoratie design inside an OntwerpVlakkenInvulbaar
 * fragment and optionally pick a background colour. onCreate finds the views, then setData loads
 * the formaat, builds the fade animations and hides the overlay. When the window gains focus,
 * onWindowFocusChanged sizes the frame to the design's aspect ratio and adds the fragment, which
 * reports back through fragmentDone. fragmentDone toggles the colour choice, stores completeness
 * in the regel and shows the next button and overlay, while layoutGezetDoorCompleet records
 * whether completion or a touch made the overlay visible. Leaving forward, or backward on a kept
 * and complete regel, saves a JPEG screenshot of the frame and stores its path in the regel.
 */
package com.elrerel.fotojans;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.fragment.wanddecoratie.OntwerpVlakkenInvulbaar;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.fotojans.viewClasses.BorderView;
import com.elrerel.image.ImageManager;
import com.google.android.gms.common.images.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This activity lets the user fill the design of a wanddecoratie, with an optional background colour choice.
 */
public class WanddecoratieOntwerpVullenActivity extends WanddecoratieActivtiy implements FragmentListener
{
    /*
    ---------------------------------------------------------------------------------------------
    Model  data stuff
    ---------------------------------------------------------------------------------------------
     */
    /** The format of the wanddecoratie */
    private WanddecoratieFormaat formaat;

    /*
    ---------------------------------------------------------------------------------------------
    Layout stuff
    ---------------------------------------------------------------------------------------------
     */
    /** Button to go back, this is at the top of the screen */
    private Button terugKnop;
    /** Button to go to the next screen */
    private Button verderKnop;
    /** The framelayout that contains the fragment */
    private FrameLayout frameLayout;
    /** Overlay on top of the design */
    private ImageView overlay;
    /** Touching this view shows the overlay as a preview */
    private ImageView overlayTonen;
    /** Text above the colour choice */
    private TextView kleurKaderTekst;
    /** Text that belongs to the overlay preview */
    private TextView voorbeeldTekst;
    /** The border that indicates which part will be bleeding over */
    private BorderView afloopRand;
    /** First container with colour buttons */
    private View kleurenContainer1;
    /** Second container with colour buttons */
    private View kleurenContainer2;
    /*
    ---------------------------------------------------------------------------------------------
    Data stuff
    ---------------------------------------------------------------------------------------------
     */
    /** The fragment where all the action is going.*/
    private OntwerpVlakkenInvulbaar fragment;
    /**
     * Fade from opaque to transparent over 500 ms, built in setData, with fillAfter so the overlay
     * stays hidden afterwards; used on touch release and when a complete design becomes incomplete
     * again.
     */
    private AlphaAnimation alphaAnimationZichtbaarNaarOnzichtbaar;
    /**
     * Fade from transparent to opaque over 500 ms with fillAfter, used on touch press and when
     * fragmentDone reports a complete design.
     */
    private AlphaAnimation alphaAnimationOnzichtbaarNaarZichtbaar;
    /** True if the overlay was made visible because the design is complete */
    private boolean layoutGezetDoorCompleet;
    /*
    ---------------------------------------------------------------------------------------------
    Action stuff :)
    ---------------------------------------------------------------------------------------------
     */
    /**
     * Switch background button, the id of the clicked view decides the background color
     */
    private View.OnClickListener kleurClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click is ignored unless the view, the fragment and both regel objects exist, so
            // taps before the fragment is added do nothing.
            if(v != null && fragment != null && wanddecoratieRegel != null && wanddecoratieRegelHandler != null)
            {
                String kleurString;
                // Maps the clicked button's id to a background key; any id not listed, including
                // the black button registered in setListeners, falls to the default "bgzwart".
                switch(v.getId())
                {
                    case R.id.activityWanddecoratieOntwerpVullenKleurDonkerBlauw:
                    {
                        kleurString = "bgblauw";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurDonkerRoze:
                    {
                        kleurString = "bgroze";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurGeel:
                    {
                        kleurString = "bggeel";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurGrijs:
                    {
                        kleurString = "bggrijs";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurGroen:
                    {
                        kleurString = "bggroen";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurLichtBlauw:
                    {
                        kleurString = "bglichtblauw";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurLichtRoze:
                    {
                        kleurString = "bgzalm";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurRood:
                    {
                        kleurString = "bgrood";
                        break;
                    }
                    case R.id.activityWanddecoratieOntwerpVullenKleurWit:
                    {
                        kleurString = "bgwit";
                        break;
                    }
                    default:
                    {
                        kleurString = "bgzwart";
                        break;
                    }
                }
                // The key is written as value 7 of the regel, and then the fragment is asked to
                // repaint its colours so the new background shows at once.
                wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 7, kleurString, true);
                fragment.setKleurenOpnieuw();
            }
        }
    };

    private View.OnClickListener verderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The flag is set before gaVerder runs, so a second tap while it is set does nothing
            // and the next screen is not opened twice.
            if(!actieIsAanHetUitvoeren)
            {
                actieIsAanHetUitvoeren = true;
                gaVerder();
            }
        }
    };

    @Override
    protected void backAction()
    {
        // To do the screenshot stuff here too
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null)
        {
            // Only a kept regel gets its screenshot touched: a complete design gets a fresh
            // screenshot, an incomplete one has its old screenshot removed so no outdated image
            // stays. super.backAction runs in every case.
            if(wanddecoratieRegel.isBehouden())
            {
                if(wanddecoratieRegel.isOntwerpCompleet())
                {
                    maakScreenshot();
                }
                else
                {
                    wanddecoratieRegel.removeScreenshot();
                }
            }
        }
        super.backAction();
    }

    /**
     * Holding the preview view shows the overlay and releasing it hides it again; the completion
     * flag is cleared so a later incomplete fragmentDone does not fade out an overlay the touch
     * already hid.
     */
    private View.OnTouchListener overlayTonenTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(overlay != null)
            {
                layoutGezetDoorCompleet = false;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    overlay.startAnimation(alphaAnimationOnzichtbaarNaarZichtbaar);
                }
                else if(1 == event.getAction())
                {
                    overlay.startAnimation(alphaAnimationZichtbaarNaarOnzichtbaar);
                }
            }
            // Returning true consumes the press, which is needed for the view to receive the
            // matching release.
            return true;
        }
    };

    /*
    ---------------------------------------------------------------------------------------------
    Interface stuff
    ---------------------------------------------------------------------------------------------
     */
    @Override
    public void fragmentDone()
    {
        // Called by the fragment through FragmentListener each time its state changes; nothing
        // happens before the fragment exists.
        if(fragment != null)
        {
            // The colour title and both button containers are shown or removed from the layout
            // together, as the fragment decides.
            if(fragment.isKleurKeuzeTonen())
            {
                SnappicModel.setViewVisible(kleurKaderTekst);
                SnappicModel.setViewVisible(kleurenContainer1);
                SnappicModel.setViewVisible(kleurenContainer2);
            }
            else
            {
                SnappicModel.setViewInvisibleWithGone(kleurKaderTekst);
                SnappicModel.setViewInvisibleWithGone(kleurenContainer1);
                SnappicModel.setViewInvisibleWithGone(kleurenContainer2);
            }
            if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && frameLayout != null)
            {
                // The fragment's completeness is stored as value 8 of the regel on every report,
                // so the regel follows the design as areas are filled or emptied.
                wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 8,
                        fragment.isCompleet(), true);
            }
            // A complete design shows the next button and fades the overlay in; the flag records
            // that completion, not a touch, made it visible.
            if(fragment.isCompleet())
            {
                SnappicModel.setViewVisible(verderKnop);
                if(overlay != null)
                {
                    overlay.startAnimation(alphaAnimationOnzichtbaarNaarZichtbaar);
                    layoutGezetDoorCompleet = true;
                }
            }
            else
            {
                // The overlay is faded out only when completion showed it; after a touch preview
                // it is already hidden and needs no second fade.
                if(layoutGezetDoorCompleet)
                {
                    layoutGezetDoorCompleet = false;
                    if(overlay != null)
                    {
                        overlay.startAnimation(alphaAnimationZichtbaarNaarOnzichtbaar);
                    }
                }
                SnappicModel.setViewInvisibleWithGone(verderKnop);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(fragment != null)
        {
            // Permission results go to the fragment first, then to the normal activity handling.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Setup waits for window focus and the inherited isFromOnCreate flag, because the frame's
        // width is read below and the fragment needs the regel and bestelling ids.
        if(isFromOnCreate && frameLayout != null && formaat != null && wanddecoratieRegel != null
                && bestelling != null)
        {
            // The design size depends on the regel's orientation, so a portrait and landscape
            // regel of the same formaat get different frame shapes.
            Size ontwerpSize = formaat.getOntwerpSize(wanddecoratieRegel.getOrientatie());
            if(ontwerpSize != null)
            {
                if(afloopRand != null)
                {
                    // The design width is the scale: BorderView draws a stroke of 3 design pixels
                    // at the view's own width.
                    afloopRand.setStrokeWidth(ontwerpSize.getWidth());
                }
                if(overlay != null)
                {
                    // The overlay image is loaded scaled to the overlay view's current size, on a
                    // background thread, straight into the view.
                    ImageManager.fetchBitmapScaledThreaded(formaat.getLayoverApp(), overlay.getWidth(), overlay.getHeight(), overlay);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                if(params != null)
                {
                    int width = frameLayout.getWidth();
                    // Height follows the design ratio at full frame width; for example a frame
                    // 1000 wide with a 3000 x 2000 design gives 1000 * 0.6667, truncated to 666.
                    int height = (int) (frameLayout.getWidth() * ((float) ontwerpSize.getHeight() / ontwerpSize.getWidth()));
                    // to check if the view is higher than the screen
                    int maxHeight = (int) (SnappicModel.getHeightOfTheScreen() - SnappicModel
                            .getDimensionFromResource(R.dimen.standaardPadding) * 2);
                    // The limit is the screen height minus standard padding on both sides; for
                    // example a 2000 x 4000 design in a 1000 wide frame wants 2000, and with a
                    // limit of 1800 the width becomes 1800 * 0.5 = 900 and the height 1800.
                    if(height > maxHeight)
                    {
                        // if too high calculate width down
                        width = (int) (maxHeight * ((float) ontwerpSize.getWidth() / ontwerpSize.getHeight()));
                        height = maxHeight;
                    }
                    params.width = width;
                    params.height = height;
                    // check to make padding between the sides
                    if(params.width != frameLayout.getWidth())
                    {
                        // Continuing the example, (1000 - 900) / 2 = 50 on each side keeps the
                        // narrowed frame centred; when the width is unchanged the existing margins
                        // are kept.
                        int margin = (frameLayout.getWidth() - params.width) / 2;
                        params.setMargins(margin, 0, margin, 0);
                    }
                    frameLayout.setLayoutParams(params);
                }
            }

            // set fragment
            Bundle bundle = new Bundle();
            // The fragment gets only ids, the regel and bestelling, and works from those.
            bundle.putInt("BESTELLING_WANDDECORATIE_REGEL_ID", wanddecoratieRegel.getID());
            bundle.putInt("BESTELLING_ID", bestelling.getID());
            // A new fragment is created and added each time this block runs, and the field is
            // replaced with it so fragmentDone and the colour buttons use the latest one.
            fragment = new OntwerpVlakkenInvulbaar();
            fragment.setArguments(bundle);
            FragmentTransaction invoer = getSupportFragmentManager().beginTransaction();
            invoer.add(R.id.activityWanddecoratieOntwerpVullenFrameLayout, fragment);
            invoer.commit();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /*
    ---------------------------------------------------------------------------------------------
    Base stuff
    ---------------------------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views must be found before setData, which hides the overlay and may hide the preview
        // views, and before setListeners, which attaches to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_ontwerp_vullen);

        // set views
        terugKnop = findViewById(R.id.activityWanddecoratieOntwerpVullenActieKnopBoven);
        verderKnop = findViewById(R.id.activityWanddecoratieOntwerpVullenVerder);
        frameLayout = findViewById(R.id.activityWanddecoratieOntwerpVullenFrameLayout);
        overlay = findViewById(R.id.activityWanddecoratieOntwerpVullenOverlay);
        overlayTonen = findViewById(R.id.activityWanddecoratieOntwerpVullenVoorbeeld);
        kleurKaderTekst = findViewById(R.id.activityWanddecoratieOntwerpVullenKaderTekst);
        voorbeeldTekst = findViewById(R.id.activityWanddecoratieOntwerpVullenVoorbeeldTekst);
        kleurenContainer1 = findViewById(R.id.activityWanddecoratieOntwerpVullenKleurenContainer1);
        kleurenContainer2 = findViewById(R.id.activityWanddecoratieOntwerpVullenKleurenContainer2);
        afloopRand = findViewById(R.id.activityWanddecoratieOntwerpVullenAfloopRand);

        // Init data en zet het wat er is
        setData();
        setFonts();
        setListeners();
    }

    @Override
    protected void onDestroy()
    {
        // All view, fragment, listener and animation references are cleared; the null checks in
        // the listeners and callbacks make late calls do nothing.
        terugKnop = null;
        verderKnop = null;
        frameLayout = null;
        fragment = null;
        overlay = null;
        overlayTonen = null;
        kleurKaderTekst = null;
        voorbeeldTekst = null;
        kleurenContainer1 = null;
        kleurenContainer2 = null;
        kleurClickListener = null;
        verderClickListener = null;
        formaat = null;
        afloopRand = null;
        overlayTonenTouchListener = null;
        alphaAnimationOnzichtbaarNaarZichtbaar = null;
        alphaAnimationZichtbaarNaarOnzichtbaar = null;
        super.onDestroy();
    }

    /*
    ---------------------------------------------------------------------------------------------
    Internal methods
    ---------------------------------------------------------------------------------------------
     */
    @Override
    protected void setData()
    {
        // super.setData runs first, before the regel is read below.
        super.setData();
        setTitelEnTekst(73, R.id.activityWanddecoratieOntwerpVullenTitel, R.id.activityWanddecoratieOntwerpVullenTekst);
        if(wanddecoratieRegel != null)
        {
            // set formaat
            formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(wanddecoratieRegel.getUitvoeringid())
                    .getObjectByID(wanddecoratieRegel.getFormaatid());
        }

        // A zero-duration fade to 0 with fillAfter hides the overlay immediately while it keeps
        // its size in the layout, so its width and height can be read later and the first fade-in
        // starts from invisible.
        if(overlay != null)
        {
            // zet overlay onzichtbaar
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setFillAfter(true);
            alpha.setDuration(0);
            alpha.setStartOffset(0);
            overlay.startAnimation(alpha);
        }

        alphaAnimationZichtbaarNaarOnzichtbaar = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimationZichtbaarNaarOnzichtbaar.setFillAfter(true);
        alphaAnimationZichtbaarNaarOnzichtbaar.setDuration(500);
        alphaAnimationZichtbaarNaarOnzichtbaar.setStartOffset(0);
        // this one goes towards visible
        alphaAnimationOnzichtbaarNaarZichtbaar = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimationOnzichtbaarNaarZichtbaar.setFillAfter(true);
        alphaAnimationOnzichtbaarNaarZichtbaar.setDuration(500);
        alphaAnimationOnzichtbaarNaarZichtbaar.setStartOffset(0);

        if(formaat != null)
        {
            // Without a layover path there is nothing to preview, so the preview text and the
            // touch view are hidden and the overlay stays invisible.
            if(formaat.getLayoverApp() == null || formaat.getLayoverApp().length() == 0)
            {
                // Als er niet bestaat laat dan ook alles verdwijnen
                SnappicModel.setViewInvisible(voorbeeldTekst);
                SnappicModel.setViewInvisible(overlayTonen);
            }
        }
    }

    /**
     * Maakt een screenshot en zet die in de regel.
     */
    private void maakScreenshot()
    {
        // Nothing is saved unless the frame and both regel objects exist.
        if(frameLayout != null && wanddecoratieRegelHandler != null && wanddecoratieRegel != null)
        {
            // The placeholder drawable's minimum size sets the thumbnail dimensions; without it no
            // screenshot is made and the drawing cache is never enabled.
            Drawable placeholder = ImageManager.fetchDrawableResource(R.drawable.placeholder150x150);
            if(placeholder != null)
            {
                // The drawing cache gives a bitmap of what the frame currently shows, including
                // the fragment's content.
                frameLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = frameLayout.getDrawingCache();
                String filenamePath = SnappicModel.getAbsolutePath() + "/" + wanddecoratieRegel.
                        getScreenshotFilename();
                // The full-size capture is written first, then read back scaled to the placeholder
                // size and written over the same path; the path is stored as value 9 of the regel
                // only when both writes succeed.
                if(saveBitmap(bitmap, filenamePath))
                {
                    // create screenshot
                    bitmap = ImageManager.fetchBitmapScaled(filenamePath, placeholder.getMinimumWidth(), placeholder.
                            getMinimumHeight());
                    if(saveBitmap(bitmap, filenamePath))
                    {
                        wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel,
                                9, filenamePath, true);
                    }
                }
                // The drawing cache is turned off again whether or not saving succeeded.
                frameLayout.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * sets all the fonts
     */
    private void setFonts()
    {
        SnappicModel.setFont(terugKnop);
        SnappicModel.setFont(verderKnop);
        SnappicModel.setFont(kleurKaderTekst);
        SnappicModel.setFont(voorbeeldTekst);
    }

    /**
     * The black button is registered with the colour listener like the other nine colour buttons,
     * and the touch listener goes only on the preview view.
     */
    private void setListeners()
    {
        // Listeners
        setOnClickListener(terugKnop, backActionOnClickListener);
        setOnClickListener(verderKnop, verderClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurZwart, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurGrijs, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurWit, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurLichtRoze, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurDonkerRoze, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurRood, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurDonkerBlauw, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurLichtBlauw, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurGeel, kleurClickListener);
        setOnClickListener(R.id.activityWanddecoratieOntwerpVullenKleurGroen, kleurClickListener);
        if(overlayTonen != null)
        {
            overlayTonen.setOnTouchListener(overlayTonenTouchListener);
        }
    }

    /**
     * Marks the design as complete, makes a screenshot and goes to the next activity
     */
    private void gaVerder()
    {
        // Completeness is forced to true as value 8 before the screenshot, then the screen moves
        // on to WanddecoratieAantalKeuzeActivity; with a missing regel, handler or frame none of
        // this happens.
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && frameLayout != null)
        {
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 8,
                    true, true);
            maakScreenshot();
            gaNaarWanddecoratieActivty(WanddecoratieAantalKeuzeActivity.class);
        }
    }

    /**
     * Saves a bitmap as JPEG, replacing an existing file.
     *
     * @param bitmap    The bitmap that is going to be saved.
     * @param filenamePath    The path of the file to write.
     */
    private boolean saveBitmap(Bitmap bitmap, String filenamePath)
    {
        // Stays false unless compression succeeds, so a null bitmap, a failed file creation or an
        // IOException all return false.
        boolean isOpgeslagen = false;
        File output = new File(filenamePath);
        // Remove the old one there is a file there
        if(output.isFile())
        {
            // An existing file is deleted first so that createNewFile can make the file again; if
            // the path is a directory nothing is deleted and createNewFile decides.
            output.delete();
        }
        try
        {
            if(output.createNewFile())
            {
                FileOutputStream stream = new FileOutputStream(output);
                if(bitmap != null)
                {
                    // JPEG at quality 100; a null bitmap leaves an empty file behind and returns
                    // false.
                    isOpgeslagen = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                stream.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return isOpgeslagen;
    }
}
