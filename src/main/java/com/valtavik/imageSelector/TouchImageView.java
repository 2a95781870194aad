package com.valtavik.imageSelector;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture on the crop screen: one finger pans it and two fingers pinch-zoom it. The square
 * crop frame sits centred over it; GetCropArea tells which part of the picture the frame covers.
 */
public class TouchImageView extends ImageView
{
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress())
                {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on panning from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
        }
        return true;
    }

    /**
     * Scales the picture to cover a square frame of frameWidth centred in the container, and
     * centres the picture.
     */
    public void DefaultPos(int containerWidth, int containerHeight, int frameWidth)
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        frame.set((containerWidth - frameWidth) / 2f, (containerHeight - frameWidth) / 2f,
                (containerWidth + frameWidth) / 2f, (containerHeight + frameWidth) / 2f);
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = Math.max(frameWidth / width, frameWidth / height);
        matrix.setScale(scale, scale);
        matrix.postTranslate((containerWidth - width * scale) / 2f, (containerHeight - height * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * The frame mapped back onto the picture, as fractions of its width and height.
     */
    public RectF GetCropArea()
    {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(frame);
        inverse.mapRect(area);

        Drawable drawable = getDrawable();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        area.set(area.left / width, area.top / height, area.right / width, area.bottom / height);
        return area;
    }
}
