/*
 * A direction pad that maps a touch to one of five region codes and reports it on release.
 * ACTION_DOWN computes the region from the touch offset to a centre point taken from dimension
 * resources, then shows the pressed image. ACTION_UP hands that code to the listener set with
 * setOnClick; it and ACTION_CANCEL then reset to 0 and the neutral image. Moves do not change the
 * region chosen on press.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.ucast.R;
import com.example.ucast.util.Logger;

// 方向键视图，根据触摸位置判断点击的方向
public class DirectionView extends AppCompatImageView {

    public DirectionView(Context context) {
        super(context);
    }


    /**
     * Offset in pixels from both the left and top edges to the pad centre, so the pad is treated
     * as square.
     */
    private int mOrigin;
    /**
     * Radius in pixels of the central OK circle.
     */
    private int mRadius;

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.getResources();
        // Only this constructor reads the dimensions; the one-argument constructor leaves both at
        // 0, which measures touches from the top-left corner.
        mOrigin = getResources().getDimensionPixelSize(R.dimen.d288);
        mRadius = getResources().getDimensionPixelSize(R.dimen.d80);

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
                mCurrentDirection = computeDirection(event);
                updateImage();

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // 抬起时视为点击事件，之后与取消一样复位
                 handleClick();
            case MotionEvent.ACTION_CANCEL:
                mCurrentDirection = 0;
                updateImage();
                break;
        }
        return true;
    }


    private int computeDirection(MotionEvent event) {
        int x = ((int) event.getX()) - mOrigin;
        // Y is negated so it grows upward, matching the orientation atan2 expects.
        int y = -((int) event.getY()) + mOrigin;
        Logger.logFlagged(2147418112L, "x = %d   y=%d   mOrigin=%d", x, y, mOrigin);
        // Squares are compared to avoid a square root: with radius 80, offset (30, 40) gives 2500
        // < 6400, which is the centre.
        if (x * x + y * y < mRadius * mRadius) {
            return 5;
        } else {
            double atan2 = Math.atan2(y, x);
            // Degrees run from -180 to 180. For example, offset (0, 100) gives 90 and returns 1
            // (up), and (-100, 0) gives 180 and returns 3 (left).
            double degree = atan2 / Math.PI * 180;
            if (degree >= -45 && degree < 45) {
                return 4;
            } else if (degree >= 45 && degree < 135) {
                return 1;
            } else if (degree >= 135 || degree < -135) {
                return 3;
            } else {
                return 2;
            }
        }
    }


    // 0: 无, 1: 上, 2: 下, 3: 左, 4: 右, 5: 中心（确定）
    private int mCurrentDirection = 0;

    private void updateImage() {
        switch (mCurrentDirection) {
            case 0:
                setImageResource(R.mipmap.direction);
                break;
            case 1:
                setImageResource(R.mipmap.direction_up);
                break;
            case 2:
                setImageResource(R.mipmap.direction_down);
                break;
            case 3:
                setImageResource(R.mipmap.direction_left);
                break;
            case 4:
                setImageResource(R.mipmap.direction_right);
                break;
            case 5:
                setImageResource(R.mipmap.direction_ok);
                break;
        }
    }


    /**
     * 设置监听方法
     *
     * @param listener 点击监听
     */
    public void setOnClick(OnDirectionClickListener listener) {
        mListener = listener;
    }

}
