package com.briravia.caigou.bean;

/**
 * One file slot of a BatchUpload: object key and its signed credential.
 */
public class BatchUploadChild {

    private String uri;
    private String credential;

    public String getUri() {
        return uri;
    }

    public String getCredential() {
        return credential;
    }
}
