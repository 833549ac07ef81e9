/*
 * Spaces out the items of a single-orientation RecyclerView list and paints a drawable divider
 * into each gap. The constructor fixes the orientation, loads the drawable and reads its intrinsic
 * height and padding. getItemOffsets reserves a gap after each item, and onDrawOver paints the
 * divider into that gap after the children are drawn, so it sits above them. When includeLast is
 * false, the last adapter position gets neither a gap nor a divider.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.ucast.util.Logger;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final boolean includeLast;

    /**
     * Gap and divider thickness in pixels. It is taken from the drawable's intrinsic height for
     * both orientations, so a horizontal list also uses the height as its divider width.
     */
    private int dividerSize;

    private int paddingTop ;
    private int paddingBottom ;

    private int paddingLeft ;
    private int paddingRight ;

    private int orientation;//水平 纵向
    private Drawable divider ;

    public ListDividerDecoration(Context context, int orientation, int res, boolean includeLast) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("orientation is not HORIZONTAL_LIST or VERTICAL_LIST");
        this.orientation = orientation;
        this.includeLast = includeLast;
        divider = ContextCompat.getDrawable(context , res);
        dividerSize = divider.getIntrinsicHeight();
        Rect padding = new Rect();
        divider.getPadding(padding);
        // Only the padding across the list's cross axis is kept: left and right inset the dividers
        // of a vertical list, top and bottom those of a horizontal one, and the other two stay 0.
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            paddingLeft = padding.left;
            paddingRight = padding.right;
            Logger.logFlagged(2147418112L , "CustomItemDecoration mDividerHeight=%d  mDividerPaddingLeft=%d  mDividerPaddingRight=%d" , dividerSize , paddingLeft , paddingRight );
        }else {
            paddingTop = padding.top;
            paddingBottom = padding.bottom;
            Logger.logFlagged(2147418112L , "CustomItemDecoration mDividerHeight=%d  mDividerPaddingTop=%d  mDividerPaddingBottom=%d" , dividerSize , paddingTop , paddingBottom );
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int currPos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // The offset goes only on the trailing side, right for horizontal and bottom for vertical.
        // With includeLast false and 5 items, position 4 gets an empty rect and positions 0 to 3
        // each get dividerSize.
        int maxPos = parent.getAdapter().getItemCount() - 1;

        switch (orientation) {
            case LinearLayoutManager.HORIZONTAL:
                if (!includeLast && currPos == maxPos)
                    outRect.set(0, 0, 0, 0);
                else
                    outRect.set(0, 0, dividerSize, 0);
                break;
            case LinearLayoutManager.VERTICAL:
                if (!includeLast && currPos == maxPos)
                    outRect.set(0, 0, 0, 0);
                else
                    outRect.set(0, 0, 0, dividerSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {

        int iPaddingLeft = parent.getPaddingLeft() + paddingLeft;
        int iPaddingRight = parent.getMeasuredWidth() - parent.getPaddingRight() - paddingRight;
        int maxPos = parent.getAdapter().getItemCount()-1;
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Reaching the last adapter position ends the whole pass, not just this child, so any
            // child after it in getChildCount order gets no divider.
            if (!includeLast && maxPos == params.getViewLayoutPosition())
                return;

            // The divider starts just past the child's bottom margin and is dividerSize tall,
            // filling the gap that getItemOffsets reserved. It runs from the list's left padding
            // plus the drawable's left padding to the measured width minus both right paddings.
            int iDividerTop = child.getBottom() + params.bottomMargin;
            int iDividerBottom = iDividerTop + dividerSize;

            if (divider != null) {
                divider.setBounds(iPaddingLeft, iDividerTop, iPaddingRight, iDividerBottom);
                divider.draw(c);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {

        int iPaddingTop = parent.getPaddingTop() + paddingTop;
        int iPaddingBottom = parent.getMeasuredHeight() - parent.getPaddingBottom() - paddingBottom;
        int maxPos = parent.getAdapter().getItemCount()-1;
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (!includeLast && maxPos == params.getViewLayoutPosition())
                return;

            // Mirrors drawVertical on the other axis: the divider sits just past the child's right
            // margin and spans the height between the top and bottom insets.
            int iDividerLeft = child.getRight() + params.rightMargin;
            int iDividerRight = iDividerLeft + dividerSize;
            Logger.logFlagged(2147418112L , "index = %d  top = %d   bottom = %d" , i , iPaddingTop , iPaddingBottom );
            if (divider != null) {
                divider.setBounds(iDividerLeft, iPaddingTop, iDividerRight, iPaddingBottom);
                divider.draw(c);
            }
        }
    }
}
