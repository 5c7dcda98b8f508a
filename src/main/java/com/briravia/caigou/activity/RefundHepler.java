/*
 * Fetches one refund's details from the server and reports the outcome to a RefundDetailCallback
 * given to the constructor. refundAuditDetail1 is the public entry point, and each outcome handled
 * calls either succDetail with the data or failDetail with a message.
 */
package com.briravia.caigou.activity;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.RefundDetailBean;
import com.briravia.caigou.https.HttpMethods;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefundHepler {
    private RefundDetailCallback detailCallback;
    private Context context;


    public void refundAuditDetail1(String id) {
        refundAuditDetail(id);
    }

    private void refundAuditDetail(String id) {
        Map<String, Object> map = new HashMap<>();
        // The id is sent under the key id in the request map.
        map.put("id", id);

        Call<Example<RefundDetailBean>> call = HttpMethods.getInstance().getGitHubService().getRefundOrderDetail(map);
        call.enqueue(new Callback<Example<RefundDetailBean>>() {
            @Override
            public void onResponse(Call<Example<RefundDetailBean>> call, Response<Example<RefundDetailBean>> response) {
                if (response.isSuccessful()) {
                    // Only code 0 counts as success. For any other code the server's message is
                    // passed on, and the empty-string concatenation turns a null message into the
                    // text null.
                    if (response.body().getCode() == 0) {
                        detailCallback.succDetail(response.body().getData());
                    } else {
                        detailCallback.failDetail("" + response.body().getMessage());
                    }
                } else {
                    // Non-2xx HTTP responses and network failures get fixed messages instead of
                    // server text.
                    detailCallback.failDetail("失败~！");
                }
            }

            @Override
            public void onFailure(Call<Example<RefundDetailBean>> call, Throwable t) {
                detailCallback.failDetail("网络请求失败");
            }
        });
    }


    public interface RefundDetailCallback {
        void succDetail(RefundDetailBean bean);

        void failDetail(String reason);
    }

    public RefundHepler(RefundDetailCallback detailCallback, Context context) {
        this.detailCallback = detailCallback;
        this.context = context;
    }
}
