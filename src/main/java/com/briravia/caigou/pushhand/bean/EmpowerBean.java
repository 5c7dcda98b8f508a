package com.briravia.caigou.pushhand.bean;

/**
 * Reply of vod/upload and vod/refresh; no caller reads its fields.
 */
public class EmpowerBean {
}
