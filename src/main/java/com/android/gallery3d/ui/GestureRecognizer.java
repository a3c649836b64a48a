/*
 * Passes each touch event to the platform GestureDetector and ScaleGestureDetector, whose
 * callbacks the two inner handlers forward to one Listener with plain coordinates. onTouchEvent
 * itself reports the first finger down and the final up or cancel. The detectors run before those
 * reports, so for a tap the Listener hears onSingleTapUp before onUp.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the touch events of a view into gestures for one listener: down and up, scroll, fling,
 * taps, long press and pinch scaling.
 */
public class GestureRecognizer {
    /**
     * Takes the gestures. A scroll gives the distance since the last scroll event (last minus
     * now) and the finger's place on the screen.
     */
    public interface Listener {
        void onDown(float x, float y);

        boolean onScroll(float shiftX, float shiftY, float screenX, float screenY);

        boolean onFling(float velocityX, float velocityY);

        void onUp();

        boolean onSingleTapConfirmed(float x, float y);

        boolean onDoubleTap(float x, float y);

        boolean onSingleTapUp(float x, float y);

        void onLongPress(MotionEvent e);

        boolean onScaleBegin(float focusX, float focusY);

        boolean onScale(float focusX, float focusY, float scale);

        void onScaleEnd();
    }

    private final Listener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GestureRecognizer(Context context, Listener listener) {
        mListener = listener;
        // With a null handler the detector makes its own on the creating thread, so the recognizer
        // belongs on a thread with a Looper, normally the UI thread.
        mGestureDetector = new GestureDetector(context, new GestureHandler(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
    }

    public void onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        // The masked action keeps pointer indexes out, so a second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP never reaches onDown or onUp.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mListener.onDown(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onUp();
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This fires on the up of every tap, including the first tap of a double tap;
            // onSingleTapConfirmed fires only once no second tap follows.
            return mListener.onSingleTapUp(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw coordinates are screen positions, not view positions, so they stay valid when
            // the view itself moves during the scroll.
            return mListener.onScroll(distanceX, distanceY, e2.getRawX(), e2.getRawY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return mListener.onFling(velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mListener.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return mListener.onSingleTapConfirmed(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return mListener.onDoubleTap(e.getX(), e.getY());
        }
    }

    private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // If the Listener returns false, the detector drops this pinch and sends no onScale or
            // onScaleEnd for it.
            return mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor compares the finger span with the previous scale event: fingers going
            // from 200 to 220 pixels apart give 1.1.
            return mListener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mListener.onScaleEnd();
        }
    }
}
