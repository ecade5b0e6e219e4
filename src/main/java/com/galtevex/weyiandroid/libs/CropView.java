package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Image view that lets the user select a square region of its image.
 *
 * WeyiAndroid > CropView
 */
public class CropView extends ImageView {
    // Crop state.
    private static Point cropTopLeft;
    /**
     * These points are static, so every CropView shares one crop state and each new instance
     * replaces it in initCropState.
     */
    private static Point cropBottomRight;
    private static Point imageCenter;
    private static Point lastTouchPoint;

    // Image dimension.
    private int imageWidth;
    private int imageHeight;

    // Crop styling.
    Paint borderPaint = new Paint();
    /**
     * Side length in view pixels of the square crop region set by resetCropRect.
     */
    private int cropSize = 300;

    public CropView(Context context) {
        super(context);
        initCropState();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initCropState();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCropState();
    }

    /*** Protected
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A top-left of exactly (0,0) counts as unset, so the rect is re-centred on any draw where
        // it sits there, including the first draw after layout.
        if (cropTopLeft.equals(0, 0))
            resetCropRect();

        canvas.drawRect(cropTopLeft.x, cropTopLeft.y, cropBottomRight.x, cropBottomRight.y, borderPaint);
    }

    /*** Public
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for the whole-rect move, which is computed from the delta since the
                // last touch.
                lastTouchPoint.set((int)event.getX(), (int)event.getY());
                break;

            case MotionEvent.ACTION_UP:
                // Reset to (0,0); a later move without a fresh ACTION_DOWN measures its delta from
                // the origin.
                lastTouchPoint = new Point();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless they fall within the rect or 10 px outside its border.
                if (!isNearCropRect(event.getX(), event.getY())) {
                    break;
                }

                dragCropEdge((int)event.getX(), (int)event.getY());
                invalidate();
                // Updated after the drag so the next delta is measured from this event.
                lastTouchPoint.set((int)event.getX(), (int)event.getY());
                break;
        }

        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /*** Private
     */

    /**
     * Initialize the crop state.
     */
    private void initCropState() {
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        cropTopLeft = new Point();
        cropBottomRight = new Point();
        imageCenter = new Point();
        lastTouchPoint = new Point();
    }

    /**
     * Center the crop rectangle in the view and reset its size.
     */
    public void resetCropRect() {
        // Example: a 1080x1920 view with cropSize 300 gives top-left (390, 810) and bottom-right
        // (690, 1110).
        imageCenter.set(getWidth() / 2, getHeight() / 2);
        cropTopLeft.set((getWidth() - cropSize) / 2, (getHeight() - cropSize) / 2);
        cropBottomRight.set(cropTopLeft.x + cropSize, cropTopLeft.y + cropSize);
    }

    /**
     * Determine if the touched point is near the crop rectangle.
     *
     * @param rectX The x coordinate of the touched point.
     * @param rectY The y coordinate of the touched point.
     */
    private static boolean isNearCropRect(float rectX, float rectY) {
        // Allows a 10 px margin on every side so edges are easy to grab.
        return rectX >= cropTopLeft.x - 10 && rectX <= cropBottomRight.x + 10 && rectY >= cropTopLeft.y - 10 && rectY <= cropBottomRight.y + 10;
    }

    /**
     * If the crop rectangle is inside the image.
     *
     * @param newCropPosition The new position of the crop rectangle.
     */
    private boolean isCropInsideImage(PointF newCropPosition) {
        // values[0] and values[4] are the X and Y scale of the image matrix; displayed size is
        // intrinsic size times scale.
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        // Also stores the displayed size in imageWidth and imageHeight as a side effect.
        imageWidth = Math.round(getDrawable().getIntrinsicWidth() * values[0]);
        imageHeight = Math.round(getDrawable().getIntrinsicHeight() * values[4]);

        // The image is taken to be centred on imageCenter. Example: intrinsic 1000x800 at scale
        // 0.54 shows 540x432, so with centre (540, 960) x must lie in 270..810 and y in 744..1176.
        return newCropPosition.x >= imageCenter.x - (imageWidth / 2) && newCropPosition.x <= imageCenter.x + (imageWidth / 2) && newCropPosition.y >= imageCenter.y - (imageHeight / 2) && newCropPosition.y <= imageCenter.y + (imageHeight / 2);
    }

