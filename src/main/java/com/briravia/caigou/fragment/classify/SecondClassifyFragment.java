/*
 * Shows the second-level children of one top-level goods category in a list and opens the search
 * screen for that category or for one of its items. The host creates the fragment and onCreateView
 * builds the view. Only after that may updata load a category, because updata writes into the
 * views and adapter that init sets up. updata refills category2s and notifies the adapter. Taps
 * come back through onClick for the whole category and through classClickItem for a third-level
 * item; both read the category last passed to updata and put its ids into the search intent.
 */
package com.briravia.caigou.fragment.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.classify.ClassifyToSearchActivity;
import com.briravia.caigou.adapter.classify.Classify2Adapter;
import com.briravia.caigou.adapter.classify.ClassifyItemCallback;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.category.GoodsCategory;
import com.briravia.caigou.bean.category.GoodsCategory2;
import com.briravia.caigou.bean.category.GoodsCategory3;

import java.util.ArrayList;
import java.util.List;

public class SecondClassifyFragment extends BaseFragment implements View.OnClickListener, ClassifyItemCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView channle_name_tv;
    RelativeLayout all_channle_rl;
    TextView view_all_tv;
    RecyclerView all_channle_rv;
    Classify2Adapter adapter;
    List<GoodsCategory2> category2s=new ArrayList<>();
    GoodsCategory category;
    Intent intent;
    private String mParam1;
    private String mParam2;
    public SecondClassifyFragment() {
    }

    /**
     * The arguments go into the fragment's Bundle, so onCreate can read them back, including after
     * the system recreates the fragment.
     */
    public static SecondClassifyFragment newInstance(String param1, String param2) {
        SecondClassifyFragment fragment = new SecondClassifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_second_classify, container, false);
        channle_name_tv=(TextView)view.findViewById(R.id.channle_name_tv);
        all_channle_rl=(RelativeLayout)view.findViewById(R.id.all_channle_rl);
        view_all_tv=(TextView)view.findViewById(R.id.view_all_tv);
        all_channle_rv=(RecyclerView)view.findViewById(R.id.all_channle_rv);
        init();
        return view;
    }

    private void init(){
        // The adapter is given category2s. updata only clears and refills that same list object,
        // never assigns a new one, and then calls notifyDataSetChanged.
        adapter=new Classify2Adapter(category2s,getActivity());
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        // Registers this fragment, so taps on third-level items reach classClickItem.
        adapter.setCallback(this);
        all_channle_rv.setLayoutManager(manager);
        all_channle_rv.setAdapter(adapter);
        all_channle_rl.setOnClickListener(this);
    }
    public void updata(GoodsCategory mCategory,String hostString){
        // A null category clears both labels and the list. The host string still goes to the
        // adapter if it is neither empty nor "null". category becomes null here, so later taps on
        // the all-channel row do nothing.
        if(mCategory==null||mCategory.equals("")||mCategory.equals("null")){
            category=mCategory;
            channle_name_tv.setText("");
            view_all_tv.setText("");
            category2s.clear();
            if(hostString!=null&&!hostString.equals("")&&!hostString.equals("null")){
                adapter.setHostStrng(hostString);
            }
            adapter.notifyDataSetChanged();
            all_channle_rv.smoothScrollBy(0,0);
        }else{
            category=mCategory;
            channle_name_tv.setText(category.getName()+getString(R.string.classify_pindao));
            view_all_tv.setText(getString(R.string.classify_view_all)+category.getName());
            category2s.clear();
            // Only a non-null, non-empty children list is shown; otherwise the list stays empty
            // after the clear above.
            if(category.getChildren()!=null&&category.getChildren().size()!=0){
                // This removes the child from the shown copy only, not from the passed category's own list.
                // Calling again with the same object tests the same first child.
                category2s.addAll(category.getChildren());
                // A first child whose id is above 1000 is left out of the list. For example,
                // children with ids 1005, 12 and 13 show only 12 and 13.
                if(category2s.get(0).getId()>1000){
                    category2s.remove(0);
                }
            }
            // Unlike the null branch, the host string is passed here as it is, even when it is
            // empty or null.
            adapter.setHostStrng(hostString);
            adapter.notifyDataSetChanged();
            all_channle_rv.smoothScrollBy(0,0);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all_channle_rl:
                // With no loaded category the tap is ignored.
                if(category!=null){
                    intent=new Intent(getActivity(), ClassifyToSearchActivity.class);
                    intent.putExtra("name",category.getName());
                    // The category id is a string parsed as an int here; a non-numeric id throws
                    // NumberFormatException.
                    intent.putExtra("mgCatId",Integer.parseInt(category.getId()));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void classClickItem(int mCategory2id, GoodsCategory3 category) {
        intent=new Intent(getActivity(), ClassifyToSearchActivity.class);
        // updata must already have set a non-null category, since this.category is dereferenced.
        // For a second-level id above 1000, the name is looked up in the full children list, which
        // still holds the first child that updata hid. If no child has that id, an empty name is
        // sent. Any other id uses the tapped third-level category's name.
        if(mCategory2id>1000&&this.category.getChildren()!=null&&this.category.getChildren().size()!=0){
            String name="";
                for(int i=0;i<this.category.getChildren().size();i++){
                    if(this.category.getChildren().get(i).getId()==mCategory2id){
                        name=this.category.getChildren().get(i).getName();
                        break;
                    }
                }
            intent.putExtra("name",name);
        }else{
            intent.putExtra("name",category.getName());
        }
        intent.putExtra("mgCatId",Integer.parseInt(this.category.getId()));
        intent.putExtra("mgCat2Id",mCategory2id);
        // Here category is the tapped third-level item, not the field; its id goes out without
        // parsing.
        intent.putExtra("mgCat3Id",category.getId());
        startActivity(intent);
    }
}
