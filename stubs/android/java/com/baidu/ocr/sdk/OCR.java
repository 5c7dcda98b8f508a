// Stand-in for Baidu OCR's OCR: reaches no OCR service; every request answers onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    private OCR() {
    }

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        answerError(listener);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        answerError(listener);
    }

    /**
     * Does nothing here, whereas Baidu OCR's release frees the SDK's resources once recognition is
     * no longer needed.
     */
    public void release() {
    }

    private static void answerError(final OnResultListener<?> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new OCRError("stand-in: no OCR service"));
                }
            }
        });
    }
}
