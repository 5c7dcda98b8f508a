package com.briravia.caigou.utils;

import android.content.Context;
import android.view.View;

import com.dorsabex.pickerview.CustomOptionsPickerView;

import java.util.ArrayList;

/**
 * Bottom wheel picker for choosing one text from a list (refund reasons, service types).
 */
public class PickUtil {

    public interface OnWheelViewClick {
        /**
         * view is the confirm button, postion the index of the chosen text in the list.
         */
        void onClick(View view, int postion);
    }

    /**
     * Shows list on a wheel in a bottom sheet. Confirming reports the index of the middle item;
     * cancelling, tapping outside, or confirming an empty list reports nothing.
     */
    public static void alertBottomWheelOption(Context context, final ArrayList<String> list,
                                              final OnWheelViewClick click) {
        CustomOptionsPickerView picker = new CustomOptionsPickerView.Builder(context,
                new CustomOptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (options1 < list.size()) {
                            click.onClick(v, options1);
                        }
                    }
                }).build();
        picker.setPicker(list);
        picker.show();
    }
}
