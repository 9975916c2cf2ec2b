/*
 * A feed-embedded video ad view that builds its controls from a layout, styles the title, buttons
 * and margins from the ad's video template, and plays or pauses the video as the view scrolls in
 * and out of sight. Scroll callbacks and a Runnable posted after attach both test visibility
 * against VISIBLE_RATIO before playing; scroll callbacks also pause when the test fails.
 * BaseVideoView playback callbacks come back to this class, which updates the mm:ss timer and
 * progress bar and forwards start, pause and resume to an optional InteractionListener.
 * lastPauseTime decides whether a resume rewinds to the start, and isStarted gates resume
 * notifications until a start has been seen since the last attach.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.PlaybackConfig;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.utils.ViewVisibilityUtil;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtil;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

import java.util.Locale;

/**
 * Acts as its own click handler for the volume and close buttons, its own scroll observer, and its
 * own video ad listener, so all playback events end up in this class.
 */
public class FeedVideoView extends BaseVideoView 
		implements View.OnClickListener, 
				ViewTreeObserver.OnScrollChangedListener, 
				BaseVideoView.VideoAdListener {
	
	public static final String TAG = "FeedVideoView";
	public ProgressBar progressBar;
	public TextView timerView;
	public ImageView volumeButton;
	/**
	 * May be null; every forwarding call checks it first.
	 */
	public InteractionListener listener;
	public TextView titleView; //标题
	public ImageView closeButton; //关闭按钮
	public TextView downloadButton; //下载按钮
	public View containerView;
	public ImageView backgroundImageView;
	public TextureVideoView videoView;
	/**
	 * Shared by onScrollChanged and resumeFromPost, so the scroll path and the attach path use the
	 * same threshold.
	 */
	public static final float VISIBLE_RATIO = 0.51f; //可见面积超过该比例时自动播放
	/**
	 * Wall-clock millis of the last pause, and 0 until the first pause.
	 */
	public long lastPauseTime;

	/**
	 * Set in onVideoStart and cleared on detach, so resumes are forwarded only after a start in
	 * the current attachment.
	 */
	public boolean isStarted = false;

	/**
	 * The shorter constructors chain to the three-argument form with null attributes and style 0.
	 */
	public FeedVideoView(Context context) {
		this(context, null);
	}

	public FeedVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the Runnable posted in onAttachedToWindow; unlike onScrollChanged it only ever
	 * starts playback and never pauses.
	 */
	public static void resumeFromPost(FeedVideoView view) {
		if (ViewVisibilityUtil.isVisibleEnough(view, VISIBLE_RATIO)) {
			view.playIfVisible();
		}
	}

	/**
	 * Inflating with this view as root attaches the layout directly to it; each field is looked up
	 * by resource name, so the layout must define all of these IDs.
	 */
	@Override
	public void initViews(Context context) {
		View rootView = LayoutInflater.from(context)
				.inflate(ResourceUtil.getLayoutId("mimo_feed_video_ad"), this);
		containerView = rootView.findViewById(ResourceUtil.getId("mimo_feed_erlayout"));
		videoView = rootView.findViewById(ResourceUtil.getId("mimo_feed_view_video"));
		backgroundImageView = rootView.findViewById(ResourceUtil.getId("mimo_feed_view_background_image"));
		progressBar = rootView.findViewById(ResourceUtil.getId("mimo_feed_progressbar"));
		timerView = rootView.findViewById(ResourceUtil.getId("mimo_feed_timer"));
		volumeButton = rootView.findViewById(ResourceUtil.getId("mimo_feed_volume_button"));
		closeButton = rootView.findViewById(ResourceUtil.getId("mimo_feed_iv_close"));
		downloadButton = rootView.findViewById(ResourceUtil.getId("mimo_feed_download_btn"));
		titleView = rootView.findViewById(ResourceUtil.getId("mimo_feed_title"));
		// Attaching merges this into the window's observer; onAttachedToWindow takes it out before
		// registering again, so each attach leaves one registration for detach to remove.
		getViewTreeObserver().addOnScrollChangedListener(this);
		// Looping makes the feed video restart by itself, which is why onVideoComplete has nothing
		// to do.
		videoView.setLooping(true);
		setOnVideoAdListener(this);
		volumeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	public void setInteractionListener(InteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * The template is applied before setAdInfo. If bindTemplate throws, for example from
	 * Color.parseColor on a malformed color string or from a null margin value, the exception is
	 * logged and setAdInfo is skipped for this ad.
	 */
	public void bindAdInfo(BaseAdInfo adInfo) {
		try {
			bindTemplate(adInfo);
			setAdInfo(adInfo);
		} catch (Exception e) {
			Logger.error(TAG, "configByAdInfo e:", e);
		}
	}
	
	/**
	 * A null template returns right after the video visibility is set, so the other controls keep
	 * whatever state the layout or an earlier bind gave them.
	 */
	private void bindTemplate(BaseAdInfo adInfo) {
		// Hidden for non-video material, and shown again when the view is rebound with video
		// material.
		if (!adInfo.isVideoMaterial()) { //非视频素材时隐藏视频控件
			videoView.setVisibility(GONE);
		} else {
			videoView.setVisibility(VISIBLE);
		}
		BaseAdInfo.VideoTemplate videoTemplate = adInfo.getVideoTemplate();
		if (videoTemplate == null) {
			Logger.error(TAG, "videoTemplate is null");
			return;
		}

		// Only 0 hides the button; any other value shows and styles it.
		if (videoTemplate.hasButton == 0) {//是否显示下载按钮
			downloadButton.setVisibility(View.GONE);
		}else {
			downloadButton.setVisibility(View.VISIBLE);
			// A new 10dp rounded drawable is built on every bind; without btnColor it has no fill.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(DisplayUtil.dp2px(getContext(), 10));//设置圆角
			if(!TextUtils.isEmpty(videoTemplate.btnColor)) {
				drawable.setColor(Color.parseColor(videoTemplate.btnColor));//设置背景颜色
			}
			downloadButton.setBackground(drawable);
			//设置按钮字体颜色
			if(!TextUtils.isEmpty(videoTemplate.btnTextColor)) {
				downloadButton.setTextColor(Color.parseColor(videoTemplate.btnTextColor));
			}
			downloadButton.setText(adInfo.getButtonName());
			// Assumes the button's parent is a RelativeLayout. The template margins are passed
			// through as pixels with no dp conversion.
			RelativeLayout.LayoutParams downloadLPs =  (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
			downloadLPs.setMargins(videoTemplate.btnMarginLeft.intValue(), videoTemplate.btnMarginTop.intValue(),
					videoTemplate.btnMarginRight.intValue(), videoTemplate.btnMarginBottom.intValue());
			downloadButton.setLayoutParams(downloadLPs);
		}

		if (videoTemplate.hasCloseButton == 0) {//是否显示关闭按钮
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
		}

		if(!TextUtils.isEmpty(videoTemplate.bgColor)) {//背景色
			containerView.setBackgroundColor(Color.parseColor(videoTemplate.bgColor));
		}
		if(!TextUtils.isEmpty(videoTemplate.titleFontColor)) {//标题字体颜色
			titleView.setTextColor(Color.parseColor(videoTemplate.titleFontColor));
		}
		// The single-argument setTextSize treats the template value as sp.
		titleView.setTextSize(videoTemplate.titleFontSize.floatValue());//标题字体大小

		titleView.setText(adInfo.getTitle());//标题
		RelativeLayout.LayoutParams titleLPs =  (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		titleLPs.setMargins(videoTemplate.titleMarginLeft.intValue(), videoTemplate.titleMarginTop.intValue(),
				videoTemplate.titleMarginRight.intValue(), videoTemplate.titleMarginBottom.intValue());
		titleView.setLayoutParams(titleLPs);

		//素材图片布局
		RelativeLayout.LayoutParams imgLPs =  (RelativeLayout.LayoutParams) backgroundImageView.getLayoutParams();
		imgLPs.setMargins(videoTemplate.imgMarginLeft.intValue(), videoTemplate.imgMarginTop.intValue(),
				videoTemplate.imgMarginRight.intValue(), videoTemplate.imgMarginBottom.intValue());
		backgroundImageView.setLayoutParams(imgLPs);
	}

	/**
	 * Called for every scroll in the window's view tree, so playback is re-evaluated on each
	 * scroll step, including while the video is already playing.
	 */
	@Override
	public void onScrollChanged() {
		if (ViewVisibilityUtil.isVisibleEnough(this, VISIBLE_RATIO)) {
			playIfVisible();
		} else {
			pausePlayback();
		}
	}

	/**
	 * Example: if the view has never been paused, lastPauseTime is 0, the elapsed gap is the whole
	 * epoch time, and a stopped video seeks to 0 before starting.
	 */
	private void playIfVisible() {
		// 如果视频已暂停，上一次暂停时间大于最小恢复间隔，则重新从头播放
		if (!videoView.isPlaying()
				&& System.currentTimeMillis() - lastPauseTime > PlaybackConfig.MIN_RESUME_INTERVAL) {
			videoView.seekTo(0);
		}
		startPlayback();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().removeOnScrollChangedListener(this);
		getViewTreeObserver().addOnScrollChangedListener(this);
		// Defers the first visibility check until after the attach call returns, so playback can
		// begin without waiting for a scroll.
		post(new Runnable() {
			@Override
			public void run() {
				resumeFromPost(FeedVideoView.this);
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pauses first, which records lastPauseTime through onVideoPause, then clears isStarted
		// and stops receiving scroll events for the detached tree.
		pausePlayback();
		isStarted = false;
		getViewTreeObserver().removeOnScrollChangedListener(this);
	}
	
	/**
	 * The button's selected state means sound is on, so it is the inverse of mute.
	 */
	private void setVideoMute(boolean mute){
		setMute(mute);
        volumeButton.setSelected(!mute);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Resource IDs are resolved by name at runtime, so the IDs are compared through
		// ResourceUtil rather than through constants.
		if (viewId == ResourceUtil.getId("mimo_feed_volume_button")) { //静音切换
			setMute(!isMuted);
			volumeButton.setSelected(!isMuted);
		} else if (viewId == ResourceUtil.getId("mimo_feed_iv_close")) { //关闭
			// Stops playback before telling the listener; the view itself stays in place unless
			// the listener removes it.
			stopPlayback();
			if (listener != null) {
				listener.onClose();
			}
		}
	}

	@Override
	public void onProgress(int progress, int duration) {
		// Example: progress 4500 and duration 15000 give 30. A duration of 0 yields NaN or
		// infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
		int percentage = (int) ((progress * 100.0f) / duration);
		if (timerView != null) {
            // Shows elapsed time as mm:ss. Example: 75400 ms rounds to 75 s, giving 1 minute and
            // 15 seconds, shown as "01:15"; past 99 minutes the minutes field widens to three
            // digits.
            double roundedSeconds = Math.round(progress / 1000.0);
            String progressText = String.format(Locale.ENGLISH, "%02d", (long) (roundedSeconds / 60)) +
                    ":" + String.format(Locale.ENGLISH, "%02d", Math.round(roundedSeconds % 60));
			timerView.setText(progressText);
		}
		if (progressBar != null) {
			progressBar.setProgress(percentage);
		}
	}

	@Override
	public void onVideoBuffering() {

	}

	@Override
	public void onVideoPrepared() {

	}

	@Override
	public void onVideoStart() {
        if (listener != null) {
            listener.onVideoStart();
        }
		isStarted = true;
	}

	@Override
	public void onVideoComplete() {

	}

	@Override
	public void onVideoEnd() {

	}

	@Override
	public void onVideoPause() {
		lastPauseTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onVideoPause();
        }
	}

	@Override
	public void onVideoResume() {
        // Suppresses a resume that arrives before any start in this attachment.
        if (listener != null && isStarted) {
            listener.onVideoResume();
        }
	}

	@Override
	public TextureVideoView getTextureVideoView() {
		return videoView;
	}

	@Override
	public ImageView getBackgroundImageView() {
		return backgroundImageView;
	}

	@Override
	public void onMuteChanged(boolean isMute) {
		setVideoMute(isMute);
	}

	@Override
	public void onVideoError() {

	}

	@Override
	public void onVolumeUnavailable() {

	}

	/**
	 * Only syncs the button; the audio state is left unchanged here.
	 */
	@Override
	public void updateMuteState(boolean mute) {
	    volumeButton.setSelected(!mute);
	}

	/**
	 * onClose comes from the close button; the other three mirror the video callbacks above.
	 */
	public interface InteractionListener {
		void onClose();
		void onVideoStart();
		void onVideoPause();
		void onVideoResume();
	}
}
