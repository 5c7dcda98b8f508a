/*
 * init sets up a single line with the search IME action. When an editor action arrives,
 * onEditorAction lets EditText handle it first. It then forwards only the search action, and only
 * when a listener is set.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Single-line EditText whose keyboard shows a search key. Pressing it calls the
 * OnSearchClickListener with the trimmed text, after any OnEditorActionListener has run.
 */
public class SearchEditText extends EditText {
    private OnSearchClickListener listener;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On a single line, the action key fires the editor action instead of inserting a newline.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_SEARCH && listener != null) {
            // Spaces at both ends are dropped, e.g. "  milk " becomes "milk"; blank text gives "".
            listener.onSearchClick(this, getText().toString().trim());
        }
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view, String keyword);
    }
}
