/*
 * Fetches coupon data from the server and hands each result to a per-request callback interface.
 * Each constructor wires only some of the callbacks: the first serves getCouponList, the second
 * getDetailCoupon, and the third getCouponByShopId, getMyCoupon and getMyPlatformCoupon. A method
 * whose callback was not supplied finds that field null when its response arrives, so callers must
 * use only the methods that match their constructor. Every method stores its pending call in a
 * field, replacing the previous one, and onDestory cancels whatever calls those fields hold.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.AllCoupon;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.UserCoupon;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.helper.Presenter;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponHelper extends Presenter {
    private Context context;
    private CouponListCallBack getCouponListCallBack;
    private Call<ExampleList<UserCoupon>> getCouponListCall;
    private DetailCouponCallBack detailCouponCallBack;
    private Call<ExampleList<Coupon>> detailCouponCall;
    private Call<Example<AllCoupon>> getCouponCall;
    private GetCouponCallBack getCouponCallBack;
    private GetMyCouponCallBack getMyCouponCallBack;
    private Call<ExampleList<Coupon>> getMyCouponCall;
    private GetMyPlatformCouponCallBack getMyPlatformCouponCallBack;
    private Call<ExampleList<Coupon>> getMyPlatformCouponCall;

    /**
     * Serves getCouponList only; the other callbacks stay null.
     */
    public CouponHelper(Context context, CouponListCallBack getCouponListCallBack) {
        this.context=context;
        this.getCouponListCallBack = getCouponListCallBack;
    }

    /**
     * Serves getDetailCoupon only; the other callbacks stay null.
     */
    public CouponHelper(Context context, DetailCouponCallBack detailCouponCallBack) {
        this.context=context;
        this.detailCouponCallBack = detailCouponCallBack;
    }

    /**
     * Serves getCouponByShopId, getMyCoupon and getMyPlatformCoupon; getCouponListCallBack and
     * detailCouponCallBack stay null.
     */
    public CouponHelper(Context context, GetCouponCallBack getCouponCallBack, GetMyCouponCallBack getMyCouponCallBack, GetMyPlatformCouponCallBack getMyPlatformCouponCallBack) {
        this.context=context;
        this.getCouponCallBack = getCouponCallBack;
        this.getMyCouponCallBack = getMyCouponCallBack;
        this.getMyPlatformCouponCallBack = getMyPlatformCouponCallBack;
    }

    /**
     * 获取优惠券列表
     */
    public void getCouponList(int type,int pageNo){
        Map<String,Object> params=new HashMap<>();
        // The user id comes from PropertyConfig at call time; pageNo and type go to the server
        // unchanged.
        params.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        params.put("pageNo",pageNo);
        params.put("type",type);
        getCouponListCall= HttpMethods.getInstance().getGitHubService().getCouponList(params);
        getCouponListCall.enqueue(new Callback<ExampleList<UserCoupon>>() {
            @Override
            public void onResponse(Call<ExampleList<UserCoupon>> call, Response<ExampleList<UserCoupon>> response) {
                if(response.isSuccessful()){
                    // Code 0 delivers the list; any other code delivers the server message. A
                    // non-successful HTTP status calls neither callback.
                    if(response.body().getCode()==0){
                        getCouponListCallBack.addCouponListSucc(response.body().getData());
                    }else{
                        getCouponListCallBack.addCouponListFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<UserCoupon>> call, Throwable t) {
                // This checks the field rather than the call parameter, so it reflects the latest
                // getCouponList call. A failure after onDestory cancelled that call is not
                // reported. Other failures send a fixed message instead of the exception text.
                if(!getCouponListCall.isCanceled()){
                    getCouponListCallBack.addCouponListFail("网络请求失败");
                }
            }
        });
    }

    /**
     * 按商品获取优惠券
     */
    public void getDetailCoupon(int goodsId){
        Map<String,Object> params=new HashMap<>();
        // Only the goods id is sent; unlike the other requests here, no user id is added.
        params.put("goodsId",goodsId);
        detailCouponCall= HttpMethods.getInstance().getGitHubService().getDeatilCoupon(params);
        detailCouponCall.enqueue(new Callback<ExampleList<Coupon>>() {
            @Override
            public void onResponse(Call<ExampleList<Coupon>> call, Response<ExampleList<Coupon>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        detailCouponCallBack.onDetailCouponSucc(response.body().getData());
                    }else{
                        detailCouponCallBack.onDetailCouponFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Coupon>> call, Throwable t) {

            }
        });
    }
    /**
     * 按店铺获取优惠券
     */
    public void getCouponByShopId(int shopId,String money,int position){
        Map<String,Object> params=new HashMap<>();
        params.put("shopId",shopId);
        // money is passed on as the caller's string, without parsing.
        params.put("money",money);
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        getCouponCall= HttpMethods.getInstance().getGitHubService().getCouponByShopId(params);
        getCouponCall.enqueue(new Callback<Example<AllCoupon>>() {
            @Override
            public void onResponse(Call<Example<AllCoupon>> call, Response<Example<AllCoupon>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        // position is not sent to the server. It is handed back unchanged so the
                        // caller can tell which of its rows asked: a request made with position 3
                        // answers onGetCouponSucc(data, 3). The fail callback gets no position.
                        getCouponCallBack.onGetCouponSucc(response.body().getData(),position);
                    }else{
                        getCouponCallBack.onGetCouponFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<AllCoupon>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取我的优惠券
     */
    public void getMyCoupon(){
        Map<String,Object> params=new HashMap<>();
        // Only the user id is sent. getMyPlatformCoupon sends the same parameter to a different
        // service method.
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        getMyCouponCall= HttpMethods.getInstance().getGitHubService().getMyCoupon(params);
        getMyCouponCall.enqueue(new Callback<ExampleList<Coupon>>() {
            @Override
            public void onResponse(Call<ExampleList<Coupon>> call, Response<ExampleList<Coupon>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        // Code 0 delivers the coupon list; any other code delivers the server
                        // message. A non-successful HTTP status or a network failure calls neither
                        // callback.
                        getMyCouponCallBack.onGetMyCouponSucc(response.body().getData());
                    }else{
                        getMyCouponCallBack.onGetMyCouponFail(response.body().getMessage());

                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Coupon>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取我的平台优惠券
     */
    public void getMyPlatformCoupon(){
        Map<String,Object> params=new HashMap<>();
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        getMyPlatformCouponCall= HttpMethods.getInstance().getGitHubService().getMyPlatformCoupon(params);
        getMyPlatformCouponCall.enqueue(new Callback<ExampleList<Coupon>>() {
            @Override
            public void onResponse(Call<ExampleList<Coupon>> call, Response<ExampleList<Coupon>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        getMyPlatformCouponCallBack.onGetMyPlatformCouponSucc(response.body().getData());
                    }else{
                        getMyPlatformCouponCallBack.onGetMyPlatformCouponFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Coupon>> call, Throwable t) {

            }
        });
    }

    /**
     * 接口回调
     */
    public interface CouponListCallBack{
        /**
         * Called with the data list when the response code is 0.
         */
        void addCouponListSucc(List<UserCoupon> userCoupons);
        /**
         * Receives either the server message for a non-zero code or the fixed text for a network
         * failure that was not cancelled.
         */
        void addCouponListFail(String message);
    }

    public interface DetailCouponCallBack{
        void onDetailCouponSucc(List<Coupon> coupons);
        void onDetailCouponFail(String message);
    }
    public interface GetCouponCallBack{
        /**
         * position is the same value that was passed to getCouponByShopId.
         */
        void onGetCouponSucc(AllCoupon allCoupon,int position);
        void onGetCouponFail(String message);
    }

    public interface GetMyCouponCallBack{
        void onGetMyCouponSucc(List<Coupon> coupons);
        void onGetMyCouponFail(String message);
    }
    public interface GetMyPlatformCouponCallBack{
        void onGetMyPlatformCouponSucc(List<Coupon> coupons);
        void onGetMyPlatformCouponFail(String message);
    }
    @Override
    public void onDestory() {
        // Each field holds only the last call of its kind, so earlier calls of the same kind are
        // not cancelled here.
        if(getCouponListCall!=null){
            getCouponListCall.cancel();
        }
        if(detailCouponCall!=null){
            detailCouponCall.cancel();
        }
        if(getCouponCall!=null){
            getCouponCall.cancel();
        }
        if(getMyCouponCall!=null){
            getMyCouponCall.cancel();
        }
        if(getMyPlatformCouponCall!=null){
            getMyPlatformCouponCall.cancel();
        }
    }
}
