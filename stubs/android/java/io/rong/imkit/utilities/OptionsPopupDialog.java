// Stand-in for RongCloud IMKit's OptionsPopupDialog: a list of options; reports the index tapped.
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class OptionsPopupDialog {
    private final Context context;
    private final String[] options;
    private OnOptionsItemClickedListener listener;

    public interface OnOptionsItemClickedListener {
        void onOptionsItemClicked(int which);
    }

    private OptionsPopupDialog(Context context, String[] options) {
        this.context = context;
        this.options = options;
    }

    public static OptionsPopupDialog newInstance(Context context, String[] options) {
        return new OptionsPopupDialog(context, options);
    }

    public OptionsPopupDialog setOptionsPopupDialogListener(OnOptionsItemClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOptionsItemClicked(which);
                }
            }
        }).show();
    }
}
