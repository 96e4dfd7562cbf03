// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
