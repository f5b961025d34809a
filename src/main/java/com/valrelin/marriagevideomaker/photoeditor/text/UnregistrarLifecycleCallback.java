/*
 * Pairs the watched activity with the unregistrar that the base class's destroy handler reads and
 * casts during cleanup.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.app.Activity;

public final class UnregistrarLifecycleCallback extends AutoActivityLifecycleCallback {

  public final Unregistrar unregistrar;

  public UnregistrarLifecycleCallback(
      Activity activity, Unregistrar unregistrar) {
    super(activity);
    this.unregistrar = unregistrar;
  }
}
