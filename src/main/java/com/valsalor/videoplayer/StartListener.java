/*
 * Callback that ViewAnimator's listener adapter runs when an animation starts.
 */
package com.valsalor.videoplayer;

public interface StartListener {

    void onStart();

}
