/*
 * An ImageView that fits a bitmap to the display and lets the user drag and pinch-zoom it through
 * an image matrix. setImageBitmap scales the bitmap to fit the screen and centers it. Each touch
 * event rebuilds mMatrix from savedMatrix, the snapshot taken when the gesture began, plus the
 * finger movement, and checkView then clamps the scale and recenters. Touch handling needs
 * setCanTouch(true), and a null bitmap turns it off again.
 */
package com.lornedor.erp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PreviewImageView extends ImageView {
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
    /**
     * Minimum finger distance in pixels for a pinch; it keeps oldDist away from zero before it is
     * used as a divisor.
     */
    private final float ZOOM_MIN_SPACE = 10f;

    private Matrix mMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private PointF point0 = new PointF();
    private PointF pointM = new PointF();

    private float oldDist;

    private int mode = NONE;

    private float maxScale = 10f;
    private float minScale;
    private float currentScale = 1f;

    /**
     * Display size in pixels, used as the viewport instead of the view's own measured size.
     */
    private int dWidth;
    private int dHeight;

    private float bWidth;
    private float bHeight;

    private boolean isTouch;
    private ImageTouchListener imageListener;

    public PreviewImageView(Context context) {
        super(context);
        this.init(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context){
        this.setScaleType(ScaleType.MATRIX);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dWidth = dm.widthPixels;
        dHeight = dm.heightPixels;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) {
            isTouch = false;
        } else {
            bWidth = bm.getWidth();
            bHeight = bm.getHeight();

            minScale = getMinScale();
            // setScale also clears any earlier translation, so a new bitmap starts from a fresh
            // matrix.
            mMatrix.setScale(minScale, minScale);

            center();

            this.setImageMatrix(mMatrix);
        }
    }

    public void setCanTouch(boolean isTouch){
        this.isTouch = isTouch;
    }

    public void setImageListener(ImageTouchListener imageListener){
        this.imageListener = imageListener;
    }

    /**
     * Picks the smaller axis ratio, capped at 1 so small bitmaps are never enlarged; e.g. a
     * 1080x1920 screen and a 2160x1920 bitmap give ratios 0.5 and 1.0, so 0.5.
     */
    private float getMinScale(){
        float scaleWidth = dWidth / bWidth;
        float scaleHeight = dHeight / bHeight;
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        return scale > 1 ? 1 : scale;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled, so the event is still consumed here.
        if (!isTouch) return true;

        // Masking strips the pointer index so that multi-touch actions match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(mMatrix);
                point0.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // Lifting any finger ends the gesture; the remaining finger does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > ZOOM_MIN_SPACE) {
                    savedMatrix.set(mMatrix);
                    setMidPoint(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG){
                    // Exact float comparison: at the fit scale a drag reports no zoom and returns
                    // before setImageMatrix and checkView run.
                    if (getCurrentScale() == minScale){
                        if (imageListener != null) imageListener.isZoom(false);

                        return false;
                    }else {
                        if (imageListener != null) imageListener.isZoom(true);
                    }
                }

                whenMove(event);
                break;
        }

        this.setImageMatrix(mMatrix);

        checkView();

        return true;
    }

    private void whenMove(MotionEvent event){
        switch (mode) {
            case DRAG:
                // Starts from the snapshot each time, so the translation is the total offset since
                // ACTION_DOWN and does not build up.
                mMatrix.set(savedMatrix);
                mMatrix.postTranslate(event.getX() - point0.x, event.getY() - point0.y);
                break;
            case ZOOM:
                float newDist = spacing(event);
                if (newDist > ZOOM_MIN_SPACE) {
                    mMatrix.set(savedMatrix);
                    // E.g. fingers that start 100px apart and move to 150px scale the saved matrix
                    // by 1.5 around the starting midpoint.
                    float sxy = newDist / oldDist;
                    mMatrix.postScale(sxy, sxy, pointM.x, pointM.y);
                }
                break;
        }
    }

    private void checkView(){
        currentScale = getCurrentScale();

        if (mode == ZOOM) {
            if (currentScale < minScale){
                // setScale also discards the translation; center() below then places the image
                // again.
                mMatrix.setScale(minScale, minScale);
            }

            if (currentScale > maxScale) {
                // Going past maxScale reverts to the matrix saved at the start of the pinch.
                mMatrix.set(savedMatrix);
            }
        }

        center();
    }
    /**
     * On each axis, an image smaller than the screen is centered, and a larger one is shifted so
     * that no gap shows at its edges. E.g. width 540, left 100 on a 1080 screen: deltaX = 540 -
     * 270 - 100 = 170, so left becomes 270.
     */
    private void center(){
        RectF rect = new RectF(0, 0,
                bWidth, bHeight);

        mMatrix.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (width < dWidth) {
            deltaX = dWidth / 2 - width / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < dWidth) {
            deltaX = dWidth - rect.right;
        }

        if (height < dHeight) {
            deltaY = dHeight / 2 - height / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < dHeight) {
            deltaY = dHeight - rect.bottom;
        }
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Reads only the X scale, which stands for the zoom because every scale in this class is
     * applied equally to both axes.
     */
    private float getCurrentScale(){
        float[] values = new float[9];
        mMatrix.getValues(values);

        return values[Matrix.MSCALE_X];
    }

    /**
     * Reads pointers 0 and 1, so it needs at least two fingers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float)Math.sqrt(x * x + y * y);
    }
    private void setMidPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        pointM.set(x / 2, y / 2);
    }

    public interface ImageTouchListener {
        void isZoom(boolean isZoom);
    }
}
