package com.briravia.caigou.bean;

/**
 * Reply of the sample endpoint /users/{user}; the app reads none of its fields.
 */
public class JsonRootBean {
}
