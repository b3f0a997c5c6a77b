// Stand-in for Google Play services' tasks Task (the Play services app can't be had): the outcome of a call,
// handed to listeners on the main looper. Made by Tasks.forResult / Tasks.forException.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);
}
