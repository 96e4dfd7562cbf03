// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    /**
     * These sizes hold no width or height, unlike the SDK's.
     */
    private AdSize()
    {
    }
}
