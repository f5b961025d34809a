/*
 * Receives true when the keyboard opens and false when it closes.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

public interface KeyboardVisibilityEventListener {
  void onKeyboardVisibilityChanged(boolean visible);
}
