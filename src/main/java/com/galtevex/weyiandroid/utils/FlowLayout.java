/*
 * Places visible children left to right in rows, wrapping to a new row when the next child would
 * pass the width left after padding. Both onMeasure and onLayout walk the children in order, skip
 * GONE ones and track the current row in a FlowLine. onMeasure turns the rows into the view's
 * size, and onLayout places each child at its row position.
 */
package com.galtevex.weyiandroid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line (a FlowLine) when the next child
 * would pass the available width. Holds a chat message's attachment views.
 */
public class FlowLayout extends ViewGroup {

    /** Space between two children on a line, in px. */
    int horizontalSpacing;
    /** Space between two lines, in px. */
    int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both gaps are 4 dp converted to px and truncated by the cast, so a density of 2.0 gives
        // 8 px.
        float density = getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (4 * density);
        verticalSpacing = (int) (4 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Without a width limit everything stays on one line.
        FlowLine line = new FlowLine(this, maxWidth, widthMode == MeasureSpec.UNSPECIFIED ? 0 : 1);
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row is closed only once it holds a child, so a child wider than the whole width
            // sits alone on its row instead of leaving an empty row before it.
            if (line.getUsedWidth() != 0 && line.exceedsLine(w)) {
                usedWidth = Math.max(usedWidth, line.getUsedWidth());
                // A closed row adds its tallest child plus the vertical gap; the last row is added
                // after the loop without a gap below it.
                height += line.getMaxLineHeight() + verticalSpacing;
                line = new FlowLine(this, maxWidth, 1);
            }
            line.addToLine(w, h);
        }
        usedWidth = Math.max(usedWidth, line.getUsedWidth());
        height += line.getMaxLineHeight();
        // resolveSize keeps the content size unless the spec caps or fixes it; e.g. 300 px of rows
        // plus 16 px padding under AT_MOST 250 gives 250.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows break against the width actually assigned here rather than the width in the measure
        // spec.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        FlowLine line = new FlowLine(this, maxWidth, 1);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (line.getUsedWidth() != 0 && line.exceedsLine(w)) {
                y += line.getMaxLineHeight() + verticalSpacing;
                x = getPaddingLeft();
                line = new FlowLine(this, maxWidth, 1);
            }
            child.layout(x, y, x + w, y + h);
            line.addToLine(w, h);
            // The next child starts one horizontal gap after the row's used width, counted from
            // the left padding.
            x = getPaddingLeft() + line.getUsedWidth() + horizontalSpacing;
        }
    }
}
