/*
 * Screen for entering a product's stock, stock unit, per-unit quantity, quantity unit and origin,
 * which returns them to the calling screen as extras on a RESULT_OK intent. onCreate injects the
 * views, and initView wires the click handlers, the two unit pickers and the text watchers, then
 * refills the fields from incoming extras if there are any. The unit lists start empty and are
 * fetched through GoodsNetHelper on the first tap of a unit row; onGoodsUnitInterfaceSuccess fills
 * them and opens the matching picker. The save button is enabled only when five boolean flags are
 * all true; the text watcher sets three of them and the two pickers set the others.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.RegisterActivity;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.customView.NoticeWindow;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.KeyBoardUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.dorsabex.pickerview.CustomOptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class EditGoodsUnitActivity extends BasePushActivity implements View.OnClickListener, GoodsNetHelper.GoodsUnitInterface {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;//返回键
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;//标题
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;//标题右边
    @ViewInject(R.id.edit_stock_content)//商品规格
            EditText edit_stock_content;
    @ViewInject(R.id.stock_unit_text)//商品规格单位
            TextView stock_unit_text;
    @ViewInject(R.id.edit_amount_content)//规格数量
            EditText edit_amount_content;
    @ViewInject(R.id.amount_unit_text)//规格单位
            TextView amount_unit_text;
    @ViewInject(R.id.single_unit_tip)
    TextView single_unit_tip;
    @ViewInject(R.id.edit_original_content)//商品原产地
            EditText edit_original_content;
    @ViewInject(R.id.stock_unit_view)
    RelativeLayout stock_unit_view;
    @ViewInject(R.id.amount_unit_view)
    RelativeLayout amount_unit_view;
    @ViewInject(R.id.save_info_text)
    TextView save_info_text;


    /**
     * Choices for the stock unit picker. This same list object is handed to unitOptions.setPicker
     * and later cleared and refilled in place, so the picker is never re-pointed to a new list.
     */
    private List<String> goodsUnitName = new ArrayList<>();
    /**
     * Choices for the quantity unit picker, filled the same way as goodsUnitName but from the
     * "unitPcs" reply.
     */
    private List<String> goodsUnitPicName = new ArrayList<>();

    private GoodsNetHelper mGoodsNetHelper;
    private CustomOptionsPickerView unitOptions;
    private CustomOptionsPickerView unitPicOptions;
    /**
     * Values carried in from the caller's extras and out again on save. stock stays 0 when nothing
     * was passed, and 0 is treated as "no stock entered" when refilling the field.
     */
    private int stock = 0;
    private String unitName = "";
    private String unitPcs = "";
    private String unitPicName = "";
    private String original = "";
    /**
     * Save-readiness flags. mGoodsStock, mGoodsPic and mGoodsAddress always change together in the
     * text watcher, while mGoodsStockUnit and mGoodsPicUnit are set only by the pickers or by
     * initDataView, and nothing here sets them back to false.
     */
    private boolean mGoodsStock = false;
    private boolean mGoodsStockUnit = false;

    private boolean mGoodsPic = false;
    private boolean mGoodsPicUnit = false;
    private boolean mGoodsAddress = false;

    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_edit_goods_unit_layout);
        x.view().inject(this);
        initView();
    }

    private void initView() {

        title_page_name.setText(getString(R.string.hand_add_goods_unit_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        stock_unit_view.setOnClickListener(this);
        amount_unit_view.setOnClickListener(this);
        save_info_text.setOnClickListener(this);
        // The activity passes itself as the callback, so network replies come back through
        // onGoodsUnitInterfaceSuccess and onGoodsUnitInterfaceFailed.
        mGoodsNetHelper = new GoodsNetHelper(this, this);

        //初始化
        initOptionPicker();
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();

        //有数据时回填，无数据表示第一次编辑
        if (bundle != null) {
            stock = bundle.getInt("stock");
            unitName = bundle.getString("unitName");
            unitPcs = bundle.getString("unitPcs");
            unitPicName = bundle.getString("unitPicName");
            original = bundle.getString("original");
            initDataView();

        } else {
            // A first-time edit starts with save disabled until the watcher and both pickers have
            // set all five flags.
            save_info_text.setEnabled(false);

        }
        //限制输入字数
        edit_original_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cursor is moved to the end before the length check, so after a truncation
                // the re-entrant call puts the caret at the end of the shortened text.
                if (s.toString().length() != 0) {
                    edit_original_content.setSelection(s.toString().length());
                    // Caps the origin at six characters. Typing a seventh character into "ABCDEF"
                    // gives length 7, so the text is reset to "ABCDEF" and a toast is shown.
                    // setText fires this watcher again with length 6, which stops the recursion.
                    if (s.toString().length() >= 7) {
                        edit_original_content.setText(s.toString().substring(0, 6));
                        MyUtil.Tosi(EditGoodsUnitActivity.this, getString(R.string.hand_edit_name_length_max_text, 6));

                    }
                } else {
                    edit_original_content.setHint(getString(R.string.hand_add_goods_original_tip_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Watches all three edit fields together for the save button; the combined result is
        // delivered to the listener registered in initViewEvent.
        WorksSizeCheckUtil.textChangeListener edit_original_changeListener = new WorksSizeCheckUtil.textChangeListener(save_info_text);

        edit_original_changeListener.addAllEditText(edit_stock_content, edit_amount_content, edit_original_content);

        initViewEvent();

    }


    private void initViewEvent() {
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {

                // isHasContent alone is not trusted: all three fields are checked again here
                // before the three text flags are raised. Save is enabled only if both unit flags
                // are also true, so filling in the text before picking units leaves the button
                // disabled until the last picker selection re-runs the same check.
                if (isHasContent && !TextUtils.isEmpty(edit_stock_content.getText().toString()) && !TextUtils.isEmpty(edit_amount_content.getText().toString()) && !TextUtils.isEmpty(edit_original_content.getText().toString())) {
                    mGoodsStock = true;
                    mGoodsPic = true;
                    mGoodsAddress = true;
                    if ((mGoodsStock && mGoodsStockUnit) && (mGoodsPic && mGoodsPicUnit && mGoodsAddress)) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    }
                } else {
                    mGoodsStock = false;
                    mGoodsPic = false;
                    mGoodsAddress = false;
                    save_info_text.setSelected(false);
                    save_info_text.setEnabled(false);
                }
            }
        });
    }

    /**
     * Used only for the edit-existing case. Every flag is forced true and save is enabled without
     * inspecting the values, so the button is usable even if some extras were missing.
     */
    private void initDataView() {
        mGoodsStock = true;
        mGoodsStockUnit = true;
        mGoodsPic = true;
        mGoodsPicUnit = true;
        mGoodsAddress = true;
        save_info_text.setSelected(true);
        save_info_text.setEnabled(true);
        // A stock of 0 leaves the field empty, so its hint shows, rather than displaying "0".
        if (stock != 0) {
            edit_stock_content.setText(stock + "");
        }
        if (!TextUtils.isEmpty(unitName)) {
            stock_unit_text.setText(unitName);
        }
        if (!TextUtils.isEmpty(unitPcs)) {
            edit_amount_content.setText(unitPcs);
        }
        if (!TextUtils.isEmpty(unitPicName)) {
            amount_unit_text.setText(unitPicName);
        }
        if (!TextUtils.isEmpty(original)) {
            edit_original_content.setText(original);
        }
    }

    @Override
    public void onClick(View v) {
        // The save branch checks the fields in screen order and stops at the first problem,
        // toasting one message per missing item.
        switch (v.getId()) {
            case R.id.save_info_text://提交信息
                unitName = stock_unit_text.getText().toString();
                unitPcs = edit_amount_content.getText().toString();
                unitPicName = amount_unit_text.getText().toString();
                original = edit_original_content.getText().toString();

                // Stock is tested for emptiness before parsing, so Integer.valueOf is reached only
                // with non-empty text.
                if (TextUtils.isEmpty(edit_stock_content.getText().toString())) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_stock));
                } else {
                    stock = Integer.valueOf(edit_stock_content.getText().toString());
                    // A unit label that still equals the picker's prompt string counts as
                    // unpicked, the same as empty text.
                    if (TextUtils.isEmpty(unitName) || unitName.equals(getString(R.string.hand_add_goods_stock_selector_tip_text))) {
                        MyUtil.Tosi(this, getString(R.string.hand_goods_tip_stock_unit));
                    } else {
                        if (TextUtils.isEmpty(unitPcs)) {
                            MyUtil.Tosi(this, getString(R.string.hand_goods_tip_unit));
                        } else {
                            if (TextUtils.isEmpty(unitPicName) || unitPicName.equals(getString(R.string.hand_add_goods_selector_tip_text))) {
                                MyUtil.Tosi(this, getString(R.string.hand_goods_tip_unit2));
                            } else {
                                if (TextUtils.isEmpty(original)) {
                                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_original));
                                } else {
                                    // All five checks passed. The values go back under the same
                                    // keys initView reads, and finish() returns control to the
                                    // caller with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra("stock", stock);
                                    intent.putExtra("unitName", unitName);
                                    intent.putExtra("unitPcs", unitPcs);
                                    intent.putExtra("unitPicName", unitPicName);
                                    intent.putExtra("original", original);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        }
                    }
                }
                break;
            case R.id.stock_unit_view:
                // The keyboard is hidden first so the bottom picker is not covered by it.
                KeyBoardUtils.hideSoftInputWindow(this, stock_unit_view);
                // An empty list means the units were not fetched yet. The request is sent instead,
                // and on success the handler fills the list and opens the picker itself, so the
                // first tap needs no second tap.
                if (goodsUnitName.size() > 0) {
                    unitOptions.show();
                } else {
                    mGoodsNetHelper.unitName();
                }
                break;
            case R.id.amount_unit_view:
                KeyBoardUtils.hideSoftInputWindow(this, amount_unit_view);
                if (goodsUnitPicName.size() > 0) {
                    unitPicOptions.show();
                } else {
                    mGoodsNetHelper.unitPcsName();
                }
                break;
            case R.id.title_back_image:
                // Leaving without a prompt happens only when all five visible fields are empty.
                // Otherwise a NoticeWindow asks about saving. onBackPressed applies the same rule,
                // so the hardware back key and the title arrow behave the same.
                if (TextUtils.isEmpty(edit_stock_content.getText().toString()) && TextUtils.isEmpty(stock_unit_text.getText().toString()) && TextUtils.isEmpty(edit_amount_content.getText().toString()) && TextUtils.isEmpty(amount_unit_text.getText().toString()) && TextUtils.isEmpty(edit_original_content.getText().toString())) {
                    finish();
                } else {
                    NoticeWindow pop = new NoticeWindow(EditGoodsUnitActivity.this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
                    pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
                }
                break;
        }
    }

    /**
     * Builds both pickers once. Each one is bound to its list with setPicker, and the lists are
     * filled later by the network handler.
     */
    private void initOptionPicker() {
        //单位
        unitOptions = new CustomOptionsPickerView.Builder(this, new CustomOptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes goodsUnitName. The empty-list branch shows a dialog rather than
                // calling get(0) on an empty list.
                if (goodsUnitName.size() > 0) {

                    String typeValue = goodsUnitName.get(options1);
                    stock_unit_text.setText(typeValue);
                    // After a stock unit is chosen, the amount field drops its hint and centres
                    // its text, and the tip beneath shows the chosen unit appended to a fixed
                    // label.
                    edit_amount_content.setHint("");
                    edit_amount_content.setGravity(Gravity.CENTER);
                    single_unit_tip.setVisibility(View.VISIBLE);
                    single_unit_tip.setText(getString(R.string.hand_add_goods_maybe) + typeValue);
                    // A picker selection can be the last missing piece, so the full five-flag
                    // check is repeated here as in the text watcher.
                    mGoodsStockUnit = true;
                    if ((mGoodsStock && mGoodsStockUnit) && (mGoodsPic && mGoodsPicUnit && mGoodsAddress)) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    }

                } else {
                    ShowDialog(getString(R.string.hand_add_goods_text), getString(R.string.hand_goods_tip_1));
                }
            }
        })
                .setTitleText(getString(R.string.hand_goods_type_selector))//标题文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.white))//设置分割线的颜色
                .setSelectOptions(0, 0)//默认选中项

                .setBgColor(getResources().getColor(R.color.white))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.gray))
                .setCancelColor(getResources().getColor(R.color.white))
                .setSubmitText(getResources().getString(R.string.hand_goods_type_done))
                .setSubmitColor(getResources().getColor(R.color.hand_color_00B38F))
                .setTextColorCenter(getResources().getColor(R.color.black))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();


        unitOptions.setPicker(goodsUnitName);//一级选择器

