/*
 * Chains property animations on a view. of wraps a view, animate returns a builder over the view's
 * ViewPropertyAnimatorCompat, and builder calls set alpha, translation, duration and delay. A
 * listener adapter installed when the builder is made forwards start, end and cancel events to the
 * builder's current listeners. Because of that, listeners can be set at any point before the
 * animation runs. whenDrawn defers a callback until the view's next draw pass.
 */
package com.valsalor.videoplayer;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A simple wrapper over a view's property animator.
 */
class ViewAnimator {
    View view;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    public AnimatorBuilder animate() {
        return new AnimatorBuilder(this);
    }

    /**
     * Sets the absolute x position at once, without animating it; a null view is skipped.
     */
    public ViewAnimator setX(float x) {
        if (view != null) {
            ViewCompat.setX(view, x);
        }
        return this;
    }

    /**
     * Runs the callback once, just before the next draw, when layout has given the view its size.
     */
    public void whenDrawn(final ReadyCallback callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view != null) {
                    // The listener is removed first so later frames do not call back again;
                    // returning false cancels this one drawing pass.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (callback != null) {
                        callback.onReady(ViewAnimator.this);
                    }
                }
                return false;
            }
        });
    }

    public static class AnimatorBuilder {

        /**
         * The animator for the owner's view, from ViewCompat.animate; each setter below calls
         * straight through to it.
         */
        final ViewPropertyAnimatorCompat animator;
        final ViewAnimator owner;
        StartListener startListener;
        EndListener endListener;
        CancelListener cancelListener;

        AnimatorBuilder(ViewAnimator owner) {
            this.animator = ViewCompat.animate(owner.view);
            this.owner = owner;
            // Installed at once, so the start, end and cancel listeners are looked up only when
            // each event fires.
            animator.setListener(new AnimatorListenerAdapter(this));
        }

        public AnimatorBuilder alpha(float alpha) {
            this.animator.alpha(alpha);
            return this;
        }

        public AnimatorBuilder then(View view) {
            ViewAnimator va = new ViewAnimator(view);
            va.animate().setStartDelay(animator.getStartDelay());
            return va.animate();
        }

        public AnimatorBuilder setDuration(long duration) {
            this.animator.setDuration(duration);
            return this;
        }

        public AnimatorBuilder setStartListener(StartListener startListener) {
            this.startListener = startListener;
            return this;
        }

        public AnimatorBuilder setEndListener(EndListener endListener) {
            this.endListener = endListener;
            return this;
        }

        public AnimatorBuilder setStartDelay(long start) {
            this.animator.setStartDelay(start);
            return this;
        }

        public AnimatorBuilder translateY(float y) {
            this.animator.translationY(y);
            return this;
        }

        /**
         * x is set immediately on the owner while y is animated as a translation. For example,
         * moveTo(100, 50) jumps to x 100 and slides to a y translation of 50.
         */
        public AnimatorBuilder moveTo(float x, float y) {
            owner.setX(x);
            return this.translateY(y);
        }

    }

    /**
     * Bridges animator events to the builder's optional listeners and does nothing where a
     * listener is unset.
     */
    static class AnimatorListenerAdapter implements ViewPropertyAnimatorListener {

        AnimatorBuilder builder;

        public AnimatorListenerAdapter(AnimatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onAnimationStart(View view) {
            if (builder != null && builder.startListener != null) {
                builder.startListener.onStart();
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            if (builder != null && builder.endListener != null) {
                builder.endListener.onEnd();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            if (builder != null && builder.cancelListener != null) {
                builder.cancelListener.onCancel();
            }
        }
    }
}
