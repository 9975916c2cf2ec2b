/*
 * A controller, not a view, that owns the overlay controls of an interstitial video: it inflates
 * the horizontal control layout into a container and registers itself as the video view's ad
 * listener. Progress updates drive a remaining-seconds countdown that becomes a skip control after
 * 5 seconds. Skip, completion and end all pass through finishAd, which notifies the listener and
 * switches the InterstitialVideoView to its end page. inflateControls must run before bindAdInfo
 * or setMuted, because those use the inflated views.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.tracker.EventTracker;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsAction;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtil;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;

public class InterstitialMediaController implements View.OnClickListener, BaseVideoView.VideoAdListener {
	
	public TextView downloadButton;
	public Context context;
	public View controlView;
	public TextView countdownView;
	public ImageView volumeButton;
	public TextView dspView;
	public TextView titleView;
	public TextView summaryView;
	public InterstitialVideoView videoView;
	public InterstitialVideoView.InterstitialListener listener;
	public BaseAdInfo adInfo;
	public EventTracker<BaseAdInfo> tracker;
	public ImageView iconView;
	/**
	 * The latest playback position in ms, reset to 0 on start; it gates the skip click.
	 */
	public long elapsedTime;
	
	public InterstitialMediaController(Context context, InterstitialVideoView videoView){
		this.context = context;
		this.videoView = videoView;
		tracker = new EventTracker<>(context, "mimosdk_adfeedback");
	}
	
	/**
	 * Inflates only once, and later calls do nothing even with another container. With a non-null
	 * root, inflate attaches the layout and returns that root, so controlView is the container
	 * itself.
	 */
	public void inflateControls(ViewGroup container){
		if (controlView == null){
			// 设置横版布局为默认
			int layoutId = ResourceUtil.getLayoutId("mimo_interstitial_media_controller_horizontal");
			controlView = LayoutInflater.from(context).inflate(layoutId, container);
			countdownView = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_tv_count_down"));
			volumeButton = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_iv_volume_button"));
			titleView = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_title"));
			summaryView = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_summary"));
			dspView = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_dsp"));
			downloadButton = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_download_btn"));
			iconView = controlView.findViewById(ResourceUtil.getId("mimo_interstitial_icon"));
			volumeButton.setOnClickListener(this);
			// Replaces any earlier ad listener on the video view, so the video's callbacks now
			// reach this controller.
			videoView.setOnVideoAdListener(this);
			countdownView.setOnClickListener(this);
		}
	}
	
	public void bindAdInfo(BaseAdInfo adInfo) {
		this.adInfo = adInfo;
		titleView.setText(adInfo.getBrand());
		summaryView.setText(adInfo.getSummary());
		downloadButton.setText(adInfo.getButtonName());
		dspView.setText(adInfo.getAdMark());
		String iconFile = adInfo.getLogId();
		// decodeFile returns null for a missing or unreadable file, which leaves the icon empty.
		Bitmap iconPic = BitmapFactory.decodeFile(iconFile, DisplayUtil.getBitmapOptions());
		iconView.setImageBitmap(iconPic);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResourceUtil.getId("mimo_interstitial_iv_volume_button")){
			setMuted(!videoView.isMuted);
		}
		if (viewId == ResourceUtil.getId("mimo_interstitial_tv_count_down")){ //前5s不能点击
			// Example: a click at 4800 ms is ignored. The label already shows the skip text at
			// exactly 5000 ms, but a click only works once elapsedTime exceeds 5000.
			if (elapsedTime > 5000){
				finishAd();
				tracker.track(AnalyticsAction.SKIP, adInfo);
			}
		}
	}
	
	/**
	 * The selected state means sound is on.
	 */
	public void setMuted(boolean muted){
		videoView.setMute(muted);
		volumeButton.setSelected(!muted);
	}
	
	public void setListener(InterstitialVideoView.InterstitialListener listener){
		this.listener = listener;
	}
	
	/**
	 * Order: notify the end, then show the end page, which stops playback and removes these
	 * controls, then report a click only when the ad is flagged for auto-skip.
	 */
	private void finishAd(){
		if (listener != null){
			listener.onVideoEnd();
		}
		videoView.showEndPage();
		if (adInfo.isRewardVideoH5AutoSkip() && listener != null) {
			listener.onAdClick();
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
		elapsedTime = 0;
		if (listener != null){
			listener.onVideoStart();
		}
	}

	@Override
	public void onVideoComplete() {
		finishAd();
	}

	/**
	 * Completion and end both take the same finishing path as a skip.
	 */
	@Override
	public void onVideoEnd() {
		finishAd();
	}

	@Override
	public void onVideoPause() {
		if (listener != null){
			listener.onVideoPause();
		}
	}

	@Override
	public void onVideoResume() {
		if (listener != null){
			listener.onVideoResume();
		}
	}

	@Override
	public void onMuteChanged(boolean isMute) {
		setMuted(isMute);
	}

	@Override
	public void onVideoError() {
		
	}
	
	@Override
	public void onVolumeUnavailable() {
		// The null check covers a call that arrives before inflateControls has run.
		if (volumeButton != null) {
			volumeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgress(int progress, int duration) {
		// Example: duration 15000 and progress 6200 leave 8800 ms, which rounds to 9 and, since
		// progress is at least 5000, shows "9 | 跳过". Progress past the duration clamps the
		// remaining time to 0.
		elapsedTime = progress;
		int remainingTime = Math.max(duration - progress, 0);
		double roundedRemainingTime = Math.round(remainingTime / 1000.0);
		String showMessage = String.valueOf(Math.round(roundedRemainingTime));
		if (progress >= 5 * 1000){
			showMessage = showMessage + " | " + "跳过";
		}
		countdownView.setText(showMessage); 
	}
}
