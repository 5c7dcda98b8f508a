/*
 * Fills alternating left and right cells with VR entries, each showing a logo, a name and a 360
 * badge when the entry has a VR URL. Cells are reused through a ViewHolder kept as the view tag.
 * Horizontal padding alternates by position so that outer edges get a wider margin than the gap
 * between neighbouring cells.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.VR;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.weight.LxpAngleImageView;

import java.util.List;

/**
 * @描述:360度 vr
 */
public class VRListAdapter extends BaseAdapter {

    private List<VR> dataList;
    private Context context;
    private LayoutInflater inflater;

    public VRListAdapter(Context context, List<VR> dataList) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero cells; getItem and getView assume a non-null list.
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
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vr_list, null);
            holder = new ViewHolder();
            holder.linear_bg = (LinearLayout) convertView.findViewById(R.id.linear_bg);
            holder.iv_type = (LxpAngleImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.iv_360 = (ImageView) convertView.findViewById(R.id.iv_360);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VR bean = dataList.get(position);

        // Position 0 gives (0 + 1) % 2 == 1, so left 17dp and right 7dp; position 1 gives 0, so
        // left 7dp and right 17dp. Even positions therefore take the left side. The else-if covers
        // the only other remainder.
        if ((position + 1) % 2 == 1) {
            holder.linear_bg.setPadding(MyUtil.dip2px(context, 17f), 0, MyUtil.dip2px(context, 7f), 0);
        } else if ((position + 1) % 2 == 0) {
            holder.linear_bg.setPadding(MyUtil.dip2px(context, 7f), 0, MyUtil.dip2px(context, 17f), 0);
        }
        // A null, empty or literal "null" VR URL hides the 360 badge. The name and logo are bound
        // for every item; the blank VR that pads the grid has no logo, so its cell stays empty.
        if (bean.getVrUrl() == null || bean.getVrUrl().equals("null") || bean.getVrUrl().equals("")) {
            holder.iv_360.setVisibility(View.GONE);
        } else {
            holder.iv_360.setVisibility(View.VISIBLE);
        }
        holder.tv_type.setText(bean.getName());
        if (bean.getLogo() == null) {
            // Cancels any pending load and clears the image, so a reused cell does not keep the
            // previous entry's logo.
            Glide.clear(holder.iv_type);
            holder.iv_type.setImageDrawable(null);
        } else if (context != null) {
            // Requests a 200-pixel-wide copy of the logo, shows the default rectangle while
            // loading and on error, and skips Glide's fade-in.
            Glide.with(context).load(bean.getLogo() + "?x-oss-process=image/resize,w_200").placeholder
                    (R.mipmap.icon_default_rectangle).error(R.mipmap.icon_default_rectangle).dontAnimate().into(holder.iv_type);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_360;
        LxpAngleImageView iv_type;
        TextView tv_type;
        LinearLayout linear_bg;
    }
}
