/*
 * Declares, for Retrofit, the HTTP endpoints the app calls on its backend: registration and login,
 * markets and categories, search, goods, cart, orders and refunds, coupons, payments, messages,
 * and the store-side client, purchase and income screens. Retrofit builds an implementation of the
 * interface, and each method then returns a Call that sends nothing until it is executed or
 * enqueued. Almost every request passes its arguments through a @QueryMap, so callers put each
 * parameter into a Map, and Retrofit adds each entry to the URL as a query parameter. Each
 * response body is decoded by the configured converter into Example<T> or ExampleList<T>, with T
 * chosen by the method.
 */
package com.briravia.caigou.https;

import com.briravia.caigou.activity.message.MessageBean;
import com.briravia.caigou.activity.message.MessageCountBean;
import com.briravia.caigou.activity.modified.AdressBean;
import com.briravia.caigou.activity.video.AliVideoBean;
import com.briravia.caigou.bean.Address;
import com.briravia.caigou.bean.AgentUserInfo;
import com.briravia.caigou.bean.AllCoupon;
import com.briravia.caigou.bean.BatchUpload;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.ClientCoverBean;
import com.briravia.caigou.bean.ConversationHistoryBean;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.DemandIdBean;
import com.briravia.caigou.bean.EasemobBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.FreightPriceInfo;
import com.briravia.caigou.bean.GetCouponBean;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.GoodsCartBean;
import com.briravia.caigou.bean.HomePageRecommend;
import com.briravia.caigou.bean.HotTagBean;
import com.briravia.caigou.bean.JsonRootBean;
import com.briravia.caigou.bean.LiveRoomBean;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.bean.MarketCategoryBean;
import com.briravia.caigou.bean.MarketCityBean;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.bean.MinPrice;
import com.briravia.caigou.bean.MyDemandBean;
import com.briravia.caigou.bean.NewInfo;
import com.briravia.caigou.bean.OperationBean;
import com.briravia.caigou.bean.Order;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderIdInfo;
import com.briravia.caigou.bean.OrderItemListBean;
import com.briravia.caigou.bean.OrderListBean;
import com.briravia.caigou.bean.OrderListBean2;
import com.briravia.caigou.bean.OrderNumBean;
import com.briravia.caigou.bean.OrderRefundBean;
import com.briravia.caigou.bean.PayBean;
import com.briravia.caigou.bean.RefundBean;
import com.briravia.caigou.bean.RefundDetailBean;
import com.briravia.caigou.bean.RefundIdBean;
import com.briravia.caigou.bean.RefundOrderDetailBean;
import com.briravia.caigou.bean.RefundReasonBean;
import com.briravia.caigou.bean.RegisterDetailInfo;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.bean.RuleBean;
import com.briravia.caigou.bean.SearchListBean;
import com.briravia.caigou.bean.SearchResultInfo;
import com.briravia.caigou.bean.ShopBean;
import com.briravia.caigou.bean.ShopRyBean;
import com.briravia.caigou.bean.SingleNumInfo;
import com.briravia.caigou.bean.UploadFile;
import com.briravia.caigou.bean.User;
import com.briravia.caigou.bean.UserCoupon;
import com.briravia.caigou.bean.VR;
import com.briravia.caigou.bean.Version;
import com.briravia.caigou.bean.WxPayInfo;
import com.briravia.caigou.bean.category.GoodsCategoryDataBean;
import com.briravia.caigou.pushhand.bean.AccountInfo;
import com.briravia.caigou.pushhand.bean.BankCardBean;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.pushhand.bean.DayIncomeBean;
import com.briravia.caigou.pushhand.bean.EmpowerBean;
import com.briravia.caigou.pushhand.bean.GoodsTypeBean;
import com.briravia.caigou.pushhand.bean.HasUndeliveryBean;
import com.briravia.caigou.pushhand.bean.HistoryCountBean;
import com.briravia.caigou.pushhand.bean.IncomeRecordBean;
import com.briravia.caigou.pushhand.bean.IncomeStatisticsBean;
import com.briravia.caigou.pushhand.bean.MultiGoodsTypeBean;
import com.briravia.caigou.pushhand.bean.PawStatusBean;
import com.briravia.caigou.pushhand.bean.PickGoodsBean;
import com.briravia.caigou.pushhand.bean.RecommendSuccessBean;
import com.briravia.caigou.pushhand.bean.Store;
import com.briravia.caigou.pushhand.bean.StoreBean;
import com.briravia.caigou.pushhand.bean.StoreGoodBean;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.bean.StoreOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderWithDate;
import com.briravia.caigou.pushhand.bean.TxRecordListBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GitHubService {

    /**
     * Annotation values must be compile-time constants, so this prefix is a static final literal
     * that the compiler can join to each endpoint's relative path, giving for example
     * "/memberapi/user/login" for the login method. The leading slash makes Retrofit resolve each
     * path from the root of the base URL's host, dropping any path segment the base URL carries.
     * Changing this string moves every endpoint built from it at once, so any server-side prefix
     * change must be made here only.
     */
    public static final String param = "/memberapi/";
    /**
     * Like param, this is a compile-time constant with a leading slash, so any annotation that
     * joins it to a relative path resolves from the host root as "/uapi/...".
     */
    public static final String cityparam = "/uapi/";

    @GET("/users/{user}")
    Call<JsonRootBean> listRepos(@Path("user") String user);

    /**
     * 注册前验证账号是否可注册
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/registerCheck")
    Call<Example<Object>> checkRegiste(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 免费体验?拒绝体验
     * @param stringMap
     * @return
     */
    @GET(param + "user/trial")
    Call<Example<Object>> openTrial(@QueryMap Map<String, Object> stringMap);

    /**
     * 注册提交第二版(VR)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/register")
    Call<Example<User>> registe(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 注册提交第四版(临时)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/registertemp")
    Call<Example<User>> registeTemp(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 资料完善(买手只有order && deposit)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/entry")
    Call<Example<Object>> uploadData(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 首次安装上报
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/firstEntry")
    Call<Example<Object>> uploadFirstInstall(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 市场列表
     * @param
     * @return
     */
    @GET(param + "user/selectMarket")
    Call<ExampleList<Market>> queryMarket(@QueryMap Map<String, Object> map);

    /**
     * 获取最近的市场
     * @param
     * @return
     */
    @GET(param + "user/nearMarket")
    Call<Example<Market>> getNearMarket(@QueryMap Map<String, Object> map);

    /**
     * 市场列表
     * @param
     * @return
     */
    @GET(param + "user/selectMarket")
    Call<ExampleList<Market>> selectMarket(@QueryMap Map<String, Object> map);

    /**
     * 市场列表
     * @param
     * @return
     */
    @POST(param + "user/selectMarket")
    Call<ExampleList<Market>> selectMarket1(@QueryMap Map<String, Object> map);

    /**
     * 登录
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/login")
    Call<Example<User>> Login(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * VR入口数据
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/entryVr")
    Call<ExampleList<VR>> entryVr(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 校验支付密码
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/checkPayPwd")
    Call<Example> checkPayPwd(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 设置支付密码
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/setPayPwd")
    Call<Example> setPayPwd(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 订阅
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/subscribe")
    Call<Example<Object>> subscribe(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 注册获取验证码
     * @param phone
     * @return
     */
    @GET(param + "captcha/register")
    Call<Example<Object>> getRegisterCode(@Query("phone") String phone);

    /**
     * 获取验证码
     * @param phone
     * @return
     */
    @GET(param + "captcha/create")
    Call<Example<Object>> MerGetIdentifyCode(@Query("phone") String phone);

    /**
     * 确认账号
     * @param stringObjectMap
     * @return
     */
    @GET(param + "captcha/retrievePayPwd")
    Call<Example> retrievePayPwd(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 验证短信
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/checkSms")
    Call<Example> checkSms(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 检测用户是否设置支付密码
     * @param
     * @return
     */
    @GET(param + "user/checkSetPayPwd")
    Call<Example<PawStatusBean>> checkSetPayPwd(@QueryMap Map<String, Object> map);

    /**
     * 提现列表
     * @param
     * @return
     */
    @GET(param + "cashRecord/find")
    Call<ExampleList<TxRecordListBean>> cashRecordList(@QueryMap Map<String, Object> map);

    /**
     * 用户提现
     * @param
     * @return
     */
    @GET(param + "cashRecord/create")
    Call<Example> applyCash(@QueryMap Map<String, Object> map);

    /**
     * 主页请求第二版(VR)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "homePageRecommend/list")
    Call<ExampleList<HomePageRecommend>> getHomeRecommend(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 热门搜索
     * @param stringObjectMap
     * @return
     */
    @GET(param + "search/recommend/list")
    Call<ExampleList<HotTagBean>> getHotTag(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 搜索
     * @param stringObjectMap
     * @return
     */
    @GET(param + "search/find")
    Call<Example<SearchListBean>> searchGoodsList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 搜索
     * @param stringObjectMap
     * @return
     */
    @GET(param + "search/findList")
    Call<Example<SearchResultInfo>> getSearchList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 分类列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "agentGoodsCategory/listV2")
    Call<Example<GoodsCategoryDataBean>> goodsCategoryList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取分类列表市场
     * @param
     * @return
     */
    @GET(param + "agentGoodsCategory/list")
    Call<ExampleList<MarketCategoryBean>> getGoodsCategory(@QueryMap Map<String, Object> map);

    /**
     * 错误报告
     * @param
     * @return
     */
    @GET(param + "store/user/feedback")
    Call<Example> commitFeedBack(@QueryMap Map<String, Object> map);

    /**
     * 动态更新
     * @param
     * @return
     */
    @GET(param + "init/info")
    Call<Example<Version>> MerNewVersions(@QueryMap Map<String, Object> map);

    /**
     * 客户端推送
     * @param
     * @return
     */
    @GET(param + "system/clientCover/cover")
    Call<Example<ClientCoverBean>> clientCover(@QueryMap Map<String, Object> map);

    /**
     * 搜索商品列表商品
     * @param
     * @return
     */
    @GET(param + "store/goods/findGoodsList")
    Call<ExampleList<PickGoodsBean>> findGoodsList(@QueryMap Map<String, Object> map);

    /**
     * 店铺铺货商品列表
     * @param
     * @return
     */
    @GET(param + "store/goods/findStoreGoodsList")
    Call<ExampleList<StoreGoods>> findStoreGoodsList(@QueryMap Map<String, Object> map);

    /**
     * 获取商品价格或单位数据
     * @param
     * @return
     */
    @GET(param + "store/goods/unitName")
    Call<ExampleList<String>> unitName();

    /**
     * 获取商品件数单位数据
     * @param
     * @return
     */
    @GET(param + "store/goods/unitPcsName")
    Call<ExampleList<String>> unitPcsName();

    /**
     * 获取铺货的分类列表
     * @param
     * @return
     */
    @GET(param + "agentGoodsCategory/list")
    Call<ExampleList<MultiGoodsTypeBean>> multiGoodsType(@Query("marketId") int marketId);

    /**
     * 铺货推送
     * @param
     * @return
     */
    @GET(param + "store/goods/addStoreGoods")
    Call<Example> addNewStoreGoods(@QueryMap Map<String, Object> map);

    /**
     * 库存
     * @param
     * @return
     */
    @GET(param + "store/goods/findAllGoods")
    Call<Example<StoreGoodBean>> findAllGoods(@QueryMap Map<String, Object> map);

    /**
     * 铺货
     * @param
     * @return
     */
    @GET(param + "store/goods/addGoods")
    Call<Example<RecommendSuccessBean>> addGoodsToShop(@QueryMap Map<String, Object> map);

    /**
     * 删除铺货商品
     * @param
     * @return
     */
    @GET(param + "store/goods/batchModifyStatus")
    Call<Example<Object>> ModifyStatus(@QueryMap Map<String, Object> map);

    /**
     * 清除失效商品
     * @param
     * @return
     */
    @GET(param + "cart/clearOutGoods")
    Call<Example<Object>> clearOutGoods(@QueryMap Map<String, Object> map);

    /**
     * 批量修改商品状态(上架、下架)
     * @param
     * @return
     */
    @GET(param + "store/goods/batchModifyStatus")
    Call<Example> batchModifyGoodsStatus(@QueryMap Map<String, Object> map);

    /**
     * 获取店铺数据
     * @param
     * @return
     */
    @GET(param + "store/user/getStoreDetail")
    Call<Example<Store>> getStore(@QueryMap Map<String, Object> map);

    /**
     * 获取店铺数据
     * @param
     * @return
     */
    @GET(param + "store/user/getStoreDetail")
    Call<Example<StoreBean>> getStoreInfo(@QueryMap Map<String, Object> map);

    /**
     * 修改铺货商品简介
     * @param
     * @return
     */
    @GET(param + "store/goods/editSummary")
    Call<Example> editSummary(@QueryMap Map<String, Object> map);

    /**
     * 铺货详情商品
     * @param
     * @return
     */
    @GET(param + "store/goods/detail")
    Call<Example<StoreGoods>> storeGoodsDetail(@QueryMap Map<String, Object> map);

    /**
     * 关注商品
     * @param
     * @return
     */
    @GET(param + "user/focus")
    Call<Example<Object>> focusGoods(@QueryMap Map<String, Object> map);

    /**
     * 通过登记号找用户信息
     * @param
     * @return
     */
    @GET(param + "user/agentInfo")
    Call<Example<User>> getAgentInfo(@QueryMap Map<String, Object> map);

    /**
     * 视频上传授权
     * @param
     * @return
     */
    @GET(param + "vod/upload")
    Call<Example<EmpowerBean>> Scsp(@QueryMap Map<String, Object> map);

    /**
     * 视频授权刷新
     * @param
     * @return
     */
    @GET(param + "vod/refresh")
    Call<Example<EmpowerBean>> refresh(@QueryMap Map<String, Object> map);

    /**
     * 获取视频播放地址
     * @param
     * @return
     */
    @GET(param + "vod/play")
    Call<Example<AliVideoBean>> getVideoPath(@QueryMap Map<String, Object> map);

    /**
     * 通过登记号找用户信息列表
     * @param
     * @return
     */
    @GET(param + "user/findAgentUser")
    Call<ExampleList<AgentUserInfo>> getAgentUser(@QueryMap Map<String, Object> map);

    /**
     * 提交图片
     * @param
     * @return
     */
    @GET(param + "oss/imageToken")
    Call<Example<UploadFile>> Scwj(@QueryMap Map<String, Object> map);

    /**
     * 提交图片身份证
     * @param
     * @return
     */
    @GET(param + "oss/imageListToken")
    Call<Example<BatchUpload>> getImgListToken(@QueryMap Map<String, Object> map);

    /**
     * 获取商品分类
     * @param
     * @return
     */
    @GET(param + "agentGoodsCategory/find")
    Call<ExampleList<MarketGoodsCategory>> getGoodsType(@QueryMap Map<String, Object> map);

    /**
     * 获取商品分类第二版
     * @param
     * @return
     */
    @GET(param + "agentGoodsCategory/find")
    Call<ExampleList<GoodsTypeBean>> pickGoodsType(@Query("marketId") int marketId);

    /**
     * 获取需求下单标准单位
     * @param
     * @return
     */
    @GET(param + "orderDemand/unitName")
    Call<ExampleList<String>> getUnitList(@QueryMap Map<String, Object> map);

    /**
     * 修改需求单子项
     * @param
     * @return
     */
    @GET(param + "orderDemand/modifyOrderDemandItem")
    Call<Example<DemandIdBean>> modifyDemand(@QueryMap Map<String, Object> map);

    /**
     * 商品列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "goods/findMarketCategoryGoodses")
    Call<ExampleList<Goods>> getGoodsList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 商品详情
     * @param stringObjectMap
     * @return
     */
    @GET(param + "goods/detail")
    Call<Example<Goods>> getGoodsDetail(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 注册详情数据
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/registerDetail")
    Call<Example<RegisterDetailInfo>> getRegisterDetail(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 店铺推荐商品列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "goods/findShopActivityGoodses")
    Call<ExampleList<Goods>> getShopRecommendList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 店铺商品列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "goods/findShopGoodses")
    Call<ExampleList<Goods>> getShopList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 添加商品到购物车
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/add")
    Call<Example<CartNumBean>> addIntoCart(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取购物车列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/find")
    Call<ExampleList<CartInfo>> getCartData(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取商品购买数量
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/findGoodsNum")
    Call<Example<SingleNumInfo>> getSingleNum(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取购物车数量(角标)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/findNum")
    Call<Example<CartNumInfo>> findNum(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 添加单个商品到购物车
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/addOneGoods")
    Call<Example<CartNumBean>> addSingleGood(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 单个修改商品
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/modify")
    Call<Example<GoodsCartBean>> modifySingle(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 修改昵称
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/modify")
    Call<Example> modifyNickName(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 修改头像
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/uploadHead")
    Call<Example> UploadHead(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 删除购物车商品
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/del")
    Call<Example<Object>> deleteGoods(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 批量删除购物车商品
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/batchDel")
    Call<Example<Object>> batchDeleteGoods(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 收藏列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "favorite/findGoods")
    Call<ExampleList<Goods>> getCollectList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 消息列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "userMessage/list")
    Call<ExampleList<MessageBean>> newsList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 消息中心提示数量
     * @param stringObjectMap
     * @return
     */
    @GET(param + "userMessage/count")
    Call<Example<MessageCountBean>> newsCount(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 阅读全部消息
     * @param stringObjectMap
     * @return
     */
    @GET(param + "userMessage/readAll")
    Call<Example> readAll(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 删除消息
     * @param stringObjectMap
     * @return
     */
    @GET(param + "userMessage/delete")
    Call<Example> deleteNews(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 商品详情优惠券
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/getCouponByGoodsId")
    Call<ExampleList<Coupon>> getDeatilCoupon(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取我的优惠券列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/getMyPouconList")
    Call<ExampleList<UserCoupon>> getCouponList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 商品收藏
     * @param stringObjectMap
     * @return
     */
    @GET(param + "favorite/addGoods")
    Call<Example<Object>> collectGoods(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 删除收藏
     * @param stringObjectMap
     * @return
     */
    @GET(param + "favorite/deleteGoods")
    Call<Example<Object>> deleteCollect(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取运费
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/freightPrice")
    Call<Example<FreightPriceInfo>> getFreightPrice(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取活动运费
     * @param stringObjectMap
     * @return
     */
    @GET(param + "cart/activityFreightPrice")
    Call<Example<FreightPriceInfo>> getExerciseFreight(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 需求下单获取运费
     * @param stringObjectMap
     * @return
     */
    @GET(param + "orderDemand/freightPrice")
    Call<Example<FreightPriceInfo>> getFreight(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取地址
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/address/findDefaults")
    Call<Example<Address>> findDefaultsAddress(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取地址详情
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/address/findOne")
    Call<Example<AdressBean>> addressFindOne(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 创建订单
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/create")
    Call<Example<PayBean>> createOrder(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取订单列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/find")
    Call<ExampleList<OrderListBean>> findOrderList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取订单列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/findnew")
    Call<ExampleList<OrderListBean2>> getMyOrderList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取订单列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/oldFind")
    Call<ExampleList<Order>> findHistoryOrderList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取订单新信息
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/newInfo")
    Call<Example<NewInfo>> getNewInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 修改订单状态
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/modifyStatus")
    Call<Example<Object>> changeOrderState(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 修改订单状态 按商家修改状态
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/modifyMerchantStatus")
    Call<Example<Object>> changeChildOrderState(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 订单详情
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/detail")
    Call<Example<OrderDetailBean>> getOrderDetail(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 订单详情v32
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/detailV32")
    Call<Example<OrderDetailBean>> getOrderDetailV32(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 物流跟踪-描述
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/findLogisticsDesc")
    Call<Example<String>> getLogist(@QueryMap Map<String, Object> stringObjectMap);


    /**
     * 获取退单详情
     * @param stringObjectMap
     * @return
     */
    @GET(param + "refund/detailV2")
    Call<Example<RefundDetailBean>> getRefundOrderDetail(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 需求下单修改购物车
     * @return
     */
    @GET(param + "orderDemand/createNeedOrder")
    Call<Example<DemandIdBean>> releaseDemand(@QueryMap Map<String, Object> map);

    /**
     * 提交需求订单
     * @return
     */
    @GET(param + "orderDemand/makeOrder")
    Call<Example<OrderIdInfo>> createDemandOrder(@QueryMap Map<String, Object> map);

    /**
     * 我的需求订单
     * @return
     */
    @GET(param + "orderDemand/findDemandByOrderId")
    Call<Example<MyDemandBean>> getDemandDetail(@QueryMap Map<String, Object> map);

    /**
     * 需求下单子单列表
     * @return
     */
    @GET(param + "orderDemand/detailNeedOrderItem")
    Call<Example<OrderItemListBean>> getDemandOrderList(@QueryMap Map<String, Object> map);

    /**
     * 我的需求订单
     * @return
     */
    @GET(param + "orderDemand/detailNeedOrder")
    Call<ExampleList<MyDemandBean>> getDemandList(@QueryMap Map<String, Object> map);

    /**
     * 获取需求单历史
     * @return
     */
    @GET(param + "orderDemand/findOrderDemandOperation")
    Call<ExampleList<ConversationHistoryBean>> getDemandOperation(@QueryMap Map<String, Object> map);

    /**
     * 获取购买优惠商品最低可购买价格
     * @return
     */
    @GET(param + "cart/minPrice")
    Call<Example<MinPrice>> getDiscountMinPrice(@QueryMap Map<String, Object> map);

    /**
     * 获取活动商品列表
     * @return
     */
    @GET(param + "goods/findActivityGoodses")
    Call<ExampleList<Goods>> getExerciseList(@QueryMap Map<String, Object> map);

    /**
     * 优惠活动规则
     * @return
     */
    @GET(param + "goods/activityDetail")
    Call<Example<RuleBean>> getExerciseRule(@QueryMap Map<String, Object> map);

    /**
     * 领取优惠券
     * @return
     */
    @GET(param + "coupon/getCouponByShopId")
    Call<Example<AllCoupon>> getCouponByShopId(@QueryMap Map<String, Object> map);

    /**
     * 获取VR商品列表
     * @return
     */
    @GET(param + "goods/findShopGoodses")
    Call<ExampleList<Goods>> getVrGoodsList(@QueryMap Map<String, Object> map);

    /**
     * 注册用环信id
     * @return
     */
    @GET(param + "user/addEasemob")
    Call<Example<EasemobBean>> registerHx(@QueryMap Map<String, Object> map);

    /**
     * 获取店铺详情
     * @return
     */
    @GET(param + "shop/detail")
    Call<Example<ShopBean>> getShopInfo(@QueryMap Map<String, Object> map);

    /**
     * 获取直播间列表
     * @return
     */
    @GET(param + "live/roomList")
    Call<ExampleList<LiveRoomBean>> getRoomList(@QueryMap Map<String, Object> map);

    /**
     * 直播更新Tim
     * @return
     */
    @GET(param + "live/updateTim")
    Call<Example> UpdateTim(@QueryMap Map<String, Object> map);

    /**
     * 获取融云token
     * @return
     */
    @GET(param + "shop/findRongYun")
    Call<Example<RongYunInfo>> getShopRY(@QueryMap Map<String, Object> map);

    /**
     * 获取融云token-店铺头像和名称
     * @return
     */
    @GET(param + "shop/findRongYun")
    Call<Example<ShopRyBean>> shopFindRongyun(@QueryMap Map<String, Object> map);

    /**
     * 商户:链接我的客户
     * @return
     */
    @GET(param + "store/client/dealRelation")
    Call<Example<Object>> dealRelation(@QueryMap Map<String, Object> map);

    /**
     * 商户:客户列表
     * @return
     */
    @GET(param + "store/client/clientList")
    Call<ExampleList<ClientInfo>> getCustomerList(@QueryMap Map<String, Object> map);


    /**
     * 商户:客户数量
     * @return
     */
    @GET(param + "store/client/count")
    Call<Example<HistoryCountBean>> getHistoryCount(@QueryMap Map<String, Object> map);

    /**
     * 商户:历史客户列表
     * @return
     */
    @GET(param + "store/client/clientHistory")
    Call<ExampleList<ClientInfo>> getHistoryList(@QueryMap Map<String, Object> map);

    /**
     * 商户:申请客户列表
     * @return
     */
    @GET(param + "store/client/clientToDeal")
    Call<ExampleList<ClientInfo>> getRequestList(@QueryMap Map<String, Object> map);

    /**
     * 商户端-进货
     * @return
     */
    @GET(param + "store/purchaseOrder/create")
    Call<Example<Object>> createPurchaseOrder(@QueryMap Map<String, Object> map);

    /**
     * 商户端-需求
     * @return
     */
    @GET(param + "store/purchaseOrder/findNeed")
    Call<ExampleList<StorePurchaseOrderWithDate>> getNeedList(@QueryMap Map<String, Object> map);

    /**
     * 商户端-进货列表
     * @return
     */
    @GET(param + "store/purchaseOrder/list")
    Call<ExampleList<StorePurchaseOrder>> getPurchaseOrderList(@QueryMap Map<String, Object> map);

    /**
     * 商户端-进货-经纪人本月进货总额
     * @return
     */
    @GET(param + "store/purchaseOrder/detail")
    Call<Example<StorePurchaseOrder>> getPurchaseTotal(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售-获取订单列表
     * @return
     */
    @GET(param + "store/order/findStoreOrderList")
    Call<ExampleList<StoreOrder>> getOrderList(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售-修改订单状态
     * @return
     */
    @GET(param + "store/order/editStoreOrderStatus")
    Call<Example<Object>> changeOrderStatus(@QueryMap Map<String, Object> map);

    /**
     * 检查是否有未发货订单
     * @return
     */
    @GET(param + "store/order/checkStoreOrder")
    Call<Example<HasUndeliveryBean>> checkStoreOrder(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售-获取订单详情
     * @return
     */
    @GET(param + "store/order/findStoreOrderDetail")
    Call<Example<StoreOrder>> getPushOrderDetail(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售-申请退款
     * @return
     */
    @GET(param + "refund/submit")
    Call<Example<RefundIdBean>> applyRefund(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售-取消订金订单
     * @return
     */
    @GET(param + "refund/refundDeposit")
    Call<Example<Object>> cancelAdvanceOrder(@QueryMap Map<String, Object> map);

    /**
     * 商户端-账户相关信息
     * @return
     */
    @GET(param + "store/account/info")
    Call<Example<AccountInfo>> getAccountInfo(@QueryMap Map<String, Object> map);

    /**
     * 商户端-销售统计
     * @return
     */
    @GET(param + "store/statistics/income")
    Call<Example<IncomeStatisticsBean>> incomeStatistics(@QueryMap Map<String, Object> map);

    /**
     * 商户端-提现销售统计
     * @return
     */
    @GET(param + "store/statistics/cashRecordStatistic")
    Call<Example<IncomeStatisticsBean>> cashRecordStatistic(@QueryMap Map<String, Object> map);

    /**
     * 商户端-收入统计列表
     * @return
     */
    @GET(param + "store/statistics/list")
    Call<ExampleList<IncomeRecordBean>> IncomeRecordListDetail(@QueryMap Map<String, Object> map);

    /**
     * 商户端-最近一个月的收入数据
     * @return
     */
    @GET(param + "store/statistics/findIncomeTrendIn30Days")
    Call<ExampleList<DayIncomeBean>> findIncomeTrendForMonth(@QueryMap Map<String, Object> map);

    /**
     * 商户端-按日的收入数据
     * @return
     */
    @GET(param + "store/statistics/findIncomeTrendForDay")
    Call<ExampleList<DayIncomeBean>> findIncomeTrendForDay(@QueryMap Map<String, Object> map);

    /**
     * 通联开通VIP
     * @return
     */
    @GET(param + "tonglian/memberPay")
    Call<Example<PayBean>> openVipByUnion(@QueryMap Map<String, Object> map);

    /**
     * 创建活动订单
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/activityCreate")
    Call<Example<PayBean>> createExerciseOrder(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 微信支付参数
     * @param stringObjectMap
     * @return
     */
    @GET(param + "weixin/pay")
    Call<Example<WxPayInfo>> payByWx(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 微信开通VIP
     * @param stringObjectMap
     * @return
     */
    @GET(param + "weixin/memberPay")
    Call<Example<WxPayInfo>> openVip(@QueryMap Map<String, Object> stringObjectMap);
    /**
     * 通联支付
     * @param stringObjectMap
     * @return
     */
    @GET(param + "tonglian/pay")
    Call<Example<PayBean>> payByTonglian(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取VIP收费标准
     * @param stringObjectMap
     * @return
     */
    @GET(param + "system/userOperationCost/find")
    Call<ExampleList<OperationBean>> getOperationCost(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取可用优惠券列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/getMyCoupon")
    Call<ExampleList<Coupon>> getMyCoupon(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取不可用优惠券列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/getMyPlatformCoupon")
    Call<ExampleList<Coupon>> getMyPlatformCoupon(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取取消订单原因
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/cancelReason")
    Call<ExampleList<RefundReasonBean>> getCancelReason(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取退单原因
     * @param stringObjectMap
     * @return
     */
    @GET(param + "refund/reason")
    Call<ExampleList<RefundReasonBean>> getRefundReason(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 平台承担的优惠券
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/getPlatformCoupon")
    Call<Example<Object>> getPlatformCoupon(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 首页跳转优惠券信息
     * @param stringObjectMap
     * @return
     */
    @GET(param + "coupon/homeJump")
    Call<Example<GetCouponBean>> getCouponInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 提交修改
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/registerEdit")
    Call<Example<Object>> changeRegisterInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 计数
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/countOrderByType")
    Call<ExampleList<OrderNumBean>> getCountOrderByType(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 修改地址
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/address/editAddress")
    Call<Example> editAddress(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 查询银行卡
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/findUserBank")
    Call<ExampleList<BankCardBean>> queryBankInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 编辑银行卡
     * @param stringObjectMap
     * @return
     */
    @GET(param + "user/editUserBank")
    Call<ExampleList> editBankInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取退单列表
     * @param stringObjectMap
     * @return
     */
    @GET(param + "refund/list")
    Call<ExampleList<RefundBean>> getRefundOrderList(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取申请退单前的订单信息
     * @param stringObjectMap
     * @return
     */
    @GET(param + "refund/previous")
    Call<Example<OrderRefundBean>> getRefundInfo(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 查询订单详情(退单使用)
     * @param stringObjectMap
     * @return
     */
    @GET(param + "order/detail")
    Call<Example<RefundOrderDetailBean>> queryOrderDetail(@QueryMap Map<String, Object> stringObjectMap);

    /**
     * 获取市列表
     *
     */
    @GET(param + "user/getCityList")
    Call<ExampleList<MarketCityBean>> getCityList();
}
