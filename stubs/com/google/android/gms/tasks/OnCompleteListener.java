// Replacement for Google Play services Tasks (com.google.android.gms.tasks), as the Firebase replacements use it.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
