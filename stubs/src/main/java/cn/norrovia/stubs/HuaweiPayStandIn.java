// Stand-in for Huawei's in-app purchase service (not served here): plain, minimal, for running this module under Robolectric.
package cn.norrovia.stubs;

import android.app.Activity;

public class HuaweiPayStandIn {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = 1;

    private static boolean payNext;

    // Test-only: the next pay call succeeds (one shot).
    public static void payNextOrder() {
        payNext = true;
    }

    public static int pay(Activity activity, String productId, String price) {
        if (payNext) {
            payNext = false;
            return PAY_SUCCESS;
        }
        return PAY_FAILED;
    }
}
