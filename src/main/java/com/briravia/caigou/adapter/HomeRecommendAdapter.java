/*
 * Shows home-page recommendations in a RecyclerView, loading each item's image URL into an
 * LxpAngleImageView. The adapter itself is the click listener of every row. onBindViewHolder
 * stores the position in the row's tag, and onClick reads it back and forwards the view and
 * position to the OnItemClickListener set through setOnItemClickListener.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.HomePageRecommend;
import com.briravia.caigou.weight.LxpAngleImageView;

import java.util.List;

public class HomeRecommendAdapter extends RecyclerView.Adapter<HomeRecommendAdapter.ViewHolder> implements View.OnClickListener {
    private List<HomePageRecommend> dataList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * 单击事件监听器
     */
    private OnItemClickListener mOnItemClickListener = null;

    public HomeRecommendAdapter(Context context, List<HomePageRecommend> dataList) {
        this.context = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * RecyclerView的Item单击事件监听器
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the boxed position stored in onBindViewHolder, and the cast unboxes it.
            // With no listener set, taps are ignored.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        // Inflated against the parent with attachToRoot false, so the root's layout params apply
        // and the RecyclerView attaches the view itself.
        View v = mInflater.inflate(R.layout.item_home_recommend_list, view, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.iv_background = (LxpAngleImageView) v.findViewById(R.id.iv_background);
        viewHolder.tv_good_name = (TextView) v.findViewById(R.id.tv_good_name);
        viewHolder.tv_summary = (TextView) v.findViewById(R.id.tv_summary);
        // One shared listener is enough for all rows because each row carries its own position in
        // its tag.
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomePageRecommend bean = dataList.get(position);
        // Image loading is skipped when the adapter was built with a null context.
        if (context != null)  Glide.with(context).load(bean.getImageUrl()).into(holder.iv_background);
        // Re-set on every bind so a recycled row reports its current position, not the one it was
        // created for.
        holder.itemView.setTag(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_good_name;
        TextView tv_summary;
        LxpAngleImageView iv_background;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
