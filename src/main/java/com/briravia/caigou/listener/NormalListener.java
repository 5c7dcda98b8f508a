/*
 * Callback delivering either a Retrofit response with its posted JSON, or a failure message.
 */
package com.briravia.caigou.listener;

import com.briravia.caigou.bean.Example;

import retrofit2.Response;

public interface NormalListener {
    void onSuccess(Response<Example> value, String postJson);
    void onFailed(String message);
}