//单位
        unitPicOptions = new CustomOptionsPickerView.Builder(this, new CustomOptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Same pattern as the stock unit picker, but for the quantity unit. It sets
                // mGoodsPicUnit and only changes the unit label.
                if (goodsUnitPicName.size() > 0) {

                    String typeValue = goodsUnitPicName.get(options1);
                    amount_unit_text.setText(typeValue);

                    mGoodsPicUnit = true;
                    if ((mGoodsStock && mGoodsStockUnit) && (mGoodsPic && mGoodsPicUnit && mGoodsAddress)) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    }

                } else {
                    ShowDialog(getString(R.string.hand_add_goods_text), getString(R.string.hand_goods_tip_2));
                }
            }
        })
                .setTitleText(getString(R.string.hand_goods_type_selector))//标题文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.white))//设置分割线的颜色
                .setSelectOptions(0, 0)//默认选中项

                .setBgColor(getResources().getColor(R.color.white))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.gray))
                .setCancelColor(getResources().getColor(R.color.white))
                .setSubmitText(getResources().getString(R.string.hand_goods_type_done))
                .setSubmitColor(getResources().getColor(R.color.hand_color_00B38F))
                .setTextColorCenter(getResources().getColor(R.color.black))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();


        unitPicOptions.setPicker(goodsUnitPicName);//一级选择器

    }

    /**
     * Shows a one-button alert. The isFinishing guard avoids opening a dialog on an activity that
     * is closing, which Android rejects once the window is gone.
     */
    public void ShowDialog(String title, String Message) {
        if (!isFinishing()) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(Message);
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The builder field is cleared when the dialog is dismissed; each call creates
                    // a fresh builder anyway.
                    builder = null;
                }
            });

            builder.show();
        }
    }

    @Override
    public void onGoodsUnitInterfaceSuccess(Response<ExampleList<String>> response, String type) {
        // A non-successful HTTP response is dropped with no message. Only successful responses
        // reach the code check below.
        if (response.isSuccessful()) {
            switch (type) {
                case "unit":
                    // Code 0 with a non-empty data list replaces the whole unit list and opens the
                    // picker. Code 0 with no data, or any other code, shows the server's message
                    // instead, and the list stays empty so the next tap fetches again.
                    if (response.body().getCode() == 0) {
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            goodsUnitName.clear();
                            goodsUnitName.addAll(response.body().getData());
                            unitOptions.show();
                        } else {
                            MyUtil.Tosi(this, response.body().getMessage());
                        }
                    } else {
                        MyUtil.Tosi(this, response.body().getMessage());
                    }
                    break;
                // Same handling as "unit", but it fills the quantity unit list and opens
                // unitPicOptions.
                case "unitPcs":
                    if (response.body().getCode() == 0) {
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            goodsUnitPicName.clear();
                            goodsUnitPicName.addAll(response.body().getData());
                            unitPicOptions.show();
                        } else {
                            MyUtil.Tosi(this, response.body().getMessage());
                        }
                    } else {
                        MyUtil.Tosi(this, response.body().getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    public void onGoodsUnitInterfaceFailed(String type) {
        // Both request types show the same network error toast. The lists stay empty, so tapping
        // the row again retries the fetch.
        switch (type) {
            case "unit":
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
            case "unitPcs":
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // A screen refilled from extras always has content, so backing out of an edit always goes
        // through the NoticeWindow prompt rather than closing silently.
        if (TextUtils.isEmpty(edit_stock_content.getText().toString()) && TextUtils.isEmpty(stock_unit_text.getText().toString()) && TextUtils.isEmpty(edit_amount_content.getText().toString()) && TextUtils.isEmpty(amount_unit_text.getText().toString()) && TextUtils.isEmpty(edit_original_content.getText().toString())) {
            finish();
        } else {
            NoticeWindow pop = new NoticeWindow(EditGoodsUnitActivity.this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
            pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
        }

    }
}
