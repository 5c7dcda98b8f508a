/*
 * Lets the user edit an existing purchase demand and resubmit it. The launching Intent supplies
 * the item list, the demand id and the remarks, and the items are turned into editable DemandBean
 * rows shown in a list with a running total. Tapping a row opens DemandEditActivity, and
 * editPosition remembers which row the result belongs to. Submitting sends the rows as URL-encoded
 * JSON, together with stored user and agent ids, to the server. On success it updates the local
 * record through OrderIdDao, posts two RxBus events and closes.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briravia.caigou.Dao.OrderIdDao;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.DemandAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.DemandBean;
import com.briravia.caigou.bean.DemandIdBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDemandItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;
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
import retrofit2.Response;

/**
 * 修改我的需求
 */


public class ChangeDemandActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;//返回

    @ViewInject(R.id.list_demand)
    CustomListView list_demand;//商品列表

    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;

    @ViewInject(R.id.tv_release)
    TextView tv_release;//修改并码上

    @ViewInject(R.id.edit_remarks)
    EditText edit_remarks;//备注

    /**
     * Gets this activity as its edit listener, so row edit buttons arrive in onClick with their
     * row index as the view tag.
     */
    private DemandAdapter mAdapter;
    /**
     * Holds the editable rows. The adapter, the total and the request body all read this one list,
     * so rows are edited in place rather than replaced.
     */
    private List<DemandBean> dataList = new ArrayList<DemandBean>();
    /**
     * Items passed in by the caller. They are read only to build dataList and are cleared in
     * onDestroy.
     */
    private List<OrderDemandItemVo> cache_dataList;
    /**
     * Passed unchanged to the editor and never reassigned here.
     */
    private boolean isRelease = true;
    /**
     * Index of the row whose editor is open. It is set just before the editor launches and read
     * when its result returns.
     */
    private int editPosition;
    private OrderIdDao dao;
    /**
     * Falls back to 0 when the Intent has no orderDemandId extra.
     */
    private Integer orderDemandId;
    private String remarks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_demand);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        dao=new OrderIdDao(this);
        orderDemandId = getIntent().getIntExtra("orderDemandId", 0);
        // The caller must supply orderdemandList, because the loop below reads its size with no
        // null check.
        cache_dataList = (List<OrderDemandItemVo>) getIntent().getSerializableExtra("orderdemandList");
        remarks=getIntent().getStringExtra("remarks");
        edit_remarks.setText(remarks);
        /*将bean转换成dataList*/
        for (int i = 0; i < cache_dataList.size(); i++) {
            // Price and amount go through NumberUitls.kp2Num and the count is concatenated to a
            // string, so every row field is stored as text; getTotalPrice later parses the total
            // back with Double.parseDouble.
            DemandBean bean = new DemandBean(cache_dataList.get(i).getGoodsName(),
                    NumberUitls.kp2Num(cache_dataList.get(i).getSalePrice().doubleValue()) + "", cache_dataList.get(i).getGoodsCount() + "",
                    NumberUitls.kp2Num(cache_dataList.get(i).getGoodsAmount().doubleValue()), cache_dataList.get(i).getUnitName());
            dataList.add(bean);
        }
        mAdapter = new DemandAdapter(this, dataList);
        list_demand.setAdapter(mAdapter);
        // Without this listener the row edit buttons would not reach onClick.
        mAdapter.setDemandEditListener(this);
        // Shows the total of the rows as they were loaded, before any edit.
        getTotalPrice();
        initViewEvent();
    }

    private void initViewEvent() {
        tv_release.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_release:
                modifyDemand();
                break;
            case R.id.tv_edit:
                // Only an Integer tag is accepted, and it is used directly as the index into
                // dataList.
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    editPosition = position;
                    Intent intent = new Intent(this, DemandEditActivity.class);
                    intent.putExtra("isRelease", isRelease);
                    intent.putExtra("curState", 1);
                    intent.putExtra("demandInfo", dataList.get(position));
                    // Request code 3 is the only one onActivityResult handles.
                    startActivityForResult(intent, 3);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Only result code 19 carries an edited entity. Any other result, including a
                // cancel, leaves the row untouched and skips the data read.
                if (resultCode == 19) {
                    DemandBean bean = (DemandBean) data.getExtras().getSerializable("entity");
                    // The fields are copied into the existing bean so that the adapter's list
                    // keeps the same object at editPosition.
                    dataList.get(editPosition).setGoodsName(bean.getGoodsName());
                    dataList.get(editPosition).setSalePrice(bean.getSalePrice());
                    dataList.get(editPosition).setGoodsCount(bean.getGoodsCount());
                    dataList.get(editPosition).setTotalPrice(bean.getTotalPrice());
                    dataList.get(editPosition).setUnitName(bean.getUnitName());
                    // The list is refreshed first, then the total is recomputed from the updated
                    // row strings.
                    mAdapter.notifyDataSetChanged();
                    getTotalPrice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cache_dataList.clear();
        dataList.clear();
    }

    /**
     * Sums each row's total after rounding it to two decimals, then shows the sum, or "0.00" when
     * it is not positive. Example: rows "12.5" and "3.456" become 12.50 and 3.46, so the sum is
     * 15.96. A row total that does not parse as a number throws NumberFormatException.
     */
    private Double getTotalPrice() {
        Double totalPrice = 0.00;
        for (int i = 0; i < dataList.size(); i++) {
            totalPrice = totalPrice + calculateMoney(Double.parseDouble(dataList.get(i).getTotalPrice()));
        }
        if (totalPrice > 0) {
            tv_total_price.setText(NumberUitls.kp2Num(totalPrice + ""));
        } else {
            tv_total_price.setText("0.00");
        }
        return totalPrice;
    }

    public static Double calculateMoney(Double price) {
        // US symbols keep the decimal separator a dot whatever the device locale, so
        // Double.parseDouble can read the formatted text back. The pattern always gives at least
        // one integer digit and exactly two decimals, using DecimalFormat's default HALF_EVEN
        // rounding.
        DecimalFormat dformat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(dformat.format(price));
    }

    /**
     * 修改采购需求
     */
    private void modifyDemand() {
        Gson gson = new Gson();
        // Gson serializes every row's fields, so the server receives the values as edited, strings
        // included.
        String dataString = gson.toJson(dataList);//转化成json字符串的形式
        try {
            // If the encoding were rejected, dataString would still hold the raw JSON and would be
            // sent as it is.
            dataString = URLEncoder.encode(dataString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsList", dataString);
        map.put("agentUserId", PropertyConfig.getInstance(this).getInt("AGENT_USER_ID"));
        map.put("agentShopId", PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("orderDemandId",orderDemandId);
        // This local shadows the remarks field and becomes "" when the box is empty.
        String remarks="";
        if (!TextUtils.isEmpty(edit_remarks.getText().toString())){
            remarks=edit_remarks.getText().toString();
        }
        map.put("remarks",remarks);
        // Both callbacks close this dialog before doing anything else.
        showLoadingDialog("正在修改");
        //发送码上需求信息
        Call<Example<DemandIdBean>> call = HttpMethods.getInstance().getGitHubService().modifyDemand(map);
        call.enqueue(new retrofit2.Callback<Example<DemandIdBean>>() {
            @Override
            public void onResponse(Call<Example<DemandIdBean>> call, Response<Example<DemandIdBean>> response) {
                hideDialog();
                // Success needs both an HTTP success and a body code of 0. A code of -1 shows the
                // server message, and any other code only closes the dialog while the screen stays
                // open.
                if (response.isSuccessful() && response.body().getCode()==0) {
                    //调用修改成功，修改本地数据库的数据
                    dao.update(0,orderDemandId);
                    // Both events are posted before finish, so their listeners run while this
                    // screen is closing.
                    RxBus.get().post("CHANGE_NOTIFY_STATE","CHANGE_NOTIFY_STATE");
                    RxBus.get().post("GET_MY_DEMAND", "GET_MY_DEMAND");
                    finish();
                } else if (response.body() != null && response.body().getCode()==-1){
                    MyUtil.Tosi(ChangeDemandActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<DemandIdBean>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(ChangeDemandActivity.this, "修改失败，请检查网络");
            }
        });
    }
}
