/*
 * Callback that ViewAnimator's listener adapter runs when an animation finishes.
 */
package com.valsalor.videoplayer;

public interface EndListener {

    void onEnd();

}
