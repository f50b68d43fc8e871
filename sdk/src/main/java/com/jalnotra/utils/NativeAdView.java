/*
 * A self-sizing RelativeLayout that builds one of three native ad layouts in code: text beside an
 * image, a large image with an overlaid title, or a video with a countdown ring and an
 * end-of-playback overlay. The layout style is read from the Bundle passed to bindData or setData,
 * which call buildLayout; loadImage then fills views looked up by the numeric ids buildLayout
 * assigned. Every event (display, click, close, attach, video progress, error) goes first to the
 * constructor's adListener and then to the optional setCallback listener. VideoPlayerView drives
 * playback through the PlayerListener methods, which toggle the overlay views and report progress
 * milestones.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalnotra.data.ViewEventListener;

import java.io.InputStream;

//原生广告视图控制类
public final class NativeAdView extends RelativeLayout implements View.OnClickListener, VideoPlayerView.PlayerListener {
    private ImageView mCloseButton, mLogoImage, mIconImage;
    private TextView mTitleText, mDescriptionText;
    private FrameLayout mMediaContainer;
    /**
     * mSpace is 10 dp in pixels and is the unit for most margins and small view sizes; mQuartile
     * is the index of the next progress milestone that updateTime will report.
     */
    private int mViewHeight, mViewWidth, mSpace = 0, mQuartile = 0;
    private double mDensity;
    /**
     * Ensures onViewDisplayed fires only once, even if the view is detached and attached again.
     */
    private boolean hasAttached = false;
    /**
     * videoUrl is stored by loadImage type 3 so surfaceCreated can prepare the video again when
     * the surface is recreated.
     */
    private String videoUrl = null, slotId;
    /**
     * Only picks the default height here; the layout actually built comes from the Bundle's
     * "nativeType" key.
     */
    private int nativeType = 0;//布局样式 1：文＋图 2：大图 3：视频
    /**
     * adListener is fixed at construction; callback is an optional second listener, and both get
     * the same events in that order.
     */
    private ViewEventListener callback, adListener;

    public NativeAdView(Context c, String slotId, int type, int width, int height, ViewEventListener adListener) {
        super(c);
        try {
            this.slotId = slotId;
            this.nativeType = type;
            this.adListener = adListener;
            // width and height are in dp and become pixels through the density; for example width
            // 360 at density 3.0 gives 1080 px.
            int[] size = AdUtils.getScreenSize(c, true, true);
            mDensity = AdUtils.getDensity(c);
            mViewWidth = (int) (width * mDensity);
            mViewHeight = (int) (height * mDensity);
            // A non-positive width falls back to the first value returned by getScreenSize, which
            // is used as the screen width.
            if (width <= 0) mViewWidth = size[0];
            if (height <= 0) {
                // With no height given, style 1 uses a 1:3 height ratio and the other styles use
                // 9:16; for example 1080 px wide with style 2 gives (int)(1080*0.5625) = 607 px.
                if (this.nativeType == 1) {
                    mViewHeight = (int) (mViewWidth * 0.3333);
                } else {
                    mViewHeight = (int) (mViewWidth * 0.5625);
                }
            }
            mSpace = (int) (10 * mDensity);
        } catch (Throwable e) {
            // A failure here is only printed, so any size fields not yet set keep their defaults
            // of 0.
            e.printStackTrace();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the parent's specs, but this view always reports the size
        // computed in the constructor, whatever the parent allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasAttached) return;
        hasAttached = true;
        // Fires on the first attach only, because of the hasAttached guard above.
        if (adListener != null) adListener.onViewDisplayed(slotId, this);
        if (this.callback != null) this.callback.onViewDisplayed(slotId, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public final void setCallback(ViewEventListener callback) {
        this.callback = callback;
    }

    @Override
    public final void surfaceCreated() {
        // The video view with id 80008 exists only in layout 3; the stored URL is prepared again
        // each time the surface is created.
        if (adListener != null) {
            VideoPlayerView mVideoView = (VideoPlayerView) findViewById(80008);
            mVideoView.prepareVideo(videoUrl);
        }
    }

    @Override
    public final void videoSizeChanged(int width, int height) {
    }

    @Override
    public final void videoPrepared() {
        // Hides the loading spinner, the details button and the grey mask, then shows the
        // countdown ring.
        findViewById(80012).setVisibility(View.GONE);
        findViewById(80011).setVisibility(View.GONE);
        findViewById(80009).setVisibility(View.GONE);
        findViewById(80010).setVisibility(View.VISIBLE);
    }

    @Override
    public final void videoCompleted() {
        // Shows the mask and details button over the finished video; INVISIBLE hides the ring but
        // keeps its space in the layout.
        findViewById(80011).setVisibility(View.VISIBLE);
        findViewById(80009).setVisibility(View.VISIBLE);
        findViewById(80010).setVisibility(View.INVISIBLE);
    }

    @Override
    public final void updateTime(int cutTime, int duration) {
        // Assumes duration is nonzero. With cutTime 7500 and duration 30000 ms: progress is 25%,
        // the ring shows "22" seconds left and draws 7500*360/30000 = 90 degrees.
        int mCutPoint = cutTime * 100 / duration;
        CircleProgressView cview = (CircleProgressView) findViewById(80010);
        cview.setContent(String.valueOf((duration - cutTime) / 1000));
        cview.setProgress(cutTime * 360 / duration);

        // 每到一个四分位点通知一次：1 开始，2 四分之一，3 一半
        if (mCutPoint >= 25 * mQuartile) {
            if (mQuartile == 0) {
                AdUtils.logInfo("Video at start: (" + mCutPoint + "%)");
                if (adListener != null) adListener.onViewChanged(this, 1);
                if (this.callback != null)
                    this.callback.onViewChanged(this, 1);
            } else if (mQuartile == 1) {
                AdUtils.logInfo("Video at first quartile: (" + mCutPoint + "%)");
                if (adListener != null) adListener.onViewChanged(this, 2);
                if (this.callback != null)
                    this.callback.onViewChanged(this, 2);
            } else if (mQuartile == 2) {
                AdUtils.logInfo("Video at midpoint: (" + mCutPoint + "%)");
                if (adListener != null) adListener.onViewChanged(this, 3);
                if (this.callback != null)
                    this.callback.onViewChanged(this, 3);
            }
            // Once mQuartile reaches 3, later thresholds of 75% and 100% still advance the counter
            // but send no notification.
            mQuartile++;
        }
    }

    /**
     * The ids set here are what RelativeLayout rules refer to and what the other methods look up
     * with findViewById; later children are drawn above earlier ones.
     */
    private void buildLayout(int type) {//画视图
        try {
            mDescriptionText = new TextView(getContext());
            mTitleText = new TextView(getContext());
            mLogoImage = new ImageView(getContext());
            mIconImage = new ImageView(getContext());
            mMediaContainer = new FrameLayout(getContext());
            mCloseButton = new ImageView(getContext());

            mDescriptionText.setId(80002);
            mTitleText.setId(80003);
            mLogoImage.setId(90002);
            mIconImage.setId(90001);
            mMediaContainer.setId(80005);
            mCloseButton.setId(80007);

            // The close button is square at 1/14 of the view width; for example 1080 px gives 77
            // px.
            LayoutParams mBtnLayoutParams = new LayoutParams(mViewWidth / 14, mViewWidth / 14);

            switch (type) {
                // Text-and-image style: the image takes the left third at 90% height with a 5% top
                // margin, and the title and description sit to its right.
                case 1:
                    ImageView mImageView = new ImageView(getContext());
                    mImageView.setId(80001);

                    LayoutParams mImageViewLayout = new LayoutParams(mViewWidth / 3, (int) (mViewHeight * 0.9));
                    mImageViewLayout.leftMargin = mSpace;
                    mImageViewLayout.topMargin = (int) (mViewHeight * 0.05);
                    LayoutParams mTitleTextLayout = new LayoutParams(mViewWidth / 3 * 2 - 3 * mSpace, (int) (mViewHeight * 0.9));
                    mTitleTextLayout.addRule(RIGHT_OF, 80001);
                    mTitleTextLayout.topMargin = (int) (mViewHeight * 0.05);
                    mTitleTextLayout.leftMargin = mSpace;
                    mTitleTextLayout.rightMargin = mSpace;
                    mBtnLayoutParams.addRule(ALIGN_BOTTOM, 80003);
                    // Places the close button by left margin near the right edge rather than with
                    // an alignment rule.
                    mBtnLayoutParams.leftMargin = mViewWidth - (3 * mSpace);
                    LayoutParams mLogoLayout = new LayoutParams(3 * mSpace, mSpace);
                    mLogoLayout.addRule(ALIGN_BOTTOM, 80001);
                    mLogoLayout.addRule(ALIGN_RIGHT, 80003);
                    LayoutParams mIconLayout = new LayoutParams(3 * mSpace, mSpace);
                    mIconLayout.addRule(ALIGN_BOTTOM, 80001);
                    mIconLayout.addRule(ALIGN_LEFT, 80001);

                    // Description width is the view width minus 1.2 times the view height minus
                    // three spaces; its height is 15% of the view height, and it is aligned to the
                    // title's bottom.
                    LayoutParams mDescriptionLayout = new LayoutParams((int) (mViewWidth - 1.2 * mViewHeight) - 3 * mSpace, (int) (0.15 * mViewHeight));
                    mDescriptionLayout.addRule(ALIGN_BOTTOM, 80003);
                    mDescriptionLayout.addRule(RIGHT_OF, 80001);
                    mDescriptionLayout.leftMargin = mSpace;
                    mTitleText.setPadding(10, 0, 0, 10);
                    this.mDescriptionText.setPadding(10, 0, 0, 0);
                    this.mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
                    this.mDescriptionText.setGravity(Gravity.BOTTOM);
                    mTitleText.setTextColor(Color.BLACK);
                    this.mDescriptionText.setTextColor(Color.GRAY);
                    mTitleText.setMaxLines(4);
                    LayoutParams mMediaViewLayout = new LayoutParams(mViewWidth, mViewHeight);
                    addView(mImageView, mImageViewLayout);
                    addView(mTitleText, mTitleTextLayout);
                    addView(this.mDescriptionText, mDescriptionLayout);
                    addView(mIconImage, mIconLayout);
                    addView(mLogoImage, mLogoLayout);
                    // The full-size media container is added after the image and text, so it lies
                    // over them and receives taps there, which onClick reports as view clicks. The
                    // close button is added last so it stays on top.
                    addView(mMediaContainer, mMediaViewLayout);
                    addView(mCloseButton, mBtnLayoutParams);

                    break;
                // Large-image style: the image fills the view inside a one-space border, and a
                // one-line title with a translucent grey band overlays its bottom 24%.
                case 2:
                    ImageView mBigImageView = new ImageView(getContext());
                    mBigImageView.setId(80001);
                    LayoutParams mBigImageLayout = new LayoutParams(mViewWidth - (mSpace << 1), mViewHeight - (mSpace << 1));
                    mBigImageLayout.topMargin = mSpace;
                    mBigImageLayout.leftMargin = mSpace;
                    mBigImageLayout.addRule(BELOW, 80006);
                    LayoutParams mBigTitleLayout = new LayoutParams(mViewWidth - (mSpace << 1), (int) (0.24 * mViewHeight));
                    mBigTitleLayout.addRule(ALIGN_BOTTOM, 80001);
                    mBigTitleLayout.leftMargin = mSpace;

                    LayoutParams mBigTitleLogoLayout = new LayoutParams(3 * mSpace, mSpace);
                    mBigTitleLogoLayout.addRule(ALIGN_BOTTOM, 80003);
                    mBigTitleLogoLayout.addRule(ALIGN_RIGHT, 80003);
                    LayoutParams mBigTitleIconLayout = new LayoutParams(3 * mSpace, mSpace);
                    mBigTitleIconLayout.addRule(ALIGN_BOTTOM, 80003);
                    mBigTitleIconLayout.addRule(ALIGN_LEFT, 80003);
                    mBtnLayoutParams.addRule(ALIGN_RIGHT, 80001);
                    mBtnLayoutParams.topMargin = mSpace;
                    LayoutParams mBigMediaViewLayout = new LayoutParams(mViewWidth, mViewHeight);
                    mTitleText.setTextColor(Color.WHITE);
                    mTitleText.setPadding(mSpace << 1, 10, mSpace << 1, 0);
                    mTitleText.setMaxLines(1);
                    mTitleText.setBackgroundColor(Color.parseColor("#bb606060"));
                    mTitleText.setGravity(Gravity.CENTER_VERTICAL);
                    addView(mBigImageView, mBigImageLayout);
                    addView(mTitleText, mBigTitleLayout);
                    addView(mLogoImage, mBigTitleLogoLayout);
                    addView(mIconImage, mBigTitleIconLayout);
                    addView(mMediaContainer, mBigMediaViewLayout);
                    addView(mCloseButton, mBtnLayoutParams);
                    break;
                // Video style: title strip on top and the player below it, with the mask, details
                // button, countdown ring and spinner stacked over the player.
                case 3:
                    VideoPlayerView mVideoView = new VideoPlayerView(getContext(), this);
                    mVideoView.setId(80008);
                    View maskView = new View(getContext());
                    TextView buttonText = new TextView(getContext());
                    CircleProgressView mCircleProgressView = new CircleProgressView(getContext());
                    TextView detailText = new TextView(getContext());
                    ProgressBar progressBar = new ProgressBar(getContext());
                    progressBar.setId(80012);
                    // Id 80007 goes to detailText here, so findViewById(80007) finds a TextView in
                    // this layout and an ImageView in the others. bindData casts it to TextView
                    // and setData to ImageView.
                    detailText.setId(80007);
                    maskView.setId(80009);
                    buttonText.setId(80011);
                    mCircleProgressView.setId(80010);
                    maskView.setBackgroundColor(Color.parseColor("#AA999999"));
                    // Mask and details button start hidden until videoCompleted; the spinner
                    // starts visible until videoPrepared.
                    maskView.setVisibility(View.GONE);
                    buttonText.setVisibility(View.GONE);
                    detailText.setTextColor(Color.BLACK);
                    mCircleProgressView.resetTextColor(Color.WHITE);
                    mCircleProgressView.initTextPaint((int) ((mSpace * 1.25)));
                    buttonText.setGravity(Gravity.CENTER);
                    buttonText.setText("查看详情");
                    buttonText.setTextColor(Color.WHITE);
                    buttonText.setBackground(AdUtils.createColorDrawable(getContext(), "#6495ED"));

                    // The close button becomes 80% as tall and 1.5 times as wide as its new
                    // height; for example 77 px becomes 61 x 91 px.
                    mBtnLayoutParams.height = (int) (mBtnLayoutParams.height * 0.8);
                    mBtnLayoutParams.width = (int) (mBtnLayoutParams.height * 1.5);
                    mBtnLayoutParams.addRule(ALIGN_RIGHT, 80008);
                    mBtnLayoutParams.topMargin = mSpace;
                    // The player gets 88% of the height minus two spaces; the title strip takes
                    // the other 12%. The mask reuses these params so it covers exactly the player.
                    LayoutParams mVdoLayout = new LayoutParams(mViewWidth - (mSpace << 1), (int) (mViewHeight * 0.88 - (mSpace << 1)));
                    mVdoLayout.addRule(BELOW, 80003);
                    mVdoLayout.leftMargin = mSpace;
                    LayoutParams mTextLayout = new LayoutParams(mViewWidth - 5 * mSpace, (int) (mViewHeight * 0.12));
                    mTextLayout.topMargin = mSpace;
                    mTextLayout.leftMargin = mSpace;
                    mTextLayout.rightMargin = mSpace;
                    LayoutParams mCircleProgressLayout = new LayoutParams((int) (mSpace * 2.5), (int) (mSpace * 2.5));
                    mCircleProgressLayout.addRule(ALIGN_RIGHT, 80008);
                    mCircleProgressLayout.addRule(ALIGN_BOTTOM, 80008);
                    LayoutParams mTapLayout = new LayoutParams(3 * mSpace, mSpace);
                    mTapLayout.addRule(ALIGN_BOTTOM, 80008);
                    mTapLayout.addRule(ALIGN_RIGHT, 80008);
                    LayoutParams mTapIconLayout = new LayoutParams(3 * mSpace, mSpace);
                    mTapIconLayout.addRule(ALIGN_BOTTOM, 80008);
                    mTapIconLayout.addRule(ALIGN_LEFT, 80008);
                    LayoutParams mSubmitButtonLayoutParams = new LayoutParams(mSpace << 3, mSpace << 2);
                    mSubmitButtonLayoutParams.addRule(CENTER_HORIZONTAL);
                    mSubmitButtonLayoutParams.addRule(ALIGN_TOP, 80008);
                    // Centres the button and spinner vertically over the player: half of the
                    // player's 88% share minus two spaces from its top.
                    mSubmitButtonLayoutParams.topMargin = (int) (mViewHeight * 0.88 / 2 - (mSpace << 1));
                    LayoutParams progressBarParams = new LayoutParams(6 * mSpace, 6 * mSpace);
                    progressBarParams.addRule(CENTER_HORIZONTAL);
                    progressBarParams.addRule(ALIGN_TOP, 80008);
                    progressBarParams.topMargin = (int) (mViewHeight * 0.88 / 2 - (mSpace << 1));
                    mVideoView.setOnClickListener(this);
                    buttonText.setOnClickListener(this);
                    maskView.setOnClickListener(this);

                    addView(mTitleText, mTextLayout);
                    addView(mVideoView, mVdoLayout);
                    addView(detailText, mBtnLayoutParams);
                    addView(mCircleProgressView, mCircleProgressLayout);
                    addView(maskView, mVdoLayout);
                    addView(buttonText, mSubmitButtonLayoutParams);
                    addView(mLogoImage, mTapLayout);
                    addView(mIconImage, mTapIconLayout);
                    addView(progressBar, progressBarParams);
                    break;
                // An unknown style adds no children, but the background and listeners below are
                // still set.
                default:
                    break;
            }

            setBackgroundColor(Color.WHITE);
            mTitleText.setOnClickListener(this);
            mMediaContainer.setOnClickListener(this);

        } catch (Throwable e) {
            e.printStackTrace();
            // Build errors are passed to both listeners as a message instead of being thrown.
            if (adListener != null) adListener.onMessage(e.getMessage());
            if (this.callback != null) this.callback.onMessage(e.getMessage());
        }
    }

    public final void bindData(Bundle info) {//设定数据，建立view
        // Builds the layout, so this must be called before loadImage; a missing "nativeType" means
        // style 1.
        int type = info.getInt("nativeType", 1);
        buildLayout(type);

        // Title and subtitle are joined by a newline, and the leading newline is dropped when the
        // title is empty; for example "" and "Sale" give "Sale".
        String mInfoContent = info.getString("title", "") + "\n" + info.getString("subTitle", "");
        if (mInfoContent.startsWith("\n")) mInfoContent = mInfoContent.substring(1);
        if (!TextUtils.isEmpty(mInfoContent)) {
            mTitleText.setSingleLine();
            mTitleText.setEllipsize(TextUtils.TruncateAt.END);
            mTitleText.setText(mInfoContent);
            mTitleText.setTextColor(Color.BLACK);
        }
        // Has no try block, so any failure here is thrown to the caller; it needs a TextView at id
        // 80007, which only layout 3 provides.
        TextView closeText = (TextView) findViewById(80007);
        closeText.setText("X");
        closeText.setGravity(Gravity.CENTER);
        closeText.setBackground(AdUtils.createStrokeDrawable(getContext(), "#ffffff", "#000000"));

        closeText.setOnClickListener(this);
    }

    /**
     * Same as bindData, but the title may wrap across lines, is hidden when empty, and the close
     * control is an image read from the classpath. Failures reach the listeners only through
     * onMessage.
     */
    public final void setData(Bundle info) {//设定数据，建立view，关闭按钮使用图片
        try {
            int type = info.getInt("nativeType", 1);
            buildLayout(type);

            String mInfoContent = info.getString("title", "") + "\n" + info.getString("subTitle", "");
            if (mInfoContent.startsWith("\n")) mInfoContent = mInfoContent.substring(1);
            if (!TextUtils.isEmpty(mInfoContent)) {
                mTitleText.setText(mInfoContent);
            } else {
                mTitleText.setVisibility(View.GONE);
            }
            ImageView closeButton = (ImageView) findViewById(80007);
            // Needs an ImageView at id 80007, which layouts 1 and 2 provide.
            InputStream closeIs = getClass().getResourceAsStream("/assets/close_ad_btn.png");
            closeButton.setImageDrawable(new BitmapDrawable(closeIs));
            closeIs.close();
            closeButton.setOnClickListener(this);
        } catch (Throwable e) {
            if (adListener != null) adListener.onMessage(e.getMessage());
            if (this.callback != null) this.callback.onMessage(e.getMessage());
        }
    }

    /**
     * type selects the target: 0 is the logo, 1 is the icon, 2 is the main image, and 3 is the
     * video URL.
     */
    public final void loadImage(int type, String url) {//加载图片或视频到view上
        if (url == null) return;
        ImageView mImageView = null;
        try {
            if (type == 0) {
                mImageView = (ImageView) findViewById(90002);
                mImageView.setScaleType(ImageView.ScaleType.FIT_END);
            } else if (type == 1) {
                mImageView = (ImageView) findViewById(90001);
                mImageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if (type == 2) {
                mImageView = (ImageView) findViewById(80001);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Attachment is reported when the main image is requested, before its URL is
                // checked or decoded.
                if (adListener != null) adListener.onViewAttached(this);
                if (callback != null) callback.onViewAttached(this);
            } else if (type == 3) {
                VideoPlayerView mVideoView = (VideoPlayerView) findViewById(80008);
                // Video returns early, and the URL is kept for surfaceCreated.
                videoUrl = url;
                mVideoView.prepareVideo(url);
                return;
            }
            // For types 0 to 2, an empty URL leaves the view unchanged. Any other type leaves
            // mImageView null, and the resulting exception is caught and printed below.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A path starting with "/assets" is read as a classpath resource; anything else is
            // handed to BitmapDrawable as a file path.
            if (url.startsWith("/assets")) {
                InputStream imageIs = getClass().getResourceAsStream(url);
                mImageView.setImageDrawable(new BitmapDrawable(imageIs));
                if (imageIs != null) imageIs.close();
            } else {
                mImageView.setImageDrawable(new BitmapDrawable(url));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void onClick(View v) {
        // Id 80007 (the close image, or detailText in layout 3) reports onCloseClicked. Every other
        // registered view (title, media container, video, mask, button) reports onViewClicked.
        switch (v.getId()) {
            case 80007:
                if (adListener != null) adListener.onCloseClicked(this);
                if (this.callback != null) this.callback.onCloseClicked(this);
                break;
            default:
                if (adListener != null) adListener.onViewClicked(slotId, this);
                if (this.callback != null) this.callback.onViewClicked(slotId, this);
                break;
        }
    }
}
