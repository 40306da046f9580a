/*
 * Draws a rounded track, centred text and a round thumb whose left edge sits at offset.
 * onTouchEvent moves offset with the finger between 0 and maxOffset and reports progress as a
 * percentage while moving. On release it resets the thumb before telling the listener whether the
 * slide finished.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-confirm bar: the thumb is dragged from the left end; let go at the right end it fires
 * onSlideFinished, anywhere else it springs back and fires onSlideReset. The thumb is back at the
 * start after either, so a failed step can be tried again.
 */
public class SlideView extends View {

    public interface SlideListener {

        void onSlideProgress(int progress);

        void onSlideReset();

        void onSlideFinished();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SlideListener listener;
    private String text = "";
    /**
     * The thumb's left edge in pixels, kept between 0 and maxOffset.
     */
    private float offset;
    private boolean dragging;
    /**
     * Finger position minus offset at touch-down, so the thumb keeps the same spot under the
     * finger while dragging.
     */
    private float downX;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void reset() {
        offset = 0;
        dragging = false;
        invalidate();
    }

    /**
     * The thumb is a circle as wide as the bar is high.
     */
    private float thumbSize() {
        return getHeight();
    }

    private float maxOffset() {
        // Clamped at 0 for a bar narrower than its height.
        return Math.max(0, getWidth() - thumbSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch right of the thumb is refused; returning false means the view gets no
                // further events of that gesture.
                if (event.getX() > offset + thumbSize()) {
                    return false;
                }
                dragging = true;
                downX = event.getX() - offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.min(maxOffset(), Math.max(0, event.getX() - downX));
                    if (listener != null) {
                        // Example: width 500 and height 100 give maxOffset 400, so offset 200
                        // reports 50; a zero maxOffset reports 100, avoiding a division by zero.
                        listener.onSlideProgress(maxOffset() == 0 ? 100 : (int) (offset * 100 / maxOffset()));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // The thumb must reach 90 percent of the way, 360 of 400 in the example above; a
                // cancel always counts as a reset.
                boolean done = event.getAction() == MotionEvent.ACTION_UP && offset >= maxOffset() * 0.9f;
                // Reset runs before the callbacks, so a listener sees the thumb back at the start.
                reset();
                if (listener != null) {
                    if (done) {
                        listener.onSlideFinished();
                    } else {
                        listener.onSlideReset();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, trackPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is shifted by half of ascent plus descent so the text is centred
        // vertically.
        canvas.drawText(text, getWidth() / 2f, h / 2 - (fm.ascent + fm.descent) / 2, textPaint);
        // The radius is 4 px under half the height, leaving a ring of track round the thumb.
        canvas.drawCircle(offset + h / 2, h / 2, h / 2 - 4, thumbPaint);
    }
}
