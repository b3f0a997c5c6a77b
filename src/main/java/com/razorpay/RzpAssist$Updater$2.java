/*
 * Handles a string response fetched for one option key and value pair, working only through static
 * methods on one class that ClassLocator returns. A non-null response is first given to "d__1_".
 * If that returns non-null, the response is passed to "Q_$2$" along with a key that "R$$r_"
 * derives from the option pair. The counter from "b__J_" is then incremented and written back
 * through "Q_$2$". Next the counter is compared with the value from "D$_X_". When they match,
 * three methods are called with null, "B$$W$" gets the option key and "r$_Y_" runs.
 */
package com.razorpay;

public final class RzpAssist$Updater$2 implements StringCallback {
    /**
     * Supplied by the constructor. Together they feed R$$r_, while optionKey alone is passed to
     * B$$W$.
     */
    private String optionKey;
    private String optionValue;

    public RzpAssist$Updater$2(String key, String value) {
        this.optionKey = key;
        this.optionValue = value;
    }

    // Every reflective call rethrows the cause of the failure instead of the reflection wrapper.
    @Override // com.razorpay.StringCallback
    public final void onResult(String response) {
        try {
            // A null response skips all work, including the count comparison below.
            if (response != null) {
                Object parsed;
                try {
                    parsed = ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("d__1_", String.class).invoke(null, response);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A null result from d__1_ skips the storing and the increment, but not the
                // comparison that follows.
                if (parsed != null) {
                    Object storageKey;
                    try {
                        storageKey = ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("R$$r_", String.class, String.class).invoke(null, this.optionKey, this.optionValue);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("Q_$2$", String.class, String.class).invoke(null, storageKey, response);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Example: if b__J_ returns 2, count becomes 3 and Q_$2$(int) receives 3; its
                    // Integer result is unboxed and discarded.
                    int count;
                    try {
                        count = ((Integer) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("b__J_", new Class[0]).invoke(null, new Object[0])).intValue() + 1;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Integer) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("Q_$2$", int.class).invoke(null, count)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                int currentCount;
                // The counter is read again after the possible increment, so the comparison sees
                // the updated value. This lookup uses getMethod, which finds only public methods,
                // unlike the getDeclaredMethod calls elsewhere.
                try {
                    currentCount = (Integer) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getMethod("b__J_", new Class[0]).invoke(null, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int expectedCount;
                try {
                    expectedCount = (Integer) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("D$_X_", new Class[0]).invoke(null, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Example: if D$_X_ returns 3 and the counter is now 3, the five calls below run
                // in order. Any other count leaves them out.
                if (currentCount == expectedCount) {
                    // Wrapping null in a one-element array sends null as the single String
                    // argument. Passing bare null to invoke would be taken as no arguments at all.
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("G__G_", String.class).invoke(null, new Object[]{null});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("Q_$2$", String.class).invoke(null, new Object[]{null});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("D$_X_", String.class).invoke(null, new Object[]{null});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // B$$W$ receives the option key, and then r$_Y_ runs with no arguments.
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("B$$W$", String.class).invoke(null, this.optionKey);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Class) ClassLocator.resolve('\u893c', 28, 0)).getMethod("r$_Y_", new Class[0]).invoke(null, new Object[0]);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Checked causes are rethrown unchanged through sneakyThrow, since onResult cannot
            // declare them.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to the type parameter is unchecked, so the original throwable escapes without
     * wrapping. The RuntimeException return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
