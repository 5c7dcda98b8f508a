package com.briravia.caigou.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.briravia.caigou.activity.RegisterActivity;

/**
 * Watches a form's EditTexts and, on every text change in any of them, tells the listener set
 * with setChangeListener whether all of them hold text. The listener is static: the screen that
 * set it last receives the reports, so each screen sets it in its own initViewEvent.
 */
public class WorksSizeCheckUtil {

    private static RegisterActivity.IEditTextChangeListener mChangeListener;

    public static void setChangeListener(RegisterActivity.IEditTextChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * Watcher for the EditTexts that gate one button.
     */
    public static class textChangeListener {
        private EditText[] editTexts;

        /**
         * button is the one the form gates. Its state is left to the listener, which often adds
         * conditions of its own (lengths, a picked category), so the watcher never touches it.
         */
        public textChangeListener(TextView button) {
        }

        /**
         * Starts watching these EditTexts; a report comes with each later change, none right
         * away.
         */
        public void addAllEditText(EditText... editTexts) {
            this.editTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(new textChange());
            }
        }

        private boolean checkAllEdit() {
            for (EditText editText : editTexts) {
                if (TextUtils.isEmpty(editText.getText())) {
                    return false;
                }
            }
            return true;
        }

        private class textChange implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mChangeListener != null) {
                    mChangeListener.textChange(checkAllEdit());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
    }
}
