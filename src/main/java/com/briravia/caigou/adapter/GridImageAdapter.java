/*
 * Feeds a RecyclerView grid with the picked pictures plus a trailing add cell. getItemCount and
 * isAddCell both read the shared list, so the add cell exists only while the list is shorter than
 * selectMax, and it always sits at index size. Binding splits on view type. The add cell forwards
 * taps to the listener. A picture cell loads its file with Glide and wires its delete mark to
 * remove the entry from the same list the caller passed to setList, then notifies the view.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures picked for a refund or a feedback, each with a delete mark, followed by an
 * "add" cell while fewer than setSelectMax pictures are picked. The add cell calls
 * onAddPicClickListener. The list given with setList is the activity's own: a delete removes the
 * picture from it.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * Separate view types keep RecyclerView from giving an add-cell holder to a picture row, or
     * the other way round.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private Context context;
    private LayoutInflater inflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The cap is 9 until setSelectMax is called: 3 pictures give 4 cells, while 9 pictures give 9
     * cells and no add cell.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        int size = list == null ? 0 : list.size();
        return size < selectMax ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        return isAddCell(position) ? TYPE_ADD : TYPE_PICTURE;
    }

    /**
     * True only for index size: with 3 pictures that is position 3. When the list is full,
     * getItemCount stops before that index, so no add cell is bound.
     */
    private boolean isAddCell(int position) {
        int size = list == null ? 0 : list.size();
        return position == size;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.iv_pic.setImageResource(R.drawable.screens_add_picture);
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            // Returns early because the add cell has no list entry, and list.get(size) would be
            // out of range.
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed copy is what gets uploaded when there is one.
        String path = media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())
                ? media.getCompressPath() : media.getPath();
        holder.iv_delete.setVisibility(View.VISIBLE);
        // A picture cell does nothing when tapped; only its delete mark reacts.
        holder.iv_pic.setOnClickListener(null);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context).load(new File(path)).centerCrop().into(holder.iv_pic);
        }
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, because earlier
                // deletions shift the rows. NO_POSITION, or an index past the end of the list, is
                // ignored.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds every row from index on, so each shifted picture takes its new
                    // position and the add cell can reappear at the end once the list drops below
                    // selectMax.
                    notifyItemRangeChanged(index, getItemCount());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        ImageView iv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
