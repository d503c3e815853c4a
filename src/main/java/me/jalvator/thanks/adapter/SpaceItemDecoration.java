/*
 * Adds spacing around the items of a RecyclerView, with separate rules for vertical and horizontal
 * LinearLayoutManager orientation.
 */
package me.jalvator.thanks.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    /**
     * 设置recyclerview中item间隔
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The parent must use a LinearLayoutManager, or this cast throws.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {//垂直
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {//最后一个，底部设为0
                outRect.bottom = 0;
            }
            // Vertical lists get topBottom above each item, leftRight on both sides, and no bottom
            // gap. The items at adapter positions 0 and 1 get no top gap; for example, with
            // topBottom 10 the third item onward sits 10px below the one before it.
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
            outRect.bottom = 0;

            if (parent.getChildAdapterPosition(view) == 1
                    || parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
            }
        } else {
            //水平
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {//最后一个，右侧留出间距
                outRect.right = leftRight;
            }
            // Horizontal lists get topBottom above and below and leftRight on the left of each
            // item; only the last item also gets leftRight on its right.
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }

    }
}
