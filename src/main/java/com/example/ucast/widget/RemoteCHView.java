/*
 * An image button split into upper and lower halves for channel up and down. ACTION_DOWN picks 1
 * for a touch above the midpoint and 2 otherwise, then shows the matching pressed image. ACTION_UP
 * reports that value to the listener set with setOnClick; like ACTION_CANCEL, it then resets to 0
 * and the neutral image.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.ucast.R;
import com.example.ucast.util.Logger;

public class RemoteCHView extends AppCompatImageView {

    public RemoteCHView(Context context) {
        super(context);
    }


    private int mOrigin;

    public RemoteCHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The midpoint is half a fixed dimension, not the measured height. A dimension of 300 px
        // gives 150, so y = 149 is up and y = 150 is down.
        mOrigin = getResources().getDimensionPixelSize(R.dimen.d312) / 2;
    }

    private void handleClick() {
        Logger.logFlagged(2147418112L, "handleClick  mCurrentDirection=>" + mCurrentDirection);
        mListener.onDirectionClick(mCurrentDirection);
    }

    private OnDirectionClickListener mListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float y = event.getY();
                if (y < mOrigin) {
                    mCurrentDirection = 1;
                    setImageResource(R.mipmap.ch_up);
                } else {
                    mCurrentDirection = 2;
                    setImageResource(R.mipmap.ch_down);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // 抬起时视为点击事件，之后与取消一样复位
                 handleClick();
            case MotionEvent.ACTION_CANCEL:
                mCurrentDirection = 0;
                setImageResource(R.mipmap.ch);
                break;
        }
        return true;
    }


    // 0: 无, 1: 上, 2: 下
    private int mCurrentDirection = 0;


    /**
     * 设置监听方法
     *
     * @param listener 点击监听
     */
    public void setOnClick(OnDirectionClickListener listener) {
        mListener = listener;
    }

}
