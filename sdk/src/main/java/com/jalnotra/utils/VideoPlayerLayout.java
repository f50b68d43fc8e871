/*
 * Hosts the video player: a coloured RelativeLayout with a centred VideoPlayerView, an optional
 * loading spinner, and icon and companion views that other code adds. setScreenInfo must run
 * before showAdView, which parses the stored colour. setProgressVisible does nothing until
 * addProgressBar has created the bar. Icon and companion views are found again through fixed id
 * ranges and removed in bulk. Most methods catch failures and print them instead of throwing.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 广告视图的容器布局
 */
public final class VideoPlayerLayout extends RelativeLayout {

	/**
	 * Created by showAdView with id 10009, and null until then.
	 */
	private VideoPlayerView adView;
	private ProgressBar progressBar;
	private int screenWidth, screenHeight, iconSize;
	private String bgColor;
	/**
	 * Passed on unchanged to the VideoPlayerView that showAdView creates.
	 */
	private VideoPlayerView.PlayerListener listener;

	public VideoPlayerLayout(Context context,final VideoPlayerView.PlayerListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Set up the layout information
	 * 
	 */
	public final void setScreenInfo(int screenWidth, int screenHeight,float btnScale, String bgColor) {
		this.screenWidth  = screenWidth;
		this.screenHeight = screenHeight;
		this.bgColor = bgColor;
		// Icons are a fourteenth of the shorter screen side. For example, 1080 x 1920 gives 1080 /
		// 14 = 77.
		this.iconSize = screenWidth > screenHeight ? screenHeight / 14: screenWidth / 14;
	}

	/**
	 * 设置背景色并添加居中的 adView
	 */
	public final void showAdView() {
		// parseColor runs outside the try, so setScreenInfo must supply a valid colour first or
		// this throws.
		setBackgroundColor(Color.parseColor(this.bgColor));
		try {
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView = new VideoPlayerView(getContext(), listener);
			adView.setId(10009);
			adView.setLayoutParams(adViewParams);
			addView(adView, adViewParams);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void addProgressBar() {
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(progressParams);
		// Added after the earlier children, so RelativeLayout draws it above the centred ad view.
		addView(progressBar);
		// The bar is added hidden and is only shown later through setProgressVisible.
		progressBar.setVisibility(View.GONE);
	}
	
	public final void removeIconViews(final int count){
		try {
			// Icon views use ids from 610001 upward, one for each index below count.
			for (int i = 0; i < count; i++) {
				final View v = findViewById(610001+i);
				if (v != null) {
					Log.i("removeIcons","removeIcons");
					removeView(v);
				}
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
	
	public final void removeCompanionViews(final int views){
		try {
			// Companion views use ids from 710001 upward, one for each index below views.
			for (int i = 0; i < views; i++) {
				final View v = findViewById(710001+i);
				if (v != null) {
					Log.i("removeIcons","removeCompanions");
					removeView(v);
				}
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	public final int getIconSize(){
		return this.iconSize;
	}
	
	public final void addChildView(final View v,final LayoutParams params){
		// A null view is logged and ignored instead of being passed to addView.
		if(v==null){
			AdUtils.logInfo("view is null");
			return;
		}
		AdUtils.logInfo("" + v + "；RelativeLayout;" + v.getId());
		this.addView(v, params);
	}
	
	/**
	 * A non-zero flag shows the loading progress bar, zero hides it
	 */ 
	public final void setProgressVisible(final int showFlag){
			if(showFlag!=0){
				try{
					// Nothing happens until addProgressBar has created the bar.
					if(progressBar!=null&&!progressBar.isShown()){
						// isShown is also false when an ancestor is hidden, so the bar's own
						// visibility may already be VISIBLE at this point.
						progressBar.setVisibility(View.VISIBLE);
					}
				}catch(Throwable tr){
					tr.printStackTrace();
				}
				return;
			}
			try{
				// Hiding checks the bar's own visibility, while showing checks isShown.
				if(progressBar!=null&&progressBar.getVisibility()==View.VISIBLE){
					progressBar.setVisibility(View.GONE);
				}
			}catch(Throwable tr){
				tr.printStackTrace();
			}
	}
	
	public final void removeViewById(final int id){
		try{
			// A missing id does nothing. Otherwise the first view found with that id is removed.
			if(null!=findViewById(id)){
				removeView(findViewById(id));
			}	
		}catch(Throwable tr){
			tr.printStackTrace();
		}
	}	
}
