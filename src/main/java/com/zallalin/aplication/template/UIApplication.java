/*
 * Sets up process-wide state once at startup: onCreate measures the screen, starts the CMS library
 * with two YES/NO flags, registers ad test devices, parses settings and then initializes the
 * shared image loader. getScreenSizeInInches returns a diagonal and also fills the static fields
 * inches, scale, WIDTH and HEIGHT, so those fields hold values only after it has run. The static
 * helpers read the Constants singleton to decide whether a native ad is enabled and what color it
 * uses, and they query connectivity.
 */
package com.zallalin.aplication.template;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.parsers.SettingsParser;

public class UIApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate, so the static screen fields are filled before any later step.
        screenInches = getScreenSizeInInches(getApplicationContext());

        // Each flag is true only when the resource text equals "YES" ignoring case; any other
        // text, such as "no" or an empty string, passes false.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");

        // Settings are parsed before the image loader is initialized.
        loadSettings();

        // The level list and the native ad views load their pictures through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    /**
     * Any exception from the parser is printed and ignored, so application startup continues even
     * when parsing fails.
     */
    protected void loadSettings() {
        SettingsParser sp = new SettingsParser(getApplicationContext());

        try {
            sp.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Two diagonals are computed: the returned one from the Display metrics, and inches from the
     * resource metrics, which alone decides scale. For example, 1080x1920 at 480 dpi gives 2.25 by
     * 4.0 inches, so the diagonal is sqrt(21.06), about 4.59. That is not above 6, so scale stays
     * at density 3.0.
     */
    public static double getScreenSizeInInches(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float heightPixels = outMetrics.heightPixels;

        float widthDpi = outMetrics.densityDpi;
        float heightDpi = outMetrics.densityDpi;

        double widthInches = (double) widthPixels/widthDpi;
        double heightInches = (double) heightPixels/heightDpi;

        double diagonalInches = Math.sqrt(
                (widthInches*widthInches)
                        +(heightInches*heightInches));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // For example, 1600x2560 at 320 dpi gives sqrt(9113600)/320, about 9.43 inches. That is
        // above 9, so a density of 2.0 becomes a scale of 4.0.
        inches = Math.sqrt(width * width + height * height)/metrics.densityDpi;

        scale = metrics.density;

        // larger screens get a bigger scale factor
        if (inches > 9){
            scale = scale*2;
        }else if(inches > 6){
            scale = (float) (scale*1.5);
        }

        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        return diagonalInches;
    }
    public static double inches;
    public static float scale;
    public static float WIDTH;
    public static float HEIGHT;
    public static double screenInches;

    /**
     * Returns true when the key is missing or its value is exactly "YES" (case-sensitive), so a
     * native slot is on unless the setting says otherwise.
     */
    public static boolean checkForNative(String name){
        return Constants.getInstance().getValue(name) == null || Constants.getInstance().getValue(name).equals("YES");
    }

    /**
     * Values are stored without the '#', so "FF0000" gives red; a missing key or an unparsable
     * value leaves the result white.
     */
    public static int getNativeColor(String colorName){
        int color = Color.WHITE;
        try{
            if(Constants.getInstance().getValue(colorName) != null){
                color = Color.parseColor("#" + Constants.getInstance().getValue(colorName));
            }
        }catch (Exception e){

        }

        return color;
    }


    /**
     * Returns false when there is no active network, and true only when the active one reports
     * connected.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager)
                con.getSystemService(con.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

}
