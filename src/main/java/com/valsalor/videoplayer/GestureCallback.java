package com.valsalor.videoplayer;

/**
 * Receives the gestures that GestureListener recognises on the player screen.
 */
public interface GestureCallback {

    /**
     * A horizontal swipe of more than 60 pixels; forward is true when the finger moves right.
     */
    void onHorizontalSwipe(boolean forward);

    /**
     * A vertical swipe of more than 60 pixels. distance is the upward distance from the start as
     * a fraction of the screen height; side is 1 on the left half, 2 on the right half.
     */
    void onVerticalSwipe(float distance, int side);

    /**
     * A tap; PlaybackController answers by sliding its top and bottom bars in or out.
     */
    void onTap();
}
