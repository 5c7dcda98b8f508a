/*
 * Shows a read-only page of one store's details, taken from the StoreBean passed in the
 * "storeBean" intent extra. onCreate injects the views and sets up the title bar, then reads the
 * extra and fills the text rows, the review status and a one-item grid holding the business
 * license image. Rows that do not fit the store's business type are hidden. The back arrow
 * finishes the activity.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopInfoActivity extends BasePushActivity implements View.OnClickListener {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.shop_examine_view)
    RelativeLayout shop_examine_view;
    @ViewInject(R.id.examines_status_text)
    TextView examines_status_text;
    @ViewInject(R.id.apply_time_text)
    TextView apply_time_text;
    @ViewInject(R.id.shop_name_view)
    LinearLayout shop_name_view;
    @ViewInject(R.id.hand_shop_name_text)
    TextView hand_shop_name_text;
    @ViewInject(R.id.shop_address_view)
    LinearLayout shop_address_view;
    @ViewInject(R.id.hand_shop_address_text)
    TextView hand_shop_address_text;
    @ViewInject(R.id.shop_phone_view)
    LinearLayout shop_phone_view;
    @ViewInject(R.id.hand_shop_phone_text)
    TextView hand_shop_phone_text;
    @ViewInject(R.id.shop_summary_view)
    LinearLayout shop_summary_view;
    @ViewInject(R.id.hand_shop_summary_text)
    TextView hand_shop_summary_text;
    @ViewInject(R.id.residential_quarters_view)
    LinearLayout residential_quarters_view;
    @ViewInject(R.id.hand_residential_quarters_name_text)
    TextView hand_residential_quarters_name_text;
    @ViewInject(R.id.main_goods_view)
    LinearLayout main_goods_view;
    @ViewInject(R.id.hand_shop_main_goods_text)
    TextView hand_shop_main_goods_text;
    @ViewInject(R.id.license_view)
    LinearLayout license_view;
    @ViewInject(R.id.hand_shop_license_number_text)
    TextView hand_shop_license_number_text;
    @ViewInject(R.id.license_image_view)
    LinearLayout license_image_view;
    @ViewInject(R.id.license_photo_recycler)
    RecyclerView license_photo_recycler;

    /**
     * Read once in onCreate; the adapter reads it again each time its item is bound.
     */
    private StoreBean storeBean;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private LicenseRecyclerViewAdapter mLicenseRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_shop_info_layout);
        x.view().inject(this);
        initView();
        // SettingActivity puts the bean under this key when its personal or shop row is tapped;
        // initDataView needs it to be present.
        storeBean = (StoreBean) getIntent().getParcelableExtra("storeBean");
        initDataView();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_shop_info_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
    }

    private void initDataView() {
        apply_time_text.setText(storeBean.getCreatedTime());
        // Each code from "0" to "3" picks its own status string; any other value leaves the text
        // as the layout set it.
        switch (storeBean.getStatusflag()) {
            case "0":
                examines_status_text.setText(getString(R.string.hand_shop_examines_ing_text));
                break;
            case "1":
                examines_status_text.setText(getString(R.string.hand_shop_examines_pass_text));
                break;
            case "2":
                examines_status_text.setText(getString(R.string.hand_shop_examines_refuse_text));
                break;
            case "3":
                examines_status_text.setText(getString(R.string.hand_shop_examines_close_text));
                break;
        }
        hand_shop_name_text.setText(storeBean.getName());
        hand_shop_address_text.setText(storeBean.getAddress());
        hand_shop_phone_text.setText(storeBean.getContactPhone());
        hand_shop_summary_text.setText(storeBean.getSummary());
        hand_residential_quarters_name_text.setText(storeBean.getCommunityName());
        hand_shop_main_goods_text.setText(storeBean.getBusinessCategory());
        hand_shop_license_number_text.setText(storeBean.getBusinessLicense());
        // Four vertical columns; with the single item the adapter reports, the image sits in the
        // first column.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        license_photo_recycler.setLayoutManager(mStaggeredGridLayoutManager);
        mLicenseRecyclerViewAdapter = new LicenseRecyclerViewAdapter();
        license_photo_recycler.setAdapter(mLicenseRecyclerViewAdapter);
        // FREELANCE hides the community, license number and license image rows. PROPERTY_STAFF
        // hides both license rows. SUPERMARKET and GARNISH hide the main goods and community rows.
        // PROPERTY and any unlisted type keep every row visible.
        switch (storeBean.getBusinessType()) {
            case "FREELANCE":
                residential_quarters_view.setVisibility(View.GONE);
                license_view.setVisibility(View.GONE);
                license_image_view.setVisibility(View.GONE);
                break;
            case "PROPERTY_STAFF":
                license_view.setVisibility(View.GONE);
                license_image_view.setVisibility(View.GONE);
                break;
            case "SUPERMARKET":
                main_goods_view.setVisibility(View.GONE);
                residential_quarters_view.setVisibility(View.GONE);
                break;
            case "GARNISH":
                main_goods_view.setVisibility(View.GONE);
                residential_quarters_view.setVisibility(View.GONE);
                break;
            case "PROPERTY":
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    /**
     * Always reports exactly one item, the business license image, which is loaded from the
     * activity's storeBean when the item is bound.
     */
    public class LicenseRecyclerViewAdapter extends RecyclerView.Adapter<LicenseRecyclerViewAdapter.LicenseHolder> {

        @Override
        public LicenseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Not attached to the parent here, because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(ShopInfoActivity.this).inflate(R.layout.item_hand_license_image, parent, false);
            LicenseHolder licenseHolder = new LicenseHolder(view);
            return licenseHolder;
        }

        @Override
        public void onBindViewHolder(LicenseHolder holder, int position) {
            // Every bind loads the same single URL, since there is only one position.
            Glide.with(ShopInfoActivity.this)
                    .load(storeBean.getBusinessLicenseImage())
                    .into(holder.licenseImage);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class LicenseHolder extends RecyclerView.ViewHolder {
            ImageView licenseImage;

            public LicenseHolder(View view) {
                super(view);
                // The image view is looked up once per holder and reused on each bind.
                licenseImage = (ImageView) view.findViewById(R.id.license_image);
            }
        }
    }
}
