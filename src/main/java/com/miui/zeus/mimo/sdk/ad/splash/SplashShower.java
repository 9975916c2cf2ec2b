package com.miui.zeus.mimo.sdk.ad.splash;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtil;

/**
 * Shows a splash ad's cached picture filling the host's container for DISPLAY_TIME ms, then takes
 * it out again. The view work runs on the main thread, whatever thread show is called on.
 */
public class SplashShower {
    public static final String TAG = "SplashShower";

    /**
     * How long (ms) the picture stays in the container before the ad is dismissed.
     */
    public static final long DISPLAY_TIME = 5000L;

    /**
     * A main-looper handler: show posted from any thread runs on the main thread, and destroy can
     * cancel both that post and the dismissal here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public ViewGroup container;
    public ImageView imageView;
    public SplashAd.SplashAdListener listener;

    /**
     * Removes the picture first, then reports the dismissal.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
            if (listener != null) {
                listener.onAdDismissed();
            }
        }
    };

    public void show(final BaseAdInfo info, final ViewGroup container, final SplashAd.SplashAdListener listener) {
        // Stored at once, even when the picture is only posted, so destroy before the post runs
        // finds no picture and removeView does nothing.
        this.container = container;
        this.listener = listener;
        // On the main thread the picture goes up and onAdShow runs before show returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showPicture(info);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPicture(info);
                }
            });
        }
    }

    private void showPicture(BaseAdInfo info) {
        Logger.info(TAG, "show ", info.getRequestId());
        imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // If the file cannot be decoded, decodeFile returns null; the empty view is still added,
        // reported shown and later dismissed.
        imageView.setImageBitmap(BitmapFactory.decodeFile(info.getRequestId(), DisplayUtil.getBitmapOptions()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
        // Timed from when the picture is added: added at t, removed at t + 5000 ms.
        handler.postDelayed(dismissRunnable, DISPLAY_TIME);
    }

    private void removeView() {
        if (imageView != null && container != null) {
            container.removeView(imageView);
        }
        // Cleared so a later removeView, after a dismissal or from destroy, does nothing.
        imageView = null;
    }

    /**
     * Cancels a pending show and the dismissal, and takes the picture out of the container without
     * reporting a dismissal. Call it on the main thread.
     */
    public void destroy() {
        // A null token removes everything this handler holds, both a pending showPicture and the
        // dismissal.
        handler.removeCallbacksAndMessages(null);
        removeView();
    }
}
