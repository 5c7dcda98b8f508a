/*
 * Sends a single vod/play request per call, with the video id as its only parameter. It hands the
 * result to the VideoPlayInfo listener fixed at construction, passing the caller's image view
 * through untouched so the listener knows where to show the cover. getVideoInfo1 is the public
 * entry and only delegates.
 */
package com.briravia.caigou.activity.video;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.weight.RoundAngleImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks vod/play for a goods video's play info and reports it to the VideoPlayInfo given to the
 * constructor, together with the image view the caller wants the cover in.
 */
public class VideoHepler {

    private VideoPlayInfo videoPlayInfo;

    public VideoHepler(VideoPlayInfo videoPlayInfo) {
        this.videoPlayInfo = videoPlayInfo;
    }

    public interface VideoPlayInfo {
        void getVideoSucc(AliVideoBean aliVideoBean, RoundAngleImageView iv);

        void getVideoFail(String msg);
    }

    public void getVideoInfo1(String videoId, RoundAngleImageView iv) {
        getVideoInfo(videoId, iv);
    }

    private void getVideoInfo(String videoId, final RoundAngleImageView iv) {
        Map<String, Object> params = new HashMap<>();
        params.put("videoId", videoId);
        Call<Example<AliVideoBean>> call = HttpMethods.getInstance().getGitHubService().getVideoPath(params);
        // The call runs asynchronously, and each outcome ends in exactly one listener call.
        call.enqueue(new Callback<Example<AliVideoBean>>() {
            @Override
            public void onResponse(Call<Example<AliVideoBean>> call, Response<Example<AliVideoBean>> response) {
                if (response.isSuccessful()) {
                    // Success needs both code 0 and non-null data; anything else reports the
                    // server's message. The "" + prefix turns a null message into the text "null".
                    if (response.body().getCode() == 0 && response.body().getData() != null) {
                        videoPlayInfo.getVideoSucc(response.body().getData(), iv);
                    } else {
                        videoPlayInfo.getVideoFail("" + response.body().getMessage());
                    }
                } else {
                    // A non-2xx HTTP status and a transport failure (onFailure) each report their
                    // own fixed message instead of a server message.
                    videoPlayInfo.getVideoFail("失败！");
                }
            }

            @Override
            public void onFailure(Call<Example<AliVideoBean>> call, Throwable t) {
                videoPlayInfo.getVideoFail("网络请求失败");
            }
        });
    }
}
