/*
 * Builds a second lazily created Retrofit singleton with its own GitHubService proxy, which in
 * debug mode uses Config.CITY_BASE_URL rather than the debug URL. The constructor sets the timeout
 * on a local builder. getOkHttpClient builds from a fresh builder that holds only a body-level
 * logging interceptor, so the constructor adds the timeout again through newBuilder. listRepos
 * forwards its argument to the proxy and returns the Call without running it.
 */
package com.briravia.caigou.https;

import android.util.Log;

import com.briravia.caigou.app.Config;
import com.briravia.caigou.utils.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpMethods2<T> {

    static HttpMethods httpMethods;
    Retrofit retrofit;

    public GitHubService gitHubService;


    // 私有构造器
    private HttpMethods2() {

        // Local to the constructor, so only the non-logging branch uses it; the logging branch
        // gets its client from getOkHttpClient.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(Config.NETWORKTIMEOUT, TimeUnit.SECONDS);


        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Config.isDubug ? Config.CITY_BASE_URL : Config.BASE_URL);
        builder.addConverterFactory(GsonConverterFactory.create());

        // Both branches set a client that carries the configured connect timeout.
        if (Config.LogDebug) {
            builder.client(getOkHttpClient().newBuilder()
                    .connectTimeout(Config.NETWORKTIMEOUT, TimeUnit.SECONDS).build());
        } else {
            builder.client(httpClientBuilder.build());
        }
        retrofit = builder.build();

        gitHubService = retrofit.create(GitHubService.class);

    }


    // 在访问HttpMethods时创建单例
    private static class SingletonHolder {
        private static final HttpMethods2 INSTANCE = new HttpMethods2();
    }

    // 获取单例
    public static HttpMethods2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {

        OkHttpClient client;

        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("采购", "OkHttp====Message:" + message);
                    }
                });

        loggingInterceptor.setLevel(level);
        // A new builder on each call, so each returned client has one interceptor and OkHttp's
        // default timeouts.
        OkHttpClient.Builder  httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(loggingInterceptor);
        client = httpClientBuilder.build();
        return client;

    }

    public GitHubService getGitHubService() {
        return gitHubService;
    }


    public Call<?> listRepos(String data) {
        return gitHubService.listRepos(data);
    }


}
