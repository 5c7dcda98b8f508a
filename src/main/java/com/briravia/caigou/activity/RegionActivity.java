/*
 * Lets the user pick a province, then a city, then a district from a region tree that Gson parses
 * from the bundled address resource. All three levels are shown in one RecyclerView list. curPage
 * records which level is shown. onItemClick either steps down a level or, when the chosen node has
 * no children or is a district, returns RESULT_OK with the joined names and the province, city and
 * district ids. onBackPressed and the back bar's onClick share the same step-up logic, which
 * clears the choice made at the level being left, and at each level the name list and id list are
 * filled together so one adapter position indexes both.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.RegionAdapter;
import com.briravia.caigou.adapter.RegionViewHolder;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.CityBean;
import com.briravia.caigou.bean.DistrictBean;
import com.briravia.caigou.bean.Result;
import com.briravia.caigou.bean.Root;
import com.briravia.caigou.utils.StreamUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegionActivity extends BaseActivity implements RegionAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Values of curPage; a click on a node with children adds one and each back step subtracts
     * one, so curPage stays between 0 and 2.
     */
    private static final int PROVINCE = 0;
    private static final int CITY = 1;
    private static final int DISTRICT = 2;
    /**
     * The one list handed to the adapter; each level change clears and refills it with the new
     * level's names instead of passing a different list.
     */
    private List<String> itemList = new ArrayList<>();
    /**
     * provinces with provinceIdList, cities with citiesIdList, and districts with districtIdList
     * are parallel: entry i of a name list and entry i of its id list describe the same node, in
     * the order of the parsed beans.
     */
    private List<String> provinces = new ArrayList<>();
    private List<String> cities = new ArrayList<>();
    private List<String> districts = new ArrayList<>();
    private List<Integer> provinceIdList = new ArrayList<>();
    private List<Integer> citiesIdList = new ArrayList<>();
    private List<Integer> districtIdList = new ArrayList<>();
    private String region;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    private RecyclerView recyclerView;
    private RegionAdapter adapter;
    /**
     * Parsed province beans, in the same order as provinces, so a clicked position also indexes
     * this list; city_List is kept after a province click because the next city click reads its
     * children by position.
     */
    private List<Result> result_List;
    private List<CityBean> city_List;
    private List<DistrictBean> district_List;
    /**
     * Starts at 0, so the first screen is the province level.
     */
    private int curPage;
    /**
     * The names and ids chosen so far are copied into the result Intent, so each pick clears the
     * ones below it before setting its own.
     */
    private String province, city, district;
    private Integer provinceId, cityId, districtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RegionAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The first level is filled only after the adapter is attached, since getJsonData hands
        // the list straight to it.
        getJsonData();
        linear_back.setOnClickListener(this);
    }

    /**
     * Handles a tap at an adapter position on the current level; the position indexes that level's
     * parallel name and id lists.
     */
    @Override
    public void onItemClick(RegionViewHolder viewHolder, int position) {
        switch (curPage) {
            case PROVINCE:
                // Clears any city and district left from an earlier path so a new province never
                // carries them into the result.
                cityId = 0;
                city = "";
                districtId = 0;
                district = "";
                province = provinces.get(position);
                provinceId = provinceIdList.get(position);
                city_List = result_List.get(position).getChildren();
                // A province with cities advances to the city level; for example, tapping position
                // 2 lists the cities of the third parsed province and sets curPage to 1.
                if (city_List != null) {
                    itemList.clear();
                    cities.clear();
                    citiesIdList.clear();
                    for (CityBean info : city_List) {
                        itemList.add(info.getName());
                        cities.add(info.getName());
                        citiesIdList.add(info.getId());
                    }
                    adapter.setData(itemList);
                    curPage++;
                } else {
                    // A province without cities reports its own id as both city id and district
                    // id, and the result text is the province name followed by one space.
                    cityId = provinceIdList.get(position);
                    districtId = provinceIdList.get(position);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("result", province + " ")
                            .putExtra("provinceId", provinceId)
                            .putExtra("cityId", cityId).putExtra("districtId", districtId));
                    finish();
                }
                break;
            case CITY:
                districtId = 0;
                district = "";
                city = cities.get(position);
                cityId = citiesIdList.get(position);
                district_List = city_List.get(position).getChildren();
                if (district_List != null) {
                    itemList.clear();
                    districts.clear();
                    districtIdList.clear();
                    for (DistrictBean info : district_List) {
                        itemList.add(info.getName());
                        districts.add(info.getName());
                        districtIdList.add(info.getId());
                    }
                    adapter.setData(itemList);
                    curPage++;
                } else {
                    // a city without districts reports its own id as the district id
                    districtId = citiesIdList.get(position);
                    // The result text is the province and city names, each followed by a space,
                    // for example "A B ".
                    setResult(Activity.RESULT_OK, new Intent().putExtra("result", province + " " + city + " ")
                            .putExtra("provinceId", provinceId)
                            .putExtra("cityId", cityId).putExtra("districtId", districtId));
                    finish();
                }
                break;
            case DISTRICT:
                district = districts.get(position);
                districtId = districtIdList.get(position);
                // A full pick joins all three names with single spaces, so province "A", city "B"
                // and district "C" give "A B C", sent along with the three ids.
                setResult(Activity.RESULT_OK, new Intent().putExtra("result", province + " " + city + " " + district)
                        .putExtra("provinceId", provinceId)
                        .putExtra("cityId", cityId).putExtra("districtId", districtId));
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Back steps up one level instead of leaving, except on the province level; the lists are
     * refilled from the stored name lists, so nothing is parsed again.
     */
    @Override
    public void onBackPressed() {
        switch (curPage) {
            case PROVINCE:
                finish();
                break;
            case CITY:
                // Leaving the city level drops both the city and district choices; the province
                // choice stays until another province is tapped.
                cityId = 0;
                city = "";
                districtId = 0;
                district = "";
                itemList.clear();
                itemList.addAll(provinces);
                adapter.setData(itemList);
                curPage--;
                break;
            case DISTRICT:
                districtId = 0;
                district = "";
                itemList.clear();
                itemList.addAll(cities);
                adapter.setData(itemList);
                curPage--;
                break;
            default:
                break;
        }
    }

    /**
     * Parses the address resource only while result_List is null, then appends each province name
     * and id; a JsonSyntaxException is printed and leaves the province list empty.
     */
    private void getJsonData() {
        try {
            if (result_List == null) {
                Gson gson = new Gson();
                Root resultBean = gson.fromJson(StreamUtils.get(this, R.raw.address), Root.class);
                result_List = resultBean.getResult();
            }
            for (Result info : result_List) {
                itemList.add(info.getName());
                provinces.add(info.getName());
                provinceIdList.add(info.getId());
            }
            adapter.setData(itemList);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the back-stepping of onBackPressed for the back bar, so a change to one of the two
     * must be made to both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                switch (curPage) {
                    case PROVINCE:
                        finish();
                        break;
                    case CITY:
                        cityId = 0;
                        city = "";
                        districtId = 0;
                        district = "";
                        itemList.clear();
                        itemList.addAll(provinces);
                        adapter.setData(itemList);
                        curPage--;
                        break;
                    case DISTRICT:
                        districtId = 0;
                        district = "";
                        itemList.clear();
                        itemList.addAll(cities);
                        adapter.setData(itemList);
                        curPage--;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
