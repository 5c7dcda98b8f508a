/*
 * Lets the user set a goods sale price, an optional minimum purchase quantity, and either a
 * postage amount or free shipping, then returns them to the caller as an activity result. onCreate
 * injects the annotated views, and initView wires the click handlers. initView also refills the
 * form from the launching intent's extras when there are any, and ties the price field to the save
 * button's enabled state. On save, onClick validates the fields; if every check passes, it sets
 * RESULT_OK with extras salePrice, initPrice, minAmount and postage, then finishes. Leaving while
 * the price field has text shows a NoticeWindow instead of finishing directly.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.RegisterActivity;
import com.briravia.caigou.pushhand.customView.NoticeWindow;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.WorksSizeCheckUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description: 商品定价、包邮、起购量设置界面
 */
public class EditGoodsPriceActivity  extends BasePushActivity implements View.OnClickListener{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.add_view)
    RelativeLayout add_view;
    @ViewInject(R.id.sub_view)
    RelativeLayout sub_view;
    @ViewInject(R.id.min_amount_edit)
    EditText min_amount_edit;
    @ViewInject(R.id.save_info_text)
    TextView save_info_text;
    @ViewInject(R.id.edit_price_content)
    EditText edit_price_content;
    @ViewInject(R.id.min_buy_amount_check_box)
    CheckBox min_buy_amount_check_box;
    @ViewInject(R.id.min_edit_view)
    LinearLayout min_edit_view;
    @ViewInject(R.id.cancel_postage_check_box)
    CheckBox cancel_postage_check_box;
    @ViewInject(R.id.unable_price_text)
    TextView unable_price_text;
    @ViewInject(R.id.postage_amount_edit)
    EditText postage_amount_edit;
    @ViewInject(R.id.postage_price_text)
    TextView postage_price_text;
    @ViewInject(R.id.price_text)
    TextView price_text;


    //此处是启动本界面时传递过来的数据
    private String goodsPrice = "";
    /**
     * Overwritten on save with the field texts, after which the minimum and postage may be
     * replaced with "0".
     */
    private String goodsMinAmount = "";
    private String goodsPostage = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_edit_goods_price_layout);
        // The xUtils injection fills the @ViewInject fields, so it must run before initView, which
        // dereferences them.
        x.view().inject(this);
        initView();
    }

    /**
     * 该界面入口时判断是否已添加过属性，若没有则显示为空的布局，若已添加过则显示为添加时的布局
     */
    private void initView() {

        title_page_name.setText(getString(R.string.hand_goods_add_price_text));
        title_right_operate_text.setVisibility(View.GONE);

        title_back_image.setOnClickListener(this);
        sub_view.setOnClickListener(this);
        add_view.setOnClickListener(this);
        save_info_text.setOnClickListener(this);
        cancel_postage_check_box.setOnClickListener(this);
        min_buy_amount_check_box.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Any extras at all are treated as editing existing values; each of the three keys is read
        // as a string and may be null if the caller left it out.
        if (bundle != null) {
            //说明是已添加属性值的，那么进行传值回填
            goodsPrice = bundle.getString("goodsPrice");
            goodsMinAmount = bundle.getString("goodsMinAmount");
            goodsPostage = bundle.getString("goodsPostage");

            initDataView();

        } else {
            //说明是未添加过的
            save_info_text.setEnabled(false);
        }

        // The util watcher is bound to the save button and the price field; the callback
        // registered in initViewEvent decides the button state.
        WorksSizeCheckUtil.textChangeListener textListener = new WorksSizeCheckUtil.textChangeListener(save_info_text);
        textListener.addAllEditText(edit_price_content);
        initViewEvent();
    }

    private void initViewEvent() {
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // The save button is enabled and selected only when the watcher reports content
                // and the price field itself is non-empty; if either check fails, the button is
                // disabled.
                if (isHasContent) {
                    if (!TextUtils.isEmpty(edit_price_content.getText().toString())) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    } else {
                        save_info_text.setSelected(false);
                        save_info_text.setEnabled(false);
                    }
                } else {
                    save_info_text.setSelected(false);
                    save_info_text.setEnabled(false);
                }
            }
        });
    }

    /**
     * 商品信息回填时调用
     */
    private void initDataView() {

        // Refilled data starts with save enabled before any typing, even if the incoming price is
        // empty.
        save_info_text.setSelected(true);
        save_info_text.setEnabled(true);

        if (!TextUtils.isEmpty(goodsPrice)) {
            edit_price_content.setText(goodsPrice);
        }

        // Only the exact string "0" means no minimum; an empty or missing value also shows the
        // minimum box checked with its editor visible.
        if (TextUtils.isEmpty(goodsMinAmount) || !goodsMinAmount.equals("0")) {
            //该商品有起购量限制则用输入框显示起购量，否则不显示
            min_buy_amount_check_box.setChecked(true);
            min_edit_view.setVisibility(View.VISIBLE);
            min_amount_edit.setText(goodsMinAmount);
        }

        // Free shipping is recognised only from the literal strings "0" or "0.0"; for example
        // "0.00" falls into the else branch and is shown as a postage amount.
        if (!TextUtils.isEmpty(goodsPostage) && (goodsPostage.equals("0.0") || goodsPostage.equals("0"))) {
            //邮费为0则显示为包邮，否则显示输入框
            cancel_postage_check_box.setChecked(true);
            unable_price_text.setVisibility(View.VISIBLE);
            postage_amount_edit.setVisibility(View.INVISIBLE);
        } else {
            //显示输入框
            unable_price_text.setVisibility(View.INVISIBLE);
            postage_amount_edit.setVisibility(View.VISIBLE);
            postage_amount_edit.setText(goodsPostage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.save_info_text://点击保存
                // All three fields are read first, and the checks below replace the minimum and
                // postage with "0" when their boxes say no limit or free shipping. Text left in a
                // hidden editor is therefore ignored.
                goodsPrice = edit_price_content.getText().toString();
                goodsMinAmount = min_amount_edit.getText().toString();
                goodsPostage = postage_amount_edit.getText().toString();

                if (TextUtils.isEmpty(goodsPrice)) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_6));
                    // Each validation failure shows a tip and breaks out of the switch, leaving
                    // the activity open with no result set.
                    break;
                }

                if (!min_buy_amount_check_box.isChecked()) {
                    //没有起购量限制
                    goodsMinAmount = "0";
                } else {
                    //获取输入框中的数值
                    if (TextUtils.isEmpty(goodsMinAmount)) {
                        MyUtil.Tosi(this, getString(R.string.hand_goods_tip_5));
                        break;
                    }
                }

                if (cancel_postage_check_box.isChecked()) {
                    //是否包邮
                    goodsPostage = "0";
                } else {
                    if (TextUtils.isEmpty(goodsPostage)) {
                        MyUtil.Tosi(this, getString(R.string.hand_goods_tip_4));
                        break;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("salePrice", goodsPrice);

                // A price that fails to parse stays 0.0, so "abc" and "0" are both rejected by the
                // zero check below with tip_3.
                double initPrice = 0.0;
                try {
                    initPrice = Double.valueOf(goodsPrice);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                intent.putExtra("initPrice", initPrice);
                if (initPrice == 0.0) {
                    //若初始价格为0.0则不能保存
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_3));
                    break;
                }

                // Unlike price and postage, an unparsable minimum silently becomes 0 and saving
                // continues.
                int min = 0;
                try {
                    min = Integer.valueOf(goodsMinAmount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                intent.putExtra("minAmount", min);

                double postage = 0.0;
                try {
                    // Postage is "0" when free, otherwise the typed text; a parse failure shows
                    // the postage tip and aborts the save.
                    postage = Double.valueOf(goodsPostage);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_4));
                    break;
                }
                intent.putExtra("postage", postage);

                // The result is set only after all checks pass; salePrice is put as a string,
                // initPrice and postage as doubles, and minAmount as an int.
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.min_buy_amount_check_box://是否限起购量
                if (min_buy_amount_check_box.isChecked()) {
                    // GONE rather than INVISIBLE, so the row collapses when no minimum applies.
                    min_edit_view.setVisibility(View.VISIBLE);
                } else {
                    min_edit_view.setVisibility(View.GONE);
                }
                break;

            case R.id.sub_view://起购量减
                String sub_string = min_amount_edit.getText().toString();
                // Decrement clamps at zero: empty becomes "0", "3" becomes "2", and "0" stays "0".
                if (TextUtils.isEmpty(sub_string)) {
                    sub_string = "0";
                } else {
                    int i = Integer.parseInt(sub_string);
                    if (i != 0) {
                        i--;
                        sub_string = String.valueOf(i);
                    }
                }
                min_amount_edit.setText(sub_string);
                // The cursor is moved to the end of the new text after each step.
                min_amount_edit.setSelection(sub_string.length());
                break;

            case R.id.add_view://起购量加
                String add_string = min_amount_edit.getText().toString();
                // Increment treats empty as 0, so it becomes "1"; "5" becomes "6".
                if (TextUtils.isEmpty(add_string)) {
                    add_string = "1";
                } else {
                    int i = Integer.parseInt(add_string);
                    add_string = String.valueOf(i + 1);
                }
                min_amount_edit.setText(add_string);
                min_amount_edit.setSelection(add_string.length());
                break;

            case R.id.cancel_postage_check_box://是否包邮
                // Mirrors the free-shipping display in initDataView; the postage editor is made
                // INVISIBLE, so it keeps its layout space.
                if (cancel_postage_check_box.isChecked()) {
                    unable_price_text.setVisibility(View.VISIBLE);
                    postage_amount_edit.setVisibility(View.INVISIBLE);
                } else {
                    unable_price_text.setVisibility(View.INVISIBLE);
                    postage_amount_edit.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.title_back_image://返回上一个界面
                String title = edit_price_content.getText().toString();
                // Only the price field decides whether to prompt; if it is empty the screen closes
                // without setting a result.
                if (!TextUtils.isEmpty(title)) {
                    NoticeWindow pop = new NoticeWindow(this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
                    pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same check as the title back button, so the system back key and the toolbar arrow behave
        // alike.
        String title = edit_price_content.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            NoticeWindow pop = new NoticeWindow(this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
            pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
        }else{
            finish();
        }
    }

}
