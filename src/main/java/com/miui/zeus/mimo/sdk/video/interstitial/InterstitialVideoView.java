/*
 * A full-screen interstitial video ad that inflates a video surface, a background image, a media
 * container for the control overlay and an end-page container. initViews creates the
 * InterstitialMediaController inside the media container. setAdInfo fills that controller and
 * renders the end page ahead of time, and showEndPage later stops playback, drops the controls and
 * shows the end page. Clicks on the end page's close image hide this view and report a close,
 * while clicks elsewhere on the end-page container report an ad click.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.AdUtil;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtil;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

public class InterstitialVideoView extends BaseVideoView 
		implements View.OnClickListener {
	
	/**
	 * Created in initViews, so it is null before then; the null checks below rely on that.
	 */
	public InterstitialMediaController mediaController;
	public InterstitialListener listener;
	public BaseAdInfo adInfo;
	public FrameLayout mediaContainer;
	public View endPageView;
	public FrameLayout endPageContainer;
	public TextureVideoView videoView;
	public ImageView backgroundImageView;

	public InterstitialVideoView(Context context) {
		super(context);
	}

	public InterstitialVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterstitialVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews(Context context) {
		View rootView = LayoutInflater.from(context)
				.inflate(ResourceUtil.getLayoutId("mimo_interstitial_view_video_ad"), this);
		videoView = rootView.findViewById(ResourceUtil.getId("mimo_interstitial_view_video"));
		backgroundImageView = rootView.findViewById(ResourceUtil.getId("mimo_interstitial_view_background_image"));
		mediaContainer = rootView.findViewById(ResourceUtil.getId("mimo_interstitial_media_container"));
		endPageContainer = rootView.findViewById(ResourceUtil.getId("mimo_intersitital_end_page_container"));
		initMediaController();
	}
	
	/**
	 * The controller registers itself as this view's video ad listener during inflateControls.
	 */
	private void  initMediaController(){
		mediaController = new InterstitialMediaController(getContext(), this);
		mediaController.inflateControls(mediaContainer);
	}
	
	/**
	 * Needs adInfo to be set first. The layout is chosen by template type, the main image is
	 * decoded from the path in getRequestId and the icon from getLogId. Because attachToRoot is
	 * true, endPageView is the container itself.
	 */
	private void renderEndPage() {
		String resourceFile = adInfo.getRequestId();
		String iconFile = adInfo.getLogId();
		int layoutId = AdUtil.getLayoutIdByTemplate(adInfo.getTemplateType());
		BitmapFactory.Options opts = DisplayUtil.getBitmapOptions();
		
		// A file that cannot be decoded yields null, which leaves that ImageView empty.
		Bitmap mainPic = BitmapFactory.decodeFile(resourceFile, opts);
		Bitmap iconPic = BitmapFactory.decodeFile(iconFile, opts);
		
		endPageView = LayoutInflater.from(getContext()).inflate(layoutId, endPageContainer, true);
		// Every template layout must contain this close ID, otherwise the call on the next line
		// throws.
		View closeButton = endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_close_img"));
		closeButton.setOnClickListener(this);
		
		((ImageView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_ad_main_pic"))).setImageBitmap(mainPic);
		((ImageView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_icon"))).setImageBitmap(iconPic);
		((TextView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_title"))).setText(adInfo.getBrand());
		((TextView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_summary"))).setText(adInfo.getSummary());
		((TextView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_button"))).setText(adInfo.getButtonName());
		((TextView)endPageView.findViewById(ResourceUtil.getId("mimo_interstitial_dsp"))).setText(adInfo.getAdMark());
		
		// A click anywhere on the container counts as an ad click; the close image handles its own
		// clicks, so those reach the close branch instead.
		endPageContainer.setOnClickListener(this);
	}

	@Override
	public TextureVideoView getTextureVideoView() {
		return videoView;
	}

	/**
	 * The superclass stores the ad first, then the controller texts are filled and the end page is
	 * rendered.
	 */
	@Override
	public void setAdInfo(BaseAdInfo adInfo) {
		super.setAdInfo(adInfo);
		this.adInfo = adInfo;
		mediaController.bindAdInfo(adInfo);
		renderEndPage();
	}
	
	/**
	 * The listener is also passed to the controller, which forwards start, pause, resume and end
	 * events to it.
	 */
	public void setInterstitialListener(InterstitialListener listener){
		this.listener = listener;
		if (mediaController != null){
			mediaController.setListener(listener);
		}
	}
	
	/**
	 * Stops playback before swapping the pages. removeAllViews detaches the controller's views,
	 * but the controller's fields still point at them.
	 */
	public void showEndPage(){
		stopPlayback();
		mediaContainer.setVisibility(View.GONE);
		mediaContainer.removeAllViews();
		endPageContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public ImageView getBackgroundImageView() {
		return backgroundImageView;
	}

	/**
	 * Unlike a plain button sync, the controller's setMuted also calls setMute on this view, so
	 * this changes the audio as well.
	 */
	@Override
	public void updateMuteState(boolean mute) {
		if (mediaController != null){
			mediaController.setMuted(mute);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResourceUtil.getId("mimo_interstitial_close_img")){
			// Only hides this view; the listener decides what happens next.
			this.setVisibility(View.GONE);
			if (listener != null){
				listener.onClose();
			}
		} else if (viewId == ResourceUtil.getId("mimo_intersitital_end_page_container")){
			if (listener != null){
				listener.onAdClick();
			}
		}
	}
	
	/**
	 * onAdClick comes from the end page, or from finishAd when the ad is flagged for auto-skip.
	 * onClose comes from the end-page close image, and the video callbacks come from the media
	 * controller.
	 */
	public interface InterstitialListener{
		
		/**
		 * 用户点击广告的监听方法
		 */
		void onAdClick();
		
		/**
		 * [视频直出]关闭视屏
		 */
		void onClose();
		
		/**
		 * [视频直出]视频播放结束
		 */
		void onVideoEnd();
		
		/**
		 * [视频直出]视频开始播放时的回调监听，如果广告content是视频的话会回调
		 */
		void onVideoStart();
		
		/**
		 * [视频直出]视频暂停的回调监听
		 */
		void onVideoPause();
		
		/**
		 * [视频直出]视频恢复播放的回调监听
		 */
		void onVideoResume();
	}
}
