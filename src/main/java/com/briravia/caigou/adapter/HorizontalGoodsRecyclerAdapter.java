/*
 * Binds the goods of one shopping-cart group into a horizontal list, and switches each item
 * between a normal mode (a selection checkbox plus a count you can tap to edit) and an edit mode
 * (an edit checkbox plus a number stepper). The owning code calls addAll with the goods, the
 * group's parent index, the edit flag and the outer ShoppingCarAdapter. Then onBindViewHolder sets
 * up the controls for each item. Every count change, whether from the stepper buttons or the
 * CountNumWindow dialog, goes through modifySingle. That method posts the new count to the server
 * and, on success, updates the Goods, refreshes the outer adapter and notifies the
 * ICheckBoxInterface. Taps on the selection checkbox write the choice into the Goods, save it
 * through DataBaseUtil and report it together with the parent index.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.adapter.baseadapter.ViewHolder;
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

/**
 * 横向的RecyclerView的适配器
 */

public class HorizontalGoodsRecyclerAdapter extends RecyclerView.Adapter<HorizontalGoodsRecyclerAdapter.MyVh> {
    /**
     * Stays null until addAll is called, and getItemCount reports 0 until then.
     */
    private List<Goods> dataList;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Index of the owning group, passed to checkChild and checkEditChild so the listener knows
     * which group an item belongs to.
     */
    private int parentPosi;
    /**
     * Outer adapter that is refreshed after a successful count change, so addAll must have set it
     * before any count button is tapped.
     */
    private ShoppingCarAdapter adapter;
    /**
     * Must be set before the user taps a checkbox or changes a count, because those paths call it
     * without a null check.
     */
    private ICheckBoxInterface checkBoxInterface;
    /**
     * Decides which set of controls each bound item shows.
     */
    private boolean isEdit=false;

    public HorizontalGoodsRecyclerAdapter(Activity context) {
        this.context = context;
    }


    public void setCheckBoxInterface(ICheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
    }

    /**
     * Keeps a reference to the caller's list, so the Goods objects that binding and modifySingle
     * change are the caller's own objects.
     */
    protected void addAll(List<Goods> list, int parentPosi, boolean isEdit,ShoppingCarAdapter adapter) {
        this.dataList = list;
        this.parentPosi = parentPosi;
        this.isEdit=isEdit;
        this.adapter=adapter;
        notifyDataSetChanged();
    }

