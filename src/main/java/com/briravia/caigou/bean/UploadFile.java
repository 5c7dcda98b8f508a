package com.briravia.caigou.bean;

/**
 * Reply of oss/imageToken; the app reads none of its fields.
 */
public class UploadFile {
}
