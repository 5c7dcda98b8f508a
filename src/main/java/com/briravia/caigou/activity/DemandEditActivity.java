/*
 * Edits one demand line item (name, unit price, quantity and unit) and hands it back to the caller
 * as a DemandBean through an activity result. The intent's curState picks the mode: 0 adds, 1
 * edits a passed demandInfo, and 2 neither prefills nor returns data. The caller reads result code
 * 18 for add, 19 for edit and 20 for delete. Both number fields share one TextWatcher that cleans
 * the input and posts a Runnable to recompute the total. The unit comes from a picker filled
 * asynchronously from the server's unit list and is committed only by the confirm button.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.DemandBean;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.PickValueView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DemandEditActivity extends BaseActivity implements View.OnClickListener, PickValueView.onSelectedChangeListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.edit_good_name)
    EditText edit_good_name;
    @ViewInject(R.id.edit_single_price)
    EditText edit_single_price;
    @ViewInject(R.id.edit_num)
    EditText edit_num;
    @ViewInject(R.id.tv_total_price)
    TextView tv_total_price;
    @ViewInject(R.id.tv_unit)
    TextView tv_unit;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.tv_delete_good)
    TextView tv_delete_good;
    @ViewInject(R.id.linear_wheel)
    LinearLayout linear_wheel;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.tv_sure)
    TextView tv_sure;
    @ViewInject(R.id.pickString)
    PickValueView pickString;
    /**
     * Mode taken from the intent (0 add, 1 edit, 2 other); initView uses it to prefill, and
     * saveData uses it to pick the result code.
     */
    private Integer curState;
    /**
     * Unit names from the server, in picker order; null until the unit list has loaded.
     */
    private String[] strings;
    /**
     * Unit currently highlighted in the picker; it is copied to tv_unit only when confirm is
     * pressed.
     */
    private String unitName;
    private boolean isRelease;//判断是发布页面还是编辑页面
    /**
     * Main-thread handler that defers the total recalculation until the current text change has
     * finished.
     */
    private Handler mHandler = new Handler();
    /**
     * Accumulates the server's units; it is filled once per screen because getgetUnitList is
     * called only from initView.
     */
    private List<String> unitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_demand);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // The watchers are attached before any prefilled text is set below, so edit-mode values
        // also go through the input rules and trigger a total recalculation.
        setprice(edit_single_price);
        setprice(edit_num);
        curState = getIntent().getIntExtra("curState", 0);
        isRelease = getIntent().getBooleanExtra("isRelease", false);
        // Read only in edit mode, where the caller must supply it.
        DemandBean info = (DemandBean) getIntent().getSerializableExtra("demandInfo");
        // Modes 0 and 2 start empty with no delete button; mode 1 prefills from demandInfo, and
        // isRelease only decides whether delete is offered, since both edit branches fill the same
        // fields.
        if (curState == 0) {
            //添加
            tv_delete_good.setVisibility(View.GONE);
        } else if (curState == 1) {
            //编辑
            if (isRelease) {
                edit_good_name.setText(info.getGoodsName());
                edit_single_price.setText(info.getSalePrice());
                edit_num.setText(info.getGoodsCount());
                tv_total_price.setText(info.getTotalPrice());
                tv_unit.setText(info.getUnitName());
                tv_delete_good.setVisibility(View.GONE);
            } else {
                edit_good_name.setText(info.getGoodsName());
                edit_single_price.setText(info.getSalePrice());
                edit_num.setText(info.getGoodsCount());
                tv_total_price.setText(info.getTotalPrice());
                tv_unit.setText(info.getUnitName());
                tv_delete_good.setVisibility(View.VISIBLE);
            }
        } else if (curState == 2) {
            tv_delete_good.setVisibility(View.GONE);
        }
        // The unit list is fetched asynchronously, so the picker stays empty until the response
        // arrives.
        getgetUnitList();
        initViewEvent();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_delete_good.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        pickString.setOnSelectedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                //关闭键盘
                hideKeyBoard(DemandEditActivity.this);
                finish();
                break;
            case R.id.tv_save:
                //保存
                hideKeyBoard(DemandEditActivity.this);
                // The checks stop at the first empty field with a single toast, so saveData runs
                // only when all four values are present.
                if (TextUtils.isEmpty(edit_good_name.getText().toString().trim())) {
                    MyUtil.Tosi(this, "商品名称为空");
                    break;
                }
                if (TextUtils.isEmpty(edit_single_price.getText().toString().trim())) {
                    MyUtil.Tosi(this, "商品价格为空");
                    break;
                }
                if (TextUtils.isEmpty(edit_num.getText().toString().trim())) {
                    MyUtil.Tosi(this, "商品数量为空");
                    break;
                }
                if (TextUtils.isEmpty(tv_unit.getText().toString().trim())) {
                    MyUtil.Tosi(this, "请选择单位");
                    break;
                }
                saveData();
                break;
            case R.id.tv_unit:
                hideKeyBoard(DemandEditActivity.this);
                linear_wheel.setVisibility(View.VISIBLE);
                //选择单位
                break;
            case R.id.tv_delete_good:
                //删除商品
                setResult(20);
                finish();
                break;
            case R.id.tv_cancel:
                //取消
                if (unitName != null && !unitName.equals("null") && !unitName.equals("")) {
                    pickString.setValueData(strings, strings[0]);
                    unitName = strings[0];
                }
                linear_wheel.setVisibility(View.GONE);
                break;
            case R.id.tv_sure:
                //确认单位
                if (unitName != null && !unitName.equals("null") && !unitName.equals("")) {
                    // Commits the highlighted unit, then resets the wheel and unitName to the
                    // first entry so the picker starts from the top the next time it opens.
                    tv_unit.setText(unitName);
                    pickString.setValueData(strings, strings[0]);
                    unitName = strings[0];
                }
                linear_wheel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Price and total pass through NumberUitls.kp2Num, while the quantity is kept as the trimmed
     * raw string.
     */
    private void saveData() {
        //保存
        DemandBean bean = new DemandBean(edit_good_name.getText().toString().trim(), NumberUitls.kp2Num(edit_single_price.getText().toString().trim()), edit_num.getText().toString().trim(), NumberUitls.kp2Num(tv_total_price.getText().toString().trim()), tv_unit.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("entity", bean);
        // Mode 2 sets no result, so the caller receives the default cancelled result without an
        // entity.
        if (curState == 0) {
            //添加
            setResult(18, intent);
        } else if (curState == 1) {
            //编辑
            setResult(19, intent);
        } else if (curState == 2) {
        }
        finish();
    }


    /**
     * Recomputes the total as price times quantity; for example, 2.5 and 4 give 10.0 before
     * kp2Num. If either field is empty, the total shows 0.0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(edit_single_price.getText().toString()) && !TextUtils.isEmpty(edit_num.getText().toString())) {
                Double totalPrice = Double.parseDouble(edit_single_price.getText().toString()) * Double.parseDouble(edit_num.getText().toString());
                tv_total_price.setText(NumberUitls.kp2Num(totalPrice) + "");
                return;
            }
            tv_total_price.setText("0.0");
        }
    };


    /**
     * 关闭键盘事件
     */
    private void hideKeyBoard(Activity activity) {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Installs the input rules shared by the price and quantity fields. Each setText inside the
     * watcher fires the watcher again with the corrected text, and only the last branch posts the
     * total recalculation.
     */
    private void setprice(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rejects a leading zero followed by a digit, so typing 05 collapses the field
                // back to 0; 0.5 is kept because its second character is a dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                } else if (s.toString().trim().contains(".")
                        && !s.toString().trim().matches("[^\\.]*\\.[^\\.]*")) {
                    // A second dot was typed, so text such as 1.2. no longer matches the one-dot
                    // pattern and its last character is dropped, giving 1.2.
                    s = s.toString().subSequence(0,
                            s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                } else if (!TextUtils.isEmpty(s.toString()) && !s.toString().trim().equals(".") && Double.parseDouble(s.toString().trim()) > 10000) {
                    s = s.toString().subSequence(0,
                            s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            editText.setText(s);
                            editText.setSelection(s.length());
                        }
                    }
                } else {
                    // Caps decimals at two places. For 3.456 the dot is at index 1 and 5 - 1 - 1 =
                    // 3 digits follow, so the text is cut at indexOf + 3, giving 3.45. A lone dot
                    // then becomes 0. with the cursor after the dot.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            editText.setText(s);
                            editText.setSelection(s.length());
                        }
                    }

                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        editText.setText(s);
                        editText.setSelection(2);
                    }
                    // Only the two watched fields reach this point, so every accepted change
                    // reschedules the total.
                    if (editText.getId() == edit_single_price.getId() || editText.getId() == edit_num.getId()) {
                        mHandler.post(runnable);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onSelected(PickValueView view, Object leftValue, Object middleValue, Object rightValue) {
        // Only the left column is used; the value is held until confirm copies it to tv_unit.
        unitName = (String) leftValue;
    }

    private void getgetUnitList() {
        Map<String, Object> map = new HashMap<>();
        Call<ExampleList<String>> call = HttpMethods.getInstance().getGitHubService().getUnitList(map);
        call.enqueue(new Callback<ExampleList<String>>() {
            @Override
            public void onResponse(Call<ExampleList<String>> call, Response<ExampleList<String>> response) {
                if (response.isSuccessful()) {
                    // Code 0 with at least one unit fills the picker, preselects the first unit
                    // and makes it the pending choice; an empty list leaves the picker untouched.
                    if (response.body().getCode() == 0) {
                        if (response.body().getData().size() > 0) {
                            unitList.addAll(response.body().getData());
                            strings = new String[unitList.size()];
                            unitList.toArray(strings);
                            pickString.setValueData(strings, strings[0]);
                            unitName = strings[0];
                        }
                    } else if (response.body().getCode() == -1) {
                        // Code -1 shows the server's message; other codes, HTTP errors and network
                        // failures are ignored without notice.
                        MyUtil.Tosi(DemandEditActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<String>> call, Throwable t) {

            }
        });
    }
}
