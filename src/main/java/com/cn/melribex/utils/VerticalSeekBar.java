/*
 * Turns the horizontal SeekBar upright by swapping width and height for the base class in
 * measuring and sizing, and by rotating the canvas when drawing. Touches bypass the base handling:
 * onTouchEvent maps the touch's y to progress and calls the listener kept in mListener, which
 * setOnSeekBarChangeListener stores besides passing it on.
 */
package com.cn.melribex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright, its maximum at the top. The listener hears the touch
 * itself: onStartTrackingTouch on touch down, onStopTrackingTouch on release.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out its track along what it takes as width, which here is the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured with the specs swapped, so its result is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 rotation, the track's start lies at the view's bottom and its end at the
        // top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // While the bar is enabled, every event is consumed.
        return true;
    }

    private void setProgressFromY(float y) {
        // The top is max and the bottom is 0: with max 100 and height 400, y = 100 gives 100 - 25
        // = 75.
        setProgress(getMax() - (int) (getMax() * y / getHeight()));
        // Moves the thumb to the new progress on the swapped size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
