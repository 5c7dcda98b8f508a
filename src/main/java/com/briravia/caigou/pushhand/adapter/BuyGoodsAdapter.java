/*
 * Shows to-be-purchased orders grouped by date. Each row holds a date with a checkbox and a nested
 * CustomListView driven by a new BuyGoodsChildAdapter over that date's NeedPurchaseStoreOrder
 * list. Each time a row is bound, the date checkbox is worked out from its orders and written back
 * to the bean's date flag. The same ICheckBoxInterface is handed to every child adapter, so one
 * listener gets date taps through checkGroup and order taps through checkChild. Both carry the
 * date row's position.
 */
package com.briravia.caigou.pushhand.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.NeedPurchaseStoreOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderWithDate;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.weight.CustomListView;

import java.util.List;

//待采购按日期展示
public class BuyGoodsAdapter extends BaseAdapter {
    private Activity context;
    private List<StorePurchaseOrderWithDate> dataList;
    private LayoutInflater inflater;
    /**
     * Must be set before rows are bound, because getView copies it into each child adapter at bind
     * time.
     */
    private ICheckBoxInterface checkBoxInterface;

    public void setCheckBoxInterface(ICheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
    }

    public BuyGoodsAdapter(Activity context, List<StorePurchaseOrderWithDate> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_push_buy_date, null);
            holder = new ViewHolder();
            holder.rel_check = convertView.findViewById(R.id.rel_check);
            holder.check_date = convertView.findViewById(R.id.check_date);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.custom_list = convertView.findViewById(R.id.custom_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StorePurchaseOrderWithDate bean = dataList.get(position);
        holder.tv_date.setText(bean.getDate());
        // Whatever dateCheck was before, it is reset from the orders here. A re-bind after any
        // order changes therefore makes the date tick match its orders.
        if (isShopChecked(bean)){
            bean.setDateCheck(true);
            holder.check_date.setChecked(true);
        }else {
            bean.setDateCheck(false);
            holder.check_date.setChecked(false);
        }

        // A fresh child adapter is built on every bind instead of reusing the recycled one. It
        // receives this row's position as its parent position.
        BuyGoodsChildAdapter buyGoodsAdapter = new BuyGoodsChildAdapter(context);
        buyGoodsAdapter.addAll(dataList.get(position).getNeedPurchaseStoreOrderVoList(),position,BuyGoodsAdapter.this);
        holder.custom_list.setAdapter(buyGoodsAdapter);
        buyGoodsAdapter.setCheckBoxInterface(checkBoxInterface);
        holder.rel_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A date tap changes only the date flag and its checkbox. Any change to the orders
                // underneath is left to the checkGroup handler.
                if (holder.check_date.isChecked()){
                    holder.check_date.setChecked(false);
                    bean.setDateCheck(false);
                }else {
                    holder.check_date.setChecked(true);
                    bean.setDateCheck(true);
                }
                checkBoxInterface.checkGroup(position,holder.check_date.isChecked());
            }
        });

        return convertView;
    }

    // true only when the list is non-empty and every order in it is checked
    private boolean isShopChecked(StorePurchaseOrderWithDate bean){
        // Traced examples: orders [checked, unchecked] return false at the second order. [checked,
        // checked] finish the loop, and isNum stays 0, which differs from size 2, so the result is
        // true. An empty list gives 0 == 0 and returns false.
        boolean isChecked = false;
        int isNum = 0;
            for (NeedPurchaseStoreOrder needData : bean.getNeedPurchaseStoreOrderVoList()) {
            if (!needData.isCheck()){
                return isChecked;
            }
        }
        if (isNum !=(bean.getNeedPurchaseStoreOrderVoList().size())){
            isChecked = true;
        }
        return isChecked;
    }



    /**
     * Cached views of one date row, reused through the row's tag.
     */
    private class ViewHolder {
        RelativeLayout rel_check;
        CheckBox check_date;
        TextView tv_date;
        CustomListView custom_list;
    }
}
