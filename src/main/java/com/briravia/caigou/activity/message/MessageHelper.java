/*
 * Sends four message requests (read-all, unread counts, paged list, delete) through the shared
 * Retrofit service and reports each outcome to a callback. Each request builds a parameter map,
 * enqueues the call asynchronously, and maps the reply to success only when HTTP succeeds and the
 * body code is 0, otherwise to the failure method with the body message, a fixed HTTP-error text
 * or a network-error text. The constructor used decides which callback field is set: count
 * requests need MessageCountCallback, the others need MessageCallback, and the unset field stays
 * null.
 */
package com.briravia.caigou.activity.message;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Page;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageHelper {
    /**
     * Set only by the MessageCountCallback constructor; used by getMessageCount.
     */
    private MessageCountCallback messageCountCallback;
    /**
     * Set only by the MessageCallback constructor; used by the read, list and delete requests.
     */
    private MessageCallback messageCallback;

    public interface MessageCountCallback{
        void countSucc(MessageCountBean bean);
        void countFail(String msg);
    }

    public interface MessageCallback{
        void messageListSucc(List<MessageBean> list, Page page);
        void messageFail(String msg);

        void readSucc(String msg);
        void readFail(String msg);

        void deleteSucc(String msg);
        void deleteFail(String msg);
    }

    public MessageHelper(MessageCountCallback messageCountCallback){
        this.messageCountCallback = messageCountCallback;
    }

    /**
     * An argument implementing both interfaces would make these overloads ambiguous at compile
     * time without a cast.
     */
    public MessageHelper(MessageCallback messageCallback){
        this.messageCallback = messageCallback;
    }

    /**
     * Public entry points only forward to the private methods that build and enqueue the calls.
     */
    public void ReadAllMessage1(Context context, String type){
        ReadAllMessage(context,type);
    }

    private void ReadAllMessage(Context context, String type){
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        // The user id is the int stored under USER_ID in PropertyConfig.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        Call<Example> call = HttpMethods.getInstance().getGitHubService().readAll(map);
        call.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                if (response.isSuccessful()){
                    // A successful HTTP response is assumed to carry a non-null body here.
                    if (response.body().getCode() == 0){
                        // Concatenating with "" turns a null server message into the text "null"
                        // rather than passing null on.
                        messageCallback.readSucc(""+response.body().getMessage());
                    }else {
                        messageCallback.readFail(""+response.body().getMessage());
                    }
                }else {
                    messageCallback.readFail("失败！");
                }
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                messageCallback.readFail("网络链接失败！");
            }
        });
    }

    public void getMessageCount1(Context context){
        getMessageCount(context);
    }

    private void getMessageCount(Context context){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        Call<Example<MessageCountBean>> call = HttpMethods.getInstance().getGitHubService().newsCount(params);
        call.enqueue(new Callback<Example<MessageCountBean>>() {
            @Override
            public void onResponse(Call<Example<MessageCountBean>> call, Response<Example<MessageCountBean>> response) {
                if (response.isSuccessful()){
                    // Code 0 means success; the response data object is handed on unchanged.
                    if (response.body().getCode() == 0){
                        messageCountCallback.countSucc(response.body().getData());
                    }else {
                        messageCountCallback.countFail(""+response.body().getMessage());
                    }
                }else {
                    messageCountCallback.countFail("失败！");
                }
            }

            @Override
            public void onFailure(Call<Example<MessageCountBean>> call, Throwable t) {
                messageCountCallback.countFail("网络请求失败");
            }
        });
    }

    public void newsList1(Context context,String type, int pageNo, int pageSize){
        newsList(context,type,pageNo,pageSize);
    }

    private void newsList(Context context,String type, int pageNo, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        params.put("type", type);
        // Page number and size are sent unchanged; the caller keeps track of paging.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        Call<ExampleList<MessageBean>> call = HttpMethods.getInstance().getGitHubService().newsList(params);
        call.enqueue(new Callback<ExampleList<MessageBean>>() {
            @Override
            public void onResponse(Call<ExampleList<MessageBean>> call, Response<ExampleList<MessageBean>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // Both the item list and the page info from the body go to the callback.
                        messageCallback.messageListSucc(response.body().getData(),response.body().getPage());
                    }else {
                        messageCallback.messageFail(""+response.body().getMessage());
                    }
                }else {
                    messageCallback.messageFail("失败！");
                }
            }

            @Override
            public void onFailure(Call<ExampleList<MessageBean>> call, Throwable t) {
                // Any transport error, such as no connection or timeout, reaches here rather than
                // onResponse.
                messageCallback.messageFail("网络状态不好！");
            }
        });
    }

    public void deleteNews1(Context context, String msgid){
        deleteNews(context, msgid);
    }

    private void deleteNews(Context context, String msgid){
        Map<String, Object> params = new HashMap<>();
        // Unlike the other requests, delete sends only the message id and no user id.
        params.put("id", msgid);
        Call<Example> call = HttpMethods.getInstance().getGitHubService().deleteNews(params);
        call.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        messageCallback.deleteSucc(""+response.body().getMessage());
                    }else {
                        messageCallback.deleteFail(""+response.body().getMessage());
                    }
                }else {
                    messageCallback.deleteFail("失败！");
                }
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                messageCallback.deleteFail("网络状态不好！");
            }
        });
    }
}
