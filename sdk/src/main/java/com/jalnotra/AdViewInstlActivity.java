/*
 * Shows a full-screen interstitial ad built from image bytes passed in the launching Intent, along
 * with ad metadata and a rationType. onCreate decodes the bytes once to learn the image size, and
 * getLayoutSize turns that size into the pixel values kept in sizeMap. initLayout then builds
 * three nested RelativeLayouts from sizeMap that hold the GifImageView and a close button, and the
 * same two calls rebuild them on a configuration change. Touches on the ad broadcast a click,
 * report it on a background thread and act on the ad link according to rationType. Lifting a touch
 * on the close button broadcasts a close and finishes.
 */
package com.jalnotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotra.gif.GifImageView;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.obj.RetAdBean;
import com.jalnotra.util.AdViewUtils;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AdViewInstlActivity extends Activity implements OnTouchListener{
	private Intent intent;
	private Bitmap tempBitmap = null;
	private byte[] buffer = null;
	private ImageView closebtn = null;
	private RelativeLayout parentLayout = null;
	private RelativeLayout centerLayout = null;
	private RelativeLayout contentLayout = null;
	private GifImageView gifView = null;
	private InputStream gifIs = null;
	private String content;
	private int statusBarHeight = 0;
	/**
	 * Holds Integer values under screenWidth, screenHeight, frameWidth, frameHeight, instlWidth
	 * and instlHeight. getLayoutSize writes them, and initLayout, addCloseBtn and isMissTouch read
	 * them, so it must be filled before any of those run.
	 */
	private HashMap sizeMap = new HashMap();
	/**
	 * These are static and are overwritten by every onCreate, so onTouch and its background thread
	 * read whatever the most recent launch stored.
	 */
	private static AdsBean adsBean = null;
	private static RetAdBean retAdBean = null;
	private static int rationType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		buffer = intent.getByteArrayExtra("buffer");
		adsBean = (AdsBean)intent.getSerializableExtra("adsBean");
		retAdBean = (RetAdBean) intent.getSerializableExtra("retAdBean");
		rationType = intent.getIntExtra("rationType", 0);
		content = intent.getStringExtra("content");
		// finish() does not end onCreate, so the return is needed; the null checks in onDestroy
		// cover the fields left unset here.
		if(buffer == null){
			finish();
			return;
		}
		gifIs = new ByteArrayInputStream(buffer);
		// This decode only supplies the image dimensions for getLayoutSize, and it reads gifIs to
		// its end, which is why setGifImage later gets a fresh stream over the same buffer.
		tempBitmap = BitmapFactory.decodeStream(gifIs);
		statusBarHeight = getStatusBarHeight(this);
		parentLayout = new RelativeLayout(this);
		centerLayout = new RelativeLayout(this);
		contentLayout = new RelativeLayout(this);
		gifView = new GifImageView(this);
		closebtn = new ImageView(this);
		gifView.setId(20001);
		closebtn.setId(20002);
		// The order matters: getLayoutSize needs tempBitmap and statusBarHeight, and initLayout
		// reads the sizes it stores.
		getLayoutSize();
		initLayout();
		gifView.setGifImage(new ByteArrayInputStream(buffer));
		gifView.setOnTouchListener(this);
		setContentView(parentLayout);
	}
	
	private void initLayout(){
		// Detaches every child first, because re-adding a view that still has a parent throws; a
		// rebuild after a configuration change depends on this.
		contentLayout.removeAllViews();
		centerLayout.removeAllViews();
		parentLayout.removeAllViews();
		RelativeLayout.LayoutParams contentLayoutParam = null;
		contentLayoutParam = new RelativeLayout.LayoutParams( 
				((Integer)sizeMap.get("instlWidth")).intValue(), ((Integer)sizeMap.get("instlHeight")).intValue());
		contentLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		contentLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams gifViewParam = null;
		gifViewParam = new RelativeLayout.LayoutParams( 
				((Integer)sizeMap.get("instlWidth")).intValue(), ((Integer)sizeMap.get("instlHeight")).intValue());
		gifViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
		gifViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams centerLayoutParam = null;
		centerLayoutParam = new RelativeLayout.LayoutParams( 
				((Integer)sizeMap.get("frameWidth")).intValue(), ((Integer)sizeMap.get("frameHeight")).intValue());
		centerLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		centerLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parentLayout.addView(centerLayout,centerLayoutParam);
		centerLayout.addView(contentLayout,contentLayoutParam);
		gifView.setShowDimension(((Integer)sizeMap.get("instlWidth")).intValue(), ((Integer)sizeMap.get("instlHeight")).intValue());
		gifView.setAdSize((Integer)sizeMap.get("instlWidth"), (Integer)sizeMap.get("instlHeight"));
		contentLayout.addView(gifView,gifViewParam);
		parentLayout.setBackgroundColor(0xAA444444);
		addCloseBtn(contentLayout);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {   
	    super.onConfigurationChanged(newConfig);   
		// Sizes are recomputed from the current display and the whole view tree is rebuilt, so the
		// ad and the close button follow the new screen shape.
		getLayoutSize();
		initLayout();
	}   
	private void getLayoutSize(){
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();	
		int gifWidth = tempBitmap.getWidth();
		int gifHeight = tempBitmap.getHeight();
		// Example: on a 1080x1920 screen with a 72 px status bar, frameWidth is 16200/16 = 1012
		// and frameHeight is 1920-67-72 = 1781. A 600x500 image has ratios 0.593 and 0.281, so
		// width governs and the ad becomes about 1012x843. Smaller images are scaled up as well.
		int frameWidth = screenWidth*15/16;
		int frameHeight = screenHeight-screenWidth/16-statusBarHeight;
		int instlWidth = 0,instlHeight = 0;
		float ratio;
		// Scale the image to fit inside the frame while keeping its aspect ratio
		if((float)gifWidth/(float)frameWidth > (float)gifHeight/(float)frameHeight){
			ratio = (float)gifWidth/(float)frameWidth;
			instlWidth = (int)(gifWidth/ratio);
			instlHeight = (int)(gifHeight/ratio);
		}else{
			ratio = (float)gifHeight/(float)frameHeight;
			instlWidth = (int)(gifWidth/ratio);
			instlHeight = (int)(gifHeight/ratio);
		}
		sizeMap.put("screenWidth", Integer.valueOf(screenWidth));
		sizeMap.put("screenHeight", Integer.valueOf(screenHeight));
		sizeMap.put("frameWidth", Integer.valueOf(frameWidth));
		sizeMap.put("frameHeight", Integer.valueOf(frameHeight));
		sizeMap.put("instlWidth", Integer.valueOf(instlWidth));
		sizeMap.put("instlHeight", Integer.valueOf(instlHeight));
	}
    public int getStatusBarHeight(Context context){
         Class<?> c = null;
         Object obj = null;
         Field field = null;
         int resourceId = 0, height = 0;
         // Read the internal status bar height dimension via reflection
         try {
             c = Class.forName("com.android.internal.R$dimen");
             obj = c.newInstance();
             field = c.getField("status_bar_height");
             // The field holds the resource id; toString plus parseInt turns the boxed value into
             // an int for getDimensionPixelSize.
             resourceId = Integer.parseInt(field.get(obj).toString());
             // Stays 0 if any reflective step fails, which leaves the frame only screenWidth/16 shorter.
             height = context.getResources().getDimensionPixelSize(resourceId);
         } catch (Exception e) {
        	 e.printStackTrace();
         } 
         return height;
    }
	private void addCloseBtn(RelativeLayout contentLayout){
		BitmapDrawable localBitmapDrawable;
		InputStream closeIs = getClass().getResourceAsStream("/assets/close_ad_btn.png");
		// The BitmapDrawable stream constructor decodes at once, so the stream can be closed right
		// after; each rebuild loads a fresh drawable.
		localBitmapDrawable = new BitmapDrawable(closeIs);
		try {
			closeIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		closebtn.setClickable(true);
		closebtn.setOnTouchListener(this);
		closebtn.setBackgroundDrawable(localBitmapDrawable);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				((Integer)sizeMap.get("screenWidth")).intValue()/16,((Integer)sizeMap.get("screenWidth")).intValue()/16
		);
		// Pins the button to the ad's top-right corner.
		btnParams.addRule(RelativeLayout.ALIGN_RIGHT, 20001);
		btnParams.addRule(RelativeLayout.ALIGN_TOP, 20001);
		contentLayout.addView(closebtn, btnParams);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the back key out of the Activity's default
		// key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	// Returns 1 when the touch lies in the outer 1/16 border of the ad, 0 otherwise
	private int isMissTouch(MotionEvent event){
		  float x = event.getX();
		  float y = event.getY();
		  
		  // Example: with instlWidth 1012, x counts as inside from 1012/16 = 63 to 15180/16 = 948;
		  // the same integer division applies to y with instlHeight.
		  if(x >= ((Integer)sizeMap.get("instlWidth")).intValue()/16 && 
				  x<= ((Integer)sizeMap.get("instlWidth")).intValue()*15/16 && 
				  y >= ((Integer)sizeMap.get("instlHeight")).intValue()/16 && 
				  y <= ((Integer)sizeMap.get("instlHeight")).intValue()*15/16){
			  return 0;
		  }else{
			  return 1;
		  }
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			// The ids are those set in onCreate: 20001 is the ad image and 20002 the close button.
			switch (v.getId()) {
			case 20001:
				sendBroadCast("CLICKINATAL");
				// The report URL is content with ca appended as 0 for a central touch or 1 for a
				// border touch, sent with AdViewUtils.instlClickUrl on its own thread so the UI
				// thread does not wait.
				Thread t = new Thread(new KyAdBaseView.UrlRequestTask(content+"&ca="+isMissTouch(event), AdViewUtils.instlClickUrl, true));
				t.start();
				if(rationType==998){
					if(adsBean.getAdSource()==2&&retAdBean.getAgt()==1){
						if(adsBean.getMon_c()!=null){
							// Only when rationType is 998, the source is 2, agt is 1 and mon_c is
							// set, the mon_c URL is requested on another thread.
							new Thread(new Runnable(){
								public void run(){
									KyAdBaseView.getResponse(adsBean.getMon_c(), "");
								}
							}).start();
						}
					}
					// An adAct of 2 hands the link to DownloadService, and an adAct of 1 opens it
					// in AdviewWebView in a new task; any other value does nothing further.
					if(adsBean.getAdAct()==2){
						Intent downloadIntent = new Intent(AdViewInstlActivity.this,DownloadService.class);
						downloadIntent.putExtra("adview_url", adsBean.getAdLink());
						startService(downloadIntent);
					}else if(adsBean.getAdAct()==1){
						Intent i  =  new Intent(AdViewInstlActivity.this, AdviewWebView.class);
						Bundle bundle  =  new  Bundle(); 
						bundle.putString("adviewurl", adsBean.getAdLink());
						i.putExtras(bundle);
						i.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK );
						startActivity(i);
					}
				}else if(rationType == 997){
					KyAdBaseView.openWebBrowser(this, adsBean.getAdLink());
				}
				break;
			case 20002:
				// The button takes the whole touch: it closes once, on ACTION_UP.
				if(event.getAction() == MotionEvent.ACTION_UP){
					sendBroadCast("CLICKCLOSE");
					finish();
				}
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the event unconsumed, so the clickable close button's own
		// handling still gets it.
		return false;
	}
	public void sendBroadCast(String receiverType){
		// Every receiver of the clickadview action gets receiverType set to CLICKINATAL or
		// CLICKCLOSE, the two values onTouch passes.
		final Intent localIntent = new Intent();
		localIntent.setAction("clickadview");
		localIntent.putExtra("receiverType", receiverType);
		sendBroadcast(localIntent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Each release is null-checked, because finishing early on a missing buffer leaves
			// these fields unset.
			if(tempBitmap!=null){
				tempBitmap.recycle();
				tempBitmap = null;
			}
			if(gifView!=null){
				gifView.setBackgroundDrawable(null);
				gifView.releaseGif();
				gifView = null;
			}
			if(gifIs!=null){
				gifIs.close();
				gifIs = null;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		
	}
}
