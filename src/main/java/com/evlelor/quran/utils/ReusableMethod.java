/*
 * Static helpers for UI code: one reports whether the device currently has a usable network,
 * several load a font from the app's assets and apply it to a TextView, and one maps a small count
 * to a single display character. No state is kept between calls, so they can run in any order, and
 * each font helper reads its asset file again on every call.
 */
package com.evlelor.quran.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.widget.TextView;

/**
 * Using general purpose.
 */
public class ReusableMethod {
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The null test comes first so the later calls on the same result are skipped when there
        // is no active network; true needs all three checks to pass.
        return conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected();
    }

    public static void setTypeFace(Context context, TextView txtView) {
        Typeface tfCandy = Typeface.createFromAsset(context.getAssets(), "fonts/candy.ttf");
        txtView.setTypeface(tfCandy);
    }

    public static void setTypeFacePalatino(Context context, TextView txtView) {
        Typeface tfPalatino = Typeface.createFromAsset(context.getAssets(), "fonts/palatino.ttf");
        txtView.setTypeface(tfPalatino);
    }

    public static void setTypeFaceCaslon(Context context, TextView txtView) {
        Typeface tfCaslon = Typeface.createFromAsset(context.getAssets(), "fonts/caslon.ttf");
        txtView.setTypeface(tfCaslon);
    }

    public static void setTypeFace(Context context, TextView txtView, int whichFont) {
        Typeface tf;

        // Codes 1 to 6 pick a font; any other value, including 0, falls back to the same caslon
        // asset that setTypeFaceCaslon uses.
        switch (whichFont) {
            case 1:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/AnjaEliane.ttf");
                break;
            case 2:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.TTF");
                break;
            case 3:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
                break;
            case 4:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Medium.ttf");
                break;
            case 5:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
                break;
            case 6:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/XBZar.ttf");
                break;
            default:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/caslon.ttf");
                break;
        }

        txtView.setTypeface(tf);
    }

    /*
     * Maps 1..35 to an enclosed-number glyph; 0 and -1 give an empty string.
     */
    public static String toNumber(int number) {
        String numberString;
        // Both 0 and -1 are treated as "no number" and give an empty label.
        if (number == 0 || number == -1) {
            numberString = "";
        } else {
            String[] nums = new String[]{
                    "\u2460", "\u2461", "\u2462", "\u2463", "\u2464", "\u2465", "\u2466", "\u2467", "\u2468", "\u2469",
                    "\u246A", "\u246B", "\u246C", "\u246D", "\u246E", "\u246F", "\u2470", "\u2471", "\u2472", "\u2473",
                    "\u3251", "\u3252", "\u3253", "\u3254", "\u3255", "\u3256", "\u3257", "\u3258", "\u3259", "\u325A", "\u325B",
                    "\u325C", "\u325D", "\u325E", "\u325F"
            };
            // The array is zero-based, so 1 reads index 0 and 35 reads index 34; callers must stay
            // within 1 to 35, or the lookup throws ArrayIndexOutOfBoundsException.
            numberString = nums[number - 1];
        }
        return numberString;
    }

}
