/*
 * Shows a non-cancelable dialog built from the dialog_upgrade layout, which its ButtonClose button
 * closes.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.flowerykisswallpaper.helpers.CustomDialog;

public class UpgradeDialogHelper {

    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(final Activity context) {
        // Inflated without a parent view, which is why InflateParams is suppressed.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setDialogView(contentView);
        // Not cancelable, so the close button's cancel() call is the dismissal path this code
        // provides.
        dialog.setCancelable(false);

        contentView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
