/*
 * Blocks any inserted text that contains a character other than a letter or a space character.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.text;

import android.text.InputFilter;
import android.text.Spanned;

public final class LetterSpaceFilter implements InputFilter {
  public static final LetterSpaceFilter INSTANCE = new LetterSpaceFilter();

  @Override
  public final CharSequence filter(
      CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    while (start < end) {
      if (!Character.isLetter(source.charAt(start))
          && !Character.isSpaceChar(source.charAt(start))) {
        // An empty result drops the whole inserted range, not only the offending character.
        return "";
      }
      start++;
    }
    // Null accepts the source unchanged.
    return null;
  }
}
