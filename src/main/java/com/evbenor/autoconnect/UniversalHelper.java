/*
 * Wraps the app's private preferences file, plus toast and image helpers, around one Context held
 * in a static field. Every construction replaces that context, and the static methods use
 * whichever was stored last, so an instance must be built before any of them is called.
 */
package com.evbenor.autoconnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class UniversalHelper {
    private Activity myActivity;
    private static Context myContext;
    private final static String APPNAME = "AutoConnect";
    private final static String TAG = "UniversalHelper";


    public UniversalHelper(Context context) {
        UniversalHelper.myContext = context;
    }

    static public void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = UniversalHelper.myContext.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but a following loadPreferences already sees the
        // new value.
        editor.apply();
    }

    /**
     * Returns "" for a key never saved, so callers treat a missing value and an empty one alike.
     */
    static public String loadPreferences(String key) {
        SharedPreferences sharedPreferences = UniversalHelper.myContext.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    static public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Keeps the aspect ratio with the longer side set to maxSize: 400x200 with maxSize 100
        // gives ratio 2, so 100x50; a square takes the else branch and becomes maxSize by maxSize.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    static public void showToast(String msg) {
        Toast toast = Toast.makeText(myContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) UniversalHelper.myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            UniversalHelper.showToast("Unable to process your request.Please check your internet connection.");
            return false;
        }
    }
}
