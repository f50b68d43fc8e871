/*
 * Builds a full-screen interstitial layout from an ad content view, a bottom strip image, a title,
 * an icon, a close label, a top bar and two corner images, then places each child by hand in
 * onLayout by its view id. configure creates these children and must run before bindContent, which
 * finds them by id to fill in text, colours and images. setAdInfo must come before init and
 * bindContent, or their images are skipped. onLayout reads the fields configure sets (showMode,
 * layoutMode, orientation, fullScreen, adWidth, adHeight) to choose each rectangle. onTouch sends
 * an up event to the listener's close callback or to onTouchAd, or ignores it.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotra.content.AdSettings;
import com.jalnotra.core.render.AdEventListener;
import com.jalnotra.core.render.AdRequest;
import com.jalnotra.data.IconAdListener;
import com.jalnotra.open.AdManager;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Registered as its own touch listener and as the listener of most children, so every tap goes
 * through onTouch.
 */
public final class InterstitialAdView extends AdLayout implements View.OnTouchListener
{
	private double density;
	private double fontScale;
	/**
	 * padding starts at 4 and is multiplied by density in the constructor; the int result is
	 * truncated, so density 2.75 gives 11.
	 */
	private int screenWidth, screenHeight, padding = 4;
	/**
	 * closeButtonRect is refilled in screen coordinates on each touch; screenRect covers the
	 * usable screen from the origin.
	 */
	private Rect closeButtonRect, screenRect;
	/**
	 * Set on ACTION_DOWN and passed to onTouchAd on the matching ACTION_UP; these are
	 * view-relative coordinates from getX and getY.
	 */
	private float touchDownX, touchDownY;
	private IconAdListener adData;
	/**
	 * layoutMode multiplies screenHeight / 5 in onLayout, so at 1 the bottom fifth is kept for the
	 * strip and at 0 nothing is kept.
	 */
	private int orientation, layoutMode = 1;
	private boolean fullScreen = false;
	private int showMode, adWidth, adHeight;

	public InterstitialAdView(Context context) {
		super(context);
		this.closeButtonRect = new Rect();
		int sizeArr[] = AdUtils
				.getScreenSize(context.getApplicationContext(), false, true);
		screenWidth = sizeArr[0];// 屏幕宽
		// Usable height leaves out the status bar and navigation bar; every layout rectangle below
		// is measured against it.
		screenHeight = sizeArr[1]- AdUtils.getStatusBarHeight(context)-AdUtils.getNavigationBarHeight(context);
		fontScale = AdUtils.getFontScale(context);
		density = AdUtils.getDensity(context);
		padding *= density;
		screenRect = new Rect(0, 0, screenWidth, screenHeight);
	}

