package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briravia.caigou.R;

import java.util.List;

/**
 * Names of one level of the region picker (provinces, then cities, then districts). setData
 * shows a level; a tap reports the holder and the position to the listener.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {
    private LayoutInflater inflater;
    private List<String> data;
    private OnItemClickListener listener;

    public RegionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(RegionViewHolder viewHolder, int position);
    }

    /**
     * The list is kept, not copied: RegionActivity refills the same list for each level and
     * calls this again.
     */
    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RegionViewHolder(inflater.inflate(R.layout.item_region, parent, false));
    }

    @Override
    public void onBindViewHolder(final RegionViewHolder holder, int position) {
        holder.tv_region.setText(data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
