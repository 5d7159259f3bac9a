/*
 * Converts a dp spacing to whole pixels once, at construction, with the context's display density,
 * and applies that same inset on all four sides of every item.
 */
package com.caldador.wallpaper.background;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given spacing, in dp, around every item of a grid.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        // The cast truncates: 1.5 dp at density 1.0 gives 1 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their inset, so the gap between two items is twice the
        // spacing while the grid's outer edge gets it once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
