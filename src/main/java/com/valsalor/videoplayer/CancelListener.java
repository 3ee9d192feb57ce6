/*
 * Callback that ViewAnimator's listener adapter runs when an animation is cancelled.
 */
package com.valsalor.videoplayer;

public interface CancelListener {

    void onCancel();

}
