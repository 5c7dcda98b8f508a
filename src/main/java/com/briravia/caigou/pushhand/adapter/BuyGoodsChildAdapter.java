/*
 * Lists the orders of one date group in a nested list, showing each buyer's avatar and name, the
 * order amount, the goods count and a checkbox. The data, the parent date row's position and the
 * parent adapter all arrive together through addAll. Until addAll runs, the count is 0. Checked
 * state lives on each NeedPurchaseStoreOrder. A tap flips that state and reports it through
 * checkChild under the parent's position, not the order's own.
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

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.NeedPurchaseStoreOrder;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.NumberUitls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BuyGoodsChildAdapter extends BaseAdapter{
    private Activity context;
    private List<NeedPurchaseStoreOrder> dataList;
    private LayoutInflater inflater;
    private ICheckBoxInterface checkBoxInterface;
    private BuyGoodsAdapter adapter;
    /**
     * Index of the date row in BuyGoodsAdapter that owns this list. It is the position every
     * checkChild call reports.
     */
    private int parentPos;

    public BuyGoodsChildAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCheckBoxInterface(ICheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
    }

    //添加数据
    protected void addAll(List<NeedPurchaseStoreOrder> list,int parentPos,BuyGoodsAdapter adapter){
        this.dataList = list;
        this.parentPos = parentPos;
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 before addAll has supplied a list.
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
            convertView = inflater.inflate(R.layout.item_push_buy_goods, null);
            holder = new ViewHolder();
            holder.rel_check_good = convertView.findViewById(R.id.rel_check_good);
            holder.check_goods = convertView.findViewById(R.id.check_goods);
            holder.iv_head = convertView.findViewById(R.id.iv_head);
            holder.tv_customer_name = convertView.findViewById(R.id.tv_customer_name);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_goods_num = convertView.findViewById(R.id.tv_goods_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The order bean is captured final so the click listener below updates this row's order,
        // even after the holder is recycled.
        final NeedPurchaseStoreOrder bean = dataList.get(position);

        // The checkbox is driven by the bean on every bind, so recycled rows never keep a stale
        // tick.
        if (bean.isCheck()){
            holder.check_goods.setChecked(true);
        }else {
            holder.check_goods.setChecked(false);
        }
        Glide.with(context).load(bean.getUserHead() + "?x-oss-process=image/resize,w_150").into(holder.iv_head);
        holder.tv_customer_name.setText(bean.getUserName());
        // The order amount is formatted by NumberUitls.kp2Num after a "¥ " prefix.
        holder.tv_price.setText("¥ " + NumberUitls.kp2Num(bean.getAmount().doubleValue()));
        // Wraps the order's goods count in a fixed label, for example a count of 3 appears inside
        // the parentheses.
        holder.tv_goods_num.setText("(购买共" + bean.getGoodsCount() + "件商品)");

        holder.rel_check_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.check_goods.isChecked()){
                    holder.check_goods.setChecked(false);
                    bean.setCheck(false);
                }else {
                    holder.check_goods.setChecked(true);
                    bean.setCheck(true);
                }
                // Only the date group index and the new state are passed. The callee cannot tell
                // from the arguments which order in the group was tapped.
                checkBoxInterface.checkChild(parentPos,holder.check_goods.isChecked());
            }
        });
        return convertView;
    }

    /**
     * Cached views of one order row, reused through the row's tag.
     */
    static class ViewHolder {
        RelativeLayout rel_check_good;
        CheckBox check_goods;
        CircleImageView iv_head;
        TextView tv_customer_name;
        TextView tv_price;
        TextView tv_goods_num;
    }
}
