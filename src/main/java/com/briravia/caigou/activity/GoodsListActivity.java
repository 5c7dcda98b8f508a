/*
 * Shows a goods list screen with five category tabs (vegetables, fruit, frozen food, dry goods and
 * tea), each a LinearLayout holding an icon and a label. onCreate sets the layout, fills the
 * @ViewInject fields through xUtils, then calls initView, which marks fruit as selected and wires
 * the click listeners. A tab click runs onClick, which calls changeState to clear all ten icons
 * and labels and then selects the tapped pair, so one tab shows as selected at a time. Tapping a
 * list row starts GoodsDetailActivity.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.GoodsListAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodsListActivity extends BaseActivity implements View.OnClickListener {
    private List<Goods> dataList;
    private GoodsListAdapter mAdapter;
    /**
     * The injected view fields stay null until x.view().inject runs in onCreate.
     */
    @ViewInject(R.id.iv_pay)
    ImageView iv_pay;
    @ViewInject(R.id.list_goods)
    ListView list_goods;
    @ViewInject(R.id.linear_vegetables)
    LinearLayout linear_vegetables;
    @ViewInject(R.id.tv_vegetables)
    TextView tv_vegetables;
    @ViewInject(R.id.iv_vegetables)
    ImageView iv_vegetables;
    @ViewInject(R.id.linear_fruit)
    LinearLayout linear_fruit;
    @ViewInject(R.id.tv_fruit)
    TextView tv_fruit;
    @ViewInject(R.id.iv_fruit)
    ImageView iv_fruit;
    @ViewInject(R.id.linear_frozen_food)
    LinearLayout linear_frozen_food;
    @ViewInject(R.id.tv_frozen_food)
    TextView tv_frozen_food;
    @ViewInject(R.id.iv_frozen_food)
    ImageView iv_frozen_food;
    @ViewInject(R.id.linear_dry_goods)
    LinearLayout linear_dry_goods;
    @ViewInject(R.id.tv_dry_goods)
    TextView tv_dry_goods;
    @ViewInject(R.id.iv_dry_goods)
    ImageView iv_dry_goods;
    @ViewInject(R.id.linear_tea)
    LinearLayout linear_tea;
    @ViewInject(R.id.tv_tea)
    TextView tv_tea;
    @ViewInject(R.id.iv_tea)
    ImageView iv_tea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // Injection must follow setContentView so the ids resolve against the inflated layout;
        // otherwise the fields stay null and initView fails on its first call.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Fruit is the starting tab, and its icon and label are set together to match the pairs
        // that onClick selects.
        iv_fruit.setSelected(true);
        list_goods.setAdapter(mAdapter);
        tv_fruit.setSelected(true);
        dataList = new ArrayList<Goods>();
        linear_vegetables.setOnClickListener(this);
        linear_fruit.setOnClickListener(this);
        linear_frozen_food.setOnClickListener(this);
        linear_dry_goods.setOnClickListener(this);
        linear_tea.setOnClickListener(this);
        iv_pay.setOnClickListener(this);

        // The row index goes to the detail screen under the key "position"; for example, tapping
        // the third row sends 2.
        list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the five tab layouts and the pay icon register this listener in initView.
        switch (v.getId()) {
            case R.id.iv_pay:
                // The pay icon passes fixed text to MyUtil.Tosi and leaves the tab state
                // unchanged.
                MyUtil.Tosi(this, "支付");
                break;
            case R.id.linear_vegetables:
                // Clearing before selecting drops the old tab; going from fruit to vegetables,
                // changeState unselects fruit, and then only the vegetables pair is set.
                changeState();
                iv_vegetables.setSelected(true);
                tv_vegetables.setSelected(true);

                break;
            case R.id.linear_fruit:
                changeState();
                iv_fruit.setSelected(true);
                tv_fruit.setSelected(true);
                break;
            case R.id.linear_frozen_food:
                changeState();
                iv_frozen_food.setSelected(true);
                tv_frozen_food.setSelected(true);
                break;
            case R.id.linear_dry_goods:
                changeState();
                iv_dry_goods.setSelected(true);
                tv_dry_goods.setSelected(true);
                break;
            case R.id.linear_tea:
                changeState();
                iv_tea.setSelected(true);
                tv_tea.setSelected(true);
                break;
            // No other registered view reaches this branch.
            default:
                break;
        }
    }

    /**
     * Resets the selected flag on every icon and label, so callers must then select the new pair
     * themselves.
     */
    private void changeState() {

        iv_vegetables.setSelected(false);
        iv_fruit.setSelected(false);
        iv_frozen_food.setSelected(false);
        iv_dry_goods.setSelected(false);
        iv_tea.setSelected(false);

        tv_vegetables.setSelected(false);
        tv_fruit.setSelected(false);
        tv_frozen_food.setSelected(false);
        tv_dry_goods.setSelected(false);
        tv_tea.setSelected(false);
    }
}
