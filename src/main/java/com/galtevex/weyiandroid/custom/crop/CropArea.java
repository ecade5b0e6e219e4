/*
 * Shared state is the bitmap-space cropRect and its view-space copy drawRect. recompute maps
 * cropRect through matrix and rounds the result into drawRect, so after the view changes matrix it
 * must call recompute before hit tests or drawing. A touch is first classified by getHit against
 * drawRect. Drags then pass that result to handleMotion, which edits cropRect and calls recompute
 * and invalidate. draw only strokes drawRect, with a colour and width that depend on the mode set
 * through setMode.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop rectangle over a CropImageView's bitmap. cropRect is in bitmap coordinates, drawRect is
 * where it shows in the view (through matrix, which the view keeps in step with its image). A
 * touch near an edge grows it from that edge, a touch inside moves it; it never leaves imageRect.
 */
public class CropArea {

    /** getHit results: 1 nothing, edge bits 2/4/8/16 (left/right/top/bottom), 32 inside. */
    static final int HIT_NONE = 1;
    static final int HIT_LEFT = 2;
    static final int HIT_RIGHT = 4;
    static final int HIT_TOP = 8;
    static final int HIT_BOTTOM = 16;
    static final int HIT_MOVE = 32;
    /**
     * HANDLE_SLOP is in view pixels, the reach of an edge for getHit. MIN_SIZE is in bitmap
     * pixels, the smallest width or height a resize leaves in cropRect.
     */
    private static final float HANDLE_SLOP = 20f;
    private static final float MIN_SIZE = 25f;

    Matrix matrix = new Matrix();
    Rect drawRect = new Rect();
    RectF cropRect;
    private final RectF imageRect;
    private final View view;
    private boolean focused = true;
    private ModifyMode mode = ModifyMode.None;
    private final Paint outline = new Paint();

    public CropArea(View view, Rect imageRect, RectF cropRect) {
        this.view = view;
        // Both rects are copied, so edits to cropRect never change the caller's objects.
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        outline.setStyle(Paint.Style.STROKE);
        outline.setAntiAlias(true);
        recompute();
    }

    void recompute() {
        // Mapping a copy leaves cropRect in bitmap coordinates; only the rounded view rectangle is
        // kept.
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        drawRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public boolean hasFocus() {
        return focused;
    }

    void setMode(ModifyMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    int getHit(float x, float y) {
        Rect r = drawRect;
        // An edge counts only within the slop-widened span of the other axis. Example with
        // drawRect (100,50)-(300,250): touch (110,60) is near left and top, giving 2|8 = 10;
        // (200,150) is near no edge but inside, giving 32; (500,500) gives 1.
        boolean vertical = y >= r.top - HANDLE_SLOP && y < r.bottom + HANDLE_SLOP;
        boolean horizontal = x >= r.left - HANDLE_SLOP && x < r.right + HANDLE_SLOP;
        int hit = 0;
        if (Math.abs(r.left - x) < HANDLE_SLOP && vertical) hit |= HIT_LEFT;
        if (Math.abs(r.right - x) < HANDLE_SLOP && vertical) hit |= HIT_RIGHT;
        if (Math.abs(r.top - y) < HANDLE_SLOP && horizontal) hit |= HIT_TOP;
        if (Math.abs(r.bottom - y) < HANDLE_SLOP && horizontal) hit |= HIT_BOTTOM;
        if (hit == 0 && r.contains((int) x, (int) y)) hit = HIT_MOVE;
        return hit == 0 ? HIT_NONE : hit;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to the part that was hit.
     */
    void handleMotion(int hit, float dx, float dy) {
        // A zero-sized drawRect would make the scale below divide by zero, so such a drag is
        // ignored.
        if (hit == HIT_NONE || drawRect.width() == 0 || drawRect.height() == 0) return;
        // View pixels to bitmap pixels.
        dx *= cropRect.width() / drawRect.width();
        dy *= cropRect.height() / drawRect.height();
        if (hit == HIT_MOVE) {
            cropRect.offset(dx, dy);
            // After the move, any part past the left or top of the image is shifted back, then the
            // right or bottom; a crop that pokes 15 past the left is moved 15 right.
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
            cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        } else {
            if ((hit & HIT_LEFT) != 0)
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - MIN_SIZE));
            if ((hit & HIT_RIGHT) != 0)
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + MIN_SIZE));
            if ((hit & HIT_TOP) != 0)
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - MIN_SIZE));
            if ((hit & HIT_BOTTOM) != 0)
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + MIN_SIZE));
        }
        // drawRect must be refreshed before the redraw, or the old rectangle would be painted.
        recompute();
        view.invalidate();
    }

    void draw(Canvas canvas) {
        // setMode invalidates only when the mode changes, which is what makes this colour and
        // width switch visible.
        outline.setColor(mode == ModifyMode.None ? Color.WHITE : Color.YELLOW);
        outline.setStrokeWidth(mode == ModifyMode.None ? 2f : 4f);
        canvas.drawRect(drawRect, outline);
    }
}
