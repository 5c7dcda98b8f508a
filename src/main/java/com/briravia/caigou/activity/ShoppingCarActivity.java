/*
 * Shows the user's shopping cart as a list of CartInfo shops, each holding Goods. Each good has
 * two separate check states: a purchase check that is persisted through DataBaseUtil and an edit
 * check that is used only for deletion. getCartData loads the cart, restores purchase checks, sets
 * the total and then calls getDiscountMinPrice to fill the free-shipping tip. ShoppingCarAdapter2
 * reports checkbox changes through the ICheckBoxInterface methods, and each of them recomputes the
 * shop flags, the select-all box and the total. Deleting and clearing invalid goods both end by
 * calling getCartData again, and a CLOSE_SHOPPING_CART broadcast closes the screen.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.Dao.ShoppCarInDao;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.ShoppingCarAdapter2;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MinPrice;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyListview;
import com.briravia.caigou.weight.MyPopWindow3;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for every clickable view, including per-shop coupon links whose tag
 * holds the row index. It also receives the adapter's checkbox callbacks.
 */
public class ShoppingCarActivity extends BaseActivity implements View.OnClickListener, ICheckBoxInterface {

    @ViewInject(R.id.linear_vertical)
    LinearLayout linear_vertical;
    @ViewInject(R.id.tv_orien)
    TextView tv_orien;
    @ViewInject(R.id.mylist_vertical)
    MyListview mylist_vertical;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_to_calculate)
    TextView tv_to_calculate;
    @ViewInject(R.id.checkBoxSelectAll)
    CheckBox checkBoxSelectAll;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    @ViewInject(R.id.linear_normal)
    LinearLayout linear_normal;
    @ViewInject(R.id.linear_edit)
    LinearLayout linear_edit;
    @ViewInject(R.id.tv_clear_num)
    TextView tv_clear_num;

    @ViewInject(R.id.linear_empty_view)
    LinearLayout linear_empty_view;
    @ViewInject(R.id.linear_cart_view)
    LinearLayout linear_cart_view;

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_orien)
    LinearLayout linear_orien;
    @ViewInject(R.id.tv_goto_hall)
    TextView tv_goto_hall;
    @ViewInject(R.id.check_all)
    CheckBox check_all;
    @ViewInject(R.id.rel_clear)
    RelativeLayout rel_clear;

    @ViewInject(R.id.linear_check)
    LinearLayout linear_check;

    @ViewInject(R.id.linear_default)
    LinearLayout linear_default;

    @ViewInject(R.id.freight_tip_view)
    LinearLayout freight_tip_view;
    @ViewInject( R.id.tv_tip)
    TextView tv_tip;
    @ViewInject(R.id.freight_tip_text)
    TextView freight_tip_text;

    @ViewInject(R.id.rel_close_view)
    RelativeLayout rel_close_view;


    /**
     * Shared with adapter2 by reference. getCartData clears and refills this same list, so the
     * adapter must be notified after each change rather than given a new list.
     */
    private List<CartInfo> dataList = new ArrayList<>();
    private ShoppingCarAdapter2 adapter2;
    /**
     * True while the delete bar is shown instead of the checkout bar; only the tv_edit click flips
     * it.
     */
    private boolean isEdit = false;
    private boolean isVertical = true;
    /**
     * Rebuilt on each checkout click from the shops with at least one purchase-checked good, then
     * passed to SureOrderActivity as a Serializable extra.
     */
    private List<CartInfo> selectShopList = new ArrayList<>();
    /**
     * Filled by deleteGoods with the edit-checked goods and kept until the request returns, so the
     * success callback can drop their stored check states.
     */
    private List<Goods> waitDelList=new ArrayList<>();
    /**
     * Cart ids of waitDelList in the same order; deleteGoods joins them into the request string.
     */
    private List<Integer> cartIdList=new ArrayList<>();

    /**
     * Free-shipping threshold from getDiscountMinPrice. It stays 0 until that call succeeds, and
     * changeTip treats 0 as free shipping for every order.
     */
    private double discountNumber = 0;
    private TextView tv_clear_goods;
    /**
     * Loaded from PropertyConfig in initView. The close button saves false under the same key, so
     * after that no tip is drawn on this or later visits.
     */
    private boolean showTipView;

    /**
     * Messages with what 1 or 2 both show msg.obj, cast to String, as a toast; any other code is
     * ignored. The no-argument Handler binds to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String message = (String) msg.obj;
                    MyUtil.Tosi(ShoppingCarActivity.this, message);
                    break;
                }
                case 2: {
                    String message = (String) msg.obj;
                    MyUtil.Tosi(ShoppingCarActivity.this, message);
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection has to follow setContentView, because xUtils finds the annotated views in the
        // inflated layout; initView then relies on those fields being set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        showTipView = PropertyConfig.getInstance(this).getBoolean ( "IS_HAVE_CAR_TIP" );
        tv_orien.setText("竖向");
        dao = new ShoppCarInDao(ShoppingCarActivity.this);
        // Registered here and unregistered in onDestroy, so another screen can close the cart by
        // sending this action.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("CLOSE_SHOPPING_CART");
        registerReceiver(broadcastReceiver, intentFilter1);


        // The footer holds the clear-invalid-goods button, so that button is looked up in the
        // footer view and not in the activity layout.
        View footView=getLayoutInflater().inflate(R.layout.item_car_foot_view,null);
        mylist_vertical.addFooterView(footView);
        tv_clear_goods = (TextView) footView.findViewById(R.id.tv_clear_goods);

        // The adapter shares dataList, and this activity is both its coupon click listener (the
        // linear_coupon case in onClick) and its checkbox callback.
        adapter2 = new ShoppingCarAdapter2(ShoppingCarActivity.this, dataList);
        mylist_vertical.setAdapter(adapter2);
        adapter2.setCouponListener(this);
        adapter2.setCheckBoxInterface(this);

        linear_back.setOnClickListener(this);
        linear_orien.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_to_calculate.setOnClickListener(this);
        tv_goto_hall.setOnClickListener(this);
        checkBoxSelectAll.setOnClickListener(this);
        rel_clear.setOnClickListener(this);
        rel_close_view.setOnClickListener(this);
        tv_clear_goods.setOnClickListener(this);

        linear_check.setOnClickListener(this);

        // The first load of the cart. After that it runs only after a delete or a clear of invalid
        // goods, not in onResume.
        getCartData();

    }


    @Override
    public void onClick(View v) {
        // Only coupon rows use the tag; it holds the row index into dataList.
        Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.linear_coupon:
                if (tag != null&&tag instanceof Integer) {
                    int position=(int)tag;
                    // Dims the whole window to half opacity while the coupon popup is open; the
                    // dismiss listener below sets alpha back to 1.
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.5f;
                    getWindow().setAttributes(params);
                    // Only the first coupon of the shop is shown; see CouponDetailWindow.
                    mPopWindow = new CouponDetailWindow(ShoppingCarActivity.this, dataList.get(position).getCouponVos());
                    mPopWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });


                }
                break;

            case R.id.tv_edit:
                // Leaving edit mode refreshes the total from purchase checks and clears every edit
                // check and shop edit flag, so the next edit session starts with nothing selected.
                if (isEdit) {
                    adapter2.setCurrentState(false);
                    tv_edit.setText("编辑");
                    linear_normal.setVisibility(View.VISIBLE);
                    linear_edit.setVisibility(View.GONE);
                    tv_total_price.setText("" + NumberUitls.kp2Num(getTotalPrice()));
                    isEdit = false;

                    for (CartInfo cartInfo : dataList) {
                        cartInfo.setEditChoosed(false);
                        for(Goods good:cartInfo.getGoodses()){
                            good.setEditChecked(false);
                        }
                    }
                } else {
                    // Entering edit mode enables the clear button only when some good is
                    // edit-checked; its label shows the same count.
                    adapter2.setCurrentState(true);
                    tv_edit.setText("完成");
                    linear_normal.setVisibility(View.GONE);
                    linear_edit.setVisibility(View.VISIBLE);
                    isEdit = true;

                    if (getCheckedGoods() > 0) {
                        rel_clear.setBackgroundColor(Color.parseColor("#FF9800"));
                        rel_clear.setClickable(true);
                    } else {
                        rel_clear.setBackgroundColor(Color.parseColor("#BCBCBC"));
                        rel_clear.setClickable(false);
                    }
                    tv_clear_num.setText("清除  (" + getCheckedGoods() + ")");


                }
                break;
            case R.id.rel_close_view:
                // Saving false hides the tip on later visits too, because initView reads this key.
                PropertyConfig.getInstance(this).save("IS_HAVE_CAR_TIP",false);
                freight_tip_view.setVisibility ( View.GONE );
                showTipView=false;
                break;

            case R.id.tv_goto_hall:
                // Opens the main screen and finishes the cart.
                Intent homeIntent = new Intent(ShoppingCarActivity.this, ZMainActivity.class);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.linear_check:
                // The row flips check_all itself, and checkAll then reads the new state.
                if (check_all.isChecked()) {
                    check_all.setChecked(false);
                }else{
                    check_all.setChecked(true);
                }
                checkAll();

                break;
            case R.id.tv_to_calculate:
                // A shop's CartInfo is added whole, with all of its goods, checked or not.
                selectShopList.clear();
                for (CartInfo cartInfo : dataList) {
                    if(getSelectList(cartInfo)){
                        selectShopList.add(cartInfo);
                    }
                }
                if (selectShopList.size() > 0) {
                    Intent intent = new Intent(ShoppingCarActivity.this, SureOrderActivity.class);
                    // Passes the total as the displayed text after kp2Num formatting, not as the
                    // double.
                    intent.putExtra("TOTAL_PRICE", tv_total_price.getText().toString().trim());

                    intent.putExtra("SELECTED_GOODS", (Serializable) selectShopList);
                    startActivity(intent);
                } else {
                    MyUtil.Tosi(ShoppingCarActivity.this, "请选择支付商品");
                }
                break;
            case R.id.checkBoxSelectAll:
                checkedEditAll();
                break;
            case R.id.rel_clear:
                // isClickable reflects whether any good is edit-checked, as the edit handlers set
                // it together with the button color.
                if (rel_clear.isClickable()) {

                    deleteGoods();

                } else {
                    MyUtil.Tosi(ShoppingCarActivity.this, "请选择商品");
                }
                break;
            case R.id.tv_clear_goods:
                // Confirmation popup. Both buttons dismiss it first, and only the confirm button
                // calls clearOutGoods.
                final MyPopWindow3 pop = new MyPopWindow3(ShoppingCarActivity.this, "确定要清空全部失效商品吗？", "取消", "确认清空");
                pop.setCancelOnclickListener(new MyPopWindow3.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop.dismiss();

                    }
                });
                pop.setSureOnclickListener(new MyPopWindow3.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        pop.dismiss();

                        clearOutGoods();
                    }
                });

                pop.showPopupWindow(linear_back);

                break;

        }
    }

    /**
     * Returns true at the first purchase-checked good in the shop; a shop with no goods, or none
     * checked, gives false.
     */
    private boolean getSelectList(CartInfo cartInfo) {
        boolean z;
        for (Goods goods : cartInfo.getGoodses()) {
            if(goods.isGoodChecked()){
                z=true;
                return z;
            }
        }
        z=false;
        return z;
    }

    /**
     * The cart is not reloaded here, so changes made on other screens appear only after
     * getCartData runs again.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    ShoppCarInDao dao;

    /**
     * 获取购物车数据
     */

    public void getCartData() {
        // The request is keyed by the user and market ids stored in PropertyConfig.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("USER_ID"));
        map.put("marketId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("MARKET_ID"));
        showLoadingDialog("正在加载");
        Call<ExampleList<CartInfo>> call = HttpMethods.getInstance().getGitHubService().getCartData(map);
        call.enqueue(new Callback<ExampleList<CartInfo>>() {
            @Override
            public void onResponse(Call<ExampleList<CartInfo>> call, Response<ExampleList<CartInfo>> response) {
                // The list is cleared on any HTTP response before success is checked, so an
                // unsuccessful status or a non-zero code leaves the list empty.
                hideDialog();
                dataList.clear();
                adapter2.notifyDataSetChanged();
                if (response.isSuccessful()) {
                    hideDialog();
                    if (response.body().getCode() == 0) {


                        // A non-empty cart shows the list and the edit button. An empty one shows
                        // the empty view and hides the freight tip.
                        if(response.body().getData().size()>0){

                            tv_edit.setVisibility(View.VISIBLE);
                            linear_cart_view.setVisibility(View.VISIBLE);
                            linear_empty_view.setVisibility(View.GONE);

                            dataList.addAll(response.body().getData());

                            for(int i=0;i<dataList.size();i++){
                                for(int j=0;j<dataList.get(i).getGoodses().size();j++){
                                    // Check state lives in local storage keyed by goodsId. Only
                                    // the stored string "true" on goods with status "IN" restores
                                    // a check; anything else, including no record, means unchecked.
                                    String isChecked = DataBaseUtil.findCheckState(ShoppingCarActivity.this, dataList.get(i).getGoodses().get(j).getGoodsId());
                                    if("true".equals(isChecked) && "IN".equals(dataList.get(i).getGoodses().get(j).getStatus())){
                                        dataList.get(i).getGoodses().get(j).setGoodChecked(true);
                                    }else{
                                        dataList.get(i).getGoodses().get(j).setGoodChecked(false);

                                    }
                                }
                            }

                            // isAllCheck stays true only if every good in every shop is checked.
                            // The break leaves only the inner loop, which is enough because the
                            // flag never turns back to true. Goods that are not "IN" were just
                            // unchecked, so any such good makes select-all false.
                            boolean isAllCheck=true;
                            for (CartInfo info : dataList) {
                                for (Goods goods:info.getGoodses()){
                                    if (!goods.isGoodChecked()) {
                                        isAllCheck = false;
                                        break;
                                    }
                                }

                            }
                            if (isAllCheck) {
                                check_all.setChecked(true);
                            } else {
                                check_all.setChecked(false);
                            }
                            // The total is set before getDiscountMinPrice is called, and that call
                            // compares the threshold with getTotalPrice again when its response
                            // arrives.
                            tv_total_price.setText(NumberUitls.kp2Num(getTotalPrice()));
                            getDiscountMinPrice();
                            adapter2.notifyDataSetChanged();
                        }else{
                            tv_edit.setVisibility(View.INVISIBLE);
                            linear_cart_view.setVisibility(View.GONE);
                            linear_empty_view.setVisibility(View.VISIBLE);
                            freight_tip_view.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-zero code shows the server's message, and the list stays empty
                        // after the clear above.
                        MyUtil.Tosi(ShoppingCarActivity.this, response.body().getMessage());
                    }
                }


            }

            @Override
            public void onFailure(Call<ExampleList<CartInfo>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * 删除商品
     */
    private void deleteGoods(){
        // Gathers edit-checked goods from every shop, whatever their status.
        waitDelList.clear();
        for (CartInfo cartInfo : dataList) {
            for(Goods goods:cartInfo.getGoodses()){
                if(goods.isEditChecked()){
                    waitDelList.add(goods);
                }
            }
        }
        //将数字转化成字符串的功能
        cartIdList.clear();
        for(int i=0;i<waitDelList.size();i++){
            cartIdList.add(waitDelList.get(i).getCartId());
        }
        // For example, cart ids 12 and 15 join to "12,15" and are sent as the string "[12,15]";
        // with nothing selected the value is "[]".
        String cartIds= StringUtils.join(cartIdList, ",");


        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("USER_ID"));
        map.put("cartIds", "["+cartIds+"]");


        // Unlike the load and clear calls, this request shows no loading dialog.
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().deleteGoods(map);

        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // Removes the stored purchase checks of the deleted goods, keyed by
                        // goodsId, before the reload reads check states back.
                        for (Goods goods : waitDelList) {
                            DataBaseUtil.deleteCheckState ( ShoppingCarActivity.this,goods.getGoodsId());
                        }

                        // Resets the clear button to disabled with a zero count; getCartData does
                        // not touch these views.
                        rel_clear.setBackgroundColor(Color.parseColor("#BCBCBC"));
                        rel_clear.setClickable(false);

                        tv_clear_num.setText("清除  (0)");
                        getCartData();

                    } else {
                        MyUtil.Tosi(ShoppingCarActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
            }
        });




    }

    /**
     * 清空全部失效商品
     */
    private void clearOutGoods() {
        // The request carries only the user id, so the server decides which goods count as
        // invalid.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("USER_ID"));
        showLoadingDialog();
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().clearOutGoods(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // A successful clear reloads the cart, and getCartData opens its own
                        // loading dialog.
                        getCartData();
                    } else {
                        MyUtil.Tosi(ShoppingCarActivity.this, response.body().getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * Sums only the purchase-checked goods. Each line is rounded to two decimals by calculateMoney
     * before it is added, but the running sum is a plain double with no further rounding here.
     */
    private Double getTotalPrice() {
        Double totalPrice = 0.0;
        for (int i = 0; i < dataList.size(); i++) {
            for (int j = 0; j < dataList.get(i).getGoodses().size(); j++) {
                if (dataList.get(i).getGoodses().get(j).isGoodChecked()) {
                    totalPrice += calculateMoney(dataList.get(i).getGoodses().get(j).getCount(), dataList.get(i).getGoodses().get(j).getSalePrice());
                }
            }
        }
        return totalPrice;
    }

    /**
     * Multiplies count by price and rounds the product to two decimals with DecimalFormat, whose
     * default rounding is HALF_EVEN. Locale.US keeps "." as the decimal separator so parseDouble
     * can read the text back. For example, 3 × 1.333 = 3.999 formats to "4.00" and returns 4.0. A
     * null count or price throws when it is unboxed.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(dformat.format(count * price));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Any intent that reaches this receiver finishes the screen; only CLOSE_SHOPPING_CART is
     * registered for it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Holds the latest coupon popup; each coupon click replaces it with a new window.
     */
    CouponDetailWindow mPopWindow;

    /**
     * Keeps the first 16 characters and turns every "-" into "/", so text shaped yyyy-MM-dd
     * HH:mm:ss becomes yyyy/MM/dd HH:mm. Input shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getCouponUseTime(String time) {

        return time.substring(0, 16).replaceAll("-", "/");

    }


    /**
     * Popup anchored at the bottom of the screen. It shows the threshold, send rules and validity
     * period of the first coupon in the list; an empty list leaves the three texts as inflated.
     */
    public class CouponDetailWindow extends PopupWindow {

        private View mView;

        private TextView tv_coupon_condition, tv_send_rule, tv_coupon_use_time;

        public CouponDetailWindow(Activity context, List<Coupon> couponList) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.pop_coupon_detail, null);

            tv_coupon_condition = (TextView) mView.findViewById(R.id.tv_coupon_condition);
            tv_send_rule = (TextView) mView.findViewById(R.id.tv_send_rule);
            tv_coupon_use_time = (TextView) mView.findViewById(R.id.tv_coupon_use_time);

            if (couponList.size() > 0) {
                // The threshold amount is formatted by kp0Num and placed inside the fixed
                // sentence.
                tv_coupon_condition.setText("满" + NumberUitls.kp0Num(couponList.get(0).getReceiceAmount()) + "元的订单，获得领券资格");
                tv_send_rule.setText(couponList.get(0).getSendRules());
                tv_coupon_use_time.setText(getCouponUseTime(couponList.get(0).getBeginTime()) + " - " + getCouponUseTime(couponList.get(0).getEndTime()));
            }


            //设置弹出窗体的View
            this.setContentView(mView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

        }

    }


    @Override
    public void checkGroup(int parentPos, boolean isChecked) {
        CartInfo parentInfo = dataList.get(parentPos);
        Integer shopId = parentInfo.getShopId();
        for (int i = 0; i < dataList.size(); i++) {
            for (int j = 0; j < dataList.get(i).getGoodses().size(); j++) {
                Integer shop_id = dataList.get(i).getGoodses().get(j).getShopId();
                if (dataList.get(i).getGoodses().get(j).getStatus().equals ( "IN" )) {
                    if (shopId.equals(shop_id)) {
                        dataList.get(i).getGoodses().get(j).setGoodChecked(isChecked);
                        DataBaseUtil.updateCheckState ( ShoppingCarActivity.this,dataList.get(i).getGoodses().get(j).getGoodsId(),isChecked+"" );
                    }
                }else{
                    dataList.get(i).getGoodses().get(j).setGoodChecked(false);
                }
            }
        }


        // isChoosed is not set in this method, so the comparison uses whatever values the shop
        // flags hold when the callback runs.
        boolean isAllCheck = true;

        for (int i = 0; i < dataList.size(); i++) {
            if (isChecked != dataList.get(i).isChoosed()) {
                isAllCheck = false;
                break;
            }
        }
        if (isAllCheck) {
            check_all.setChecked(isChecked);
        } else {
            check_all.setChecked(false);
        }


        adapter2.notifyDataSetChanged();
        tv_total_price.setText("" + NumberUitls.kp2Num(getTotalPrice()));

        // Refreshes the freight tip against the new total.
        changeTip();
    }

    @Override
    public void checkChild(int parentPos, boolean isChecked) {
        CartInfo cartInfo = dataList.get(parentPos);
        List<Goods> childList = cartInfo.getGoodses();
        boolean isAllCheck = true;
        for (int j = 0; j < childList.size(); j++) {

            if(childList.get(j).getStatus().equals("IN")){
                if (childList.get(j).isGoodChecked() != isChecked) {
                    isAllCheck = false;
                    break;
                }
            }

        }
        if (isAllCheck) {
            cartInfo.setChoosed(isChecked);
        } else {
            cartInfo.setChoosed(false);
        }

        boolean isCheckedAll = true;

        // Reads dataList.get(0), so the list must be non-empty. Select-all takes the shared value
        // only when every shop flag matches the first one, so with all shops false it is
        // unchecked.
        boolean status = dataList.get(0).isChoosed();
        for (int i = 0; i < dataList.size(); i++) {
            if (status != dataList.get(i).isChoosed()) {
                isCheckedAll = false;
                break;
            }
        }
        if (isCheckedAll) {
            check_all.setChecked(status);
        } else {
            check_all.setChecked(false);
        }

        adapter2.notifyDataSetChanged();
        tv_total_price.setText("" + NumberUitls.kp2Num(getTotalPrice()));

        changeTip();
    }

    @Override
    public void checkEditGroup(int position, boolean isChecked) {
        CartInfo parentInfo = dataList.get(position);
        Integer shopId = parentInfo.getShopId();
        for (int i = 0; i < dataList.size(); i++) {
            for (int j = 0; j < dataList.get(i).getGoodses().size(); j++) {
                Integer shop_id = dataList.get(i).getGoodses().get(j).getShopId();

                if (shopId.equals(shop_id)) {
                    dataList.get(i).getGoodses().get(j).setEditChecked(isChecked);
                }
            }
        }

        boolean isAllCheck = true;

        for (int i = 0; i < dataList.size(); i++) {
            if (isChecked != dataList.get(i).isEditChoosed()) {
                isAllCheck = false;
                break;
            }
        }
        if (isAllCheck) {
            checkBoxSelectAll.setChecked(isChecked);
        } else {
            checkBoxSelectAll.setChecked(false);
        }


        adapter2.notifyDataSetChanged();
        // The button state and the label both recount edit-checked goods through getCheckedGoods.
        if (getCheckedGoods() > 0) {
            rel_clear.setBackgroundColor(Color.parseColor("#FF9800"));
            rel_clear.setClickable(true);
        } else {
            rel_clear.setBackgroundColor(Color.parseColor("#BCBCBC"));
            rel_clear.setClickable(false);
        }
        tv_clear_num.setText("清除  (" + getCheckedGoods() + ")");

        tv_total_price.setText("" + NumberUitls.kp2Num(getTotalPrice()));
    }

    @Override
    public void checkEditChild(int position, boolean isChecked) {
        CartInfo cartInfo = dataList.get(position);

        System.out.println("cartInfo:" + cartInfo.getShopName());
        List<Goods> childList = cartInfo.getGoodses();

        boolean isAllCheck = true;
        for (int j = 0; j < childList.size(); j++) {
            if (childList.get(j).isEditChecked()!= isChecked) {
                isAllCheck = false;
                break;
            }
        }
        if (isAllCheck) {
            cartInfo.setEditChoosed(isChecked);
        } else {
            cartInfo.setEditChoosed(false);
        }

        boolean isCheckedAll = true;

        // Same rule as checkChild's select-all step, but on the edit flags and checkBoxSelectAll,
        // and it also requires a non-empty list.
        boolean status = dataList.get(0).isEditChoosed();
        for (int i = 0; i < dataList.size(); i++) {
            if (status != dataList.get(i).isEditChoosed()) {
                isCheckedAll = false;
                break;
            }
        }
        if (isCheckedAll) {
            checkBoxSelectAll.setChecked(status);
        } else {
            checkBoxSelectAll.setChecked(false);
        }

        adapter2.notifyDataSetChanged();
        if (getCheckedGoods() > 0) {
            rel_clear.setBackgroundColor(Color.parseColor("#FF9800"));
            rel_clear.setClickable(true);
        } else {
            rel_clear.setBackgroundColor(Color.parseColor("#BCBCBC"));
            rel_clear.setClickable(false);
        }
        tv_clear_num.setText("清除  (" + getCheckedGoods() + ")");
        tv_total_price.setText(NumberUitls.kp2Num(getTotalPrice()));

    }

    /**
     * 修改商品数量
     */
    @Override
    public void modifyNum() {
        // Recomputes the total from the counts currently on the Goods objects, then the tip.
        adapter2.notifyDataSetChanged();
        tv_total_price.setText(NumberUitls.kp2Num(getTotalPrice()));

        changeTip();

    }

    private void checkAll() {
        // check_all has already been toggled by the linear_check click, so this reads the new
        // state. Goods that are not "IN" always end up unchecked. The states set for "IN" goods
        // are written through DataBaseUtil, so getCartData reads them back.
        for (int i = 0; i < dataList.size(); i++) {
            // Shop flags follow check_all even for shops whose goods are all non-"IN".
            dataList.get(i).setChoosed(check_all.isChecked());
            List<Goods> child = dataList.get(i).getGoodses();
            for (int j = 0; j < child.size(); j++) {
                if(child.get(j).getStatus ().equals ( "IN" )){
                    child.get(j).setGoodChecked(check_all.isChecked());
                    DataBaseUtil.updateCheckState ( ShoppingCarActivity.this,child.get(j).getGoodsId(),check_all.isChecked()+"" );

                }else{
                    child.get(j).setGoodChecked(false);
                }
            }
        }
        adapter2.notifyDataSetChanged();


        tv_total_price.setText(NumberUitls.kp2Num(getTotalPrice()));

        changeTip();

    }

    /**
     * checkBoxSelectAll has already been toggled by its own click, so its new state goes to every
     * shop flag and every good, whatever their status, without persisting.
     */
    private void checkedEditAll() {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setEditChoosed(checkBoxSelectAll.isChecked());
            List<Goods> child = dataList.get(i).getGoodses();
            for (int j = 0; j < child.size(); j++) {
                 child.get(j).setEditChecked(checkBoxSelectAll.isChecked());
            }
        }
        adapter2.notifyDataSetChanged();

        if (getCheckedGoods() > 0) {
            rel_clear.setBackgroundColor(Color.parseColor("#FF9800"));
            rel_clear.setClickable(true);
        } else {
            rel_clear.setBackgroundColor(Color.parseColor("#BCBCBC"));
            rel_clear.setClickable(false);
        }
        tv_clear_num.setText("清除  (" + getCheckedGoods() + ")");

    }

    /**
     * Counts edit-checked goods, not purchase checks; an empty list gives 0.
     */
    private int getCheckedGoods() {
        int checkedNum = 0;

        for (CartInfo cartInfo : dataList) {
            for(Goods good:cartInfo.getGoodses()){
                if(good.isEditChecked()){
                    checkedNum++;
                }
            }


        }
        return checkedNum;
    }

    /**
     * Does nothing once the tip is turned off. At or above the threshold it shows the
     * free-shipping text and hides the remaining amount; below it, it shows the amount still
     * needed. For example, a threshold of 99 and a total of 60.5 show 38.5. It never changes
     * freight_tip_view's own visibility.
     */
    private void changeTip() {
        if (showTipView){
            if (getTotalPrice() >= discountNumber) {
                if (discountNumber == 0) {
                    tv_tip.setText("全部商品免邮啦！");
                } else {
                    tv_tip.setText( "购物总额已满"+NumberUitls.kp2Num(discountNumber) + "元，可免运费");
                }
                freight_tip_text.setVisibility ( View.GONE );
                tv_unit_name.setVisibility ( View.GONE );
            } else {
                tv_tip.setText( "全场满" + NumberUitls.kp2Num(discountNumber) + "元免运费，还差");
                freight_tip_text.setText ( NumberUitls.kp2Num(discountNumber-getTotalPrice()) );
                freight_tip_text.setVisibility ( View.VISIBLE );
                tv_unit_name.setVisibility ( View.VISIBLE );

            }
        }

    }

    /**
     * Unit label after the remaining amount, shown and hidden together with freight_tip_text.
     */
    @ViewInject(R.id.tv_unit_name)
    TextView tv_unit_name;

    /**
     * 获取最低免邮金额
     */
    public void getDiscountMinPrice() {
        // Fetches the threshold. When the tip is enabled and display equals 1, it fills the same
        // texts as changeTip and makes freight_tip_view visible; any other display value only
        // updates discountNumber.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("USER_ID"));
        params.put("marketId", PropertyConfig.getInstance(ShoppingCarActivity.this).getInt("MARKET_ID"));

        final Call<Example<MinPrice>> call = HttpMethods.getInstance().getGitHubService().getDiscountMinPrice(params);
        call.enqueue(new Callback<Example<MinPrice>>() {
            @Override
            public void onResponse(Call<Example<MinPrice>> call, Response<Example<MinPrice>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        MinPrice bean = response.body().getData();
                        // Stored even when the tip stays hidden, so later changeTip calls use it.
                        discountNumber = bean.getMinPrice();
                        if (showTipView) {
                            if (bean.getDisplay() == 1) {
                                if (getTotalPrice() >= discountNumber) {
                                    if (discountNumber == 0) {
                                        tv_tip.setText("全部商品免邮啦！");
                                    } else {
                                        tv_tip.setText("购物总额已满" + NumberUitls.kp2Num(discountNumber) + "元，可免运费");
                                    }
                                    freight_tip_text.setVisibility ( View.GONE );
                                    tv_unit_name.setVisibility ( View.GONE );
                                } else {
                                    tv_tip.setText("全场满" + NumberUitls.kp2Num(discountNumber) + "元免运费，还差");
                                    freight_tip_text.setText ( NumberUitls.kp2Num(discountNumber-getTotalPrice()) );
                                    freight_tip_text.setVisibility ( View.VISIBLE );
                                    tv_unit_name.setVisibility ( View.VISIBLE );
                                }

                                freight_tip_view.setVisibility ( View.VISIBLE );

                            }
                        }

                    } else {
                        MyUtil.Tosi(ShoppingCarActivity.this, response.body().getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call<Example<MinPrice>> call, Throwable t) {
            }
        });
    }

}
