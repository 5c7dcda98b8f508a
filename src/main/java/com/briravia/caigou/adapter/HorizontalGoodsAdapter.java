/*
 * Lists the goods of one group inside a shopping-cart row of a parent ShoppingCarAdapter. addAll
 * supplies the goods, the parent position, the edit mode and the parent adapter. getView then
 * shows a select box plus count text normally, or an edit box plus quantity stepper in edit mode.
 * All quantity changes go through modifySingle, which sends the new count to the server and stores
 * the count the server returns. Check box clicks update the Goods and are reported to the
 * ICheckBoxInterface with parentPosi.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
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

public class HorizontalGoodsAdapter extends BaseAdapter {
    private List<Goods> dataList;
    private LayoutInflater inflater;
    /**
     * Position of the enclosing row in the parent list. It is sent with every check callback so
     * the parent knows which group changed.
     */
    private int parentPosi;
    private ICheckBoxInterface checkBoxInterface;
    /**
     * Parent adapter, notified after a successful quantity change so the parent list redraws with
     * the new count. It must be set by addAll before any count request succeeds.
     */
    private ShoppingCarAdapter adapter;

    /**
     * Chooses which controls getView shows. It is changed only by addAll.
     */
    private boolean isEdit = false;
    private Activity context;

    /**
     * Needs an Activity, which is used for inflating, Glide, the count dialog, DataBaseUtil and
     * PropertyConfig.
     */
    public HorizontalGoodsAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * @param checkBoxInterface 用于在子ListView中点击选择框时的回调listView
     */
    public void setCheckBoxInterface(
            ICheckBoxInterface checkBoxInterface) {
        // Must be set before any check box in a row is clicked, because both check handlers call
        // it without a null check.
        this.checkBoxInterface = checkBoxInterface;
    }

    /**
     * @param posi 父ListView 的position
     */
    protected void addAll(List<Goods> selectedGoods, int posi, boolean isEdit, ShoppingCarAdapter adapter) {
        // The list is kept by reference, and notifyDataSetChanged redraws every row in the given
        // mode.
        this.dataList = selectedGoods;
        this.parentPosi = posi;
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
        // With no recycled row, the layout is inflated and its child views are cached in a holder
        // stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_horizontal_goods, null);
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
            holder.rel_change_count = (RelativeLayout) convertView.findViewById(R.id.rel_change_count);
            holder.tv_good_num = (TextView) convertView.findViewById(R.id.tv_good_num);
            holder.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
            holder.iv_increase = (ImageView) convertView.findViewById(R.id.iv_increase);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so the row is returned as it was.
        final Goods goodsInfo = dataList.get(position);
        if (goodsInfo != null) {

            // Status "OUT" shows the invalid mark and covers the row with a tinted foreground.
            // Other statuses clear both, which a recycled row needs.
            if ("OUT".equals(goodsInfo.getStatus())) {
                holder.iv_invalid.setVisibility(View.VISIBLE);
                convertView.setForeground(new ColorDrawable(Color.parseColor("#88FBFBFB")));
            } else {
                holder.iv_invalid.setVisibility(View.GONE);
                convertView.setForeground(null);
            }

            // Edit mode swaps the select box for the edit box and the count text for the stepper.
            // Tapping the number opens an input dialog.
            if (isEdit) {
                holder.check_good.setVisibility(View.GONE);
                holder.check_good_edit.setVisibility(View.VISIBLE);
                holder.tv_count.setVisibility(View.GONE);
                holder.rel_change_count.setVisibility(View.VISIBLE);

                // The input window is prefilled with the shown count. On confirm, the static
                // CountNumWindow.getCurNum() is parsed as an integer, and text that is not a plain
                // integer is ignored.
                holder.tv_good_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is titled for entering a goods quantity, has cancel and
                        // confirm buttons, and starts with the number currently shown.
                        final CountNumWindow pop = new CountNumWindow(context, "请输入商品数量","取消","确认",holder.tv_good_num.getText().toString());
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
                                Integer num;
                                try {
                                    num = Integer.parseInt(CountNumWindow.getCurNum());
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                modifySingle(position, num, goodsInfo, holder.tv_good_num);
                            }
                        });
                        pop.showPopupWindow(holder.tv_good_num);
                    }
                });
            } else {
                holder.check_good.setVisibility(View.VISIBLE);
                holder.check_good_edit.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.VISIBLE);
                holder.rel_change_count.setVisibility(View.GONE);
            }

            holder.iv_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus sends a request only while the count is above 1, so the stepper never
                    // asks for less than 1. A count of 1 does nothing, and a count of 3 requests
                    // 2.
                    if (goodsInfo.getCount() > 1) {
                        Integer num = goodsInfo.getCount() - 1;
                        modifySingle(position, num, goodsInfo, holder.tv_good_num);
                    }
                }
            });

            holder.iv_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus always requests count + 1, so a count of 3 requests 4. The shown number
                    // changes only once the server replies.
                    Integer num = goodsInfo.getCount() + 1;
                    modifySingle(position, num, goodsInfo, holder.tv_good_num);
                }
            });

            holder.tv_goods_name.setText(goodsInfo.getGoodsName());
            holder.tv_sale_price.setText("¥" + NumberUitls.kp2Num(goodsInfo.getSalePrice()));
            holder.tv_count.setText(goodsInfo.getCount() + goodsInfo.getUnitName());
            holder.tv_unit.setText(goodsInfo.getUnitPcs() + goodsInfo.getUnitPcsName());
            holder.tv_good_num.setText(goodsInfo.getCount() + "");
            holder.tv_unitName.setText("/" + goodsInfo.getUnitName());
            Glide.with(context).load(goodsInfo.getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(holder.iv_goods_pic);
            holder.iv_goods_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Click listeners are used rather than checked-change listeners, so the setChecked
            // call below, run on every bind, does not fire them or write to the database.
            holder.check_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsInfo.setGoodChecked(holder.check_good.isChecked());
                    // The selection is persisted per goodsId, with the state stored as the string
                    // "true" or "false".
                    DataBaseUtil.updateCheckState(context, goodsInfo.getGoodsId(), holder.check_good.isChecked() + "");
                    checkBoxInterface.checkChild(parentPosi, holder.check_good.isChecked());
                }
            });
            holder.check_good.setChecked(goodsInfo.isGoodChecked());

            holder.check_good_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit selection lives only on the Goods object. Unlike the select box, it is
                    // not written through DataBaseUtil.
                    goodsInfo.setEditChecked(holder.check_good_edit.isChecked());
                    checkBoxInterface.checkEditChild(parentPosi, holder.check_good_edit.isChecked());
                }
            });

            holder.check_good_edit.setChecked(goodsInfo.isEditChecked());

        }
        return convertView;
    }

    /**
     * Sends userId from PropertyConfig, the row's cartId and the requested count. Views change
     * only from the response. On HTTP success with code 0, the number view and goodsInfo take the
     * server's goodsNum, which can differ from num, and the parent adapter is refreshed.
     */
    private void modifySingle(final int position, int num, final Goods goodsInfo, final TextView tv_good_num) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        params.put("cartId", dataList.get(position).getCartId());
        params.put("goodsCount", num);
        Call<Example<GoodsCartBean>> call = HttpMethods.getInstance().getGitHubService().modifySingle(params);
        call.enqueue(new Callback<Example<GoodsCartBean>>() {
            @Override
            public void onResponse(Call<Example<GoodsCartBean>> call, Response<Example<GoodsCartBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    GoodsCartBean bean = response.body().getData();
                    tv_good_num.setText(bean.getGoodsNum() + "");
                    goodsInfo.setCount(bean.getGoodsNum());
                    adapter.notifyDataSetChanged();
                } else if (response.body() != null) {
                    // error responses (non-2xx) carry no parsed body
                    MyUtil.Tosi(context, response.body().getMessage());
                }
            }

            // On a network failure, the count, the views and the Goods stay as they were, and
            // nothing is shown.
            @Override
            public void onFailure(Call<Example<GoodsCartBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Caches one row's child views, which are looked up once per inflated row.
     */
    static class ViewHolder {
        TextView tv_goods_name;
        TextView tv_sale_price;
        TextView tv_unitName;
        TextView tv_count;
        TextView tv_unit;
        ImageView iv_goods_pic;
        ImageView iv_invalid;
        CheckBox check_good;
        CheckBox check_good_edit;
        RelativeLayout rel_change_count;
        TextView tv_good_num;
        ImageView iv_reduce;
        ImageView iv_increase;
    }

}