	@Override
	public final void init() {
		ImageView contentView=new ImageView(getContext());
		// Fixed id 70002 is how onLayout, bindContent and reLayoutContainer find this strip image
		// later.
		contentView.setId(70002);
		addView(contentView);
		try {
			if (adData != null) {
				Drawable iconDrawable=adData.getIconDrawable();// 获取Icon
				if(iconDrawable!=null){
				ImageView  v  = (ImageView)findViewById(70002);
				v.setImageDrawable(iconDrawable);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size given by the parent is replaced, so this view always claims the full usable
		// screen.
		setMeasuredDimension(screenWidth, screenHeight);
	}

	@Override
	public final void setAdInfo(IconAdListener infoData) {
		this.adData = infoData;
	}

	@Override
	public final void configure(int w, int h, int type, int showMode,
			int orientation, int displayMode, AdRequest adRequest,
			AdEventListener renderListener) {
		this.showMode = showMode;
		adWidth = screenWidth;
		// adHeight keeps the w:h ratio at full screen width; w = 600, h = 500 on a 1080 px screen
		// gives 900. A w of 0 throws ArithmeticException.
		adHeight = adWidth * h / w;
		this.layoutMode = displayMode;
		// Type 4 is the full-screen case that onLayout uses to size or centre the content view by
		// adHeight.
		this.fullScreen = type == 4;
		this.orientation = orientation;
		// Height sent to the content view: type 2 gets five sixths of the width; otherwise the
		// mode, orientation and type choose full height, four fifths or adHeight.
		HashMap<String, Integer> adSize = new HashMap<String, Integer>();
		switch (type) {
		case 2:
			adSize.put("instlWidth", adWidth);
			adSize.put("instlHeight", adWidth * 5 / 6);
			break;
		default:
			adSize.put("instlWidth", adWidth);
			if (showMode == -3
					|| displayMode == AdManager.DISPLAYMODE_DEFAULT) {
				if (orientation == 2) {
					adSize.put("instlHeight", screenHeight);
				} else if (orientation == 1) {
					if (type == 4) {
						adSize.put("instlHeight", adHeight);
					}else
						adSize.put("instlHeight", screenHeight);

				} else {
					adSize.put("instlHeight", screenHeight);
				}
			} else {
				if (orientation == 2) {
					// Shifting left by 2 then dividing by 5 gives four fifths; a 1800 px height
					// gives 1440.
					adSize.put("instlHeight", (screenHeight << 2) / 5);
				} else if (orientation == 1) {
					if (type == 4) {
						adSize.put("instlHeight", adHeight);
					}else
						adSize.put("instlHeight", (screenHeight << 2) / 5);
				} else {
					adSize.put("instlHeight", adHeight);
				}
			}
			break;
		}

		AdContentView contentView = new AdContentView(getContext(), adSize,
				type, adRequest, renderListener);
		// The id picks the onLayout branch: 10008 is centred by width, 70003 follows showMode and
		// orientation.
		contentView.setId(type == 2 ? 10008 : 70003);
		if (contentView != null && null != contentView.getClickWebView()) {
			contentView.getClickWebView().enableClickTracking(false);
		}
		addView(contentView);
		// The content view may hold its own child with id 10004, and findViewById searches
		// children in order, so it is removed before this layout adds its icon; otherwise
		// later lookups of 10004 would find the content view's copy first.
		contentView.removeView(contentView.findViewById(10004));
		if (type != 2) {
			ImageView iconView = new ImageView(getContext());
			AdContentView.AdTitleView txtTitle = new AdContentView.AdTitleView(getContext());// 标题
			txtTitle.setId(10007);
			iconView.setId(10004);
			// screenWidth / 4 is integer division before the 0.3 factor; at 1080 px each side gets
			// 81 px.
			iconView.setPadding((int) (screenWidth / 4 * 0.3),
					(int) (screenWidth / 4 * 0.3),
					(int) (screenWidth / 4 * 0.3),
					(int) (screenWidth / 4 * 0.3));
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.addView(txtTitle);
			this.addView(iconView);
			txtTitle.setOnTouchListener(this);
			iconView.setOnTouchListener(this);
		}
		setOnTouchListener(this);
		contentView.setOnTouchListener(this);
		// Called before the top bar, close label and corner images are added, so the strip moves
		// after the content, title and icon but stays before those later views.
		reLayoutContainer();
		AdContentView.AdTitleView closeView = new AdContentView.AdTitleView(getContext());
		RelativeLayout topBar = new RelativeLayout(getContext());
		topBar.setId(10009);
		closeView.setId(10010);
		closeView.textSize = (int) (18 * fontScale);
		closeView.setTextColor(Color.WHITE);
		this.addView(topBar);

		this.addView(closeView);
		closeView.setOnTouchListener(this);
		// Same reason as the 10004 removal: the corner images this layout adds below must be the
		// ones that findViewById(90001) and findViewById(90002) return.
		contentView.removeView(contentView.findViewById(90001));
		contentView.removeView(contentView.findViewById(90002));
		ImageView rightImage = new ImageView(getContext());
		ImageView leftImage = new ImageView(getContext());
		rightImage.setId(90002);
		leftImage.setId(90001);
		this.addView(rightImage);
		this.addView(leftImage);
		leftImage.setScaleType(ImageView.ScaleType.FIT_START);
		rightImage.setScaleType(ImageView.ScaleType.FIT_END);
		}

	@Override
	public final void bindContent(AdSettings adUnit, String imageUrl) {
		// A content view with id 70003 is preferred; 10008 exists only when configure ran with
		// type 2.
		if (null != findViewById(70003)) {
			AdContentView contentView=(AdContentView)findViewById(70003);
			contentView.bindContent(adUnit, imageUrl);
		} else if (null != findViewById(10008)) {
			((AdContentView) findViewById(10008)).bindContent(adUnit, imageUrl);
		}
		// The title text, text colour and background colour are taken from these three getters as
		// they stand.
		final String adName = adUnit.getAdDescText();
		final String bgColor = adUnit.getClickUrl();
		final String textColor = adUnit.getDownloadUrl();

		try {
			if (!TextUtils.isEmpty(adName)&& null != findViewById(10007)) {
				// Title size is set before the text; it depends only on density and fontScale.
				adjustTitleSize();
				((AdContentView.AdTitleView) findViewById(10007)).text = adName;
				// These colour strings come from the getters named here; Color.parseColor throws
				// on a malformed value, and the catch below then skips the rest of the title and
				// icon setup.
				if (!TextUtils.isEmpty(textColor)) {
					((AdContentView.AdTitleView) findViewById(10007)).setTextColor(Color
							.parseColor(textColor));
				} else {
					((AdContentView.AdTitleView) findViewById(10007)).setTextColor(Color.WHITE);
				}
				if (!TextUtils.isEmpty(bgColor)) {
					findViewById(10007).setBackgroundColor(
								Color.parseColor(bgColor));
				} else {
					// With no background colour given, the title falls back to this fixed colour
					// string.
					findViewById(10007).setBackgroundColor(
								Color.parseColor("#3e3e3d3d"));
				}

				if (adData != null) {
					String filePath = adData.getIconUrl();

					if (null != findViewById(10004)) {
						// The icon is read as a class-path resource named by getIconUrl, not
						// from a file.
						InputStream iconIs = getClass().getResourceAsStream(filePath);
						BitmapDrawable icon = new BitmapDrawable(iconIs);
						// The stream is closed only after the drawable has been built from it.
						if (iconIs != null)
							iconIs.close();

						ImageView v = (ImageView) findViewById(10004);
						v.setImageDrawable(icon);
						findViewById(10004).setBackgroundColor(Color.parseColor("#663e3d3d"));
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The corner images are filled outside the try above, so they are still set when the title
		// or icon setup threw.
		ImageView rightImage = (ImageView) findViewById(90002);
		ImageView leftImage = (ImageView) findViewById(90001);
		if (adData != null) {
			if (rightImage != null) {
				String filePath = adData.getAdLogo();
				// This BitmapDrawable constructor decodes the image from a file path; the logo
				// goes to the right corner and the icon to the left.
				Drawable rightDrawable = new BitmapDrawable(
						(getContext().getResources()),filePath);
				rightImage.setImageDrawable(rightDrawable);
			}
			if (leftImage != null) {
				String filePathone = adData.getAdIcon();
				Drawable leftDrawable = new BitmapDrawable(
						(getContext().getResources()),filePathone);
				leftImage.setImageDrawable(leftDrawable);
			}
		}
	}
private void adjustTitleSize() {
	try{
		AdContentView.AdTitleView titleView = (AdContentView.AdTitleView) findViewById(10007);
		// Sizes are bucketed by density and scaled by fontScale, then truncated; density 2 with
		// fontScale 1.15 gives 18 * 1.15 = 20.7, so 20.
		if (density <= 1.5) {
			titleView.textSize = (int) (16 * fontScale);
		} else if (density > 1.5 && density < 3) {
			titleView.textSize = (int) (18 * fontScale);
		} else if (density >= 3 && density < 4) {
			titleView.textSize = (int) (20 * fontScale);
		} else if (density >= 4) {
			titleView.textSize = (int) (21 * fontScale);
		}
	}catch(Throwable e){
		e.printStackTrace();
	}
}

	// Moves the background image view to the end of the child order
	private void reLayoutContainer() {
		// Later children are drawn over earlier ones, so moving the strip to the end draws it
		// above the content view.
		try {
			ImageView bgView = (ImageView) findViewById(70002);
			if (null != bgView) {
				removeView(bgView);
				addView(bgView);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// super.onLayout places every child first. Each case below then overrides its child by id,
		// and children with other ids keep that first position.
		super.onLayout(changed, l, t, r, b);
		try {
			for (int i = 0; i < getChildCount(); i++) {
				View childView = this.getChildAt(i);
				switch (childView.getId()) {
				case 70002:
					// Strip: with layoutMode 1 it fills the bottom fifth (1440 to 1800 on an 1800
					// px screen), otherwise it is hidden. showMode -3 always hides it, and
					// unlisted modes keep the super position.
					switch (showMode) {
					case -2:
					case -1:
					case 0:
					case 1:
					case 2:
					case 3:
					case 4: {
						if (layoutMode == 1) {
							int bottomH = screenHeight / 5;
							childView.layout(0, screenHeight - bottomH,
									screenWidth, screenHeight);
						} else {
							childView.setVisibility(View.GONE);
						}
					}
						break;
					case -3: {
						childView.setVisibility(View.GONE);
					}
						break;
					}
					break;
				// For orientations 1 and 2, a content view that is not full-screen fills the area
				// above the reserved strip. Full-screen ones are sized by adHeight: top, centred
				// or bottom by showMode.
				case 70003: {
					switch (orientation) {
					case 1:
					case 2:
						switch (showMode) {
						case -3:
						case -2:
						case -1:
						case 1:
						case 4: {
							if (!fullScreen) {
								int bottomH = screenHeight / 5;
								childView.layout(0, 0, adWidth, screenHeight
										- bottomH * layoutMode);
							} else {
								childView.layout(0, 0, adWidth, adHeight);
							}
						}
							break;
						case 2: {
							if (!fullScreen) {
								int bottomH = screenHeight / 5;
								childView.layout(0, 0, adWidth, screenHeight
										- bottomH * layoutMode);
							} else {// centered vertically
								// Centred in the area above the strip: screenHeight 1800,
								// layoutMode 1, adHeight 900 gives centre (1800 - 360) / 2 = 720,
								// so 270 to 1170.
								childView.layout(0,
										(screenHeight - (screenHeight / 5)
												* layoutMode) / 2 - adHeight
												/ 2, adWidth, (screenHeight - (screenHeight / 5)
												* layoutMode) / 2
												+ adHeight / 2);
							}
						}
							break;
						case 3: {
							if (!fullScreen) {
								int bottomH = screenHeight / 5;
								childView.layout(0, 0, adWidth, screenHeight
										- bottomH * layoutMode);
							} else {// aligned to the bottom
								int bottomH = screenHeight / 5;
								// Bottom edge meets the strip top: 1800 - 360 - 900 = 540 to 1440
								// with the same numbers.
								childView.layout(
										0,
										screenHeight - bottomH * layoutMode
												- adHeight, adWidth,
										screenHeight - (screenHeight / 5)
												* layoutMode);
							}
						}
							break;
						}
						break;
					// Other orientations skip the fullScreen check and always use adHeight.
					default:
						switch (showMode) {
						case -3:
						case -2:
						case -1:
						case 1:
						case 4: {
							childView.layout(0, 0, adWidth, adHeight);
						}
							break;
						case 2: {
							childView.layout(0,
									(screenHeight - (screenHeight / 5)
											* layoutMode) / 2 - adHeight / 2,
									adWidth, (screenHeight - (screenHeight / 5)
											* layoutMode)
											/ 2 + adHeight / 2);
						}
							break;
						case 3: {
							childView.layout(0,
									screenHeight - (screenHeight / 5) * layoutMode
											- adHeight, adWidth,
									screenHeight - (screenHeight / 5)
											* layoutMode);
						}
							break;
						}

						break;
					}
				}
					break;
				// Type-2 content view: height is twice screenWidth * 5 / 12, so 900 px at 1080 px
				// wide. It is centred above the strip, or on the whole screen while the strip
				// height is still 0.
				case 10008: {
					if (null != findViewById(70002)) {
						View strip = findViewById(70002);
						int stripHeight = strip.getHeight();
						if (stripHeight != 0) {
							childView.layout(0, (screenHeight - stripHeight) / 2 - screenWidth * 5/ 12,
									screenWidth,(screenHeight - stripHeight) / 2 + screenWidth * 5 / 12);
						} else {
							childView.layout(0, screenHeight / 2 - screenWidth * 5 / 12,screenWidth,screenHeight / 2 + screenWidth * 5 / 12);
						}

					}
				}
					break;
				case 10004:
					if (layoutMode == 1) {
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70002)) {
							if (adHeight > screenHeight - screenHeight/5) {
							// A square of side screenWidth/4 in the right quarter; when the ad is
							// taller than the height above the strip (four fifths), it sits on top
							// of the strip instead of at the ad's bottom.
							childView.layout(screenWidth*3/4, screenHeight - screenWidth / 4
									- screenHeight / 5, screenWidth, screenHeight - (screenHeight / 5));
							} else {
								// Square icon of side screenWidth / 4 in the right quarter, with
								// its bottom at the ad's bottom edge.
								childView.layout(screenWidth*3/4, adHeight - screenWidth / 4,
										screenWidth, adHeight);
							}
						} else {
							childView.setVisibility(View.GONE);
						}
					} else {
						// Without the strip layout, the icon follows the content view's bottom;
						// the content view comes earlier in child order, so getBottom already
						// reflects this pass.
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70003)) {
							int bottomY = ((RelativeLayout) childView.getParent())
									.findViewById(70003).getBottom();
							childView.layout(screenWidth*3/4, bottomY - screenWidth / 4, screenWidth,
									bottomY);
						} else {
							childView.setVisibility(View.GONE);
						}
					 }
					break;
				// Title takes the left three quarters on the same row as the icon. Unlike the
				// icon, it is not hidden when its anchor view is missing and keeps the super
				// position.
				case 10007:
					if (layoutMode == 1) {
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70002)) {
							if (adHeight > screenHeight - screenHeight/5) {			
							childView.layout(0, screenHeight - screenWidth / 4
									- screenHeight / 5, screenWidth*3/4, screenHeight - (screenHeight / 5));
							} else {
								childView.layout(0, adHeight - screenWidth / 4,
										screenWidth*3/4, adHeight);
							}
						}
					} else {
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70003)) {
							int bottomY = ((RelativeLayout) childView.getParent())
									.findViewById(70003).getBottom();
							childView.layout(0, bottomY - screenWidth / 4, screenWidth*3/4,
									bottomY);
						}
					 }
					break;
				case 10009:
					// Top bar height is one fifth of the screen width.
					childView.layout(0, 0, screenWidth, screenWidth / 5);
					break;
				case 10010: {
					int closeMode = 1;
					if (adData != null) {
						closeMode = adData.getCloseMode();
					}
					// Only close modes 1 and 2 get a position; padding already includes density,
					// so at density 3 the offset is 12 px.
					if (closeMode == 1 || closeMode== 2) {
						// At 1080 px wide with padding 12: left 1080 - 216 - 12 = 852, top 12,
						// right 1074, bottom 98 + 12 = 110.
						childView.layout(
								screenWidth - screenWidth / 5 - padding,
								padding,
								screenWidth - padding / 2,
								screenWidth / 11 + padding);
					}
				}
					break;

				// Left corner image is screenWidth / 8 by screenWidth / 25 (135 by 43 at 1080 px).
				// It sits at the screen bottom when the ad fills the screen, on the strip when the
				// ad is taller than four fifths, and otherwise at the ad's bottom.
				case 90001: {
					if (null != findViewById(70002)
							&& 0 != findViewById(70002).getHeight()) {
						if(adHeight == screenHeight){
							childView.layout(0,screenHeight - screenWidth /25,screenWidth/8,screenHeight);
						}else if (adHeight > screenHeight - screenHeight / 5) {
							childView.layout(0, screenHeight
									- screenHeight / 5 - screenWidth / 25,
									screenWidth / 8, screenHeight - screenHeight / 5);
						} else {
							childView.layout(0, adHeight - screenWidth / 25,
									screenWidth / 8, adHeight);
						}
					} else {
						// With no measured strip, it falls back to the content view's bottom edge.
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70003)) {
							int bottomY = ((RelativeLayout) childView.getParent())
									.findViewById(70003).getBottom();
							childView.layout(0, bottomY - screenWidth / 25,
									screenWidth / 8, bottomY);
						}
					}
				}
					break;
				// Mirrors the left corner image against the right edge.
				case 90002: {
					if (null != findViewById(70002)
							&& 0 != findViewById(70002).getHeight()) {		
						if(adHeight == screenHeight){
							childView.layout(screenWidth - screenWidth /8,screenHeight - screenWidth /25,screenWidth,screenHeight);
						}else if (adHeight > screenHeight
								- screenHeight / 5) {
							childView.layout(screenWidth - screenWidth / 8,
									screenHeight - screenHeight / 5
											- screenWidth / 25, screenWidth,
									screenHeight - screenHeight / 5);
						} else {
							childView.layout(screenWidth - screenWidth / 8, adHeight
									- screenWidth / 25, screenWidth, adHeight);
						}
					} else {
						if (null != ((RelativeLayout) childView.getParent())
								.findViewById(70003)) {
							int bottomY = ((RelativeLayout) childView.getParent())
									.findViewById(70003).getBottom();
							childView.layout(screenWidth - screenWidth / 8,
									bottomY - screenWidth / 25, screenWidth,
									bottomY);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// The close area is read again on every touch; if 10010 is absent, the previous rectangle
		// is reused.
		if (null != findViewById(10010)) {
			findViewById(10010).getGlobalVisibleRect(closeButtonRect);
			// With close mode 1, only the right half of the 10010 view counts as the close area.
			if(closeButtonRect.right!=0&&adData != null&&adData.getCloseMode() == 1){
				closeButtonRect.left += (closeButtonRect.right - closeButtonRect.left)/2;
			}
		}
		try {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// The close area is tested first, so a release inside it closes the ad whichever
				// view got the touch. Raw coordinates match the global rectangle.
				if (closeButtonRect.contains((int) event.getRawX(),(int) event.getRawY())) {if (adData != null) {adData.onCloseBtnClicked();}
				} else if (v.getId() == 10007 || v.getId() == 10004) {
					if (adData != null) {
						adData.onTouchAd(event, null, null, touchDownX, touchDownY);
					}
				} else if (screenRect.contains((int)event.getRawX(), (int)event.getRawY())) {	
				}
				break;
		}
		}catch(Throwable e){
			e.printStackTrace();
		}
		// Every event is consumed; without this the view would not receive the ACTION_UP that
		// follows ACTION_DOWN.
		return true;
	}
}
