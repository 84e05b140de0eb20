/*
 * Stand-in for Google Play services' Task, which can't be had here: a finished task that holds
 * either a result or the failure. Each listener is called at once when it is added.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A finished task: failed when exception is set, else successful with result. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (this.exception == null) {
            // The listener is called at once on the calling thread, while the library posts it to
            // the main thread.
            listener.onSuccess(this.result);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (this.exception != null) {
            listener.onFailure(this.exception);
        }
        return this;
    }

    /** A stand-in task is never canceled, so this listener is not called. */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
