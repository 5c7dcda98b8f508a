// Stand-in for Allinpay's payment screen: finishes at once with RESULT_OK and an unpaid result ("allinpay_pay_fail").
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayStandInActivity extends Activity {
    static final String EXTRA_PAY_DATA = "payData";
    static final String EXTRA_SERVER_MODE = "serverMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result = new JSONObject();
        try {
            result.put("allinpay_pay_res", "allinpay_pay_fail");
            result.put("payAmount", "");
            result.put("payTime", "");
            result.put("payOrderId", "");
            result.put("allinpay_pay_info", "stand-in: no payment service on this machine");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("result", result.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
