/*
 * Shows one shop's page: it reads a shop id from the launching intent, gives that id to two goods
 * fragments paged in a view pager, and lets the tab headers switch between them. On creation it
 * sends two independent asynchronous requests, one for the shop's name, phone and avatar and one
 * for the shop's chat account, which is kept in shopRy for the contact button. Each time the
 * screen resumes it fetches the cart item count into a badge, and changeCartNum lets other code
 * update that badge directly.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ShopBean;
import com.briravia.caigou.bean.ShopRyBean;
import com.briravia.caigou.fragment.AllGoodFragment;
import com.briravia.caigou.fragment.RecommendFragment;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomViewPager;
import com.briravia.caigou.weight.Eyes;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 店铺信息
 */
public class ShopActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These views are filled in by x.view().inject(this) in onCreate, so they are null before that
     * call.
     */
    @ViewInject(R.id.tv_recommend_goods)
    TextView tv_recommend_goods;
    @ViewInject(R.id.view_recommend)
    View view_recommend;
    @ViewInject(R.id.tv_all_goods)
    TextView tv_all_goods;
    @ViewInject(R.id.view_all)
    View view_all;
    @ViewInject(R.id.viewpager)
    CustomViewPager viewPager;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.iv_shop_head)
    CircleImageView iv_shop_head;
    @ViewInject(R.id.rel_car)
    RelativeLayout rel_car;
    @ViewInject(R.id.linear_recommend)
    LinearLayout linear_recommend;
    @ViewInject(R.id.linear_all)
    LinearLayout linear_all;
    @ViewInject(R.id.linear_contact)
    LinearLayout linear_contact;
    @ViewInject(R.id.tv_shopping_num)
    TextView tv_shopping_num;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;

    //商店id
    public Integer shopId;


    //店铺电话
    private String shopPhoneNum;


    /**
     * Page order matters: index 0 is the recommended fragment and index 1 the all-goods fragment,
     * matching the setCurrentItem calls in onClick.
     */
    private ArrayList<Fragment> fragments;
    private Fragment recommendFragment; //推荐商品fragment
    private Fragment allGoodFragment; //所有商品fragment
    /**
     * Stays null until shopFindRongyun gets a code 0 response, so until then the contact button
     * does nothing.
     */
    private ShopRyBean shopRy; //融云账号



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injection, because injection looks the annotated ids up in
        // this content view; initView runs after injection because it uses those views.
        setContentView(R.layout.activity_shop);
        Eyes.setStatusBarLightMode(ShopActivity.this, Color.WHITE); //设置白底黑字即（MIUI&FLYMEUI）：
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Defaults to 0 when the extra is absent, and that 0 is then passed to both fragments and
        // all shop requests.
        shopId=getIntent().getIntExtra("shopId",0);
        fragments=new ArrayList<>();
        recommendFragment=new RecommendFragment();
        allGoodFragment=new AllGoodFragment();
        // One Bundle instance carries the shop id to both fragments.
        Bundle bundle=new Bundle();
        bundle.putInt("shopId",shopId);
        recommendFragment.setArguments(bundle);
        allGoodFragment.setArguments(bundle);
        fragments.add(recommendFragment);
        fragments.add(allGoodFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // Sets the same header state that clicking the recommend tab produces, so the screen opens
        // with page 0 highlighted.
        tv_recommend_goods.setSelected(true);
        view_recommend.setVisibility(View.VISIBLE);
        initViewEvent();
        // Both requests are enqueued and return independently, so neither result may be assumed
        // present when the other arrives.
        getShopInfo(); //获取店铺信息
        shopFindRongyun(); //获取融云信息
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        linear_recommend.setOnClickListener(this);
        linear_all.setOnClickListener(this);
        rel_car.setOnClickListener(this);
        linear_contact.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running here rather than in onCreate refreshes the badge each time the user comes back,
        // for example from the cart screen.
        findNum();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back: //返回
                finish();
                break;
            case R.id.rel_car: //购物车
                Intent intent = new Intent(ShopActivity.this, ShoppingCarActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_contact: //联系店家
                // Guards against the chat account not having loaded yet; concatenating with an
                // empty string turns a null nick into the text "null".
                if (shopRy!=null){
                    RongIM.getInstance().startPrivateChat(ShopActivity.this,shopRy.getUserId(),""+shopRy.getNick()); //start聊天
                }
                break;
            case R.id.linear_recommend: //推荐商品
                // Clearing both tabs first keeps exactly one header selected and one indicator
                // visible.
                clearState();
                tv_recommend_goods.setSelected(true);
                view_recommend.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                break;
            case R.id.linear_all: //所有商品
                // Same pattern as the recommend tab, but selecting page index 1.
                clearState();
                tv_all_goods.setSelected(true);
                view_all.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 状态重置
     */
    private void clearState(){
        tv_recommend_goods.setSelected(false);
        tv_all_goods.setSelected(false);
        view_recommend.setVisibility(View.INVISIBLE);
        view_all.setVisibility(View.INVISIBLE);
    }




    /**
     * 根据店铺ID 获取店铺信息
     */
    private void getShopInfo() {
        // The request carries only the shop id; the response is wrapped in Example, whose code 0
        // means success.
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<ShopBean>> call = HttpMethods.getInstance().getGitHubService().getShopInfo(map);
        call.enqueue(new Callback<Example<ShopBean>>() {
            @Override
            public void onResponse(Call<Example<ShopBean>> call, Response<Example<ShopBean>> response) {
                // Non-2xx responses and transport failures, whose onFailure is empty, leave the
                // header unchanged and show nothing.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        ShopBean bean = response.body().getData();
                        tv_shop_name.setText(bean.getShopName()); //设置店铺名称
                        // Stored for later use; nothing shown here reads it.
                        shopPhoneNum=bean.getMerchantPhone(); //店铺的电话
                        // The avatar is loaded only when a URL is present and the activity is not
                        // finishing, so no image load starts for a screen that is closing.
                        if (!TextUtils.isEmpty(bean.getMerchantHead())){
                            if (!isFinishing()){
                                // The appended query asks the image server for a copy resized to
                                // 250 pixels wide before Glide downloads it.
                                Glide.with(ShopActivity.this).load(bean.getMerchantHead()+"?x-oss-process=image/resize,w_250").into(iv_shop_head); //加载图片
                            }
                        }
                    } else {
                        // For a non-zero code the server's message is passed to MyUtil.Tosi.
                        MyUtil.Tosi(ShopActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<ShopBean>> call, Throwable t) {

            }
        });
    }


    /**
     * 获取商家对应的融云账号
     */
    private void shopFindRongyun(){
        Map<String,Object> map=new HashMap<>();
        map.put("shopId",shopId);
        Call<Example<ShopRyBean>> call= HttpMethods.getInstance().getGitHubService().shopFindRongyun(map);
        call.enqueue(new Callback<Example<ShopRyBean>>() {
            @Override
            public void onResponse(Call<Example<ShopRyBean>> call, Response<Example<ShopRyBean>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode()==0){
                        // Saved so the contact click can open a private chat with this account.
                        shopRy=response.body().getData();
                        // The account's user id, phone, nick and head are handed to
                        // ChatBaseUtil.addPhoneToSqlite together.
                        ChatBaseUtil.addPhoneToSqlite(ShopActivity.this,shopRy.getUserId(),shopRy.getPhone(),shopRy.getNick(),shopRy.getHead());
                    }else {
                        MyUtil.Tosi(ShopActivity.this,response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<ShopRyBean>> call, Throwable t) {

            }
        });
    }


    /**
     * 获取购物车的数量
     */
    private void findNum(){
        Map<String,Object> map=new HashMap<>();
        // The count is keyed by the stored user and market ids, not by the shop, so it is the same
        // badge value on every shop page.
        map.put("userId",PropertyConfig.getInstance(ShopActivity.this).getInt("USER_ID"));
        map.put("marketId",PropertyConfig.getInstance(ShopActivity.this).getInt("MARKET_ID"));
        Call<Example<CartNumInfo>> call=HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode()==0){
                        CartNumInfo num=response.body().getData();
                        // Worked cases: a count of 0 hides the badge, 5 shows "5", and 150 shows
                        // "99+".
                        if (num.getNum()>0){
                            tv_shopping_num.setVisibility(View.VISIBLE);
                        }else {
                            tv_shopping_num.setVisibility(View.INVISIBLE);
                        }
                        if (num.getNum()>99){
                            tv_shopping_num.setText("99+");
                        }else {
                            tv_shopping_num.setText(""+num.getNum());
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * 改变购物车数量
     * @param cartNum
     */
    public void changeCartNum(String cartNum){
        // Once the badge reads "99+" it stays so whatever cartNum is, and cartNum is not parsed at
        // all; for example a badge of "99+" with cartNum "3" is left unchanged.
        if ("99+".equals(tv_shopping_num.getText().toString().trim())){
            tv_shopping_num.setText("99+");
        }else {
            // Otherwise cartNum must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException for anything else.
            Integer num=Integer.valueOf(cartNum);
            if (num>0){
                tv_shopping_num.setVisibility(View.VISIBLE);
            }else {
                tv_shopping_num.setVisibility(View.INVISIBLE);
            }
            // Same capping as findNum: "120" becomes "99+", "0" hides the badge while writing "0",
            // and "7" shows "7".
            if (num>99){
                tv_shopping_num.setText("99+");
            }else {
                tv_shopping_num.setText(""+num);
            }
        }
    }

}
