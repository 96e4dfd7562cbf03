// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    /**
     * Ignored here, like the two setters below, while the SDK keeps each for loading.
     */
    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
    }

    /**
     * There is no network here, so nothing is loaded and the listener is not called.
     */
    public void loadAd(AdRequest adRequest)
    {
    }
}
