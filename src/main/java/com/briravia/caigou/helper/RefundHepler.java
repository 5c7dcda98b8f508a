/*
 * Loads the detail of one refund order by id and reports the result to a RefundDetailCallback. The
 * public refundAuditDetail1 only forwards to the private request method. That method sends the id
 * asynchronously and maps every outcome to exactly one callback: succDetail for business code 0,
 * failDetail otherwise.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.RefundDetailBean;
import com.briravia.caigou.https.HttpMethods;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RefundHepler
 *
 * @purpose 退货页面帮助类
 */

public class RefundHepler {

    private RefundDetailCallback detailCallback;
    private Context context;

    public RefundHepler(RefundDetailCallback detailCallback, Context context) {
        this.detailCallback = detailCallback;
        this.context = context;
    }

    public void refundAuditDetail1(int realId) {
        refundAuditDetail(realId);
    }


    /**
     * 获取退款详情
     *
     * @param realId
     */
    private void refundAuditDetail(int realId) {
        Map<String, Object> map = new HashMap<>();
        // The id travels as the single "id" parameter of the request map.
        map.put("id", realId);

        Call<Example<RefundDetailBean>> call = HttpMethods.getInstance().getGitHubService().getRefundOrderDetail(map);
        call.enqueue(new Callback<Example<RefundDetailBean>>() {
            @Override
            public void onResponse(Call<Example<RefundDetailBean>> call, Response<Example<RefundDetailBean>> response) {
                if (response.isSuccessful()) {
                    // Within a 2xx reply, code 0 yields the bean; any other code passes on the
                    // server's message text.
                    if (response.body().getCode() == 0) {
                        detailCallback.succDetail(response.body().getData());
                    } else {
                        detailCallback.failDetail(response.body().getMessage());
                    }

                } else {
                    // A non-2xx reply has no parsed body to read a message from, so a fixed text
                    // is sent instead.
                    detailCallback.failDetail("失败~！");
                }

            }

            @Override
            public void onFailure(Call<Example<RefundDetailBean>> call, Throwable t) {
                // Transport failures also end in failDetail with their own fixed text, so the
                // caller can tell the failure kinds apart only by the message.
                detailCallback.failDetail("网络请求失败");
            }
        });
    }

    public interface RefundDetailCallback {
        void succDetail(RefundDetailBean bean);

        void failDetail(String message);
    }
}
