/*
 * Hides this layout when a touch lands outside its first child. The first child is captured once
 * inflation finishes. Each ACTION_DOWN compares the raw screen position of the touch with that
 * child's visible on-screen rectangle. Every touch is consumed, so nothing reaches views behind.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.ucast.util.Logger;

/*
* 可以监听到点击事件的布局
* 当收到点击事件时，判断点击位置是否在第一个子 View 范围内
* 如果不在范围内，就隐藏
* */
public class CancellableLayout extends ConstraintLayout {

    public CancellableLayout(Context context) {
        super(context);
    }

    public CancellableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private View contentView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked, so the layout is meant to be inflated from XML with at
        // least one child; onTouchEvent reads it on every press.
        contentView = getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取目标 View 的屏幕范围
            final Rect rect = new Rect();
            contentView.getGlobalVisibleRect(rect);
            // 打印 View 范围以及触摸位置（屏幕坐标）
            Logger.logFlagged(2147418112L, "mContentBg =>%s   rect=>%s   RawX=%s  RawY=%s  ",
                    contentView, rect, event.getRawX(), event.getRawY());
            // Both sides are screen coordinates: with the child visible at (100,200)-(500,600), a
            // press at raw (50,300) falls outside and hides the layout.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                setVisibility(GONE);
            }
        }

        return true;
    }
}
