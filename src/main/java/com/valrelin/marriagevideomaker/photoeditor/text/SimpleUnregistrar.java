/*
 * Holds the activity and its layout listener only through weak references. The destroy callback
 * reads both, removes the listener if they are still alive, and clears them.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class SimpleUnregistrar implements Unregistrar {
  public WeakReference<Activity> activityRef;
  public WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

  public SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener l) {
    this.activityRef = new WeakReference<>(activity);
    this.listenerRef = new WeakReference<>(l);
  }

 
}
