// Stand-in for Google Play services' tasks Tasks (the Play services app can't be had): completed tasks.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<TResult>(null, e);
    }

    /**
     * A task that is already complete; listeners added to it run on the main looper, unless their activity
     * is finishing or gone by then.
     */
    private static final class CompletedTask<TResult> extends Task<TResult> {

        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isGone(activity)) {
                            return;
                        }
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
            if (exception != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isGone(activity)) {
                            return;
                        }
                        listener.onFailure(exception);
                    }
                });
            }
            return this;
        }

        /**
         * Skips a listener only when its activity is finishing or destroyed by the time the post
         * runs, whereas Play services removes activity-scoped listeners once the activity stops.
         */
        private static boolean isGone(Activity activity) {
            return activity != null && (activity.isFinishing() || activity.isDestroyed());
        }
    }
}
