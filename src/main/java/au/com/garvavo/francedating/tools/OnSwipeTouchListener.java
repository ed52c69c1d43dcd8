/*
 * Feeds every touch on a view to a GestureDetector, whose listener sorts the gesture. A fling
 * becomes a swipe in one of four directions, and a single tap becomes onNormalClick at the tap
 * point. Subclasses override only the callbacks they need.
 */
package au.com.garvavo.francedating.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling into onSwipeLeft/Right/Top/Bottom and a tap into onNormalClick; each does nothing
 * unless overridden.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * In pixels: a fling must travel at least this far along its main axis to count as a swipe.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * In pixels per second along the same axis; exactly 100 passes, because the checks below
     * reject only smaller values.
     */
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true for it, so the view keeps
                // sending the rest of the gesture; without this, onFling and onSingleTapUp would
                // never be reached.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onNormalClick((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The larger movement picks the axis. For example, diffX = -150, diffY = 40 and
                // velocityX = -800 is horizontal; 150 and 800 both clear 100, and a negative diffX
                // calls onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        // Returning false reports the fling as unhandled, and no callback runs.
                        return false;
                    }
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    // Screen y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (Math.abs(diffY) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's answer becomes the view's answer for whether the event was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    /**
     * The coordinates are relative to the view and are truncated from float to int.
     */
    public void onNormalClick(int x, int y) {
    }
}
