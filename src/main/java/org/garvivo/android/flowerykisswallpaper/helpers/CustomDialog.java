/*
 * Callers build it on a context, hand in a finished view, then show it; it keeps no state of its
 * own.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title bar whose whole content is the view handed to setDialogView.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before show(), since the title feature can only be dropped before the
     * content is set.
     */
    public void setDialogView(View view) {
        // requestWindowFeature throws once content has been added, so calling setDialogView twice
        // on one dialog fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
