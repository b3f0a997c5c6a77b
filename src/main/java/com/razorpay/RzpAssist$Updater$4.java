/*
 * Parses a response through "R$$r_" of a class from ClassLocator into a JSONObject and reads its
 * "version" field. If that version differs from the one returned by "r$_Y_" and compares below
 * 2.0.0, its string form is passed to "a_$P$". A missing version, or any exception while reading
 * or comparing it, is logged rather than thrown. Throwables raised outside that block escape
 * through sneakyThrow.
 */
package com.razorpay;

import org.json.JSONObject;

public final class RzpAssist$Updater$4 implements StringCallback {
    // Every reflective call rethrows the cause of the failure instead of the reflection wrapper.
    @Override // com.razorpay.StringCallback
    public final void onResult(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = (JSONObject) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("R$$r_", String.class).invoke(null, response);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A null JSONObject ends the handling silently, without logging.
                if (jsonObject != null) {
                    try {
                        Version serverVersion = new Version(jsonObject.getString("version"));
                        Version currentVersion;
                        try {
                            currentVersion = (Version) ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("r$_Y_", new Class[0]).invoke(null, new Object[0]);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        Version limitVersion = new Version("2.0.0");
                        // Both tests must pass: the server version must not equal the current one,
                        // and compareTo against 2.0.0 must return exactly -1.
                        if (!currentVersion.equals(serverVersion) && serverVersion.compareTo(limitVersion) == -1) {
                            String versionName = serverVersion.toString();
                            try {
                                ((Class) ClassLocator.resolve('\u893c', 28, 0)).getDeclaredMethod("a_$P$", String.class).invoke(null, versionName);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("error", "Could not extract version from server json");
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Whatever escapes is rethrown as it is, without a wrapper.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
