/*
 * Static helpers on top of BaseModel for the app's look and data access. The helpers cover lazily
 * cached typefaces, HTML read from raw resources and filled into a WebView, button images rendered
 * by LanguageImageGenerator, translation through the factory's translation handler, and the app's
 * SharedPreferences. Every overload of setNormaalKnop and setKleineKnop funnels into the
 * eight-argument form, which fills in default paddings and size factors along the way. The
 * typefaces, raw resources and preferences need BaseModel to already hold an activity.
 */
package com.elrerel.fotojans.mainClasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;
import com.elrerel.image.LanguageImageGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SnappicModel extends BaseModel {

    /**
     * Created on first use and then kept for the process, so every caller shares one Typeface
     * instance.
     */
    private static Typeface BebasNeue;
    private static Typeface handsUp;

    /**
     * The first call needs a non-null activity for its assets; later calls return the cached
     * typeface without touching the activity.
     */
    public static Typeface getFont() {
        if (BebasNeue == null) {
            BebasNeue = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BebasNeue.ttf");
        }
        return BebasNeue;
    }

    public static Typeface getFontHandsUp() {
        if (handsUp == null) {
            handsUp = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ThrowMyHandsUpintheAir.ttf");
        }
        return handsUp;
    }

    /**
     * Returns "" when there is no activity. readLine drops line terminators, so a file with lines
     * "a" and "b" comes back as "ab". On an IOException the text read up to that point is
     * returned.
     */
    public static String getRawResourceIn(int rawId) {
        Activity activity = getActivity();
        if (activity != null) {
            InputStream inputStream = activity.getResources().openRawResource(rawId);
            String result = "";
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder str = new StringBuilder();
                try {
                    while ((result = bufferedReader.readLine()) != null) {
                        str.append(result);
                    }

                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = str.toString();
            }
            return result;
        }else{
            return "";
        }
    }

    /**
     * Does nothing for a null view. text1Replacement is the placeholder to find, and
     * text2Replacement is what replaces it.
     */
    public static void setHTMLinHTMLView(int resource, WebView htmlView, String text1Replacement, String text2Replacement) {
        if(htmlView != null){
            // resetten
            htmlView.loadUrl("about:blank");
            htmlView.measure(10, 10);
            String html = getRawResourceIn(resource);

            // A null or empty replacement becomes a non-breaking space, so the placeholder never
            // stays visible in the page.
            if(text1Replacement != null ){
                if(text2Replacement != null && !text2Replacement.equals("")) {
                    html = html.replace(text1Replacement, text2Replacement);
                }else{
                    html = html.replace(text1Replacement, "&nbsp;");
                }
            }
            // Colour placeholders become hex RGB with the alpha byte masked off, for example
            // 0xFF1A2B3C & 0xffffff gives "1a2b3c".
            html = html.replace("#kleurh#", Integer.toHexString(getColorFromResources(R.color.donker_blauw) & 0xffffff)).replace("#kleurp#", Integer.toHexString(getColorFromResources(R.color.licht_blauw) & 0xffffff)).replace("#kleurha", Integer.toHexString(getColorFromResources(R.color.donker_blauw) & 0xffffff));
            htmlView.loadData(html, "text/html", null);
            htmlView.loadDataWithBaseURL("about:blank",html,"text/html", null, null);
        }
    }

    /**
     * Integer overloads resolve the string resource id to text and then delegate to the string
     * overloads.
     */
    public static void setNormaalKnop(int wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom){

        setNormaalKnop(getStringFromResources(wtId), imageView, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setNormaalKnop(int wtId, ImageView imageView){

        setNormaalKnop(getStringFromResources(wtId), imageView, 1f, 1f, 1f, 1f);
    }

    public static void setNormaalKnop(String wtId, ImageView imageView){
        
        // All four paddings and both size factors default to 1.
        setNormaalKnop(wtId, imageView, 1f, 1f, 1f, 1f, 1f, 1f);
    }

    public static void setNormaalKnop(String wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom){
        setNormaalKnop(wtId, imageView, paddingLeft, paddingTop, paddingRight, paddingBottom, 1f, 1f);
    }

    /**
     * Renders a text image with the large drawable and the standard font, then replaces the view's
     * bitmap with it. The view must already hold a drawable, because its minimum size drives the
     * result. For example, a minimum height of 80 with heightPer 1.5 gives height 120.
     */
    public static void setNormaalKnop(String wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, float widthPer, float heightPer){

        LanguageImageGenerator normaleKnop = new LanguageImageGenerator(wtId, R.drawable.wielerbaan_groot_drawable, getFont(), imageView.getDrawable());
        normaleKnop.setMargins(R.drawable.placeholder60x50, paddingLeft, paddingTop, paddingRight, paddingBottom);
        normaleKnop.setFontSize(getDimensionFromResource(R.dimen.fontSizeNormaleKnop));
        normaleKnop.setColor(getColorFromResources(R.color.white));
        normaleKnop.setCenterVertically(false);
        normaleKnop.setHeight(imageView.getDrawable().getMinimumHeight() * heightPer);
        normaleKnop.setMinWidth(imageView.getDrawable().getMinimumWidth() * widthPer);
        imageView.setImageBitmap(normaleKnop.getImage(false));
    }

    public static void setKleineKnop(int wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom){

        setKleineKnop(getStringFromResources(wtId), imageView, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Small buttons default to paddings of 1 on the left and top and 0.5 on the right and bottom.
     */
    public static void setKleineKnop(int wtId, ImageView imageView){

        setKleineKnop(getStringFromResources(wtId), imageView, 1f, 1f, 0.5f, 0.5f);
    }

    public static void setKleineKnop(String wtId, ImageView imageView){

        setKleineKnop(wtId, imageView, 1f, 1f, 0.5f, 0.5f);
    }

    public static void setKleineKnop(String wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom){

        setKleineKnop(wtId, imageView, paddingLeft, paddingTop, paddingRight, paddingBottom, 1f, 1f);
    }

    /**
     * Same steps as setNormaalKnop, but uses the small drawable and the smaller font-size
     * dimension.
     */
    public static void setKleineKnop(String wtId, ImageView imageView, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, float widthPer, float heightPer){

        LanguageImageGenerator normaleKnop = new LanguageImageGenerator(wtId, R.drawable.wielerbaan_klein_drawable, getFont(), imageView.getDrawable());
        normaleKnop.setMargins(R.drawable.placeholder60x50, paddingLeft, paddingTop, paddingRight, paddingBottom);
        normaleKnop.setFontSize(getDimensionFromResource(R.dimen.fontSizeKleinereKnop));
        normaleKnop.setColor(getColorFromResources(R.color.white));
        normaleKnop.setCenterVertically(false);
        normaleKnop.setHeight(imageView.getDrawable().getMinimumHeight() * heightPer);
        normaleKnop.setMinWidth(imageView.getDrawable().getMinimumWidth() * widthPer);
        imageView.setImageBitmap(normaleKnop.getImage(false));
    }

    public static void setFont (TextView textView){
        if(textView != null) {
            textView.setTypeface(getFont());
        }
    }

    public static void setFontHandsUp (TextView textView){
        if(textView != null) {
            textView.setTypeface(getFontHandsUp());
        }
    }

    /**
     * Converts the sequence to a String and then looks it up through the factory's translation
     * handler.
     */
    public static String translate(CharSequence text) {
        return translate(text.toString());
    }

    public static String translate(String text) {
        return SnappicFactory.getVertalingenHandler().getVertaling(text);
    }

    /**
     * Integer division happens before the multiplication, so the width steps in units of 50. A
     * 750-pixel screen gives 2 * 50 = 100, and a 400-pixel screen gives 1 * 50 = 50.
     */
    public static int getWanddecoratieAfbeeldingBreedteListItem() {
        return (getWidthOfTheScreen() / 375) * 50;
    }

    /**
     * Returns null when no activity is available. Mode 0 is the private mode, in the "FOTOJANS"
     * preferences file.
     */
    public static SharedPreferences getSharedPreferences() {
        SharedPreferences settings = null;
        if (getActivity() != null) {
            settings = getActivity().getSharedPreferences("FOTOJANS", 0);
        }
        return settings;
    }
}
