/*
 * Sends the current user's settings requests through the shared Retrofit service and hands each
 * result to a listener the caller supplies. These cover store info, feedback, bank card,
 * withdrawal, payment password, SMS code and nickname. Each constructor fills only some listener
 * fields and each public method reports to exactly one of them, so a method must be called only on
 * an instance built with its listener; the unset fields stay null. All requests except checkSms
 * read the user id from PropertyConfig under "USER_ID" when they are built. Calls are enqueued
 * asynchronously and never cancelled here, and every Response is passed on without being examined.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.BankCardBean;
import com.briravia.caigou.pushhand.bean.PawStatusBean;
import com.briravia.caigou.pushhand.bean.StoreBean;
import com.briravia.caigou.pushhand.bean.TxRecordListBean;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingNetHelper {

    /**
     * Used only to reach PropertyConfig for the user id, once per request.
     */
    private Context mContext;
    private StoreListener mStoreListener;
    /**
     * Shared by feedback, withdrawal, password, SMS and nickname requests, which a listener tells
     * apart by the tag string passed to onSuccess and onFailed.
     */
    private NormalListener mNormalListener;
    private QueryBankListener mQueryBankListener;
    private QueryPawStatus mQueryPawStatus;
    private QueryCashRecord mQueryCashRecord;
    /**
     * Set only by the bank-binding constructor, and used only by editBankInfo.
     */
    private BindBankInfo mBindBankInfo;

    // 获取我的店铺信息
    public SettingNetHelper(Context mContext, StoreListener storeListener, NormalListener normalListener) {
        // Makes getStoreInfo and the NormalListener requests usable; the bank, password-status,
        // cash-record and binding listeners stay null.
        this.mContext = mContext;
        this.mStoreListener = storeListener;
        this.mNormalListener = normalListener;
    }

    /**
     * Supports only the requests that report to NormalListener: commitFeedBack, applyCash,
     * checkPayPwd, setPayPwd, checkSms, retrievePayPwd and modifyNickName.
     */
    public SettingNetHelper(Context mContext, NormalListener normalListener) {
        this.mContext = mContext;
        this.mNormalListener = normalListener;
    }

    /**
     * Only checkSetPayPwd may be called on an instance built this way.
     */
    public SettingNetHelper(Context mContext, QueryPawStatus queryPawStatus) {
        this.mContext = mContext;
        this.mQueryPawStatus = queryPawStatus;
    }

    /**
     * Makes queryBankInfo and checkSetPayPwd usable together on one instance.
     */
    public SettingNetHelper(Context mContext, QueryBankListener queryBankListener, QueryPawStatus queryPawStatus) {
        this.mContext = mContext;
        this.mQueryBankListener = queryBankListener;
        this.mQueryPawStatus = queryPawStatus;
    }

    /**
     * Adds NormalListener to the bank and password-status pair, so the same instance can also run
     * applyCash and the password requests.
     */
    public SettingNetHelper(Context mContext, NormalListener normalListener, QueryBankListener queryBankListener,
                            QueryPawStatus queryPawStatus) {
        this.mContext = mContext;
        this.mNormalListener = normalListener;
        this.mQueryBankListener = queryBankListener;
        this.mQueryPawStatus = queryPawStatus;
    }

    // 提现记录
    public SettingNetHelper(Context mContext, QueryCashRecord queryCashRecord) {
        // Only queryCashRecord is usable on an instance built this way.
        this.mContext = mContext;
        this.mQueryCashRecord = queryCashRecord;
    }

    // 修改(绑定)银行卡信息
    public SettingNetHelper(Context mContext, NormalListener normalListener, BindBankInfo bindInfo) {
        // editBankInfo reports to bindInfo, not to normalListener, although both are kept.
        this.mContext = mContext;
        this.mNormalListener = normalListener;
        this.mBindBankInfo = bindInfo;
    }


    // 获取我的店铺信息
    public void getStoreInfo() {
        Map<String, Object> params = new HashMap<>();
        // The id is read again on every call, so a change to the stored USER_ID applies to the
        // next request without a new helper.
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        Call<com.briravia.caigou.bean.Example<StoreBean>> call = HttpMethods.getInstance()
                .getGitHubService().getStoreInfo(params);
        // Retrofit calls onResponse for any HTTP reply, including error status codes, and
        // onFailure only when no reply could be read. This means storeInfoSuccess can receive an
        // unsuccessful Response.
        call.enqueue(new Callback<com.briravia.caigou.bean.Example<StoreBean>>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example<StoreBean>> call, Response<com.briravia.caigou.bean.Example<StoreBean>> response) {
                mStoreListener.storeInfoSuccess(response);
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example<StoreBean>> call, Throwable t) {
                mStoreListener.storeInfoFailed();
            }
        });
    }

    // 提交意见反馈
    public void commitFeedBack(String contact, String feedback, String feedUrls) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        params.put("contact", contact);
        params.put("feedback", feedback);
        params.put("feedUrls", feedUrls);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance()
                .getGitHubService().commitFeedBack(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                // applyCash uses the same empty tag, so a listener that receives both replies
                // cannot tell them apart by tag.
                mNormalListener.onSuccess(response, "");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                // Only the tag reaches the listener; the Throwable is dropped, so the listener
                // cannot see the cause of a failure.
                mNormalListener.onFailed("");
            }
        });
    }

    // 查询绑定的银行卡信息
    public void queryBankInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        Call<ExampleList<BankCardBean>> call = HttpMethods.getInstance()
                .getGitHubService().queryBankInfo(params);
        call.enqueue(new Callback<ExampleList<BankCardBean>>() {
            @Override
            public void onResponse(Call<ExampleList<BankCardBean>> call, Response<ExampleList<BankCardBean>> response) {
                // The listener gets the raw response and must check isSuccessful and the body
                // itself before reading any card list.
                mQueryBankListener.queryBankSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<BankCardBean>> call, Throwable t) {
                mQueryBankListener.queryBankFailed();
            }
        });
    }

    // 绑定、编辑银行卡信息
    public void editBankInfo(String bankNo, String bankName, String bankUserName) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        params.put("bankNo", bankNo);
        params.put("bankName", bankName);
        params.put("bankUserName", bankUserName);
        // The raw ExampleList type matches the BindBankInfo success signature, so the reply body
        // is not typed by element.
        Call<ExampleList> call = HttpMethods.getInstance()
                .getGitHubService().editBankInfo(params);
        call.enqueue(new Callback<ExampleList>() {
            @Override
            public void onResponse(Call<ExampleList> call, Response<ExampleList> response) {
                // This goes to the binding listener, not mNormalListener, so a screen that binds
                // cards must use the three-argument bank constructor.
                mBindBankInfo.onBindBankInfoSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList> call, Throwable t) {
                mBindBankInfo.onBindBankInfoFailed();
            }
        });
    }

    // 申请提现
    public void applyCash(String bankNo, String bankName, String bankUserName, String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        params.put("bankNo", bankNo);
        params.put("bankName", bankName);
        params.put("bankUserName", bankUserName);
        // account is sent exactly as the caller passes it; no format or range check happens here.
        params.put("account", account);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance()
                .getGitHubService().applyCash(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                mNormalListener.onSuccess(response,"");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("");
            }
        });
    }

    // 查询提现记录
    public void queryCashRecord(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        // Both values are forwarded unchanged. For example, queryCashRecord(2, 10) sends pageNo 2
        // and pageSize 10, and the helper assumes nothing about where page numbering starts.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        Call<ExampleList<TxRecordListBean>> call = HttpMethods.getInstance()
                .getGitHubService().cashRecordList(params);
        call.enqueue(new Callback<ExampleList<TxRecordListBean>>() {
            @Override
            public void onResponse(Call<ExampleList<TxRecordListBean>> call,
                                   Response<ExampleList<TxRecordListBean>> response) {
                mQueryCashRecord.queryCashRecordSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<TxRecordListBean>> call, Throwable t) {
                mQueryCashRecord.queryCashRecordFailed();
            }
        });
    }

    // 校验支付密码
    public void checkPayPwd(String payPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        // The password goes into the request map exactly as the caller passes it.
        params.put("payPwd", payPwd);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance()
                .getGitHubService().checkPayPwd(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                // Success and failure share the tag "checkPayPwd", so one NormalListener that also
                // receives setPayPwd or checkSms replies can route this result. For example,
                // calling checkPayPwd and then setPayPwd yields callbacks tagged "checkPayPwd" and
                // "setPayPwd", in whatever order the replies arrive.
                mNormalListener.onSuccess(response, "checkPayPwd");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("checkPayPwd");
            }
        });
    }

    // 设置支付密码
    public void setPayPwd(String payPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        params.put("payPwd", payPwd);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance()
                .getGitHubService().setPayPwd(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                mNormalListener.onSuccess(response, "setPayPwd");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("setPayPwd");
            }
        });
    }

    // 校验验证码
    public void checkSms(String phone, String checkCode) {
        Map<String, Object> params = new HashMap<>();
        // Unlike the other requests, no userId is sent: the code is checked against the phone
        // number alone.
        params.put("phone", phone);
        params.put("checkCode", checkCode);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance()
                .getGitHubService().checkSms(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                mNormalListener.onSuccess(response, "checkSms");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("checkSms");
            }
        });
    }

    // 找回支付密码
    public void retrievePayPwd(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        // This sends both the stored userId and the given phone number; the reply is tagged
        // "retrievePayPwd".
        params.put("phone", phone);
        Call<com.briravia.caigou.bean.Example> call = HttpMethods.getInstance().getGitHubService()
                .retrievePayPwd(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                mNormalListener.onSuccess(response,"retrievePayPwd");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("retrievePayPwd");
            }
        });
    }

    // 是否已经设置了支付密码
    public void checkSetPayPwd() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        Call<Example<PawStatusBean>> call = HttpMethods.getInstance().getGitHubService()
                .checkSetPayPwd(params);
        call.enqueue(new Callback<Example<PawStatusBean>>() {
            @Override
            public void onResponse(Call<Example<PawStatusBean>> call, Response<Example<PawStatusBean>> response) {
                // mQueryPawStatus is set by three constructors: the password-status-only one, the
                // bank-plus-status one, and the one that also takes NormalListener.
                mQueryPawStatus.onQueryPawStatusSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<PawStatusBean>> call, Throwable t) {
                mQueryPawStatus.onQueryPawStatusFailed();
            }
        });
    }

    // 修改昵称
    public void modifyNickName(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        // The new nickname is sent under the key "name", unchanged.
        params.put("name",name);
        Call<com.briravia.caigou.bean.Example> call =
                HttpMethods.getInstance().getGitHubService().modifyNickName(params);
        call.enqueue(new Callback<com.briravia.caigou.bean.Example>() {
            @Override
            public void onResponse(Call<com.briravia.caigou.bean.Example> call, Response<com.briravia.caigou.bean.Example> response) {
                mNormalListener.onSuccess(response, "modifyNickName");
            }

            @Override
            public void onFailure(Call<com.briravia.caigou.bean.Example> call, Throwable t) {
                mNormalListener.onFailed("modifyNickName");
            }
        });
    }

    /**
     * Receives the outcome of getStoreInfo: the raw response on any HTTP reply, and a call with no
     * details when no reply arrived.
     */
    public interface StoreListener {
        void storeInfoSuccess(Response<com.briravia.caigou.bean.Example<StoreBean>> response);

        void storeInfoFailed();
    }

    public interface QueryBankListener {
        void queryBankSuccess(Response<ExampleList<BankCardBean>> response);

        void queryBankFailed();
    }

    /**
     * Receives the outcome of checkSetPayPwd; the status sits in the Example<PawStatusBean> body,
     * which the implementation must unwrap.
     */
    public interface QueryPawStatus {
        void onQueryPawStatusSuccess(Response<Example<PawStatusBean>> response);

        void onQueryPawStatusFailed();
    }

    /**
     * Receives one page of withdrawal records per queryCashRecord call; paging state lives with
     * the caller.
     */
    public interface QueryCashRecord {
        void queryCashRecordSuccess(Response<ExampleList<TxRecordListBean>> response);

        void queryCashRecordFailed();
    }

    /**
     * Receives the outcome of editBankInfo; failure carries no Throwable, so the cause does not
     * cross this boundary.
     */
    public interface BindBankInfo {
        void onBindBankInfoSuccess(Response<ExampleList> response);

        void onBindBankInfoFailed();
    }
}
