/*
 * Lists top-level market categories, each row showing its name above a flow of child tags. A tag
 * click toggles that child's isSelected flag and clears every other child in all categories, so at
 * most one child is selected at a time. A posted runnable then redraws the list and reports the
 * parent category id, the tag id and the selected state to the hosting SearchActivity.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.SearchActivity;
import com.briravia.caigou.bean.Children;
import com.briravia.caigou.bean.MarketCategoryBean;
import com.briravia.caigou.listener.OnTagClickListener;
import com.briravia.caigou.weight.FlowTagLayout;

import java.util.List;

public class CateGoryAdapter extends BaseAdapter {
    private List<MarketCategoryBean> categoryList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the last computed selection state, which the posted runnable reads when it calls
     * hideChoose.
     */
    private boolean isChooseSelecte;
    private Handler handler;

    public CateGoryAdapter(Context context, List<MarketCategoryBean> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(context);
        // Bound to the looper of the thread that builds the adapter, and used to defer the refresh
        // until the click dispatch has returned.
        handler = new Handler();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such guard.
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_item, null);
            holder = new ViewHolder();
            holder.tv_category_item = (TextView) convertView.findViewById(R.id.tv_category_item);
            holder.flow_category = (FlowTagLayout) convertView.findViewById(R.id.flow_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_category_item.setText(categoryList.get(position).getName());
        // A new tag adapter is built on every bind and filled with this row's children, so the tag
        // views reflect the current isSelected flags.
        final TagCategoryAdapter tagCategoryAdapter = new TagCategoryAdapter(context);
        holder.flow_category.setTagCheckedMode(0);
        holder.flow_category.setAdapter(tagCategoryAdapter);
        tagCategoryAdapter.onlyAddAll(categoryList.get(position).getChildren());
        final ViewHolder finalHolder = holder;
        holder.flow_category.setOnTagClickListener(new OnTagClickListener() {

            @Override
            public void onItemClick(FlowTagLayout parent, View view, int curPos) {
                // The clicked view's tag must hold an Integer child id, because the unboxing cast
                // throws on null or on another type.
                final int tag = (int) view.getTag();
                int mgCatId = 0;
                // Toggle the clicked tag and clear every other tag in all categories
                for (int i = 0; i < categoryList.size(); i++) {
                    for (int j = 0; j < categoryList.get(i).getChildren().size(); j++) {

                        if (tag == categoryList.get(i).getChildren().get(j).getId()) {
                            if (categoryList.get(i).getChildren().get(j).getIsSelected() == 0) {
                                categoryList.get(i).getChildren().get(j).setIsSelected(1);

                            } else {
                                categoryList.get(i).getChildren().get(j).setIsSelected(0);
                            }
                        } else {
                            categoryList.get(i).getChildren().get(j).setIsSelected(0);
                        }

                    }
                }
                // Reads the state back through curPos in this row. For example, clicking
                // unselected child 7 sets it to 1 and mgCatId becomes this row's category id;
                // clicking it again sets it to 0, so mgCatId stays 0 and the state is false.
                if (1 == categoryList.get(position).getChildren().get(curPos).getIsSelected()) {
                    isChooseSelecte = true;
                    mgCatId = categoryList.get(position).getId();

                } else {
                    isChooseSelecte = false;
                }
                final int finalMgCatId = mgCatId;
                // The hideChoose call requires the context to be a SearchActivity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CateGoryAdapter.this.notifyDataSetChanged();
                        finalHolder.flow_category.setAdapter(tagCategoryAdapter);

                        ((SearchActivity) context).hideChoose(finalMgCatId, tag, isChooseSelecte);
                    }
                });

            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_category_item;
        FlowTagLayout flow_category;
    }
}
