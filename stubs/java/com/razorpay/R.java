/*
 * Stand-in for the R ids of Razorpay's checkout SDK (not served by any registry) that the in-tree SdkResources
 * reads: only those ids. The app adds none of the SDK's resources, so each id is 0 (no resource): a read throws
 * Resources.NotFoundException. Nothing in the app calls SdkResources.
 */
package com.razorpay;

public final class R {
    public static final class string {
        public static final int OTP_ELF_VERSION = 0;
        public static final int SDK_VERSION = 0;
        public static final int SDK_TYPE = 0;
        public static final int SDK_IDENTIFIER = 0;
        public static final int LUMBERJACK_KEY = 0;
    }

    public static final class integer {
        public static final int SDK_VERSION_CODE = 0;
        public static final int RZPASSIST_VERSION_CODE = 0;
    }

    public static final class bool {
        public static final int isMagicEnabled = 0;
        public static final int isTablet = 0;
    }
}
