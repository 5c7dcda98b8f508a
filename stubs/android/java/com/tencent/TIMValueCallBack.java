// Stand-in for Tencent TIM's TIMValueCallBack: the answer to a TIM request.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
