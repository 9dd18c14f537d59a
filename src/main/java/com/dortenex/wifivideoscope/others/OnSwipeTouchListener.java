/*
 * Wraps a GestureDetector: onTouch passes every event to it, its onFling sorts a fling into left
 * or right, and up() runs only for an ACTION_UP that the detector did not consume. Subclasses
 * override the three empty hooks.
 */
package com.dortenex.wifivideoscope.others;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal fling as onSwipeLeft / onSwipeRight, and a finger lifted without a swipe
 * as up(). It takes every touch, so the view's own touch handling does not run.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it is more sideways than vertical, at least 100 px wide
                // and faster than 100 px/s across. For example, dx = -150, dy = 40 and velocityX =
                // -800 call onSwipeLeft.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE
                        || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // For the lifting event, onTouchEvent returns what onFling returned, so the up that ends a
        // swipe does not also call up().
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            up();
        }
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void up() {
    }
}