    /**
     * Action to take when dragging the crop rectangle.
     *
     * @param touchX The current x coordinate of the drag action.
     * @param touchY The current y coordinate of the drag action.
     */
    private void dragCropEdge(int touchX, int touchY) {
        // Handle 1 is the left edge, 2 top, 3 right, 4 bottom; 0 moves the whole rect.
        int handle = findDragHandle(touchX, touchY);

        switch (handle) {
            case 1:
                // One delta moves the corner diagonally on both axes so the region stays square.
                // Example: touchX 380 with top-left (400, 500) gives delta -20 and a new corner
                // (380, 480).
                int moveLeftPointX = touchX - cropTopLeft.x;
                if (cropTopLeft.x + moveLeftPointX < cropBottomRight.x && isCropInsideImage(new PointF(cropTopLeft.x + moveLeftPointX, cropTopLeft.y + moveLeftPointX))) {
                    cropTopLeft.set(cropTopLeft.x + moveLeftPointX, cropTopLeft.y + moveLeftPointX);
                }
                break;

            case 2:
                int moveTopPointY = touchY - cropTopLeft.y;
                if (cropTopLeft.y + moveTopPointY < cropBottomRight.y && isCropInsideImage(new PointF(cropTopLeft.x + moveTopPointY, cropTopLeft.y + moveTopPointY))) {
                    cropTopLeft.set(cropTopLeft.x + moveTopPointY, cropTopLeft.y + moveTopPointY);
                }
                break;

            case 3:
                // Same diagonal rule for the bottom-right corner, keeping width and height equal.
                int moveRightPointX = touchX - cropBottomRight.x;
                if (isCropInsideImage(new PointF(cropBottomRight.x + moveRightPointX, cropBottomRight.y + moveRightPointX))) {
                    cropBottomRight.set(cropBottomRight.x + moveRightPointX, cropBottomRight.y + moveRightPointX);
                }
                break;

            case 4:
                int moveBottomPointY = touchY - cropBottomRight.y;
                if (isCropInsideImage(new PointF(cropBottomRight.x + moveBottomPointY, cropBottomRight.y + moveBottomPointY))) {
                    cropBottomRight.set(cropBottomRight.x + moveBottomPointY, cropBottomRight.y + moveBottomPointY);
                }
                break;

            default:
                int moveX = touchX - lastTouchPoint.x;
                int moveY = touchY - lastTouchPoint.y;

                // Both corners must stay inside the image, otherwise the move is dropped entirely.
                if (isCropInsideImage(new PointF(cropTopLeft.x + moveX, cropTopLeft.y + moveY)) && isCropInsideImage(new PointF(cropBottomRight.x + moveX, cropBottomRight.y + moveY))) {
                    cropTopLeft.set(cropTopLeft.x + moveX, cropTopLeft.y + moveY);
                    cropBottomRight.set(cropBottomRight.x + moveX, cropBottomRight.y + moveY);
                }
                break;
        }
    }

    /**
     * Find the drag handle closest to the touched area.
     *
     * @param touchX The x coordinate of the touched area.
     * @param touchY The y coordinate of the touched area.
     */
    private static int findDragHandle(float touchX, float touchY) {
        // The tests run in order, so near a corner left wins over top and right over bottom. Each
        // test spans the whole line, not just the rect's side.
        if (touchX >= cropTopLeft.x - 10 && touchX <= cropTopLeft.x + 10) {
            return 1;
        }

        if (touchY >= cropTopLeft.y - 10 && touchY <= cropTopLeft.y + 10) {
            return 2;
        }

        if (touchX >= cropBottomRight.x - 10 && touchX <= cropBottomRight.x + 10) {
            return 3;
        }

        if (touchY >= cropBottomRight.y - 10 && touchY <= cropBottomRight.y + 10) {
            return 4;
        }

        return 0;
    }

    /**
     * Get the cropped portion of the image.
     */
    public byte[] getCroppedImage() {
        BitmapDrawable drawable = (BitmapDrawable)this.getDrawable();
        // Maps view coordinates to bitmap pixels by shifting from imageCenter to the bitmap
        // centre, scaled from displayed size to bitmap size. Example at scale 1: centre (540, 960),
        // bitmap 800x600 and top-left (390, 810) give x 250, y 150.
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        float scaleX = drawable.getBitmap().getWidth() / (drawable.getIntrinsicWidth() * values[0]);
        float scaleY = drawable.getBitmap().getHeight() / (drawable.getIntrinsicHeight() * values[4]);
        float x = (cropTopLeft.x - imageCenter.x) * scaleX + (drawable.getBitmap().getWidth() / 2);
        float y = (cropTopLeft.y - imageCenter.y) * scaleY + (drawable.getBitmap().getHeight() / 2);

        // Bitmap.createBitmap throws if the region has no size or reaches past the source bitmap.
        Bitmap croppedBitmap = Bitmap.createBitmap(drawable.getBitmap(), (int)x, (int)y,
                Math.round((cropBottomRight.x - cropTopLeft.x) * scaleX), Math.round((cropBottomRight.y - cropTopLeft.y) * scaleY));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
