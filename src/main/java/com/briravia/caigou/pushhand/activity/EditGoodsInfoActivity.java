/*
 * Lets the user enter a goods name, an optional recommendation text and a one- or two-level
 * category, then returns them to the caller as activity result extras. Extras in the launching
 * intent pre-fill the form and enable saving; without them the save button starts disabled.
 * Categories come from GoodsNetHelper on the first tap of the category row and are cached in
 * parallel name and child lists that feed the picker. The save button is gated by two flags, one
 * set by the name watcher and one by picker selection or pre-fill. Back navigation only finishes
 * at once when neither a name nor a category is set.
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
import com.briravia.caigou.pushhand.bean.MultiGoodsTypeBean;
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

/**
 * Also acts as the GoodsNetHelper callback, so category results arrive in onMultiGoodsTypeSuccess
 * or onMultiGoodsTypeFailed.
 */
public class EditGoodsInfoActivity extends BasePushActivity implements View.OnClickListener, GoodsNetHelper.MultiGoodsTypeInterface {
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.edit_name_content)
    EditText edit_name_content;
    @ViewInject(R.id.edit_recommend_content)
    EditText edit_recommend_content;
    @ViewInject(R.id.recommend_text_length_text)
    TextView recommend_text_length_text;
    @ViewInject(R.id.goods_type_view)
    RelativeLayout goods_type_view;
    @ViewInject(R.id.goods_type_text)
    TextView goods_type_text;
    @ViewInject(R.id.save_info_text)
    TextView save_info_text;
    /**
     * Filled from the launch extras and overwritten from the edit fields when saving.
     */
    private String storeGoodsName, goodsRecommendWord;
    /**
     * Categories in the order the server returned them; subGoodsType holds each one's children at
     * the same index, and the picker lookup relies on this pairing.
     */
    private List<MultiGoodsTypeBean> goodsType = new ArrayList<>();
    private List<List<MultiGoodsTypeBean.ChildrenBean>> subGoodsType = new ArrayList<>();
    /**
     * Picker column labels; unlike goodsType, these lists may be reordered so that a category with
     * children comes first.
     */
    private ArrayList<String> goodsTypeString = new ArrayList<>();
    private ArrayList<ArrayList<String>> subGoodsTypeString;
    private CustomOptionsPickerView pvOptions;
    /**
     * -1 means no id is known: nothing has been picked yet, the category came only from launch
     * extras, or the picked category has no children.
     */
    private int mgCatId = -1, mgSecondCatId = -1;
    private String mgCatName, mgSecondCatName;
    private AlertDialog.Builder builder;
    private GoodsNetHelper mGoodsNetHelper;
    /**
     * Save is enabled only when both flags are true; mGoodsType is never reset to false once set.
     */
    private boolean mGoodsType = false, mGoodsName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_edit_goods_info_layout);
        // Fields marked with ViewInject are null until this injection runs, so initView must come
        // after it.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_add_goods_info_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        goods_type_view.setOnClickListener(this);
        save_info_text.setOnClickListener(this);
        edit_name_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end on each change, so a truncated or pre-filled text
                // keeps the caret after its last character.
                if (s.toString().length() != 0) {
                    edit_name_content.setSelection(s.toString().length());
                    // Caps the name at 16 characters: typing a 17th sets the text back to the
                    // first 16, and that setText fires this watcher again with length 16, which
                    // passes the check without further truncation.
                    if (s.toString().length() >= 17) {
                        edit_name_content.setText(s.toString().substring(0, 16));
                        MyUtil.Tosi(EditGoodsInfoActivity.this, getString(R.string.hand_edit_name_length_max_text, 16));
                    }
                } else {
                    // An emptied field shows the name hint again.
                    edit_name_content.setHint(getString(R.string.hand_goods_name_tip_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_recommend_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                    edit_recommend_content.setSelection(s.toString().length());
                    recommend_text_length_text.setText(String.valueOf(s.toString().length()));
                    if (s.toString().length() >= 21) {
                        // Same cap as the name field, but at 20 chars. The length label shows
                        // the current length, and "0" when the field is emptied.
                        edit_recommend_content.setText(s.toString().substring(0, 20));
                        MyUtil.Tosi(EditGoodsInfoActivity.this, getString(R.string.hand_edit_name_length_max_text, 20));
                    }
                } else {
                    recommend_text_length_text.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created before any click can reach goods_type_view, because that click may call
        // multiGoodsType on it.
        mGoodsNetHelper = new GoodsNetHelper(this, this);
        initOptionPicker();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras mean an existing item is being edited: initDataView fills the form and treats
        // name and category as already valid.
        if (bundle != null) {
            storeGoodsName = bundle.getString("goodsName");
            goodsRecommendWord = bundle.getString("goodsRecommendWord");
            mgCatName = bundle.getString("mgCatName");
            mgSecondCatName = bundle.getString("mgSecondCatName");
            initDataView();
        } else {
            save_info_text.setEnabled(false);
        }
        // Attached after initDataView, so the pre-fill text is set before this save-button
        // listener is registered on the name field.
        WorksSizeCheckUtil.textChangeListener textChangeListener = new WorksSizeCheckUtil.textChangeListener(save_info_text);
        textChangeListener.addAllEditText(edit_name_content);
        initViewEvent();
    }

    private void initViewEvent() {
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // The non-empty name check is repeated here so that content reported by the helper
                // alone does not set mGoodsName.
                if (isHasContent && !TextUtils.isEmpty(edit_name_content.getText().toString())) {
                    mGoodsName = true;
                    // Enables save only once a category has also been chosen; a name alone leaves
                    // the button as it was.
                    if (mGoodsName && mGoodsType) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    }
                } else {
                    mGoodsName = false;
                    save_info_text.setSelected(false);
                    save_info_text.setEnabled(false);
                }
            }
        });
    }

    private void initDataView() {
        // Enables save without checking the extras, and sets both flags true even when the passed
        // name or category is empty.
        save_info_text.setSelected(true);
        save_info_text.setEnabled(true);
        mGoodsType = true;
        mGoodsName = true;
        if (!TextUtils.isEmpty(storeGoodsName)) {
            edit_name_content.setText(storeGoodsName);
        }
        if (!TextUtils.isEmpty(goodsRecommendWord)) {
            edit_recommend_content.setText(goodsRecommendWord);
        }
        if (!TextUtils.isEmpty(mgCatName)) {
            goods_type_text.setText(mgCatName);
        }
        // When both levels are present the label is overwritten with "first/second", for example
        // "Fruit/Apple"; with only the first it stays as set just above.
        if (!TextUtils.isEmpty(mgCatName) && !TextUtils.isEmpty(mgSecondCatName)) {
            goods_type_text.setText(mgCatName + "/" + mgSecondCatName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                // With no name and no category there is nothing to lose, so the screen closes;
                // otherwise NoticeWindow asks whether to save first.
                if (TextUtils.isEmpty(edit_name_content.getText().toString()) && TextUtils.isEmpty(mgCatName)) {
                    finish();
                } else {
                    NoticeWindow pop = new NoticeWindow(this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
                    pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
                }

                break;
            case R.id.goods_type_view:
                // Hides the keyboard so it does not cover the picker.
                KeyBoardUtils.hideSoftInputWindow(this, goods_type_view);
                // Categories are fetched once and cached; later taps reopen the picker with the
                // cached lists without another request.
                if (goodsType.size() > 0) {
                    pvOptions.show();
                } else {
                    mGoodsNetHelper.multiGoodsType();
                }
                break;
            case R.id.save_info_text:
                storeGoodsName = edit_name_content.getText().toString();
                goodsRecommendWord = edit_recommend_content.getText().toString();
                // Repeats the name and category checks even though the button is gated, and shows
                // a toast for the first missing value instead of returning.
                if (!TextUtils.isEmpty(storeGoodsName) && !TextUtils.isEmpty(mgCatName)) {
                    Intent intent = new Intent();
                    intent.putExtra("storeGoodsName", storeGoodsName);
                    intent.putExtra("goodsRecommendWord", goodsRecommendWord);
                    intent.putExtra("mgCatName", mgCatName);
                    // These ids are still -1 when the category came only from launch extras, since
                    // extras carry names but no ids.
                    intent.putExtra("mgCatId", mgCatId);
                    intent.putExtra("mgSecondCatName", mgSecondCatName);
                    intent.putExtra("mgSecondCatId", mgSecondCatId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (TextUtils.isEmpty(storeGoodsName)) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_name_tip_text));
                } else if (TextUtils.isEmpty(mgCatName)) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_8));
                }
                break;
        }
    }

    @Override
    public void onMultiGoodsTypeSuccess(Response<ExampleList<MultiGoodsTypeBean>> response) {
        // Nothing is shown for an HTTP error or a non-zero body code; only a successful code 0
        // with empty data shows the server message.
        if (response.isSuccessful() && response.body().getCode() == 0) {
            if (response.body().getData() != null && response.body().getData().size() > 0) {
                // Builds three index-aligned lists from the response: first-level names, each
                // category's children, and each category's child names.
                subGoodsTypeString = new ArrayList<>();
                goodsType.clear();
                subGoodsType.clear();
                goodsType.addAll(response.body().getData());
                if (goodsType.size() > 0) {
                    subGoodsType = new ArrayList<>();
                    for (MultiGoodsTypeBean multiGoodsTypeBean : goodsType) {
                        goodsTypeString.add(multiGoodsTypeBean.getName());
                    }
                    for (MultiGoodsTypeBean levelTypeBean : goodsType) {
                        subGoodsType.add(levelTypeBean.getChildren());
                    }
                    for (List<MultiGoodsTypeBean.ChildrenBean> childrenBeans : subGoodsType) {
                        ArrayList<String> list = new ArrayList<>();
                        for (int n = 0; n < childrenBeans.size(); n++) {
                            list.add(childrenBeans.get(n).getName());
                        }
                        subGoodsTypeString.add(list);
                    }
                    // If the first category has no children, the first one that does is moved to
                    // the front of both name lists. Example: [A (none), B (two)] finds m=1, add(0,
                    // B) gives [B, A, B], and remove(2) leaves [B, A]. goodsType and subGoodsType
                    // keep server order.
                    if (subGoodsTypeString.get(0).size() == 0) {
                        for (int m = 0; m < subGoodsTypeString.size(); m++) {
                            if (subGoodsTypeString.get(m).size() > 0) {
                                goodsTypeString.add(0, goodsTypeString.get(m));
                                goodsTypeString.remove(m + 1);
                                subGoodsTypeString.add(0, subGoodsTypeString.get(m));
                                subGoodsTypeString.remove(m + 1);
                                break;
                            }
                        }
                    }
                    // Sets both wheel columns and opens the picker straight away, so the tap that
                    // started the fetch still ends with a picker on screen.
                    pvOptions.setPicker(goodsTypeString, subGoodsTypeString);
                    pvOptions.show();
                }
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onMultiGoodsTypeFailed() {
        // Only a toast is shown; the cache stays empty, so the next tap on the category row
        // requests again.
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    private void initOptionPicker() {
        pvOptions = new CustomOptionsPickerView.Builder(this, new CustomOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Reached with an empty cache only if the picker was shown before any data loaded;
                // a dialog then explains instead of selecting.
                if (goodsType.size() > 0) {
                    for (MultiGoodsTypeBean levelTypeBean : goodsType) {
                        // Matches by name rather than by options1, because options1 indexes the
                        // possibly reordered goodsTypeString. The loop does not stop, so among
                        // duplicate names the last match wins.
                        if (levelTypeBean.getName().equals(goodsTypeString.get(options1))) {
                            mgCatId = levelTypeBean.getId();
                            mgCatName = levelTypeBean.getName();
                        }
                    }
                    String typeValue;
                    // A category without children returns only the first-level name. The
                    // second-level id and name are cleared.
                    if (subGoodsTypeString.get(options1).size() > 0) {
                        typeValue = goodsTypeString.get(options1) + "/" + subGoodsTypeString.get(options1).get(options2);
                        // Searches by name the children of the selected first-level category.
                        for (int i = 0; i < subGoodsType.size(); i++) {
                            // Index i is valid in both goodsType and subGoodsType because both
                            // keep server order; this skips every category but the one whose id
                            // was just resolved.
                            if (goodsType.get(i).getId() != mgCatId) {
                                continue;
                            }
                            List<MultiGoodsTypeBean.ChildrenBean> childrenBean = subGoodsType.get(i);
                            for (int m = 0; m < childrenBean.size(); m++) {
                                // Children are matched by name as well; with the first match the
                                // loop stops, so a duplicate child name resolves to its first
                                // occurrence.
                                if (childrenBean.get(m).getName().equals(subGoodsTypeString.get(options1).get(options2))) {
                                    mgSecondCatId = childrenBean.get(m).getId();
                                    mgSecondCatName = childrenBean.get(m).getName();
                                    break;
                                }
                            }
                        }
                    } else {
                        typeValue = goodsTypeString.get(options1);
                        mgSecondCatId = -1;
                        mgSecondCatName = null;
                    }
                    // The label takes the form "first/second", or just the first-level name when
                    // the category has no children.
                    goods_type_text.setText(typeValue);
                    mGoodsType = true;
                    // A category pick may be the last missing piece, so save is enabled here if a
                    // name was already typed.
                    if (mGoodsName && mGoodsType) {
                        save_info_text.setSelected(true);
                        save_info_text.setEnabled(true);
                    }
                } else {
                    ShowDialog(getString(R.string.hand_add_goods_text), getString(R.string.hand_goods_tip_7));
                }
                String testStr = mgSecondCatId + mgCatId + "";
            }
        })
                .setTitleText(getString(R.string.hand_goods_type_selector))
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.white))//设置分割线的颜色
                .setSelectOptions(0, 0)
                .setBgColor(getResources().getColor(R.color.white))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.gray))
                .setCancelColor(getResources().getColor(R.color.white))
                .setSubmitText(getResources().getString(R.string.hand_goods_type_done))
                .setSubmitColor(getResources().getColor(R.color.hand_color_00B38F))//确定按钮文字颜色
                .setTextColorCenter(getResources().getColor(R.color.black))//设置选中项文字颜色
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")//设置选择的三级单位
                .setBackgroundId(0x66000000)//设置外部遮罩颜色
                .build();
    }

    /**
     * 提示框
     **/
    public void ShowDialog(String title, String Message) {
        // Skips showing the dialog while the activity is finishing, since a dialog cannot be shown
        // for a window that is going away.
        if (!this.isFinishing()) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(Message);
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The builder is kept in a field only while its dialog is open and is released
                    // on confirm.
                    builder = null;
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super.onBackPressed is never called, so with any
        // entered data the back key only opens the same save prompt as the title back icon.
        if (TextUtils.isEmpty(edit_name_content.getText().toString()) && TextUtils.isEmpty(mgCatName)) {
            finish();
        } else {
            NoticeWindow pop = new NoticeWindow(this, getString(R.string.hand_goods_tip_save), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
            pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
        }
    }
}
