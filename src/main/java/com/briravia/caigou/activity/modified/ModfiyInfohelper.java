/*
 * Loads and updates the current user's address through the shared Retrofit service. Both requests
 * put the stored "USER_ID" into a parameter map and run asynchronously with enqueue. Each result
 * is reported through ModfiyCallback: getSucc or getFail for the lookup, and modfiySucc or
 * modfiyFail for the edit. The public methods ending in 1 only forward to the private ones.
 */
package com.briravia.caigou.activity.modified;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModfiyInfohelper {
    private Context context;
    /**
     * Receives every outcome of both requests.
     */
    private ModfiyCallback modfiyCallback;

    public ModfiyInfohelper(Context context, ModfiyCallback modfiyCallback) {
        this.context = context;
        this.modfiyCallback = modfiyCallback;
    }

    public void addressFindOne1() {
        addressFindOne();
    }

    private void addressFindOne() {
        Map<String, Object> map = new HashMap<>();
        // Read from stored config on each call, so the current user at request time is used.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        Call<Example<AdressBean>> call = HttpMethods.getInstance().getGitHubService().addressFindOne(map);
        // enqueue returns at once. On Android, Retrofit delivers onResponse and onFailure on the
        // main thread by default.
        call.enqueue(new Callback<Example<AdressBean>>() {

            @Override
            public void onResponse(Call<Example<AdressBean>> call, Response<Example<AdressBean>> response) {
                // HTTP success with code 0 hands the data to getSucc. Any other code passes the
                // server's message to getFail, and a non-2xx status sends the fixed text "失败！".
                // Network or conversion errors go to onFailure instead.
                if ((response.isSuccessful())) {
                    if (response.body().getCode() == 0) {
                        modfiyCallback.getSucc(response.body().getData());
                    } else {
                        // Concatenating with "" turns a null server message into "null".
                        modfiyCallback.getFail("" + response.body().getMessage());
                    }
                } else {
                    modfiyCallback.getFail("失败！");
                }

            }

            @Override
            public void onFailure(Call<Example<AdressBean>> call, Throwable t) {
                modfiyCallback.getFail("网络状态不好！");
            }
        });
    }

    public void editAddress1(String provinceId,String cityId,String districtId,String address) {
        editAddress(provinceId,cityId,districtId,address);
    }

    private void editAddress(String provinceId,String cityId,String districtId, String address) {
        // The ids and address are sent as given, with no checks here.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("provinceId", provinceId);
        map.put("cityId", cityId);
        map.put("districtId", districtId);
        map.put("address", address);
        // The raw Example type is used because only code and message are read from the reply.
        Call<Example> call = HttpMethods.getInstance().getGitHubService().editAddress(map);
        call.enqueue(new Callback<Example>() {

            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                if ((response.isSuccessful())) {
                    if (response.body().getCode() == 0) {
                        // Success also reports the server's message text instead of returning
                        // data.
                        modfiyCallback.modfiySucc( "" + response.body().getMessage());
                    } else {
                        modfiyCallback.modfiyFail("" + response.body().getMessage());
                    }
                } else {
                    modfiyCallback.modfiyFail("失败");
                }

            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                modfiyCallback.modfiyFail("网络状态不好！");
            }
        });
    }

    //接口
    public interface ModfiyCallback {

        void getSucc(AdressBean data);

        void getFail(String msg);

        void modfiySucc(String msg);

        void modfiyFail(String msg);
    }
}
