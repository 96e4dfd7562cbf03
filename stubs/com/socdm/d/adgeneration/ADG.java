// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ADG extends FrameLayout
{
    public enum AdFrameSize
    {
        SP,
        RECT
    }

    private ADGListener adListener;
    private int requestCount;

    public ADG(Context context)
    {
        super(context);
    }

    /**
     * Location id and frame size are ignored here, while the SDK uses both to request ads.
     */
    public void setLocationId(String locationId)
    {
    }

    public void setAdFrameSize(AdFrameSize adFrameSize)
    {
    }

    public void setAdListener(ADGListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * There is no network here, so the listener is not called; the request is only counted.
     */
    public void start()
    {
        requestCount++;
    }

    public void stopAutomaticLoad()
    {
    }

    /**
     * Adds the native ad's view as a child, so it shows in this frame.
     */
    public void addMediationNativeAdView(View view)
    {
        addView(view);
    }
}
