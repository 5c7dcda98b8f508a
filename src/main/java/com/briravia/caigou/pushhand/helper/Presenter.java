/*
 * Abstract base that gives helpers one teardown method, onDestory.
 */
package com.briravia.caigou.pushhand.helper;

public abstract class Presenter {
    public abstract void onDestory();
}
