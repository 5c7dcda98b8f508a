/*
 * Collects two text fields and checks them in order. Only when both are non-blank after trimming
 * does it start the next screen, passing them on with the type string this screen was started
 * with. onCreate injects the views before touching any of them, and onClick handles both title
 * buttons.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.utils.MyUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Second step of the shop certification, after the kind was chosen in AuthenticationActivity: the
 * contact's real name and ID card number. "Next" leads to the shop details
 * (CollectShopInfoActivity), which ends the flow.
 */
public class CollectAuthenticationInfoActivity extends BasePushActivity implements View.OnClickListener {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.edit_real_name)
    EditText edit_real_name;
    @ViewInject(R.id.edit_id_card)
    EditText edit_id_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_authentication_info);
        // Fills the @ViewInject fields, which are null before this, so all the title setup below
        // must come after it.
        x.view().inject(this);
        title_page_name.setText(R.string.screens_identity_title);
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(R.string.screens_next_step);
        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.title_right_operate_text:
                // The name is checked before the ID card number, so with both blank only the name
                // prompt shows. Input made only of spaces counts as blank because of trim().
                if (TextUtils.isEmpty(edit_real_name.getText().toString().trim())) {
                    MyUtil.Tosi(this, getString(R.string.screens_input_real_name));
                } else if (TextUtils.isEmpty(edit_id_card.getText().toString().trim())) {
                    MyUtil.Tosi(this, getString(R.string.screens_input_id_card));
                } else {
                    // The kind chosen in AuthenticationActivity goes on with the name and ID card number.
                    Intent intent = new Intent(this, CollectShopInfoActivity.class);
                    // Passed on unchanged; if this screen was started without the extra,
                    // getStringExtra gives null and null is what gets forwarded.
                    intent.putExtra("authentication_type", getIntent().getStringExtra("authentication_type"));
                    intent.putExtra("real_name", edit_real_name.getText().toString().trim());
                    intent.putExtra("id_card", edit_id_card.getText().toString().trim());
                    // This screen is not finished, so it stays on the back stack and back from the
                    // shop details returns here.
                    startActivity(intent);
                }
                break;
        }
    }
}
