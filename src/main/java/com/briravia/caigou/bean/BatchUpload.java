package com.briravia.caigou.bean;

import java.util.List;

/**
 * OSS batch upload ticket (oss/imageListToken): bucket, endpoint, the signed Date header and
 * one uri + credential per file.
 */
public class BatchUpload {

    private String bucket;
    private String endpoint;
    private String date;
    private List<BatchUploadChild> list;

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getDate() {
        return date;
    }

    public List<BatchUploadChild> getList() {
        return list;
    }
}
