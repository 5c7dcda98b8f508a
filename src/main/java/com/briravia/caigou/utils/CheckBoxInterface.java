/*
 * Callback reporting a list position's new checked state, with a separate method for platform
 * checkboxes.
 */
package com.briravia.caigou.utils;

public interface CheckBoxInterface {
    void checkStatus(int position,boolean isChecked);
    void checkPlatformStatus(int position,boolean isChecked);
}
