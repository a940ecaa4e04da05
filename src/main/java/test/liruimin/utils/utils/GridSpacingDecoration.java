/*
 * Gives every cell in a RecyclerView grid the same gap on all sides, outer edges included. It does
 * this by splitting each column's horizontal spacing between that cell's left and right offsets.
 */
package test.liruimin.utils.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的等间距（单位 dp），列数取自 GridLayoutManager
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int space = Math.round(spacing * view.getResources().getDisplayMetrics().density);
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // The left and right shares of neighbouring cells always add up to one gap: with 3 columns
        // and space 30 px, column 0 gets 30/10, column 1 gets 20/20 and column 2 gets 10/30, so
        // every gap is 30 px.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top offset and every row gets a bottom offset, so each
        // vertical gap is exactly one space.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
