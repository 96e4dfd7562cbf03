// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Draws nothing, unlike the SDK view, which shows the AdChoices icon.
 */
public class AdChoicesView extends View
{
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable)
    {
        super(context);
    }
}
