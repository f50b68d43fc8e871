/*
 * A full-screen ad view that stacks an ad card, an optional title and icon band, a bottom strip
 * image, a top bar with a close title, and two small corner images, and then places each of them
 * by id in onLayout. Callers build it, pass the listener with setAdInfo, call init to add the
 * strip, then call configure once the view has a sized parent, and call bindContent last to fill
 * text, colours and images. The fields set in configure are read by onLayout. They are screen
 * size, adHeight, showMode, layoutMode, orientation and fixedRatio. Touches on the children come
 * to onTouch, which reports close and ad clicks to the listener.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotra.content.AdSettings;
import com.jalnotra.core.render.AdEventListener;
import com.jalnotra.core.render.AdRequest;
import com.jalnotra.data.IconAdListener;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Children are found by fixed integer ids rather than held in fields, so every id set here must
 * match the ids checked in onLayout, bindContent and onTouch.
 */
public class AdLayout extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Card size; the width is always the parent width, and the height comes from the aspect ratio
	 * but may be stretched in configure to reach the strip.
	 */
	private int adWidth;
	private int adHeight;
	/**
	 * Set first from the screen size minus the status and title bars, then replaced in configure
	 * by the parent's size, and every layout rectangle is computed from these.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Chooses where the card sits vertically: 2 centres it, 3 puts it at the bottom, the other
	 * handled values put it at the top, and -3 also hides the strip.
	 */
	private int showMode;
	private Rect clickRect;
	private double density;
	/**
	 * Scaled in the constructor from 4 to pixels, for example to 12 at density 3.0.
	 */
	private int padding = 4;
	
	private IconAdListener adInfo;

	/**
	 * Multiplies the strip height screenWidth / 4, so 1 reserves the strip at the bottom and 0
	 * reserves nothing.
	 */
	private int layoutMode = 1;
	/**
	 * True only for layoutType 4, where the card keeps its aspect-ratio height instead of
	 * stretching.
	 */
	private boolean fixedRatio = false;
	private int orientation = 0;
	
	/**
	 * Fixed at the constructor's screen size; configure does not change it.
	 */
	private Rect bounds;
	
	public AdLayout(Context context) {
		super(context);
		clickRect = new Rect();
		int[] widthAndHeight = AdUtils.getScreenSize(context.getApplicationContext(), true, true);
		screenWidth = widthAndHeight[0];
		screenHeight = widthAndHeight[1] - AdUtils.getStatusBarHeight(context)- AdUtils.getTitleBarHeight(context); // 高度值不包含titleBar状态栏的height
		
		AdUtils.loadDisplayMetrics(context);
		this.density = AdUtils.getDensity(context);
		padding = (int)(padding * this.density);
		
		// Built after screenWidth and screenHeight are set, so it spans the screen area that
		// excludes the bars.
		bounds = new Rect(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Adds the strip image and fills it from the listener's icon drawable, so setAdInfo must come
	 * first or the strip stays empty.
	 */
	public void init() {
		ImageView pic = new ImageView(getContext());
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Id 70002 marks the strip; configure moves it to the top of the stack, and onLayout uses
		// its presence and height to place the corner images.
		pic.setId(70002);
		addView(pic);
		
		try {
			if (adInfo != null) {
				Drawable pic_Drawable = adInfo.getIconDrawable();
				if (pic_Drawable != null)
					((ImageView)findViewById(70002)).setImageDrawable(pic_Drawable);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always the stored screen size, whatever the parent's measure spec
		// allows.
		setMeasuredDimension(screenWidth, screenHeight);
	}
	
	public void setAdInfo(IconAdListener adInfo) {
		// Null is allowed; each use of the listener checks for it, and onLayout then uses close
		// mode 1.
		this.adInfo = adInfo;
	}
	
	/**
	 * @param aspectX   宽长
	 * @param aspectY   高长 
	 * @param adRequest    广告请求类
	 * @param listener     监听
	 */
	public void configure(int aspectX, int aspectY,
			int layoutType,
			int showMode,
			int orientation,
			int layoutMode,
			AdRequest adRequest,
			AdEventListener listener) {

		// Needs a parent that is a View and already has a size, because the size read here
		// replaces the constructor values.
		this.showMode = showMode;
		screenWidth = ((View) getParent()).getWidth();
		screenHeight = ((View) getParent()).getHeight();
		adWidth = screenWidth;
		// Integer division, for example 1080 * 9 / 16 = 607; an aspectX of zero throws
		// ArithmeticException.
		adHeight = (adWidth * aspectY)/aspectX;
		this.layoutMode = layoutMode;
		fixedRatio = layoutType == 4;
		this.orientation = orientation;
		
		// The card reads its size from the keys instlWidth and instlHeight in this map.
		HashMap<String, Integer> size = new HashMap<String, Integer>();
		switch (layoutType) {
		case 2:
			size.put("instlWidth", adWidth);
			// Gives 5/6 of the width, for example 900 for 1080, which matches the 5 * screenWidth
			// / 12 half-height that onLayout gives id 10008.
			size.put("instlHeight", adWidth * 5 / 6);
			break;

		default:
			size.put("instlWidth", adWidth);
			
			// Reserve the strip of screenWidth / 4 unless the strip is hidden (-3) or layoutMode
			// is 0, for example 1920 - 1080 / 4 = 1650.
			if (showMode != -3 && layoutMode != 0) {
				if (orientation == 2) {
					size.put("instlHeight", screenHeight - screenWidth / 4);
				} else if (orientation == 1) {
					if (layoutType != 4) {
						// Here adHeight itself changes, so the icon, title and corner images later
						// line up with the stretched card bottom.
						adHeight = screenHeight - screenWidth / 4;
						size.put("instlHeight", adHeight);
					} else
						size.put("instlHeight", adHeight);
				} else {
					size.put("instlHeight", adHeight);
				}
			} else {
				if (orientation == 1 && layoutType == 4) {
					size.put("instlHeight", adHeight);
				} else {
					// With no strip reserved the card takes the full height, unless orientation is
					// 1 and the ratio is fixed.
					size.put("instlHeight", screenHeight);
				}
			}

			break;
		}
		
		AdContentView adCardView = new AdContentView(getContext(), size, layoutType, adRequest, listener);
		// bindContent looks up both ids, because the card's id depends on whether layoutType is
		// 2.
		adCardView.setId(layoutType != 2? 70003 : 10008);
		// Click tracking in the card's web view is switched off, and touches on the card go to
		// onTouch instead.
		if (adCardView != null && null != adCardView.getClickWebView())
			adCardView.getClickWebView().enableClickTracking(false);
		addView(adCardView);
		
		/**全屏创建标题和图标**/
		if (layoutType != 2) {
			// The title and icon band exist only for layouts other than 2; onLayout places both in
			// a band of height screenWidth / 4 under the card.
			ImageView adImageIcon = new ImageView(getContext());
			AdContentView.AdTitleView adTextTitle = new AdContentView.AdTitleView(getContext());
			adTextTitle.setId(10007);
			adImageIcon.setId(10004);
			// Each side gets 30% of the band height, for example (1080 / 4) * 0.3 = 81 pixels.
			adImageIcon.setPadding((int)((screenWidth/4)*0.3), (int)((screenWidth/4)*0.3), (int)((screenWidth/4)*0.3), (int)((screenWidth/4)*0.3));
			adImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(adTextTitle);
			addView(adImageIcon);
			adTextTitle.setOnTouchListener(this);
			adImageIcon.setOnTouchListener(this);
		}
		/**全屏创建标题和图标**/
		
		setOnTouchListener(this);
		adCardView.setOnTouchListener(this); // 点击事件识别
		
		try {
			// Removing the strip and adding it again puts it last among the children, so it is
			// drawn above the card and the title band.
			View pic = (ImageView)findViewById(70002);
			if (null != pic) {
				removeView(pic);
				addView(pic);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		/**顶部栏和关闭按钮**/
		RelativeLayout titleContainer = new RelativeLayout(getContext());
		// Id 10009 is the top bar, and id 10010 is the close target whose position and hit area
		// depend on the close mode.
		AdContentView.AdTitleView adTitle = new AdContentView.AdTitleView(getContext());
		titleContainer.setId(10009);
		adTitle.setId(10010);
		adTitle.setTextColor(Color.WHITE);
		addView(titleContainer);
		addView(adTitle);
		// Called after addView because updateTitleSize finds the view by id.
		updateTitleSize(10010);
		adTitle.setOnTouchListener(this);
		/**顶部栏和关闭按钮**/
		
		/**底部左右图片**/
		adCardView.removeView(adCardView.findViewById(90001));
		// Taking images with these ids out of the card means a lookup of 90001 or 90002 from this
		// layout cannot match the card's copies, which come earlier in the child order.
		adCardView.removeView(adCardView.findViewById(90002));
		ImageView rightImage = null;
		ImageView leftImage = null;
		addCornerImages(layoutType,rightImage,leftImage);
		/**底部左右图片**/
	}
	
	/**创建底部左右两个图片**/
	private void addCornerImages(int flag,ImageView rightImage,ImageView leftImage) {
		// Creates the left image (90001) and the right image (90002); onLayout moves both by id
		// afterwards, so the RelativeLayout rules for flag 2 only set their starting place.
		rightImage = new ImageView(getContext());
		leftImage = new ImageView(getContext());
		rightImage.setId(90002);
		leftImage.setId(90001);
		
		if (flag == 2) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			LayoutParams lpw = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lpw.addRule(ALIGN_PARENT_BOTTOM);
			lpw.addRule(ALIGN_PARENT_LEFT);
			addView(rightImage,lp);
			addView(leftImage,lpw);
		} else {
			addView(rightImage);
			addView(leftImage);
		}
		
		// FIT_START and FIT_END keep each picture against its outer edge inside its small box.
		leftImage.setScaleType(ImageView.ScaleType.FIT_START);
		rightImage.setScaleType(ImageView.ScaleType.FIT_END);
	}
	
	/**
	 * Passes the content to whichever card configure created, under id 70003 or 10008, and then
	 * styles the title band and sets the band icon and the corner images.
	 */
	public void bindContent(AdSettings adSet, String imagePath) {
		if (null != findViewById(70003)) {
			AdContentView adCardView = (AdContentView)findViewById(70003);
			adCardView.bindContent(adSet, imagePath);
		} else if(null != findViewById(10008)) {
			AdContentView adCardView = (AdContentView)findViewById(10008);
			adCardView.bindContent(adSet, imagePath);
		}
		
		String adTitle = adSet.getAdDescText();
		
		// The value from getClickUrl is parsed as the band background colour and the value from
		// getDownloadUrl as the text colour.
		String bgColor = adSet.getClickUrl();
		String textColor = adSet.getDownloadUrl();
		
		// Color.parseColor throws on a string it cannot parse; the catch then skips the rest of
		// the title and icon steps, but the corner images below are still set.
		try {
			if (!TextUtils.isEmpty(adTitle)
					&& null != findViewById(10007)) {
				updateTitleSize(10007);
				((AdContentView.AdTitleView)findViewById(10007)).text = adTitle;
				if (!TextUtils.isEmpty(textColor)) {
					((AdContentView.AdTitleView)findViewById(10007)).setTextColor(Color.parseColor(textColor));
				} else {
					((AdContentView.AdTitleView)findViewById(10007)).setTextColor(Color.WHITE);
				}
				if (!TextUtils.isEmpty(bgColor))
					findViewById(10007).setBackgroundColor(Color.parseColor(bgColor));
				else
					findViewById(10007).setBackgroundColor(Color.parseColor("#3e3e3d3d"));
				
				// The icon is loaded only when a title is shown, using getResourceAsStream with
				// the icon URL as a class-path resource name.
				if (!TextUtils.isEmpty(adTitle) && adInfo != null) {
					String iconUrl = adInfo.getIconUrl();
					if (null != findViewById(10004)) {
						InputStream iconIs = getClass().getResourceAsStream(iconUrl);
						// The bitmap is decoded from the stream before it is closed; a null stream
						// gives a drawable with no bitmap.
						BitmapDrawable adIcon = new BitmapDrawable(iconIs);
						if (iconIs != null)
							iconIs.close();
						((ImageView)findViewById(10004)).setImageDrawable(adIcon);
						findViewById(10004).setBackgroundColor(Color.parseColor("#663e3d3d"));
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		ImageView rightImage = (ImageView)findViewById(90002);
		ImageView leftImage = (ImageView)findViewById(90001);
		if (adInfo != null) {
			if (rightImage != null) {
				String imgUrl = adInfo.getAdLogo(); 
				// This BitmapDrawable constructor treats the string as a file path and decodes the
				// file at that path.
				rightImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), imgUrl));
			}
			if (leftImage != null) {
				String imgUrl = adInfo.getAdIcon(); 
				leftImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), imgUrl));
			}
		}

	}
	
	/**按屏幕密度更新文字大小**/
	private void updateTitleSize(int childId) {
		// Chooses a pixel size by density band: up to 2.0 gives 24, below 3.0 gives 38, below 4.0
		// gives 46, and anything higher gives 58; COMPLEX_UNIT_PX returns the value unchanged, so
		// density 2.75 gives 38 pixels.
		try {
			AdContentView.AdTitleView adTextTitle = (AdContentView.AdTitleView)findViewById(childId);
			if (adTextTitle == null) return;
			
			if (density <= 2.0) {
				adTextTitle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24.0f, getContext().getResources().getDisplayMetrics());
			} else if (density > 2.0 && density < 3.0) {
				adTextTitle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 38.0f, getContext().getResources().getDisplayMetrics());
			} else if (density >= 3.0 && density < 4.0) {
				adTextTitle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 46.0f, getContext().getResources().getDisplayMetrics());;
			} else if (density >= 4.0) {
				adTextTitle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 58.0f, getContext().getResources().getDisplayMetrics());;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// RelativeLayout places every child first, and the loop then overrides the children with
		// known ids; any other id keeps its RelativeLayout position.
		super.onLayout(changed, l, t, r, b);
		try {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				switch (child.getId()) {
				case 10004://图标
					// With layoutMode 1 the icon is a square of side screenWidth / 4 in the right
					// quarter; for 1080x1920 with adHeight above 1650 it spans x 810..1080 and y
					// 1380..1650.
					if (layoutMode == 1) {
						if (null != ((RelativeLayout)child.getParent()).findViewById(70002)) {
							
							if(adHeight > screenHeight - screenWidth / 4) { // 超过了100%
								child.layout(screenWidth * 3 / 4, screenHeight - screenWidth / 2, screenWidth, screenHeight - screenWidth / 4);
							} else {
								child.layout(screenWidth * 3 / 4, adHeight - screenWidth / 4, screenWidth, adHeight);
							}
						}
						
					} else {
						// The card was added before the icon, so it has already been placed in
						// this pass and its bottom is current.
						View view = ((RelativeLayout)child.getParent()).findViewById(70003);
						if (null != view) {
							int bottom = view.getBottom();
							child.layout(screenWidth * 3 / 4, bottom - screenWidth / 4, screenWidth, bottom);
						}
						
					}
					break;
				case 10007://标题
					// The title uses the same band as the icon but covers the left three quarters,
					// for example x 0..810.
					if (layoutMode == 1) {
						if (null != ((RelativeLayout)child.getParent()).findViewById(70002)) {
							
							if(adHeight > screenHeight - screenWidth / 4) { // 超过了100%
								child.layout(0, screenHeight - screenWidth / 2, screenWidth * 3 / 4, screenHeight - screenWidth / 4);
							} else {
								child.layout(0, adHeight - screenWidth / 4, screenWidth * 3 / 4, adHeight);
							}
						}
						
					} else {
						View view = ((RelativeLayout)child.getParent()).findViewById(70003);
						if (null != view) {
							int bottom = view.getBottom();
							child.layout(0, bottom - screenWidth / 4, screenWidth * 3 / 4, bottom);
						}
						
					}
					break;
				case 10009://顶部栏背景
					// The top bar is screenWidth / 5 tall, for example 216 pixels at width 1080.
					child.layout(0, 0, screenWidth, screenWidth / 5);
					break;
				case 10010://关闭按钮
					// Defaults to 1 when there is no listener, so the close target is still
					// placed.
					int closeMode = 1;
					if (adInfo != null)
						closeMode = adInfo.getCloseMode();
					
					// The close view is positioned only when the close mode is 1 or 2.
					if (closeMode == 1 || closeMode == 2)
						child.layout(screenWidth-screenWidth / 6 - padding,
								padding,
								screenWidth-padding/2,
								screenWidth / 14 + padding);
					break;
				case 70003://正文显示
					
					// For orientations 1 and 2 without a fixed ratio, the card fills down to the strip.
					// layoutMode multiplies the strip, so 0 removes it: 1920 - 270 * 1 = 1650.
					switch (orientation) {
					case 1:
					case 2:
							switch (showMode) {
							case -3:
							case -2:
							case -1:
							case 1:
							case 4:
								// With a fixed ratio the card keeps adHeight at the top instead of
								// stretching down to the strip.
								if (!fixedRatio)
									child.layout(0, 0, adWidth, screenHeight - (screenWidth / 4) * layoutMode);
								else {
									child.layout(0, 0, adWidth, adHeight);
								}
								break;
							case 2://居中
								if (!fixedRatio) {
									child.layout(0, 0, adWidth, screenHeight - (screenWidth / 4) * layoutMode);
								} else {
									// Centred in the area above the strip: for 1650 and adHeight
									// 607 it spans 825 - 303 = 522 to 825 + 303 = 1128.
									child.layout(0, (screenHeight - (screenWidth / 4) * layoutMode)/2-adHeight/2,
											adWidth,
											(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2);
								}
								break;
							case 3://底部
								if (!fixedRatio) {
									child.layout(0, 0, adWidth, screenHeight - (screenWidth / 4) * layoutMode);
								} else {
									// Bottom-aligned just above the strip, for example 1650 - 607
									// = 1043 to 1650.
									child.layout(0, screenHeight - (screenWidth / 4) * layoutMode-adHeight,
											adWidth, screenHeight - (screenWidth / 4) * layoutMode);
								}
								
								break;
							}
						break;
	
					default:
						// showMode 0 matches no case in either switch, so the card keeps the
						// position RelativeLayout gave it.
						switch (showMode) {
						case -3:
						case -2:
						case -1:
						case 1:
						case 4:
							child.layout(0, 0, adWidth, adHeight);
							break;
						case 2:
							child.layout(0, (screenHeight - (screenWidth / 4) * layoutMode)/2-adHeight/2,
									adWidth,
									(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2);
							break;
						case 3:
							child.layout(0, screenHeight - (screenWidth / 4) * layoutMode-adHeight,
									adWidth, screenHeight - (screenWidth / 4) * layoutMode);
							break;
						}
						break;
					}
					
					break;
					
				case 10008:
					if (null != findViewById(70002)) {
						// The layout-2 card is centred in the space above the strip, for example
						// with a 270 strip: 825 ± 450 gives 375..1275; before the strip has a
						// height it is centred on the whole screen.
						int sHeight = findViewById(70002).getHeight();
						if(sHeight != 0) {
							child.layout(0,
									(screenHeight - sHeight)/2 - (5*screenWidth / 12),
									screenWidth,
									(screenHeight - sHeight)/2 + (5*screenWidth / 12));
						} else {
							child.layout(0,
									(screenHeight/2) - (5*screenWidth / 12),
									screenWidth,
									(screenHeight/2) + (5*screenWidth / 12));
						}
						
						
					}
					break;
				case 70002:
					// -3 hides the strip; the other listed modes show it at the bottom quarter
					// only in layoutMode 1 and hide it otherwise.
					switch (showMode) {
					case -3:
						child.setVisibility(View.GONE);
						break;
					case -2:
					case -1:
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						
						if (layoutMode == 1) {
							child.layout(0, screenHeight - (screenWidth / 4), screenWidth, screenHeight);
						} else {
							child.setVisibility(View.GONE);
						}
						
						break;
					}
					
					break;
				case 90001://左边
					// Corner images are screenWidth / 8 by screenWidth / 25, for example 135 by
					// 43; once the strip has a height they sit at the screen bottom, just above
					// the strip, or at the card bottom for each showMode.
					if (null != findViewById(70002)
							&& 0 != findViewById(70002).getHeight()) {
						
						if(adHeight == screenHeight) {
							child.layout(0,
									screenHeight-screenWidth / 25,
									screenWidth / 8,
									screenHeight);//全屏
						}else if(adHeight > screenHeight - screenWidth / 4) { // 超过了100%
							child.layout(0,
									screenHeight-(screenWidth / 4)-screenWidth / 25,
									screenWidth / 8,
									screenHeight-(screenWidth / 4));
						} else {
							switch (showMode) {
							case -3:
							case -2:
							case -1:
							case 1:
							case 4:
								child.layout(0,
										adHeight-screenWidth / 25,
										screenWidth / 8,
										adHeight);
								break;
							case 2:
								child.layout(0,
										(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2-screenWidth / 25,
										screenWidth / 8,
										(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2);
								break;
							case 3:
								child.layout(0, screenHeight - (screenWidth / 4) * layoutMode-screenWidth / 25,
										screenWidth / 8, screenHeight - (screenWidth / 4) * layoutMode);
								break;
							}
						}
					} else {
						// Without a strip height, the image sits on the card's bottom edge
						// instead.
						View view = ((RelativeLayout)child.getParent()).findViewById(70003);
						if (null != view) {
							int bottom = view.getBottom();
							child.layout(0, bottom-screenWidth / 25, screenWidth / 8, bottom);
						}
						
					}
					
					break;
				case 90002://右边
					// The right image mirrors the left one, starting at screenWidth - screenWidth
					// / 8, for example x 945..1080.
					if (null != findViewById(70002)
							&& 0 != findViewById(70002).getHeight()) {
						
						if(adHeight == screenHeight) {
							child.layout(screenWidth -screenWidth / 8,
									screenHeight-screenWidth / 25,
									screenWidth,
									screenHeight);//全屏
						}else if(adHeight > screenHeight - screenWidth / 4) { // 超过了100%
							child.layout(screenWidth -screenWidth / 8,
									screenHeight-(screenWidth / 4)-screenWidth / 25,
									screenWidth,
									screenHeight-(screenWidth / 4));
						} else {
							switch (showMode) {
							case -3:
							case -2:
							case -1:
							case 1:
							case 4:
								child.layout(screenWidth -screenWidth / 8,
										adHeight-screenWidth / 25,
										screenWidth,
										adHeight);
								break;
							case 2:
								child.layout(screenWidth -screenWidth / 8,
										(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2-screenWidth / 25,
										screenWidth,
										(screenHeight - (screenWidth / 4) * layoutMode)/2+adHeight/2);
								break;
							case 3:
								child.layout(screenWidth -screenWidth / 8,
										screenHeight - (screenWidth / 4) * layoutMode-screenWidth / 25,
										screenWidth, screenHeight - (screenWidth / 4) * layoutMode);
								break;
							}
						}
					} else {
						View view = ((RelativeLayout)child.getParent()).findViewById(70003);
						if (null != view) {
							int bottom = view.getBottom();
							child.layout(screenWidth -screenWidth / 8, bottom-screenWidth / 25, screenWidth, bottom);
						}
						
					}
					
					break;
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Returns true for every event, so each view keeps getting the gesture through ACTION_UP; only
	 * ACTION_UP leads to a listener call.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if (null != findViewById(10010)) {
			// The close target's screen rectangle is read again on every touch, so it follows the
			// latest layout.
			findViewById(10010).getGlobalVisibleRect(clickRect);
			// With close mode 1, the left edge of the close hit area moves to its midpoint,
			// keeping only the right half.
			if(clickRect.right != 0 && adInfo != null && adInfo.getCloseMode() == 1) {
				// For example, left 880 and right 1068 give a new left of 974.
				clickRect.left = clickRect.left + (clickRect.right-clickRect.left)/2;
			}
		}
		
		try {
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					event.getX();
					event.getY();
					break;
				
				case MotionEvent.ACTION_UP:
					
					if (v.getId() == 10010) {
						if (adInfo != null) {
							adInfo.onCloseBtnClicked();
						}
						break;
					}
					
					// The coordinates passed here are relative to the touched view; touches on the
					// 70003 card or on the layout itself fall through to the bounds check below.
					if (v.getId() == 10007 || v.getId() == 10008 || v.getId() == 10004) {
						if (adInfo != null) {
							adInfo.onTouchAd(event, null, null, event.getX(), event.getY());
						}
						break;
					}
					
					bounds.contains((int)event.getRawX(), (int)event.getRawY());
					
					break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
	
}
