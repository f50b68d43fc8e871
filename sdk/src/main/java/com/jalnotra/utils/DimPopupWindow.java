package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Color;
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
	 * The context and window manager both come from the content view; with a null content view
	 * they stay null and show() does nothing.
	 */
	private View contentView;
    private Context mContext;
    private WindowManager windowManager;
    private PopupContainer container;
    private boolean showing;
    private DismissListener dismissListener;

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
     * Only acts when not already showing and a content view exists. The view must be attached,
     * because its window token ties the popup to that window.
     */
    public final void show(View view, int i) {
        if (!showing && contentView != null) {
            showing = true;
            WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
            // clear the default window flags, then make the window non-modal with a hardware-accelerated-independent layout
            layoutparams.flags = layoutparams.flags & ~0x868218 | 0x20 | 0x40000000;
            layoutparams.type = 1000;
            layoutparams.token = view.getWindowToken();
            layoutparams.format = -3;
            layoutparams.setTitle((new StringBuilder())
                    .append("PopupWindow:").append(
                            Integer.toHexString(hashCode())).toString());
            // showing is already true here, so if this throws, later show() calls return early.
            if (contentView == null || mContext == null
                    || windowManager == null) {
                throw new IllegalStateException(
                        "You must specify a valid content view by "
                                + "calling setContentView() before attempting to show the popup.");
            }

            FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(
                    -2, -2);
            layoutparams2.gravity = Gravity.CENTER;
          
            container = new PopupContainer(mContext);
            container.addView(contentView, layoutparams2);
            container.setClipChildren(false);
            container.setClipToPadding(false);
            container.invalidate();
            // Alpha 0xaa is 170/255, about 67%, so the container dims whatever lies under the
            // popup.
            container.setBackgroundColor(Color.parseColor("#aa212121"));
            
            layoutparams.gravity = Gravity.CENTER;
            if (mContext != null) {
                layoutparams.packageName = mContext.getPackageName();
            }
            container.setFitsSystemWindows(false);
            // Attaching gives the container a parent; dismiss() checks that parent before removing
            // it.
            windowManager.addView(container, layoutparams);
        }
    }

    /**
     * The content view's parent is the container, so it is detached after removal. Otherwise the
     * next show() could not add it to a new container.
     */
    public final void dismiss() {
        if (!showing) {
            return;
        } else {
            PopupContainer container1 = container;
            View view = contentView;
            ViewParent viewparent = view.getParent();
            ViewGroup viewgroup;
            if (viewparent instanceof ViewGroup) {
                viewgroup = (ViewGroup) viewparent;
            } else {
                viewgroup = null;
            }
            // State is reset before the listener runs, so onDismiss() may call show() again.
            showing = false;
            if (container1.getParent() != null) {
                // Synchronous removal, so the container is fully detached before the content view
                // is taken out of it.
                windowManager.removeViewImmediate(container1);
            }
            if (viewgroup != null) {
                viewgroup.removeView(view);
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

    final class PopupContainer extends FrameLayout {

        public PopupContainer(Context context) {
            super(context);
        }

        /**
         * For key code 4, the first down is consumed and tracked, and the matching up is consumed
         * if it was tracked and not canceled. Anything else goes to the default handling.
         */
        @Override
        public final boolean dispatchKeyEvent(KeyEvent keyevent) {
            if (keyevent.getKeyCode() == 4) {
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(keyevent);
                }
                if (keyevent.getAction() == 0
                        && keyevent.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState dispatcherstate = getKeyDispatcherState();
                    if (dispatcherstate != null) {
                        dispatcherstate.startTracking(keyevent, this);
                    }
                    return true;
                }
                if (keyevent.getAction() == 1) {
                    KeyEvent.DispatcherState dispatcherstate1 = getKeyDispatcherState();
                    if (dispatcherstate1 != null
                            && dispatcherstate1.isTracking(keyevent)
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

        @Override
        public final boolean onTouchEvent(MotionEvent motionevent) {
            int i = (int) motionevent.getX();
            int j = (int) motionevent.getY();
            // A down outside the container's bounds is consumed rather than passed on.
            if (motionevent.getAction() == 0
                    && (i < 0 || i >= getWidth() || j < 0 || j >= getHeight())) {
                return true;
            }
            if (motionevent.getAction() == 4) {
                return true;
            } else {
                return super.onTouchEvent(motionevent);
            }
        }
    }

}