    @Override
    public MyVh onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so the layout params are resolved, with attachToRoot false so that
        // RecyclerView can attach the view itself.
        View view= LayoutInflater.from(context).inflate(R.layout.item_horizontal_goods,parent,false);
        return new MyVh(view);
    }

    @Override
    public void onBindViewHolder(MyVh holder, int position) {
        // Captures the position at bind time for the listeners, and modifySingle uses it to look
        // up the cartId in dataList.
        final int pos=position;
        final Goods goodsInfo=dataList.get(position);
        final HorizontalGoodsRecyclerAdapter.MyVh viewHolder=holder;
        if(goodsInfo!=null){
            // On each bind, an "OUT" item gets the invalid marker and loses its selection both in
            // memory and in the database; getStatus must not return null here.
            if (goodsInfo.getStatus().equals("OUT")) {//商品已下架
                holder.iv_invalid.setVisibility(View.VISIBLE);
                goodsInfo.setGoodChecked(false);
                DataBaseUtil.updateCheckState(context, goodsInfo.getGoodsId(), "false");
            } else {
                holder.iv_invalid.setVisibility(View.GONE);
            }
            // Edit mode hides the selection checkbox and the read-only count, shows the edit
            // checkbox and the stepper, and lets a tap on the number open the count dialog.
            if(isEdit){//编辑状态
                holder.check_good.setVisibility(View.GONE);
                holder.iv_no_use.setVisibility(View.GONE);
                holder.check_good_edit.setVisibility(View.VISIBLE);
                holder.rel_change_count_not_edit.setVisibility(View.GONE);
                holder.rel_change_count.setVisibility(View.VISIBLE);
                holder.tv_good_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens prefilled with the number currently shown in
                        // tv_good_num.
                        final CountNumWindow pop=new CountNumWindow(context,"请输入商品数量","取消","确认",holder.tv_good_num.getText().toString());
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
                                // The dialog text must be a plain integer, because
                                // Integer.parseInt throws NumberFormatException otherwise.
                                Integer curNum= Integer.parseInt(CountNumWindow.getCurNum());
                                // The true flag makes the server's count be written back as a bare
                                // number, which matches the edit-mode stepper display.
                                modifySingle(pos,curNum,goodsInfo,holder.tv_good_num,true,goodsInfo.getUnitName());
                            }
                        });
                        pop.showPopupWindow(holder.tv_good_num);
                    }
                });
            }else{
                // In normal mode only "IN" items show the selection checkbox; any other status
                // shows the no-use marker and the view_fore overlay instead.
                if(goodsInfo.getStatus().equals("IN")) {//商品可用
                    holder.check_good.setVisibility(View.VISIBLE);
                    holder.iv_no_use.setVisibility(View.GONE);
                    holder.view_fore.setVisibility(View.GONE);
                }else{
                    holder.check_good.setVisibility(View.GONE);
                    holder.iv_no_use.setVisibility(View.VISIBLE);
                    holder.view_fore.setVisibility(View.VISIBLE);
                }
                holder.check_good_edit.setVisibility(View.GONE);
                holder.rel_change_count_not_edit.setVisibility(View.VISIBLE);
                holder.rel_change_count.setVisibility(View.GONE);
                holder.tv_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CountNumWindow pop=new CountNumWindow(context,"请输入商品数量","取消","确认",holder.tv_good_num.getText().toString());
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
                                Integer curNum= Integer.parseInt(CountNumWindow.getCurNum());
                                // The false flag makes the returned count be written with the unit
                                // name appended, and the outer refresh then rebinds the row.
                                modifySingle(pos,curNum,goodsInfo,holder.tv_good_num,false,goodsInfo.getUnitName());
                            }
                        });
                        pop.showPopupWindow(holder.tv_good_num);
                    }
                });
            }
            holder.linear_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements only above 1, so the stepper never requests less than one: a
                    // count of 2 sends 1, and a count of 1 sends nothing.
                    if (goodsInfo.getCount() > 1) {
                        Integer curNum = goodsInfo.getCount() - 1;
                        modifySingle(pos, curNum, goodsInfo, holder.tv_good_num,true,goodsInfo.getUnitName());
                    }
                }
            });
            holder.linear_reduce_not_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goodsInfo.getCount() > 1) {
                        Integer curNum = goodsInfo.getCount() - 1;
                        modifySingle(pos, curNum, goodsInfo, holder.tv_good_num,false,goodsInfo.getUnitName());
                    }
                }
            });
            holder.linear_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Has no upper limit on the client side; the count shown afterwards is the one
                    // the server returns.
                    Integer curNum = goodsInfo.getCount() + 1;
                    modifySingle(pos, curNum, goodsInfo, holder.tv_good_num,true,goodsInfo.getUnitName());
                }
            });
            holder.linear_add_not_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer curNum = goodsInfo.getCount() + 1;
                    modifySingle(pos, curNum, goodsInfo, holder.tv_good_num,false,goodsInfo.getUnitName());
                }
            });
            holder.tv_goods_name.setText(goodsInfo.getGoodsName());
            holder.tv_sale_price.setText("¥"+NumberUitls.kp2Num(goodsInfo.getSalePrice().doubleValue()));
            // The count and the unit name are joined with no space, so 3 with "kg" shows as "3kg".
            holder.tv_count.setText(goodsInfo.getCount()+goodsInfo.getUnitName());
            holder.tv_unit.setText(goodsInfo.getUnitPcs()+goodsInfo.getUnitPcsName());
            holder.tv_good_num.setText(""+goodsInfo.getCount());
            holder.tv_unitName.setText("/"+goodsInfo.getUnitName());
            // Adds an image-resize query to the icon URL to request a version 250 pixels wide.
            Glide.with(context)
                    .load(goodsInfo.getGoodsIcon()+"?x-oss-process=image/resize,w_250")
                    .into(holder.iv_goods_pic);
            holder.rel_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "IN" items open the detail screen, which receives the goods, shop,
                    // category and agent-goods ids.
                    if(goodsInfo.getStatus().equals("IN")) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("goodsId", goodsInfo.getGoodsId());
                        intent.putExtra("shopId", goodsInfo.getShopId());
                        intent.putExtra("categoryId", goodsInfo.getCategoryId());
                        intent.putExtra("agentGoodsId", goodsInfo.getAgentGoodsId());
                        context.startActivity(intent);
                    }
                }
            });
            holder.check_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the tick on an "OUT" item before the state is read, so such an item
                    // is saved and reported as unselected.
                    if(goodsInfo.getStatus().equals("OUT")){
                        viewHolder.check_good.setChecked(false);
                    }
                    goodsInfo.setGoodChecked(viewHolder.check_good.isChecked());
                    // Stores the checked state in the database as the text "true" or "false".
                    DataBaseUtil.updateCheckState(context,goodsInfo.getGoodsId(),viewHolder.check_good.isChecked()+"");
                    checkBoxInterface.checkChild(parentPosi, viewHolder.check_good.isChecked());
                }
            });
            // Restores the recycled checkbox from the model; setting it in code does not fire the
            // click listener above.
            holder.check_good.setChecked(goodsInfo.isGoodChecked());
            holder.check_good_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit-mode selection is kept in memory only and is not written to
                    // DataBaseUtil, unlike the normal selection.
                    goodsInfo.setEditChecked(viewHolder.check_good_edit.isChecked());
                    checkBoxInterface.checkEditChild(parentPosi, viewHolder.check_good_edit.isChecked());
                }
            });
            holder.check_good_edit.setChecked(goodsInfo.isEditChecked());
        }
    }

    @Override
    public int getItemCount() {
        return dataList==null?0:dataList.size();
    }


    /**
     * Looks up each view once per holder and keeps two sets of stepper views, one for edit mode
     * and one for normal mode.
     */
    class MyVh extends ViewHolder {
        RelativeLayout rel_pic;
        ImageView iv_goods_pic;
        TextView tv_goods_name;
        TextView tv_sale_price;
        TextView tv_unitName;
        TextView tv_count;
        TextView tv_unit;
        ImageView iv_invalid;
        CheckBox check_good;
        CheckBox check_good_edit;
        ImageView iv_no_use;
        RelativeLayout rel_change_count;
        TextView tv_good_num;
        LinearLayout linear_reduce;
        LinearLayout linear_add;
        View view_fore;
        RelativeLayout rel_change_count_not_edit;
        LinearLayout linear_reduce_not_edit;
        LinearLayout linear_add_not_edit;

        public MyVh(View itemView) {
            super(itemView);
            rel_pic  = (RelativeLayout) itemView.findViewById(R.id.rel_pic);
            iv_goods_pic = (ImageView) itemView.findViewById(R.id.iv_goods_pic);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_sale_price= (TextView) itemView.findViewById(R.id.tv_sale_price);
            tv_unitName = (TextView) itemView.findViewById(R.id.tv_unitName);
            tv_count= (TextView) itemView.findViewById(R.id.tv_count);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
            iv_invalid = (ImageView) itemView.findViewById(R.id.iv_invalid);
            check_good = (CheckBox) itemView.findViewById(R.id.check_good);
            check_good_edit = (CheckBox) itemView.findViewById(R.id.check_good_edit);
            iv_no_use= (ImageView) itemView.findViewById(R.id.iv_no_use);
            rel_change_count= (RelativeLayout) itemView.findViewById(R.id.rel_change_count);
            tv_good_num= (TextView) itemView.findViewById(R.id.tv_good_num);
            linear_reduce= (LinearLayout) itemView.findViewById(R.id.linear_reduce);
            linear_add= (LinearLayout) itemView.findViewById(R.id.linear_add);
            view_fore= itemView.findViewById(R.id.view_fore);
            rel_change_count_not_edit= (RelativeLayout) itemView.findViewById(R.id.rel_change_count_not_edit);
            linear_reduce_not_edit= (LinearLayout) itemView.findViewById(R.id.linear_reduce_not_edit);
            linear_add_not_edit= (LinearLayout) itemView.findViewById(R.id.linear_add_not_edit);
        }
    }


    /**
     * Sends the user id from PropertyConfig, the cartId of the item at position and the requested
     * count, and enqueues the call so it runs asynchronously.
     */
    private void modifySingle(int position,int num, final Goods goods, final TextView v, final boolean isEdit, final String unitName){
        Map<String,Object> map=new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("cartId",dataList.get(position).getCartId());
        map.put("goodsCount",num);
        Call<Example<GoodsCartBean>> call= HttpMethods.getInstance().getGitHubService().modifySingle(map);
        call.enqueue(new Callback<Example<GoodsCartBean>>() {
            @Override
            public void onResponse(Call<Example<GoodsCartBean>> arg0, Response<Example<GoodsCartBean>> arg1) {
                // A change counts as successful only when the HTTP call succeeds and the body code
                // is 0; the label and the model then take the server's goodsNum rather than num.
                if(arg1.isSuccessful()&&arg1.body().getCode()==0){
                    GoodsCartBean bean=arg1.body().getData();
                    if(isEdit){
                        v.setText(""+bean.getGoodsNum());
                    }else{
                        v.setText(bean.getGoodsNum()+unitName);
                    }
                    goods.setCount(bean.getGoodsNum());
                    // Refreshing the outer adapter rebinds this list as well, and modifyNum then
                    // tells the listener that a count has changed.
                    adapter.notifyDataSetChanged();
                    checkBoxInterface.modifyNum();
                }else if(arg1.body()!=null){
                    // If the server returns a non-zero code with a body, its message is shown as a
                    // toast and the local count stays as it was.
                    MyUtil.Tosi(context,arg1.body().getMessage());
                }
            }
            // Network failures show nothing and leave the count unchanged.
            @Override
            public void onFailure(Call<Example<GoodsCartBean>> arg0, Throwable arg1) {

            }
        });
    }

}
