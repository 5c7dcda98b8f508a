package com.briravia.caigou.bean;

/**
 * Reply of user/addEasemob; the app reads none of its fields.
 */
public class EasemobBean {
}
