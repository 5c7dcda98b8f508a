// Stand-in for Baidu OCR's AccessToken: the OCR service token (the stand-in never obtains one).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
