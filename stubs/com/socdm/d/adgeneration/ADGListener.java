// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.socdm.d.adgeneration;

public abstract class ADGListener
{
    public void onReceiveAd()
    {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code)
    {
    }

    public void onReceiveAd(Object ad)
    {
    }
}
