/*
 * Edits a shop introduction, showing a live character count, and returns the text to the caller as
 * the "shop_summary" extra with RESULT_OK when saved.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑店铺介绍
 */

public class ShopSummaryActivity extends BasePushActivity implements View.OnClickListener{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image ;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name ;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text ;

    @ViewInject(R.id.shop_summary_edit)
    EditText shop_summary_edit ;

    @ViewInject(R.id.summary_text_length_text)
    TextView summary_text_length_text ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_shop_summary_layout);
        x.view().inject(this);
        initView();
    }

    private void initView(){
        title_page_name.setText(getString(R.string.hand_shop_summary));
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(getString(R.string.hand_save_text));

        // Updates the counter on every edit; only onTextChanged does any work.
        shop_summary_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches show the current length; for example "abc" shows 3 and cleared
                // text shows 0.
                if(s.toString().length()!=0){
                    summary_text_length_text.setText(""+s.toString().length());
                }else{
                    summary_text_length_text.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_image:
                finish();
                break ;

            case R.id.title_right_operate_text:
                // Saving with empty text does nothing and the screen stays open, so the caller
                // never gets an empty summary.
                if(!TextUtils.isEmpty(shop_summary_edit.getText().toString())){
                    Intent intent = new Intent() ;
                    intent.putExtra("shop_summary",shop_summary_edit.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break ;
        }
    }
}
