/*
 * An ImageView that spins itself when start is called and then reports the end to its listener.
 * The listener is read only when the animation ends, so it may be set before or during the spin.
 */
package org.garvivo.android.flowerykisswallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The gacha capsule of dialog_gacha: start() spins it for a moment, then tells the listener once.
 */
public class GachaAnimImageView extends ImageView {

    public interface GachaAnimListener {
        void onFinished();
    }

    private GachaAnimListener listener = null;

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListener(GachaAnimListener listener) {
        this.listener = listener;
    }

    public void start() {
        // 1080 degrees is three full turns over 2000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 1080.0f);
        animator.setDuration(2000L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                GachaAnimListener finished = listener;
                // Cleared before the call, so each listener hears at most once, and a new one set
                // inside onFinished is kept for the next spin.
                listener = null;
                if (finished != null) {
                    finished.onFinished();
                }
            }
        });
        animator.start();
    }
}
