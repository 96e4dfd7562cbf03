/*
 * Builds the settings and info screen. It shows or hides a comic badge based on the launching
 * intent's extra, routes taps on six layout rows through one click handler, and binds three
 * toggles directly to the sound, vibration and double-tap preferences. Three rows open a
 * confirmation dialog that sends the user to a store page for a fixed package id. One row opens
 * the comic screen, one opens the store review page for this app, and one applies the wallpaper
 * through the inherited applyWallpaper.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.helpers.Analytics;
import org.garvivo.android.flowerykisswallpaper.helpers.AppUtils;
import org.garvivo.android.flowerykisswallpaper.helpers.CustomDialog;

public class WallpaperInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Inflates the confirmation layout into a CustomDialog that cannot be cancelled from outside,
     * so the user has to press one of its two buttons. The buttons are looked up in dialogView,
     * the same view that was handed to the dialog.
     */
    private void showInstallDialog(final String packageName){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_install_app_agree, null);



        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        dialog.setCancelable(false);

        dialog.show();

        dialogView.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For package p the store details link carries p as id and a referrer of
                // "wallpaper_" followed by the value from AppUtils.getReferrer. The analytics
                // event is sent after the link is opened, and the dialog is closed in both
                // branches.
                AppUtils.openUrl(WallpaperInfoActivity.this, "market://details?id=" + packageName + "&referrer=wallpaper_" + AppUtils.getReferrer(getApplicationContext()));
                Analytics.getInstance().sendEvent("native_wallpaper", "google_play");
                dialog.cancel();
            }
        });
    }

    private void initViews(){
        setContentView(R.layout.activity_info);
        Intent intent = getIntent();
        // Without an intent, or without the extra, the flag stays false and the badge is hidden.
        boolean hasComicBadge = false;
        if(intent!=null){
            hasComicBadge = intent.getBooleanExtra("extra_comic_badge", false);
        }

        if(hasComicBadge) {
            findViewById(R.id.ImageBadgeComic).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageBadgeComic).setVisibility(View.GONE);
        }

        findViewById(R.id.LayoutSetupWallpaper).setOnClickListener(this);
        findViewById(R.id.LayoutApp01).setOnClickListener(this);
        findViewById(R.id.LayoutApp02).setOnClickListener(this);
        findViewById(R.id.LayoutApp03).setOnClickListener(this);
        findViewById(R.id.LayoutComic).setOnClickListener(this);
        findViewById(R.id.LayoutReview).setOnClickListener(this);

        // Each toggle is set from the stored preference before its listener is attached, so the
        // initial setChecked does not write the value back. After that, every change is saved
        // immediately.
        ToggleButton toggleSound = (ToggleButton)findViewById(R.id.ToggleSound);
        toggleSound.setChecked(AppPreferences.getInstance().isSoundEnabled());
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setSoundEnabled(isChecked);
            }
        });

        ToggleButton toggleVibration = (ToggleButton)findViewById(R.id.ToggleVibration);
        toggleVibration.setChecked(AppPreferences.getInstance().isVibrationEnabled());
        toggleVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setVibrationEnabled(isChecked);
            }
        });

        ToggleButton toggleDoubleTap = (ToggleButton)findViewById(R.id.ToggleDoubleTap);
        toggleDoubleTap.setChecked(AppPreferences.getInstance().isDoubleTapEnabled());
        toggleDoubleTap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setDoubleTapEnabled(isChecked);
            }
        });
    }

    private void openCatLineStamp(){
        String packageName = "org.example.android.catlinestamp";
        showInstallDialog(packageName);
    }

    private void openCatBattery(){
        String packageName = "org.example.android.catbattery";
        showInstallDialog(packageName);
    }

    private void openCatPhotoMemo(){
        String packageName = "org.example.android.catphotomemo";
        showInstallDialog(packageName);
    }

    private void openComic(){
        // Hiding the badge only changes this screen's view and nothing is stored, so a new launch
        // with the extra still true shows it again.
        ImageView imageBadgeComic = (ImageView)findViewById(R.id.ImageBadgeComic);
        if(imageBadgeComic.getVisibility()== View.VISIBLE){
            imageBadgeComic.setVisibility(View.GONE);
        }

        Intent intent = new Intent(getApplicationContext(), WallpaperComicActivity.class);
        startActivity(intent);
    }

    private void openReview(){
        // Opens the store page for this app's own package in a new task. If no app can handle the
        // market scheme, the ActivityNotFoundException is caught and the tap has no effect.
        try{
            String packageName = getApplicationContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch(ActivityNotFoundException e){

        }
    }

    @Override
    public void onClick(View v) {
        // Every recognised row plays the click effect before running its action; any other id
        // falls through with nothing done.
        int viewId = v.getId();

        if(viewId==R.id.LayoutSetupWallpaper){
            playClickEffect();
            applyWallpaper();
        } else if(viewId==R.id.LayoutApp01){
            playClickEffect();
            openCatLineStamp();
        } else if(viewId==R.id.LayoutApp02){
            playClickEffect();
            openCatBattery();
        } else if(viewId==R.id.LayoutApp03){
            playClickEffect();
            openCatPhotoMemo();
        } else if(viewId==R.id.LayoutComic){
            playClickEffect();
            openComic();
        } else if(viewId==R.id.LayoutReview){
            playClickEffect();
            openReview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All view setup happens in initViews, which also calls setContentView, so it must run
        // after super.onCreate.
        initViews();
    }
}
