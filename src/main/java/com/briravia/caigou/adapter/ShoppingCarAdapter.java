/*
 * Shows one cart row per shop in a ListView. Each row holds the shop's icon and name, a count of
 * goods kinds, a horizontal RecyclerView of its goods and a subtotal of the checked goods. On
 * every bind the shop's normal checkbox is recomputed from its goods, while the edit checkbox
 * mirrors a separate flag on the CartInfo. A click on either box's layout toggles the box, writes
 * the flag back into the shared CartInfo and forwards it to the ICheckBoxInterface, which must be
 * set before any row is clicked. setCurrentState swaps the two checkbox strips by rebinding all
 * rows, and updateView refreshes one visible row in place.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.NumberUitls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ShoppingCarAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's list and this adapter share CartInfo objects
     * and the flags written here.
     */
    private List<CartInfo> datalist;
    private LayoutInflater inflater;
    private Activity context;
    private ICheckBoxInterface checkBoxInterface;
    /**
     * Chooses which checkbox strip each row shows and is passed to every goods adapter on bind.
     */
    private boolean isEdit = false;

    public ShoppingCarAdapter(Activity context, List<CartInfo> dataList) {
        this.context = context;
        datalist = dataList;
        inflater = LayoutInflater.from(context);
    }


    public void setCheckBoxInterface(ICheckBoxInterface checkBoxListener) {
        this.checkBoxInterface = checkBoxListener;
    }

    //更新某一项的布局
    public void updateView(ListView mListView, int index) {
        // Maps the list index to a child of the ListView. For example, first visible 3 and index 5
        // give child 2. A row above the visible range fails the check, and one below it yields a
        // null child, so off-screen rows are left for the next getView.
        int visiblePosition = mListView.getFirstVisiblePosition();
        if (index - visiblePosition >= 0) {
            View view = mListView.getChildAt(index - visiblePosition);
            if (view == null) return;
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Redraws the row's goods adapter so it shows the goods' current flags without
            // building a new adapter.
            viewHolder.horizontalRec.getAdapter().notifyDataSetChanged();
            // Subtotal of the checked goods only. Each line is count × sale price rounded to two
            // decimals by calculateMoney before it is added.
            Double totalMoney = 0.0;
            for (int i = 0; i < datalist.get(index).getGoodses().size(); i++) {
                if (datalist.get(index).getGoodses().get(i).isGoodChecked()) {
                    totalMoney += calculateMoney(datalist.get(index).getGoodses().get(i).getCount(), datalist.get(index).getGoodses().get(i).getSalePrice());
                }
            }
            viewHolder.tv_subtotal.setText(NumberUitls.kp2Num(totalMoney));
            CartInfo shop = datalist.get(index);
            // Uses the stored choosed flag as it is, because isShopChecked is not run again here.
            viewHolder.check_shop.setChecked(shop.isChoosed());
        }
    }

    @Override public int getCount() {
        return datalist == null ? 0 : datalist.size();
    }

    @Override public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, and the holder is stored in the tag so recycled views
            // skip the lookups.
            convertView = inflater.inflate(R.layout.item_shopping_car, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_shop_head = (CircleImageView) convertView.findViewById(R.id.iv_shop_head);
            viewHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tv_shop_type_num = (TextView) convertView.findViewById(R.id.tv_shop_type_num);
            viewHolder.horizontalRec = (RecyclerView) convertView.findViewById(R.id.horizon_list_recycler);
            viewHolder.tv_subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
            viewHolder.rel_check_shop = (RelativeLayout) convertView.findViewById(R.id.rel_check_shop);
            viewHolder.check_shop = (CheckBox) convertView.findViewById(R.id.check_shop);
            viewHolder.rel_check_shop_edit = (RelativeLayout) convertView.findViewById(R.id.rel_check_shop_edit);
            viewHolder.check_shop_edit = (CheckBox) convertView.findViewById(R.id.check_shop_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(datalist.get(position).getShopIcon())) {
            // Adds a resize query asking for an image 250 px wide. With no icon the previous image
            // of a recycled view is left in place.
            Glide.with(context).load(datalist.get(position).getShopIcon() + "?x-oss-process=image/resize,w_250").into(viewHolder.iv_shop_head);
        }
        // A new layout manager and goods adapter are built on every bind, so a recycled row never
        // keeps the goods of the shop it showed before.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        HorizontalGoodsRecyclerAdapter mAdapter = new HorizontalGoodsRecyclerAdapter(context);
        // Hands the goods, this row's position, the edit flag and this adapter to the goods
        // adapter.
        mAdapter.addAll(datalist.get(position).getGoodses(), position, isEdit, this);
        viewHolder.horizontalRec.setAdapter(mAdapter);
        viewHolder.horizontalRec.setLayoutManager(linearLayoutManager);
        mAdapter.setCheckBoxInterface(checkBoxInterface);
        final CartInfo cartInfo = datalist.get(position);
        if (cartInfo != null) {
            viewHolder.tv_shop_name.setText(cartInfo.getShopName());
            // Appends the "kinds of goods" label to the shop's goods count.
            viewHolder.tv_shop_type_num.setText(cartInfo.getShopGoodsCount() + "种商品");
            // The shop flag is derived from its goods on each bind, so it overrides whatever was
            // stored before.
            if (isShopChecked(cartInfo)) {
                cartInfo.setChoosed(true);
            } else {
                cartInfo.setChoosed(false);
            }
            if (isEdit) {
                viewHolder.rel_check_shop.setVisibility(View.GONE);
                viewHolder.rel_check_shop_edit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rel_check_shop.setVisibility(View.VISIBLE);
                viewHolder.rel_check_shop_edit.setVisibility(View.GONE);
            }
            Double totalMoney = 0.0;
            for (int i = 0; i < datalist.get(position).getGoodses().size(); i++) {
                if (datalist.get(position).getGoodses().get(i).isGoodChecked()) {
                    totalMoney += calculateMoney(datalist.get(position).getGoodses().get(i).getCount(), datalist.get(position).getGoodses().get(i).getSalePrice());
                }
            }
            viewHolder.tv_subtotal.setText(NumberUitls.kp2Num(totalMoney));
            // The listener is replaced on every bind and captures this bind's cartInfo and
            // position, so a recycled view acts on the shop it now shows.
            viewHolder.rel_check_shop.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The click lands on the surrounding layout, so the box is toggled by hand
                    // before its new state is read.
                    if (viewHolder.check_shop.isChecked()) {
                        viewHolder.check_shop.setChecked(false);
                    } else {
                        viewHolder.check_shop.setChecked(true);
                    }
                    cartInfo.setChoosed(viewHolder.check_shop.isChecked());
                    checkBoxInterface.checkGroup(position, viewHolder.check_shop.isChecked());// 暴露组选接口
                }
            });
            // Applies the flag computed above. setChecked does not fire the layout's click
            // listener.
            viewHolder.check_shop.setChecked(cartInfo.isChoosed());
            viewHolder.rel_check_shop_edit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (viewHolder.check_shop_edit.isChecked()) {
                        viewHolder.check_shop_edit.setChecked(false);
                    } else {
                        viewHolder.check_shop_edit.setChecked(true);
                    }
                    cartInfo.setEditChoosed(viewHolder.check_shop_edit.isChecked());
                    checkBoxInterface.checkEditGroup(position, viewHolder.check_shop_edit.isChecked());// 暴露组选接口
                }
            });
            // The edit flag is taken from the CartInfo as it is, not derived from the goods.
            viewHolder.check_shop_edit.setChecked(cartInfo.isEditChoosed());
        }
        return convertView;
    }


    static class ViewHolder {
        CircleImageView iv_shop_head;
        TextView tv_shop_name;
        TextView tv_shop_type_num;
        RecyclerView horizontalRec;
        TextView tv_subtotal;
        CheckBox check_shop;
        CheckBox check_shop_edit;
        RelativeLayout rel_check_shop;
        RelativeLayout rel_check_shop_edit;
    }

    /**
     * Rebinds every row, so each shows the strip for the new mode and gets a goods adapter built
     * with the new flag.
     */
    public void setCurrentState(boolean ischanged) {
        isEdit = ischanged;
        ShoppingCarAdapter.this.notifyDataSetChanged();
    }

    /**
     * Rounds the product to two decimals with a '.' separator whatever the default locale is, then
     * parses it back. For example, 2 × 0.333 = 0.666 gives "0.67", which becomes 0.67. A null
     * count or price throws on unboxing.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(dformat.format(count * price));
    }

    /**
     * Goods whose status is not "IN" are skipped. The result is false at the first unchecked "IN"
     * good, and true only if at least one "IN" good exists and all of them are checked. For
     * example, IN checked, OUT, IN checked gives 1 skipped out of 3, so true. An empty list gives
     * 0 == 0, so false.
     */
    private boolean isShopChecked(CartInfo cartInfo) {
        boolean isChecked = false;
        int excepStatus = 0;
        for (Goods goods : cartInfo.getGoodses()) {
            if (!goods.getStatus().equals("IN")) {
                excepStatus++;
                continue;
            }
            if (!goods.isGoodChecked()) {
                return isChecked;
            }
        }
        if (excepStatus != cartInfo.getGoodses().size()) {
            isChecked = true;
        }
        return isChecked;
    }

    public interface test {
        void callBack();
    }
}
