package com.base.sdkbaselib.ui.viewwindow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the activities' pause, resume and destroy to the windows of the roots bound to them.
 */
public class ViewWindowManager {
    static final int PAUSE = 0;
    static final int RESUME = 1;
    static final int DESTROY = 2;
    private static final List<ViewWindowRoot<?>> sRoots = new CopyOnWriteArrayList<>();

    /**
     * Inside the host the Application comes from the host and may be null: nothing is passed on
     * then.
     */
    public static void init(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatch(activity, RESUME);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch(activity, PAUSE);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                dispatch(activity, DESTROY);
                for (ViewWindowRoot<?> root : sRoots) {
                    if (root.activity == activity) {
                        sRoots.remove(root);
                    }
                }
            }
        });
    }

    static void bind(ViewWindowRoot<?> root) {
        if (!sRoots.contains(root)) {
            sRoots.add(root);
        }
    }

    private static void dispatch(Activity activity, int event) {
        for (ViewWindowRoot<?> root : sRoots) {
            if (root.activity == activity) {
                root.dispatchActivityEvent(event);
            }
        }
    }
}
