/*
 * Shows a content view centred over a tinted, window-filling backdrop by wrapping it in a
 * PopupContainer and adding that container to the WindowManager as a panel on an anchor view's
 * window. The showing flag gates both show and dismiss, so repeated calls of either do nothing
 * until the other runs. A fresh container is built on each show and dropped on dismiss, and the
 * content view is detached from it so the next show can re-add it. The dismiss listener fires only
 * after a real dismissal.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * poponwindow带灰色背景
 */
public  final class DimPopupWindow{
	/**
	 * Kept across shows; each show adds it to a new container, which works only because dismiss
	 * first removes it from its old parent.
	 */
	private View contentView;
    private Context mContext;
    private WindowManager windowManager;
    private PopupContainer container;
    private boolean showing;
    private DismissListener dismissListener;

    /**
     * Context and WindowManager both come from contentView, so with a null contentView they stay
     * null and show never adds anything.
     */
    public DimPopupWindow(View contentView, int width, int height) {
    	if(contentView != null){
    		mContext = contentView.getContext();
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
    	}
        if (!showing) {
            this.contentView = contentView;
            if (mContext == null) {
                if (this.contentView != null) {
                    mContext = this.contentView.getContext();
                }
            }
            if (windowManager == null) {
                if (this.contentView != null) {
                    windowManager = (WindowManager) mContext
                            .getSystemService(Context.WINDOW_SERVICE);
                }
            }
        }
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The anchor view only supplies its window token, so the popup becomes a panel attached to
     * that view's window; a second call while showing changes nothing.
     */
    public final void show(View view, int i) {
        if (!showing && contentView != null) {
            showing = true;
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            // clear the default window flags, then make the window non-modal with a hardware-accelerated-independent layout
            windowParams.flags = windowParams.flags & ~0x868218 | 0x20 | 0x40000000;
            // Panel types are sub-windows and need the parent window's token set just below.
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            windowParams.token = view.getWindowToken();
            windowParams.format = PixelFormat.TRANSLUCENT;
            // The hex hash makes each instance's window title distinct; a hash of 255, for
            // example, gives "PopupWindow:ff".
            windowParams.setTitle((new StringBuilder())
                    .append("PopupWindow:").append(
                            Integer.toHexString(hashCode())).toString());
            if (contentView == null || mContext == null
                    || windowManager == null) {
                throw new IllegalStateException(
                        "You must specify a valid content view by "
                                + "calling setContentView() before attempting to show the popup.");
            }

            // -2 is WRAP_CONTENT, so the content keeps its own measured size and CENTER places it
            // in the middle of the container.
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    -2, -2);
            contentParams.gravity = Gravity.CENTER;
          
            container = new PopupContainer(mContext);
            container.addView(contentView, contentParams);
            container.setClipChildren(false);
            container.setClipToPadding(false);
            container.invalidate();
            // The container fills the window, so this colour covers everything around the content
            // and forms the dim backdrop.
            container.setBackgroundColor(Color.parseColor("#aa212121"));
            
            windowParams.gravity = Gravity.CENTER;
            if (mContext != null) {
                windowParams.packageName = mContext.getPackageName();
            }
            container.setFitsSystemWindows(false);
            windowManager.addView(container, windowParams);
        }
    }

    /**
     * The parent is read before the window is removed so the content view can be detached
     * afterwards, letting a later show add it to a new container.
     */
    public final void dismiss() {
        if (!showing) {
            return;
        } else {
            ViewParent viewparent = contentView.getParent();
            ViewGroup viewgroup;
            if (viewparent instanceof ViewGroup) {
                viewgroup = (ViewGroup) viewparent;
            } else {
                viewgroup = null;
            }
            showing = false;
            // removeViewImmediate removes the container synchronously, so it is already gone when
            // the listener runs.
            if (container.getParent() != null) {
                windowManager.removeViewImmediate(container);
            }
            if (viewgroup != null) {
                viewgroup.removeView(contentView);
            }
            container = null;
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
    }

    public static interface DismissListener {

        public abstract void onDismiss();
    }

    /**
     * Root view of the popup window that intercepts back presses and touches outside its bounds.
     */
    final class PopupContainer extends FrameLayout {

        public PopupContainer(Context context) {
            super(context);
        }

        @Override
        public final boolean dispatchKeyEvent(KeyEvent keyevent) {
            // A full back press, a first ACTION_DOWN followed by its tracked, uncancelled
            // ACTION_UP, is consumed here and goes no further; every other key passes through
            // unchanged.
            if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // With no dispatcher state the press cannot be tracked, so the key is handled
                // normally.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(keyevent);
                }
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN
                        && keyevent.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(keyevent, this);
                    }
                    return true;
                }
                if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null
                            && state.isTracking(keyevent)
                            && !keyevent.isCanceled()) {
                        return true;
                    }
                }
                return super.dispatchKeyEvent(keyevent);
            } else {
                return super.dispatchKeyEvent(keyevent);
            }
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent motionevent) {
            return super.dispatchTouchEvent(motionevent);
        }

        /**
         * A down at x = -5 falls outside the bounds and returns true, so like ACTION_OUTSIDE it is
         * swallowed; touches inside reach FrameLayout's own handling.
         */
        @Override
        public final boolean onTouchEvent(MotionEvent motionevent) {
            int x = (int) motionevent.getX();
            int y = (int) motionevent.getY();
            if (motionevent.getAction() == MotionEvent.ACTION_DOWN
                    && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                return true;
            }
            if (motionevent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                return true;
            } else {
                return super.onTouchEvent(motionevent);
            }
        }
    }

}
