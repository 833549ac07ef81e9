/*
 * A ViewPager whose swiping can be switched on and off at run time. While scrollEnabled is false,
 * both intercept and touch handling return false, so a drag never becomes a page change.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
可设置是否允许左右滑动的ViewPager
*/
public class CustomViewPager extends ViewPager
{
    /**
     * Swiping starts disabled until setScrollEnabled(true) is called.
     */
    private boolean scrollEnabled = false;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled)
    {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning false leaves every touch to the child pages.
        if (scrollEnabled)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (scrollEnabled)
            return super.onTouchEvent(event);
        return false;
    }
}
