// Stand-in for the ad SDK class, not the real SDK. It only lets the app's code compile and run;
// no ad network is contacted.
package com.facebook.ads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class NativeAd
{
    public static class Image
    {
        private final Bitmap bitmap;

        public Image(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }
    }

    private final String title;
    private final String body;
    private final String socialContext;
    private final String callToAction;
    private final Image icon;
    private final Image coverImage;

    /**
     * How a native ad object comes to exist in the stand-in; the real SDK fills it from the
     * network.
     */
    public NativeAd(String title, String body, String socialContext, String callToAction,
            Image icon, Image coverImage)
    {
        this.title = title;
        this.body = body;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.icon = icon;
        this.coverImage = coverImage;
    }

    public Image getAdIcon()
    {
        return icon;
    }

    public String getAdTitle()
    {
        return title;
    }

    public String getAdBody()
    {
        return body;
    }

    public String getAdSocialContext()
    {
        return socialContext;
    }

    public String getAdCallToAction()
    {
        return callToAction;
    }

    public Image getAdCoverImage()
    {
        return coverImage;
    }

    /**
     * Does nothing here, while the SDK tracks impressions and clicks on the registered view.
     */
    public void registerViewForInteraction(View view)
    {
    }

    /**
     * Shows the image's bitmap in the view when there is one. Nothing is downloaded.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view)
    {
        if(image != null && image.bitmap != null) {
            view.setImageBitmap(image.bitmap);
        }
    }
}
