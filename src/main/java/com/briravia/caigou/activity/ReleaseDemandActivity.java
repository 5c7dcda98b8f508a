/*
 * Lets the user build a purchase demand of up to ten goods items, adding or editing each one in
 * DemandEditActivity through startActivityForResult, and then posts the whole list to the server.
 * Items live in the static dataList, which the adapter wraps, the static checkData scans for
 * duplicate goods names, and onDestroy empties. The adapter is given this activity as its edit
 * listener, so a row's edit view comes back into onClick carrying its row position as the view
 * tag. After each add, edit or delete, onActivityResult refreshes the adapter and recomputes the
 * total label. releaseDemand sends the list as URL-encoded JSON together with ids read from
 * PropertyConfig and the optional remarks, and closes the screen on success.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.DemandAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.DemandBean;
import com.briravia.caigou.bean.DemandIdBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReleaseDemandActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.edit_remarks)
    EditText edit_remarks;
    @ViewInject(R.id.tv_release)
    TextView tv_release;
    @ViewInject(R.id.rel_add_demand)
    RelativeLayout rel_add_demand;
    @ViewInject(R.id.list_demand)
    CustomListView list_demand;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;

    /**
     * Static, so checkData can read it without an instance. It lives until onDestroy clears it,
     * and the adapter holds this same list, so changes appear only after notifyDataSetChanged.
     */
    private static List<DemandBean> dataList = new ArrayList<>();
    private DemandAdapter mAdapter;
    private boolean isRelease = false;

    /**
     * Index of the row whose editor is open. It is set before request 3 starts and read when
     * result 19 or 20 comes back, so it must still point at that row then.
     */
    private int editPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_demand);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        mAdapter = new DemandAdapter(this, dataList);
        list_demand.setAdapter(mAdapter);
        mAdapter.setDemandEditListener(this);
        initViewEvent();
    }

    private void initViewEvent() {
        tv_release.setOnClickListener(this);
        linear_back.setOnClickListener(this);
        rel_add_demand.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The tag is read before the switch, but only the tv_edit case uses it, and it must be an
        // Integer row position.
        Object object = v.getTag();
        switch (v.getId()) {
            case R.id.linear_back:
                // The back control only finishes after the popup's confirm button; cancel just
                // closes the popup.
                final MyPopWindow pop = new MyPopWindow(this, "确定放弃需求编辑？");
                pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {

                    @Override
                    public void onCancelClick() {
                        pop.dismiss();
                    }
                });
                pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {

                    @Override
                    public void onSureClick() {
                        pop.dismiss();
                        finish();
                    }
                });
                pop.showPopupWindow(tv_release);
                break;
            case R.id.tv_release:
                // Releasing needs at least one item; with an empty list a toast is shown and no
                // request is sent.
                if (dataList.size() > 0) {
                    releaseDemand();
                } else {
                    MyUtil.Tosi(this, "请编辑需求信息");
                }
                break;
            case R.id.rel_add_demand:
                // A size above 9 means ten items already exist. For example, size 9 still opens
                // the editor for a tenth item, and size 10 is refused.
                if (dataList.size() > 9) {
                    MyUtil.Tosi(this, "最多发布十件商品");
                    return;
                }
                Intent intent = new Intent(ReleaseDemandActivity.this, DemandEditActivity.class);
                // curState 0 opens the editor in add mode under request code 2, and result code 18
                // from it appends the returned item.
                intent.putExtra("curState", 0);
                startActivityForResult(intent, 2);
                break;

            case R.id.tv_edit:
                if (object != null && object instanceof Integer) {
                    int position = (int) object;
                    editPosition = position;
                    Intent intent1 = new Intent(ReleaseDemandActivity.this, DemandEditActivity.class);
                    intent1.putExtra("isRelease", isRelease);
                    // curState 1 with the current bean opens edit mode under request code 3, where
                    // result 19 updates the row and result 20 deletes it.
                    intent1.putExtra("curState", 1);
                    intent1.putExtra("demandInfo", dataList.get(position));
                    startActivityForResult(intent1, 3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == 18) {
                    // The new DemandBean comes back as the Serializable extra "entity".
                    DemandBean demandBean = (DemandBean) data.getExtras().getSerializable("entity");
                    dataList.add(demandBean);
                    mAdapter.notifyDataSetChanged();
                    getTotalPrice();
                }
                break;
            case 3:
                if (resultCode == 19) {
                    DemandBean demandBean = (DemandBean) data.getExtras().getSerializable("entity");
                    // Fields are copied into the existing bean instead of replacing it, so the
                    // list keeps the same object and any field not copied here keeps its old
                    // value.
                    dataList.get(editPosition).setGoodsName(demandBean.getGoodsName());
                    dataList.get(editPosition).setSalePrice(demandBean.getSalePrice());
                    dataList.get(editPosition).setGoodsCount(demandBean.getGoodsCount());
                    dataList.get(editPosition).setTotalPrice(demandBean.getTotalPrice());
                    dataList.get(editPosition).setUnitName(demandBean.getUnitName());

                    mAdapter.notifyDataSetChanged();
                    getTotalPrice();

                }else if (resultCode == 20){
                    // The row at editPosition is removed, and the adapter is attached again before
                    // the refresh and the new total.
                    dataList.remove(editPosition);
                    list_demand.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    getTotalPrice();
                }
                break;
            default:
                break;
        }
    }

    private void jump(Class<?> clazz, boolean isFinish) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (isFinish)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the shared static list here lets the next instance of this screen start with no
        // items.
        dataList.clear();
    }

    /**
     * Each item's totalPrice string is parsed, rounded to two decimals and summed. For example,
     * "10" and "2.5" give 10.00 + 2.50 = 12.5. A non-numeric string makes parseDouble throw
     * NumberFormatException. A sum of zero or less is shown as the literal "0.00".
     */
    private Double getTotalPrice() {
        Double totalPrice = 0.0;
        for (int j = 0; j < dataList.size(); j++) {
            totalPrice +=
                    calculateMoney(Double.parseDouble(dataList.get(j).getTotalPrice()));
        }
        if (totalPrice > 0) {
            // The Double is turned into a String by concatenation before NumberUitls.kp2Num
            // formats it.
            tv_total_price.setText(NumberUitls.kp2Num(totalPrice + ""));
        } else {
            tv_total_price.setText("0.00");
        }


        return totalPrice;
    }


    /**
     * The pattern gives at least one integer digit and exactly two decimals, using DecimalFormat's
     * default HALF_EVEN rounding. Locale.US symbols force a '.' separator so that
     * Double.parseDouble can read the text back. For example, 3.456 gives "3.46" and then 3.46.
     */
    public static Double calculateMoney(Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(dformat.format(price));
    }

    /**
     * Returns false when any item already has exactly this goods name (case-sensitive equals), and
     * true otherwise, including when the list is empty.
     */
    public static boolean checkData(String goodName) {
        for (int i = 0; i < dataList.size(); i++) {
            if (goodName.equals(dataList.get(i).getGoodsName())) {
                return false;
            }
        }
        return true;
    }

    private void releaseDemand() {
        Gson gson = new Gson();
        // Gson serialises the bean list as a JSON array, which is then URL-encoded. UTF-8 is a
        // charset every Java platform must support; if the catch ran anyway, the unencoded JSON
        // would be sent.
        String goodsList = gson.toJson(dataList);
        try {
            goodsList = URLEncoder.encode(goodsList, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new HashMap();
        // The user, agent, shop and market ids come from PropertyConfig under these keys;
        // versionCode is a fixed string.
        data.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        data.put("goodsList", goodsList);
        data.put("agentUserId", PropertyConfig.getInstance(this).getInt("AGENT_USER_ID"));
        data.put("agentShopId", PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        data.put("versionCode", "1.0");
        data.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        String addRemarks = "";
        // Remarks are always sent: an empty string when the field is blank, otherwise the text as
        // typed.
        if (TextUtils.isEmpty(edit_remarks.getText().toString())) {
            addRemarks = "";
        } else {
            addRemarks = edit_remarks.getText().toString();
        }
        data.put("remarks", addRemarks);
        // The loading dialog is hidden again in both onResponse and onFailure.
        showLoadingDialog("正在发布");
        Call<Example<DemandIdBean>> call = HttpMethods.getInstance().getGitHubService().releaseDemand
                (data);
        call.enqueue(new Callback<Example<DemandIdBean>>() {
            @Override
            public void onResponse(Call<Example<DemandIdBean>> call, Response<Example<DemandIdBean>> response) {
                hideDialog();
                // Success needs an HTTP 2xx response and body code 0. It posts GET_MY_DEMAND on
                // RxBus so subscribers can reload their demand lists, then closes this screen.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    DemandIdBean rel = response.body().getData();
                    rel.getOrderDemandId();
                    RxBus.get().post("GET_MY_DEMAND", "GET_MY_DEMAND");
                    finish();
                }else if (response.body() != null && response.body().getCode() == -1){
                    MyUtil.Tosi(ReleaseDemandActivity.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<DemandIdBean>> call, Throwable t) {
                hideDialog();
                // Transport failures such as no network end up here and show a fixed toast.
                MyUtil.Tosi(ReleaseDemandActivity.this, "发布失败，请检查网络");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key shows the same confirmation popup as the on-screen back control,
        // anchored at tv_release, instead of passing the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MyPopWindow tipWin = new MyPopWindow(this,"确定放弃需求编辑？");
            tipWin.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                @Override
                public void onCancelClick() {
                    tipWin.dismiss();
                }
            });
            tipWin.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                @Override
                public void onSureClick() {
                    tipWin.dismiss();
                    finish();
                }
            });
            tipWin.showPopupWindow(tv_release);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
