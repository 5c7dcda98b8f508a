/*
 * Requests an upload authorization for a video, or refreshes one for an existing video id, and
 * answers both through one VideoEmpowerInterface. The listener receives the raw Response together
 * with a tag, "get" or "refresh", that names the request it answers, because both replies have the
 * same Example<EmpowerBean> type. Calls are enqueued without being stored, so they cannot be
 * cancelled here.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.EmpowerBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoNetHelper {

    private Context mContext;
    private VideoEmpowerInterface mVideoEmpowerInterface;
    private NormalListener mNormalListener;

    // 视频授权
    public VideoNetHelper(Context mContext, VideoEmpowerInterface videoEmpowerInterface) {
        this.mContext = mContext;
        this.mVideoEmpowerInterface = videoEmpowerInterface;
    }

    // 获取视频上传授权
    public void getEmpower(String VideoName,String VideoTitle,long VideoSize){
        Map<String,Object> params = new HashMap<>();
        params.put("name",VideoName);
        params.put("title",VideoTitle);
        // size is sent as a long, so sizes above the int limit of 2,147,483,647 still fit without
        // overflow.
        params.put("size",VideoSize);
        Call<Example<EmpowerBean>> call = HttpMethods.getInstance().gitHubService.Scsp(params);
        call.enqueue(new Callback<Example<EmpowerBean>>() {
            @Override
            public void onResponse(Call<Example<EmpowerBean>> call, Response<Example<EmpowerBean>> response) {
                // onResponse fires for any HTTP reply, so the listener must still check the status
                // and the body before using the authorization.
                mVideoEmpowerInterface.onVideoEmpowerSuccess(response, "get");
            }

            @Override
            public void onFailure(Call<Example<EmpowerBean>> call, Throwable t) {
                mVideoEmpowerInterface.onVideoEmpowerFailed("get");
            }
        });
    }

    // 刷新视频授权
    public void refreshEmpower(String videoId){
        Map<String,Object> params = new HashMap<>();
        // Only the video id is sent; the name, title and size from getEmpower are not sent again.
        params.put("video",videoId);
        Call<Example<EmpowerBean>> call = HttpMethods.getInstance().gitHubService.refresh(params);
        call.enqueue(new Callback<Example<EmpowerBean>>() {
            @Override
            public void onResponse(Call<Example<EmpowerBean>> call, Response<Example<EmpowerBean>> response) {
                mVideoEmpowerInterface.onVideoEmpowerSuccess(response, "refresh");
            }

            @Override
            public void onFailure(Call<Example<EmpowerBean>> call, Throwable t) {
                mVideoEmpowerInterface.onVideoEmpowerFailed("refresh");
            }
        });
    }

    /**
     * Both methods carry a type tag, so one implementation can serve getEmpower and refreshEmpower
     * and branch on "get" or "refresh".
     */
    public interface VideoEmpowerInterface {
        void onVideoEmpowerSuccess(Response<Example<EmpowerBean>> response,String type);

        void onVideoEmpowerFailed(String type);
    }

}
