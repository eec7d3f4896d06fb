/*
 * Shows a product's detail page: a screen-wide image pager with one dot per image, an HTML block
 * of titled information, and a Continue button that leads to the size choice screen. onCreate
 * binds the views, then setData sizes the pager and creates the image and information handlers for
 * the line's product ID. After that, setListeners wires the buttons and the pager, and
 * setProductDetailsData fills both the pager and the HTML. Each page change recolours the dots so
 * that only the dot for the selected page is highlighted. The inherited actieIsAanHetUitvoeren
 * flag keeps Continue from navigating more than once.
 */
package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.adapter.CollectionPagerProductDetailsAfbeeldingenAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductInformatie;
import com.elrerel.fotojans.handlers.WanddecoratieProductAfbeeldingHandler;
import com.elrerel.fotojans.handlers.WanddecoratieProductInformatieHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;

public class WanddecoratieProductDetailsActivity extends WanddecoratieActivtiy implements FragmentListener {

    //--------------------------VIEWS--------------------------//

    private Button terugKnop;
    private Button verderKnop;
    private ViewPager viewPager;
    private LinearLayout viewPagerPagingContainer;
    private WebView webView;

    //--------------------------ACTIONLISTENERS-----------------//

    private View.OnClickListener verderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once the flag is set, further taps do nothing; this class never clears it.
            if(!actieIsAanHetUitvoeren){
                actieIsAanHetUitvoeren = true;
                //REDIRECT NAAR DE OVERVOLGENDE PAGINA
                gaVerder();
            }
        }
    };

    private ViewPager.OnPageChangeListener viewPagerOnpageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Child index equals page index because setAfbeeldingen adds one dot per image in
            // order; e.g. with three dots, selecting page 2 turns dot 2 on and dots 0 and 1 off.
            if(viewPagerPagingContainer != null){
                int childCount = viewPagerPagingContainer.getChildCount();
                for(int i = 0; i < childCount; i++){
                    View child = viewPagerPagingContainer.getChildAt(i);
                    if(child != null){
                        if(i == position){
                            child.setBackgroundResource(R.drawable.navigatie_dot_aan);
                        } else {
                            child.setBackgroundResource(R.drawable.navigatie_dot_uit);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    //--------------------------OVERIGE-------------------------//

    private CollectionPagerProductDetailsAfbeeldingenAdapter adapter;
    private WanddecoratieProductAfbeeldingHandler wanddecoratieProductAfbeeldingHandler;
    private WanddecoratieProductInformatieHandler wanddecoratieProductInformatieHandler;

    /**
     * Both values are read from dimension resources in setData and truncated to whole pixels; they
     * size and space each dot built in addNavigationIndicator.
     */
    private int navigationDotSize;
    private int navigationDotMargin;

    //--------------------------STANDARD FUNCTIONS--------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wanddecoratie_product_details);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBoven);
        verderKnop = (Button)findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden);
        viewPager = (ViewPager)findViewById(R.id.activityWanddecoratieProductDetailsImageGallery);
        viewPagerPagingContainer = (LinearLayout)findViewById(R.id.activityWanddecoratieProductDetailsImageGalleryPagingContainer);
        webView = (WebView)findViewById(R.id.activityWanddecoratieProductDetailsWebView);

        setData();
        setFonts();
        setListeners();
        setProductDetailsData();
    }

    @Override
    protected void onDestroy() {
        // The page listener is removed while the pager reference still exists; after the field is
        // nulled it could no longer be reached.
        if(viewPager != null){
            viewPager.removeOnPageChangeListener(viewPagerOnpageChangeListener);
            viewPager = null;
        }

        terugKnop = null;
        verderKnop = null;
        verderClickListener = null;
        viewPagerOnpageChangeListener = null;

        viewPagerPagingContainer = null;
        wanddecoratieProductInformatieHandler = null;
        wanddecoratieProductAfbeeldingHandler = null;

        super.onDestroy();
    }

    //--------------------------OVERRIDES-----------------------//

    @Override
    protected void setData() {
        super.setData();

        if(viewPager != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
            if(layoutParams != null){
                // The pager height is a fixed fraction of the screen width, e.g. a 1080 px wide
                // screen gives 1080 × 0.3529412 ≈ 381.18, truncated to 381 px.
                layoutParams.height = (int)(SnappicModel.getWidthOfTheScreen() * 0.3529412F);
                viewPager.setLayoutParams(layoutParams);
            }
        }

        // Both handlers are keyed on the line's product ID, so the images and information shown
        // belong to the selected product.
        if(wanddecoratieRegel != null){
            wanddecoratieProductAfbeeldingHandler = SnappicFactory.getWanddecoratieProductAfbeeldingHandler(wanddecoratieRegel.getProductid());
            wanddecoratieProductInformatieHandler = SnappicFactory.getWanddecoratieProductInformatieHandler(wanddecoratieRegel.getProductid());

        }

        // The int cast drops any fractional pixel from the resource dimension.
        navigationDotSize = (int)SnappicModel.getDimensionFromResource(R.dimen.navigatie_dot);
        navigationDotMargin = (int)SnappicModel.getDimensionFromResource(R.dimen.defaultPadding5dp);

    }

    //--------------------------LISTENER------------------------//

    @Override
    public void fragmentDone() {
    }

    //--------------------------FUNCTIONSFUNCTIONS--------------//

    private void addNavigationIndicator(int position){
        // When SnappicModel returns no activity, no dot is created for this position.
        BaseActivity activity = SnappicModel.getActivity();
        if(activity != null){
            View view = new View(activity);

            // Each dot is a square of navigationDotSize with the same margin on all four sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(navigationDotSize, navigationDotSize);
            layoutParams.setMargins(navigationDotMargin, navigationDotMargin, navigationDotMargin, navigationDotMargin);
            view.setLayoutParams(layoutParams);

            // The first dot starts highlighted because the pager shows page 0 when it first gets
            // its adapter.
            if(position == 0){
                view.setBackgroundResource(R.drawable.navigatie_dot_aan);
            } else {
                view.setBackgroundResource(R.drawable.navigatie_dot_uit);
            }
            if(viewPagerPagingContainer != null){
                viewPagerPagingContainer.addView(view);
            }

        }
    }

    private void setAfbeeldingen() {
        if(viewPager != null){
            // The adapter is created once and reused on later calls; it is built on the support
            // fragment manager, so the pages are fragments.
            if(adapter == null){
                adapter = new CollectionPagerProductDetailsAfbeeldingenAdapter(getSupportFragmentManager());
            }
            ArrayList<BaseObject> afbeeldingen = wanddecoratieProductAfbeeldingHandler.getAllObjectsSorted();
            adapter.setAfbeeldingen(afbeeldingen);

            viewPager.setAdapter(adapter);

            // Dots appear only for two or more images; with a single image no indicator is shown.
            // The container is cleared first, so a repeated call does not add duplicate dots.
            if(viewPagerPagingContainer != null && afbeeldingen.size() > 1){
                viewPagerPagingContainer.removeAllViews();
                for(int i = 0; i < afbeeldingen.size(); i++){
                    addNavigationIndicator(i);
                }
            }

        }
    }

    private void setFonts() {
        SnappicModel.setFont(terugKnop);
        SnappicModel.setFont(verderKnop);
    }

    private void setInformatieHtml(){
        if(wanddecoratieProductInformatieHandler != null){
            // Each information item becomes an h2 title followed by its text, in the handler's
            // sorted order; e.g. items A and B produce "<h2>A</h2>textA<h2>B</h2>textB".
            StringBuilder sb = new StringBuilder();
            ArrayList<BaseObject> informaties = wanddecoratieProductInformatieHandler.getAllObjectsSorted();
            for(BaseObject info : informaties){
                sb.append("<h2>");
                sb.append(((WanddecoratieProductInformatie)info).getTitel());
                sb.append("</h2>");
                sb.append(((WanddecoratieProductInformatie)info).getInformatie());
            }
            // Passes the raw standaard template, the web view, the token "#informatie#" and the
            // built HTML to SnappicModel, which fills the web view.
            SnappicModel.setHTMLinHTMLView(R.raw.standaard, webView, "#informatie#", sb.toString());
        }
    }

    private void setListeners() {
        setOnClickListener(terugKnop, backActionOnClickListener);
        setOnClickListener(verderKnop, verderClickListener);
        if(viewPager != null){
            viewPager.addOnPageChangeListener(viewPagerOnpageChangeListener);
        }
    }

    private void setProductDetailsData() {
        // Fills the pager and its dots first, then the information block; both use the handlers
        // created in setData.
        setAfbeeldingen();
        setInformatieHtml();
    }

    private void gaVerder() {
        // Navigation goes through the inherited helper to the size choice screen.
        gaNaarWanddecoratieActivty(WanddecoratieFormaatKeuzeActivity.class);
    }

}
