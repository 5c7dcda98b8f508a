/*
 * Fetches a store's income trend and draws it as a chart. It asks for the monthly trend when no
 * day argument was given, or for that day otherwise. getInstance stores the account id and day as
 * arguments; onCreate reads them and creates the IncomeNetHelper, and onViewCreated starts the
 * request once the injected views exist. A successful non-empty response goes to initViewData,
 * which fills three parallel nine-slot arrays read both by ChartView and by onClicked. Tapping a
 * chart point shows that point's date name and amount below the chart.
 */
package com.briravia.caigou.pushhand.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.bean.DayIncomeBean;
import com.briravia.caigou.pushhand.helper.IncomeNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.StringUtil;
import com.briravia.caigou.weight.ChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * 每月每天收入变化走势的图表界面
 */

@ContentView(R.layout.fragment_hand_revenue_chart_layout)
public class RevenueChartFragment extends BaseFragment implements IncomeNetHelper.IncomeTrendListener,ChartView.ViewListener {

    private IncomeNetHelper mIncomeNetHelper;
    private List<DayIncomeBean> list = new ArrayList<>();
    /**
     * xLabel, data and dateName are parallel arrays. Slots 0 and 8 are blank padding, and response
     * entry i goes to slot i+1, so a chart position indexes all three directly.
     */
    private String [] xLabel = new String[9];
    private String [] data = new String[9];
    private String [] dateName = new String[9];
    /**
     * Holds the "accountId" argument and is sent as the store id in both requests.
     */
    private String storeId = "";
    private String day = "";

    @ViewInject(R.id.chart)
    ChartView chart;

    @ViewInject(R.id.record_default_relative)
    RelativeLayout record_default_relative;   //默认界面

    @ViewInject(R.id.chart_view)
    RelativeLayout chart_view;    //chart界面

    @ViewInject(R.id.chart_tip)
     TextView chart_tip;

    @ViewInject(R.id.data_text)
    TextView data_text;

    @ViewInject(R.id.income_view)
    LinearLayout income_view;

    @ViewInject(R.id.money_text)
    TextView money_text;

    public static RevenueChartFragment getInstance(String accountId,String day){
        RevenueChartFragment revenueChartFragment = new RevenueChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accountId",accountId);
        bundle.putString("day",day);  //空则为月表
        revenueChartFragment.setArguments(bundle);
        return revenueChartFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            storeId = getArguments().getString("accountId");
            day = getArguments().getString("day");
        }
        mIncomeNetHelper = new IncomeNetHelper(getActivity(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills every @ViewInject field.
        return x.view().inject(this,inflater,container);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached before the request starts, so taps work as soon as the chart
        // has data.
        chart.setListener(this);
        if (TextUtils.isEmpty(day)){  //空则为月
           mIncomeNetHelper.findIncomeTrendForMonth(storeId);
        }else {
           mIncomeNetHelper.findIncomeTrendForDay(storeId,day);
        }
    }


    private void initViewData(List<DayIncomeBean> mmlist){
        double total = 0;
        // Keeps a copy of the received entries in list before filling the slots.
        list.clear();
        list.addAll(mmlist);
        xLabel[0] = "";
        data[0] = "0.00";
        dateName[0] = "";
        for (int i = 0;i < list.size();i ++){
            // total sums amounts with string2Double, so empty or unparsable amounts count as 0.
            total += string2Double(list.get(i).getAmount());
            data[i + 1] = format2Bit(list.get(i).getAmount());
            xLabel[i + 1] = formatDate(list.get(i).getDate());
            dateName[i + 1] = list.get(i).getDateName();
        }
        xLabel[8] = "";
        data[8] = "0.00";
        dateName[8] = "";

        // total decides only visibility: if every amount sums to 0 or less, the default view
        // replaces the chart. The arrays are still handed to the chart.
        if (total > 0){
            record_default_relative.setVisibility(View.GONE);
            chart_view.setVisibility(View.VISIBLE);
        }else {
            record_default_relative.setVisibility(View.VISIBLE);
            chart_view.setVisibility(View.GONE);
        }

        chart.setxLabel(xLabel);
        chart.setData(data);
        chart.fresh();
    }


    /**
     * Formats an amount string to two decimals. Examples: "5" gives "5.00", "0.5" gives ".50" then
     * "0.50", and empty gives "0.00". Non-numeric text throws NumberFormatException from
     * Float.parseFloat.
     */
    private String format2Bit(String numberStr){
        String target = "";
        if (TextUtils.isEmpty(numberStr)){
            target = "0.00";
        }else {
            float numberFloat = Float.parseFloat(numberStr);
            // Locale.US symbols keep the decimal separator a dot whatever the device locale.
            DecimalFormat df=new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
            target = df.format(numberFloat);
            if (target.startsWith(".")){
                target = "0"+target;
            }
        }
        return target;
    }



    private String formatData(String dataStr){
        String s = "06.22";
        if (TextUtils.isEmpty(dataStr)){
            return s;
        }
        if (dataStr.contains("-")){
            String [] time = dataStr.split("-");
            s = time[time.length-2]+"."+time[time.length-1];
        }
        return s;
    }

    /**
     * For an eight-character string, drops the first four characters and joins the next two and
     * the last two with a dot; characters 5-6 and 7-8 become "56.78" in that order. Empty input or
     * any other length returns the fixed default label.
     */
    private String formatDate(String dateStr){
        String s = "08.02";
        if (TextUtils.isEmpty(dateStr)){
            return s;
        }
        if (dateStr.length() == 8){
            String date = dateStr.substring(4);
            String month = date.substring(0,2);
            String day = date.substring(2);
            s =  month+"."+day;
        }
        return s;
    }


    /**
     * Returns 0.00 for empty input and for any string that Double.parseDouble rejects.
     */
    public static double string2Double(String string){
        double valus = 0.00;
        if (!StringUtil.isEmpty(string)){
            try {
                valus = Double.parseDouble(string);
            }catch (Exception e){

            }
        }
        return valus;
    }

    @Override
    public void onIncomeTrendSuccess(Response<ExampleList<DayIncomeBean>> response) {
        // A non-2xx HTTP response is ignored without a message; only onIncomeTrendFailed reports
        // network errors.
        if (response.isSuccessful()){
            if (response.body().getCode() == 0){
                // A successful call with no data shows the server's message and leaves the chart
                // and arrays unchanged.
                if (response.body().getData() != null && response.body().getData().size() > 0){
                    initViewData(response.body().getData());
                }else {
                    MyUtil.Tosi(getActivity(),response.body().getMessage());
                }
            }else {
                MyUtil.Tosi(getActivity(),response.body().getMessage());
            }
        }
    }

    @Override
    public void onIncomeTrendFailed() {
        MyUtil.Tosi(getActivity(),getString(R.string.hand_net_error_text));
    }

    @Override
    public void onClicked(int position) {
          chart_tip.setVisibility(View.GONE);
          income_view.setVisibility(View.VISIBLE);
          // With no day argument the label uses the month-total wording; otherwise the daily
          // wording.
          if (TextUtils.isEmpty(day)){
              data_text.setText(getString(R.string.hand_income_total_text,dateName[position]));
          }else {
              data_text.setText(getString(R.string.hand_income_text,dateName[position]));
          }
          String money;
          // An empty slot is shown as "0" before kp2Num formats it.
          if (TextUtils.isEmpty(data[position])){
              money = "0";
        }else {
              money = data[position];
          }

          money_text.setText(getString(R.string.hand_cash_money_text, NumberUitls.kp2Num(money)));
    }
}
