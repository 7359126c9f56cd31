/*
 * Grid view that measures to the height of all its rows and draws separator lines between its
 * cells after the children are drawn.
 */
package com.jalmetor.facekey.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.jalmetor.facekey.R;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size (Integer.MAX_VALUE >> 2 still fits the spec's
        // size bits) lets the grid take the full height of every row instead of clipping to a
        // bounded height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View v = getChildAt(0);
        if(v == null) {
            return;
        }
        int itemWidth = v.getWidth();
        // Columns per row are derived from the first child's width. For example, a 1080-pixel grid
        // with 360-pixel cells gives 3.
        int numInRow = getWidth() / itemWidth;
        int childCount = getChildCount();
        // tail is the number of cells in full rows. For example, 7 cells in rows of 3 gives 6, so
        // the 7th cell is in the partial last row.
        int tail = childCount - (childCount % numInRow);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(getContext().getResources().getColor(R.color.grid_view_item_text));
        for(int i = 0; i < childCount; i ++) {
            View item = getChildAt(i);
            // The last cell of a row gets only a bottom line, cells in the partial last row get
            // only a right line, and all others get both. With 7 cells and 3 columns, cells 3 and
            // 6 get bottom lines, cell 7 gets a right line, and cells 1, 2, 4 and 5 get both.
            if((i + 1) % numInRow == 0) {
                canvas.drawLine(item.getLeft(), item.getBottom(), item.getRight(), item.getBottom(), p);
            } else if((i + 1) > tail) {
                canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(), p);
            } else {
                canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(), p);
                canvas.drawLine(item.getLeft(), item.getBottom(), item.getRight(), item.getBottom(), p);
            }
        }
    }
}
