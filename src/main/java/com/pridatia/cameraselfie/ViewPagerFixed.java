/*
 * Wraps ViewPager's two touch entry points so that any Throwable from them is swallowed and the
 * event counts as not handled.
 */
package com.pridatia.cameraselfie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//-----------------------------------------------------------------------------------------
//  Workaround for multi touch exception
//-----------------------------------------------------------------------------------------

public class ViewPagerFixed extends ViewPager {

    /**
     * Two-argument constructor used when the pager is inflated from XML.
     */
    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable t) {  }
        // On failure the pager does not intercept, so the child view keeps the gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Throwable t) {  }
        // On failure the event is reported as not consumed.
        return false;
    }

}
