// Stand-in for Google Play services' tasks RuntimeExecutionException (the Play services app can't be had):
// thrown by Task.getResult for a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
