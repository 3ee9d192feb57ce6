/*
 * Callback handed the ViewAnimator once its view is about to be drawn.
 */
package com.valsalor.videoplayer;

public interface ReadyCallback {
    void onReady(ViewAnimator animator);
}
