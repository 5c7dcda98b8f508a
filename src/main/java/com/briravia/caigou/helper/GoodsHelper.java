/*
 * Loads goods categories, activity goods lists, goods lists and home-page recommendations from the
 * server for the stored user and market. Each result is reported through its own callback
 * interface. The first constructor wires the category and activity-list callbacks; the second
 * wires the category, goods-list and home-recommend callbacks. So getExerciseList needs the first
 * constructor, while getGoodsList and getHomeRecommend need the second. Each method replaces its
 * stored call before enqueueing, and onDestory cancels the stored calls. Since every failure
 * handler skips cancelled calls, those cancels produce no callback.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.HomePageRecommend;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.helper.Presenter;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsHelper extends Presenter{
    private Context context;
    private ClassifyCallBack classifyCallBack;
    private Call<ExampleList<MarketGoodsCategory>> getClassifyCall;
    private ExerciseListCallBack exerciseListCallBack;
    private Call<ExampleList<Goods>> exerciseListCall;
    private GoodsListCallBack goodsListCallBack;
    private Call<ExampleList<Goods>> goodsListCall;
    private HomeRecommendCallBack homeRecommendCallBack;
    private Call<ExampleList<HomePageRecommend>> homeRecommendCall;

    /**
     * getGoodsType works with either constructor, since both set classifyCallBack.
     */
    public GoodsHelper(Context context, ClassifyCallBack classifyCallBack, ExerciseListCallBack exerciseListCallBack) {
        this.context=context;
        this.classifyCallBack = classifyCallBack;
        this.exerciseListCallBack = exerciseListCallBack;
    }

    public GoodsHelper(Context context,ClassifyCallBack classifyCallBack, GoodsListCallBack goodsListCallBack, HomeRecommendCallBack homeRecommendCallBack) {
        this.context=context;
        this.classifyCallBack=classifyCallBack;
        this.goodsListCallBack = goodsListCallBack;
        this.homeRecommendCallBack = homeRecommendCallBack;
    }

    /**
     * 获取分类
     */
    public void getGoodsType(){
        Map<String,Object> params=new HashMap<>();
        // Categories are fetched per market; the market id is read from PropertyConfig at call
        // time.
        params.put("marketId",PropertyConfig.getInstance(context).getInt("MARKET_ID"));
        getClassifyCall= HttpMethods.getInstance().getGitHubService().getGoodsType(params);
        getClassifyCall.enqueue(new Callback<ExampleList<MarketGoodsCategory>>() {
            @Override
            public void onResponse(Call<ExampleList<MarketGoodsCategory>> call, Response<ExampleList<MarketGoodsCategory>> response) {
                if(response.isSuccessful()){
                    // Code 0 delivers the data; any other code delivers the server message. A
                    // non-successful HTTP status calls neither callback.
                    if(response.body().getCode()==0){
                        classifyCallBack.addClassifySucc(response.body().getData());
                    }else{
                        classifyCallBack.addClassifyFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<MarketGoodsCategory>> call, Throwable t) {
                // call is the cancelled request itself, so a cancel from onDestory stays silent.
                // Other failures pass the exception message, which may be null.
                if(!call.isCanceled()){
                    classifyCallBack.addClassifyFail(t.getMessage());
                }
            }
        });
    }

    /**
     * 活动列表
     */
    public void getExerciseList(Integer categoryId,int curPage){
        Map<String,Object> params=new HashMap<>();
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        params.put("marketId",PropertyConfig.getInstance(context).getInt("MARKET_ID"));
        // The category goes under the key mgCatId here but under categoryId in getGoodsList. A
        // null Integer is put into the map as it is.
        params.put("mgCatId",categoryId);
        params.put("pageNo",curPage);
        exerciseListCall= HttpMethods.getInstance().getGitHubService().getExerciseList(params);
        exerciseListCall.enqueue(new Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        exerciseListCallBack.addExerciseListSucc(response.body().getData());
                    }else{
                        exerciseListCallBack.addExerciseListFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                // Same rule as in getGoodsType: cancelled calls stay silent, and other failures
                // pass the exception message.
                if(!call.isCanceled()){
                    exerciseListCallBack.addExerciseListFail(t.getMessage());
                }
            }
        });
    }

    /**
     * 获取商品列表
     */
    public void getGoodsList(Integer categoryId,int curPage){
        Map<String,Object> params=new HashMap<>();
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        params.put("marketId",PropertyConfig.getInstance(context).getInt("MARKET_ID"));
        params.put("categoryId",categoryId);
        params.put("pageNo",curPage);
        goodsListCall= HttpMethods.getInstance().getGitHubService().getGoodsList(params);
        goodsListCall.enqueue(new Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        // Besides the list, this passes on the page size from the response's page
                        // object, which the other requests do not provide.
                        goodsListCallBack.addGoodsListSucc(response.body().getData(),response.body().getPage().getPageSize());
                    }else{
                        goodsListCallBack.addGoodsListFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                if(!call.isCanceled()){
                    goodsListCallBack.addGoodsListFail(t.getMessage());
                }
            }
        });
    }

    /**
     * 获取首页推荐
     */
    public void getHomeRecommend(){
        Map<String,Object> params=new HashMap<>();
        // clientType is the same fixed value on every request; nothing in this class changes it.
        params.put("clientType",2);
        params.put("marketId",PropertyConfig.getInstance(context).getInt("MARKET_ID"));
        params.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        homeRecommendCall= HttpMethods.getInstance().getGitHubService().getHomeRecommend(params);
        homeRecommendCall.enqueue(new Callback<ExampleList<HomePageRecommend>>() {
            @Override
            public void onResponse(Call<ExampleList<HomePageRecommend>> call, Response<ExampleList<HomePageRecommend>> response) {
                if(response.isSuccessful()){
                    if(response.body().getCode()==0){
                        homeRecommendCallBack.addHomeRecommendSucc(response.body().getData());
                    }else{
                        homeRecommendCallBack.addHomeRecommendFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<HomePageRecommend>> call, Throwable t) {
                if(!call.isCanceled()){
                    homeRecommendCallBack.addHomeRecommendFail(t.getMessage());
                }
            }
        });
    }

    /**
     * 接口回调
     */
    public interface ClassifyCallBack{
        /**
         * Called with the categories when the response code is 0.
         */
        void addClassifySucc(List<MarketGoodsCategory> marketGoodsCategorys);
        /**
         * Receives either the server message or the exception message of a failure that was not
         * cancelled.
         */
        void addClassifyFail(String message);
    }

    public interface ExerciseListCallBack{
        void addExerciseListSucc(List<Goods> goods);
        void addExerciseListFail(String message);
    }

    public interface GoodsListCallBack{
        /**
         * pageSize is read from the response's page object, not from the size of the list.
         */
        void addGoodsListSucc(List<Goods> goods,int pageSize);
        void addGoodsListFail(String message);
    }

    public interface HomeRecommendCallBack{
        void addHomeRecommendSucc(List<HomePageRecommend> homePageRecommends);
        void addHomeRecommendFail(String message);
    }
    @Override
    public void onDestory() {
        // Each field holds only the most recent call of its kind, so earlier calls of that kind
        // are not cancelled.
        if(getClassifyCall!=null){
            getClassifyCall.cancel();
        }
        if(exerciseListCall!=null){
            exerciseListCall.cancel();
        }
        if(goodsListCall!=null){
            goodsListCall.cancel();
        }
        if(homeRecommendCall!=null){
            homeRecommendCall.cancel();
        }
    }
}
