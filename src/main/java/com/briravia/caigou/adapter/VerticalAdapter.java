/*
 * Binds one group's goods rows in a shopping cart list and switches each row between a settlement
 * look and an edit look. A parent ShoppingCarAdapter2 hands in the list, the group's index and the
 * mode through addAll, and each bound row then wires its own buttons. Count changes go to the
 * server through modifySingle. Once the server confirms, they update the model, redraw the parent
 * and call the ICheckBoxInterface host. Checkbox taps update the model and the host, and the
 * settlement box is also saved to the local database.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.GoodsCartBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CountNumWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerticalAdapter extends BaseAdapter {
    /**
     * Kept as an Activity because rows start GoodsDetailActivity from it and open the count popup
     * over it.
     */
    private Activity context;
    private LayoutInflater inflater;
    private List<Goods> dataList;
    /**
     * Host told about checkbox and count changes. Set it before any row is tapped, because every
     * call to it here runs without a null check.
     */
    private ICheckBoxInterface checkBoxInterface;
    /**
     * True shows the edit checkbox and the count editor on every row. False is the settlement
     * look, where each row's status decides what shows.
     */
    private boolean isEdit = false;
    /**
     * Index of this group in the parent list, passed back on each checkbox callback so the host
     * knows which group changed.
     */
    private int parentPosi;
    /**
     * Parent adapter that is redrawn after the server confirms a count change.
     */
    private ShoppingCarAdapter2 adapter;

    public VerticalAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCheckBoxInterface(ICheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
    }

    /**
     * Replaces the list and all group settings instead of appending, then redraws; until this
     * runs, getCount returns 0. The list is held by reference, not copied.
     */
    protected void addAll(List<Goods> list, int parentPosi, boolean isEdit, ShoppingCarAdapter2 adapter) {
        this.dataList = list;
        this.parentPosi = parentPosi;
        this.isEdit = isEdit;
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row inflates the layout and caches its views in a ViewHolder tag, while a recycled
        // row reuses them. Every step below must therefore reset whatever an earlier item may have
        // changed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vertical_goods, null);
            holder = new ViewHolder();
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_sale_price = (TextView) convertView.findViewById(R.id.tv_sale_price);
            holder.tv_unitName = (TextView) convertView.findViewById(R.id.tv_unitName);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.iv_invalid = (ImageView) convertView.findViewById(R.id.iv_invalid);
            holder.check_good = (CheckBox) convertView.findViewById(R.id.check_good);
            holder.check_good_edit = (CheckBox) convertView.findViewById(R.id.check_good_edit);
            holder.iv_no_use = (ImageView) convertView.findViewById(R.id.iv_no_use);
            holder.view_fore = convertView.findViewById(R.id.view_fore);
            holder.linear_edit_num = (LinearLayout) convertView.findViewById(R.id.linear_edit_num);
            holder.tv_good_num = (TextView) convertView.findViewById(R.id.tv_good_num);
            holder.rel_reduce = (RelativeLayout) convertView.findViewById(R.id.rel_reduce);
            holder.rel_increase = (RelativeLayout) convertView.findViewById(R.id.rel_increase);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Goods goodsInfo = dataList.get(position);
        if (goodsInfo != null) {
            // Only status "IN" gets the normal look. Any other value shows the invalid overlay and
            // the plain count, and forces the item unchecked in memory and in the database, so an
            // item checked earlier is cleared on its next bind.
            if (goodsInfo.getStatus().equals("IN")) {
                holder.iv_invalid.setVisibility(View.GONE);
                holder.view_fore.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.GONE);
                holder.linear_edit_num.setVisibility(View.VISIBLE);
            } else {
                holder.view_fore.setVisibility(View.VISIBLE);
                holder.iv_invalid.setVisibility(View.VISIBLE);
                holder.linear_edit_num.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.VISIBLE);
                goodsInfo.setGoodChecked(false);
                DataBaseUtil.updateCheckState(context, goodsInfo.getGoodsId(), "false");
            }

            // Runs after the status block and overrides its tv_count and linear_edit_num choice.
            // Example: an "OUT" item in edit mode first gets the overlay and plain count, then
            // here gets the edit checkbox and count editor, while the overlay stays.
            if (isEdit) {
                holder.check_good.setVisibility(View.GONE);
                holder.iv_no_use.setVisibility(View.GONE);
                holder.check_good_edit.setVisibility(View.VISIBLE);
                holder.tv_count.setVisibility(View.GONE);
                holder.linear_edit_num.setVisibility(View.VISIBLE);
            } else {//结算状态时
                // In settlement mode only "OUT" swaps the checkbox for the no-use icon. Any other
                // status, even one that failed the "IN" test above, still shows the checkbox.
                if (goodsInfo.getStatus().equals("OUT")) {
                    holder.check_good.setVisibility(View.GONE);
                    holder.iv_no_use.setVisibility(View.VISIBLE);
                    holder.tv_count.setVisibility(View.VISIBLE);
                    holder.linear_edit_num.setVisibility(View.GONE);
                } else {
                    holder.check_good.setVisibility(View.VISIBLE);
                    holder.iv_no_use.setVisibility(View.GONE);
                    holder.tv_count.setVisibility(View.GONE);
                    holder.linear_edit_num.setVisibility(View.VISIBLE);
                }
                holder.check_good_edit.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so that a recycled row acts on the item now at
            // this position, captured as goodsInfo and position.
            holder.tv_good_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens with the count currently shown on the row.
                    final CountNumWindow pop = new CountNumWindow(context, "请输入商品数量", "取消", "确认", holder.tv_good_num.getText().toString());
                    pop.setCancelOnclickListener(new CountNumWindow.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                        }
                    });
                    pop.setSureOnclickListener(new CountNumWindow.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                            Integer curNum;
                            // Text that is not a whole number, including an empty entry, ends here
                            // without a request. The value is read through CountNumWindow's static
                            // getCurNum.
                            try {
                                curNum = Integer.parseInt(CountNumWindow.getCurNum());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            modifySingle(position, curNum, goodsInfo, holder.tv_good_num);
                        }
                    });
                    pop.showPopupWindow(holder.tv_good_num);
                }
            });

            holder.rel_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus does nothing at a count of 1, so this button never asks for less than
                    // 1. At a count of 3 it asks the server for 2.
                    if (goodsInfo.getCount().intValue() > 1) {
                        Integer curNum = goodsInfo.getCount().intValue() - 1;
                        modifySingle(position, curNum, goodsInfo, holder.tv_good_num);
                    }
                }
            });

            holder.rel_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus asks for the current count plus one, and the row changes only when the
                    // server confirms.
                    Integer curNum = goodsInfo.getCount().intValue() + 1;
                    modifySingle(position, curNum, goodsInfo, holder.tv_good_num);
                }
            });

            holder.tv_goods_name.setText(goodsInfo.getGoodsName());
            holder.tv_sale_price.setText("¥" + NumberUitls.kp2Num(goodsInfo.getSalePrice().doubleValue()));
            holder.tv_count.setText("x" + goodsInfo.getCount());
            holder.tv_unit.setText(goodsInfo.getUnitPcs() + goodsInfo.getUnitPcsName());
            holder.tv_good_num.setText("" + goodsInfo.getCount());
            holder.tv_unitName.setText("/" + goodsInfo.getUnitName());
            // A fixed query string is appended to the icon URL before Glide loads it into the row.
            Glide.with(context)
                    .load(goodsInfo.getGoodsIcon() + "?x-oss-process=image/resize,w_250")
                    .into(holder.iv_goods_pic);


            holder.iv_goods_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's goods, shop, category and agent goods ids as extras.
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", goodsInfo.getGoodsId());
                    intent.putExtra("shopId", goodsInfo.getShopId());
                    intent.putExtra("categoryId", goodsInfo.getCategoryId());
                    intent.putExtra("agentGoodsId", goodsInfo.getAgentGoodsId());
                    context.startActivity(intent);
                }
            });

            holder.check_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settlement checkbox state goes to the model and to the host with the
                    // group index. It is also saved to the database as the string "true" or
                    // "false", keyed by goods id.
                    goodsInfo.setGoodChecked(holder.check_good.isChecked());
                    DataBaseUtil.updateCheckState(context, goodsInfo.getGoodsId(), holder.check_good.isChecked() + "");
                    checkBoxInterface.checkChild(parentPosi, holder.check_good.isChecked());
                }
            });
            // Set after the listener is attached: setChecked does not fire an OnClickListener, so
            // restoring the state here writes nothing to the database.
            holder.check_good.setChecked(goodsInfo.isGoodChecked());

            holder.check_good_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the settlement box, the edit checkbox only changes the model and
                    // tells the host; it is not saved to the database.
                    goodsInfo.setEditChecked(holder.check_good_edit.isChecked());
                    checkBoxInterface.checkEditChild(parentPosi, holder.check_good_edit.isChecked());
                }
            });
            holder.check_good_edit.setChecked(goodsInfo.isEditChecked());
        }
        return convertView;
    }

    /**
     * Sends a new count for the cart entry at position. On a reply with code 0, the row shows and
     * stores the count the server returns rather than num. The call is asynchronous, so the row
     * keeps its old count until then. A failed call changes nothing, and a rejected one shows the
     * server message as a toast.
     */
    private void modifySingle(int position, int num, final Goods goods, final TextView v) {
        Map<String, Object> map = new HashMap<>();
        // The user id is read from stored preferences under USER_ID.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        // The cart id comes from the list entry at position, which was the same object as goods
        // when the row was bound.
        map.put("cartId", dataList.get(position).getCartId());
        map.put("goodsCount", num);
        Call<Example<GoodsCartBean>> call = HttpMethods.getInstance().getGitHubService().modifySingle(map);
        call.enqueue(new Callback<Example<GoodsCartBean>>() {
            @Override
            public void onResponse(Call<Example<GoodsCartBean>> call, Response<Example<GoodsCartBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    GoodsCartBean bean = response.body().getData();
                    // The visible number and the model both take the server's value. Then the
                    // parent list redraws and the host's modifyNum is called.
                    v.setText(bean.getGoodsNum() + "");
                    goods.setCount(bean.getGoodsNum());
                    adapter.notifyDataSetChanged();
                    checkBoxInterface.modifyNum();
                } else if (response.body() != null) {
                    MyUtil.Tosi(context, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<GoodsCartBean>> call, Throwable t) {
            }
        });
    }

    /**
     * Holds one row's looked-up views, stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView iv_goods_pic;
        TextView tv_goods_name, tv_sale_price, tv_count, tv_unit, tv_unitName;
        CheckBox check_good, check_good_edit;
        ImageView iv_invalid, iv_no_use;
        View view_fore;
        LinearLayout linear_edit_num;
        TextView tv_good_num;
        RelativeLayout rel_reduce, rel_increase;
    }
}
