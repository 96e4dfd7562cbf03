// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.socdm.d.adgeneration.utils;

import android.content.res.Resources;

public class DisplayUtils
{
    /**
     * Converts dp to pixels with the display density, rounded to the nearest pixel.
     */
    public static int getPixels(Resources res, int dp)
    {
        return Math.round(dp * res.getDisplayMetrics().density);
    }
}
