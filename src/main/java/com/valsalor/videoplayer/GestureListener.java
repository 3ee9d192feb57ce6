/*
 * Turns touch gestures into three callbacks on a GestureCallback: taps, horizontal swipes, and
 * vertical swipes split by screen half. onScroll measures from the gesture's first event, so
 * during one drag it fires repeatedly, each time reporting the total displacement so far rather
 * than the latest step.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private GestureCallback listener;


    GestureListener(Context context, GestureCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the display's current metrics on every call; onScroll calls these helpers on each
     * vertical move.
     */
    static int getScreenHeight(Context context) {
        WindowManager wM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dM = new DisplayMetrics();
        wM.getDefaultDisplay().getMetrics(dM);
        return dM.heightPixels;
    }

    static int getScreenWidth(Context context) {
        WindowManager wM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dM = new DisplayMetrics();
        wM.getDefaultDisplay().getMetrics(dM);
        return dM.widthPixels;
    }

    /**
     * The sign of the start to current distance gives the direction; the per-step distances are
     * not used.
     */
    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        float deltaX = startEvent.getRawX() - currentEvent.getRawX();
        float deltaY = startEvent.getRawY() - currentEvent.getRawY();
        // The larger axis wins and must move more than 60 pixels to count. onHorizontalSwipe gets
        // true for a drag to the right: start 100, current 200 gives deltaX -100.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (Math.abs(deltaX) > 60) {
                listener.onHorizontalSwipe(deltaX < 0);
            }
        } else {
            if (Math.abs(deltaY) > 60) {
                // vertical swipe: 1 on the left half of the screen, 2 on the right half
                Log.i("ViewGestureListener", "deltaY->" + deltaY);
                // The split is at half the width, e.g. 540 on a 1080-pixel screen; a start exactly
                // at 540 matches neither branch. The value passed is a fraction of screen height,
                // positive for an upward drag: deltaY 216 on a 2160-pixel screen gives 0.1.
                if (startEvent.getX() < 2.5 * getScreenWidth(context) / 5) {
                    listener.onVerticalSwipe(deltaY / getScreenHeight(context), 1);
                } else if (startEvent.getX() > 2.5 * getScreenWidth(context) / 5) {
                    listener.onVerticalSwipe(deltaY / getScreenHeight(context), 2);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on every single tap, including the first tap of a double tap, since this is
        // onSingleTapUp rather than the confirmed variant.
        listener.onTap();
        return true;
    }


}
