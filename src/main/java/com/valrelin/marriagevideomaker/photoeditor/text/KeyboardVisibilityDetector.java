/*
 * Turns layout passes into keyboard open and close events by comparing the window's visible frame
 * with the root view height, and notifies the listener only when the state flips.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

  public final Rect visibleDisplayFrame = new Rect();

  public final View rootView;

  public boolean keyboardOpen = false;

  public final KeyboardVisibilityEventListener visibilityListener;

  public KeyboardVisibilityDetector(View activityRootView, KeyboardVisibilityEventListener visibilityListener) {
    this.rootView = activityRootView;
    this.visibilityListener = visibilityListener;
  }

  @Override
  public void onGlobalLayout() {
    /** Usable area of screen. */
    rootView.getWindowVisibleDisplayFrame(visibleDisplayFrame);

    int rootHeight = rootView.getRootView().getHeight();
    int heightDiff = rootHeight - visibleDisplayFrame.height();
    // A hidden area over 15% of the root height counts as an open keyboard. For example, with a
    // root of 2000 and a visible frame of 1200, the difference of 800 exceeds 300, so the keyboard
    // is shown.
    double marginOfError = 0.15 * rootHeight;

    boolean isShown = heightDiff > marginOfError;

    if (isShown == keyboardOpen) {
      return;
    }

    keyboardOpen = isShown;
    visibilityListener.onKeyboardVisibilityChanged(keyboardOpen);
  }
}
