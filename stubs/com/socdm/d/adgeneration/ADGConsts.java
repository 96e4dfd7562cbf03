// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.socdm.d.adgeneration;

public class ADGConsts
{
    public enum ADGErrorCode
    {
        EXCEED_LIMIT,
        NEED_CONNECTION,
        NO_AD,
        RECEIVED_FILLER,
        COMMUNICATION_ERROR,
        TEMPLATE_FAILED,
        UNKNOWN
    }
}
