// Stand-in for Allinpay's APPayAssistEx: reaches no payment service; every payment comes back unpaid (request code 1356).
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;

public class APPayAssistEx {
    /** Request code the result is delivered under, to the calling Activity's onActivityResult. */
    private static final int REQUESTCODE = 1356;

    public static void startPay(Activity activity, String payData, String serverMode) {
        startPay(activity, payData, serverMode, null);
    }

    public static void startPay(Activity activity, String payData, String serverMode, String fileProviderAuthority) {
        Intent intent = new Intent(activity, APPayStandInActivity.class);
        intent.putExtra(APPayStandInActivity.EXTRA_PAY_DATA, payData);
        intent.putExtra(APPayStandInActivity.EXTRA_SERVER_MODE, serverMode);
        activity.startActivityForResult(intent, REQUESTCODE);
    }
}
