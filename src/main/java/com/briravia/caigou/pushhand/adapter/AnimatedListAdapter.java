/*
 * Binds an animated expandable list in which each group is one RecommendStorePurchaseOrderItem.
 * The group row shows that entry's store purchase order item, and its single child row shows the
 * recommended Goods from the same entry. The list is kept by reference and read again on every
 * bind. Group and child rows are recycled through holder objects stored as view tags. Tapping a
 * group's contact area hands that row's arrow view and group index to the ShowChildCallback, which
 * decides what happens next.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.pushhand.bean.RecommendStorePurchaseOrderItem;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderItem;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.AnimatedExpandableListView;

import java.util.List;

public class AnimatedListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private List<RecommendStorePurchaseOrderItem> list;
    /**
     * May be null; the contact-area click then does nothing.
     */
    private ShowChildCallback callback;

    public AnimatedListAdapter(Context context,List<RecommendStorePurchaseOrderItem> list, ShowChildCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has exactly one child, so any child index
        // returns the same Goods object.
        return list.get(groupPosition).getGoodsVo();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the group index. Child ids are the index within the group, which is always
        // 0 here because each group has one child.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        // A new row inflates the layout and caches its views once. A recycled row takes the cached
        // holder back from its tag, so findViewById is not repeated on each bind.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = View.inflate(context, R.layout.item_push_total_parent, null);
            holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            holder.tv_unit_pcs = (TextView) convertView.findViewById(R.id.tv_unit_pcs);
            holder.tv_single_price = (TextView) convertView.findViewById(R.id.tv_single_price);
            holder.linear_recommend_goods = (LinearLayout) convertView.findViewById(R.id.linear_recommend_goods);
            holder.lin_contact_goods = (LinearLayout) convertView.findViewById(R.id.lin_contact_goods);
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The group header reads the store-order half of the entry, while the child row reads the
        // getGoodsVo half of the same entry.
        StorePurchaseOrderItem bean = list.get(groupPosition).getStorePurchaseOrderItemVo();
        holder.tv_order_no.setText(context.getString(R.string.hand_goods_tip_56) + bean.getStoreOrderNo());
        holder.tv_good_name.setText(bean.getGoodsName());
        holder.tv_origin.setText(bean.getGoodsOriginal() + context.getString(R.string.hand_goods_tip_57));
        // Builds the unit spec as pieces, piece name, "/", unit name; for example 12, "pcs" and
        // "box" give "12pcs/box".
        holder.tv_unit_pcs.setText(bean.getGoodsUnitPcs() + bean.getGoodsUnitPcsName() + "/" + bean.getGoodsUnitName());
        // The price is formatted by NumberUitls.kp2Num and followed by the sale unit, so a price
        // reads as "¥<formatted>/box".
        holder.tv_single_price.setText("¥" + NumberUitls.kp2Num(bean.getGoodsPrice().doubleValue()) + "/" + bean.getGoodsUnitName());
        holder.tv_count.setText("x" + bean.getGoodsCount());
        // The query suffix asks the image host for a copy resized to 150 pixels wide, which keeps
        // list thumbnails small.
        Glide.with(context).load(bean.getGoodsIcon() + "?x-oss-process=image/resize,w_150").into(holder.iv_goods_pic);
        holder.linear_recommend_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // A new listener is set on every bind, so a recycled row reports the groupPosition it now
        // shows, not the one it was first created for.
        holder.lin_contact_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    // Passes this row's arrow ImageView together with the group index, so the
                    // caller gets both the group to act on and the view to update.
                    callback.addAction(holder.iv_arrow,groupPosition);
                }
            }
        });

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Each group has one child whenever the list exists, matching getChild and
        // getRealChildView. With a null list, getGroupCount is already 0.
        return list == null ? 0 : 1;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = View.inflate(context, R.layout.item_push_total_child, null);
            holder.tv_child_good_name = (TextView) convertView.findViewById(R.id.tv_child_good_name);
            holder.tv_child_origin = (TextView) convertView.findViewById(R.id.tv_child_origin);
            holder.tv_child_unit_pcs = (TextView) convertView.findViewById(R.id.tv_child_unit_pcs);
            holder.tv_child_single_price = (TextView) convertView.findViewById(R.id.tv_child_single_price);
            holder.iv_child_good_pic = (ImageView) convertView.findViewById(R.id.iv_child_good_pic);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The child row shows the recommended Goods of the same group. childPosition is not needed
        // because there is only one child.
        Goods bean = list.get(groupPosition).getGoodsVo();
        holder.tv_child_good_name.setText(bean.getGoodsName());
        holder.tv_child_origin.setText(bean.getOriginal() + context.getString(R.string.hand_goods_tip_57));
        holder.tv_child_unit_pcs.setText(bean.getUnitPcs() + bean.getUnitPcsName() + "/" + bean.getUnitName());
        // Uses the recommended goods' sale price, whereas the group row uses the ordered item's
        // goods price.
        holder.tv_child_single_price.setText("¥" + NumberUitls.kp2Num(bean.getSalePrice().doubleValue()) + "/" + bean.getUnitName());
        Glide.with(context).load(bean.getIcon() + "?x-oss-process=image/resize,w_150").into(holder.iv_child_good_pic);
        return convertView;
    }

    private static class GroupHolder {
        TextView tv_order_no;
        TextView tv_good_name;
        TextView tv_origin;
        TextView tv_unit_pcs;
        TextView tv_single_price;
        LinearLayout linear_recommend_goods;
        LinearLayout lin_contact_goods;
        ImageView iv_goods_pic;
        ImageView iv_arrow;
        TextView tv_count;
    }

    private static class ChildHolder {
        TextView tv_child_good_name;
        TextView tv_child_origin;
        TextView tv_child_unit_pcs;
        TextView tv_child_single_price;
        ImageView iv_child_good_pic;
    }

    /**
     * Implemented by the host screen to receive contact-area taps on group rows.
     */
    public interface ShowChildCallback {

        void addAction(View view, int position);
    }
}
