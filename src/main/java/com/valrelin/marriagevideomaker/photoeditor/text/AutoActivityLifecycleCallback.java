/*
 * Waits for the destruction of the single activity given at construction and ignores every other
 * lifecycle event. When that activity is destroyed, the callback removes itself from the
 * application. It then detaches the unregistrar's global layout listener from the first child of
 * the content view and clears both weak references.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public abstract class AutoActivityLifecycleCallback
        implements android.app.Application.ActivityLifecycleCallbacks {

    /** Explicitly-given Activity to watch for onDestroy event. */
    public final Activity activity;

    public AutoActivityLifecycleCallback(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // unregister only when activity is the same
        if (activity == this.activity) {
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // cleanup the layout listener and the activity and listener references
            SimpleUnregistrar unregistrar =
                    (SimpleUnregistrar) ((UnregistrarLifecycleCallback) this).unregistrar;
            Activity registeredActivity = unregistrar.activityRef.get();
            ViewTreeObserver.OnGlobalLayoutListener listener = unregistrar.listenerRef.get();
            // Either weak reference may already be collected. In that case the listener removal is
            // skipped, but the references are still cleared.
            if (registeredActivity != null && listener != null) {
                ((ViewGroup) registeredActivity.findViewById(android.R.id.content)).getChildAt(0)
                        .getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
            unregistrar.activityRef.clear();
            unregistrar.listenerRef.clear();
        }
    }
}
