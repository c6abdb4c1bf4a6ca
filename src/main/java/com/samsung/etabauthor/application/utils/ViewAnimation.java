/*
 * Lazily created, process-wide single instance that posts animation start and clear requests onto
 * a view's message queue, so the view change runs from that queue rather than in the calling code.
 */
package com.samsung.etabauthor.application.utils;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimation {

    private static ViewAnimation animation = null;

    private ViewAnimation() {

    }


    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ViewAnimation getInstance() {
        if (animation == null) {
            animation = new ViewAnimation();
            return animation;
        }
        return animation;
    }

    public synchronized void runAnimation(final View view, final Animation animation) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        });
    }

    /**
     * Clears whatever animation the view currently has.
     */
    public synchronized void clearAnimation(final View view, final Animation animation) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
            }
        });
    }
}
