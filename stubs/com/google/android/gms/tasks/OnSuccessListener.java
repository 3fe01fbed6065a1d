// Stand-in for Play services' OnSuccessListener (not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    /** The task succeeded. */
    void onSuccess(T result);
}
