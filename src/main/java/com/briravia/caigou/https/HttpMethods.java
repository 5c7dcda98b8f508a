/*
 * Builds one lazily created Retrofit client and exposes its GitHubService proxy. The private
 * constructor sets the connect timeout on the shared builder, picks the debug or release base URL
 * from Config.isDubug and adds a Gson converter. When LogDebug is on, it takes its client from
 * getOkHttpClient, which adds a body-level logging interceptor to that same builder. listRepos
 * forwards its argument to the proxy and returns the Call, which runs only once the caller
 * executes or enqueues it.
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

public class HttpMethods<T> {

    static HttpMethods httpMethods;
    /**
     * Shared by the constructor and getOkHttpClient, so the logging client also carries the
     * connect timeout set in the constructor.
     */
    private OkHttpClient.Builder  httpClientBuilder = new OkHttpClient.Builder();

    Retrofit retrofit;

    public GitHubService gitHubService;


    // 私有构造器
    private HttpMethods() {

        httpClientBuilder.connectTimeout(Config.NETWORKTIMEOUT, TimeUnit.SECONDS);


        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Config.isDubug ? Config.DEBUG_BASE_URL : Config.BASE_URL);
        builder.addConverterFactory(GsonConverterFactory.create());

        if (Config.LogDebug) {
            builder.client(getOkHttpClient());
        } else {

            builder.client(httpClientBuilder.build());
        }
        retrofit = builder.build();

        gitHubService = retrofit.create(GitHubService.class);

    }


    // 在访问HttpMethods时创建单例
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the JVM initializes this holder class, which
         * it does only once.
         */
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    // 获取单例
    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public GitHubService getGitHubService() {
        return gitHubService;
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
        httpClientBuilder.addInterceptor(loggingInterceptor);
        client = httpClientBuilder.build();
        return client;
    }


    public Call<?> listRepos(String data) {
        return gitHubService.listRepos(data);
    }


}
