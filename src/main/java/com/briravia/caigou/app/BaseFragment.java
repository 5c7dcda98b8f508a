package com.briravia.caigou.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.briravia.caigou.weight.LoadingDialog;

/**
 * Base of the tab and list fragments: the loading dialog, shown on the context the fragment passes
 * (its activity). The fragments register on RxBus themselves.
 */
public class BaseFragment extends Fragment {

    /**
     * The dialog last shown; hideDialog dismisses only this one.
     */
    private LoadingDialog dialog;

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public void showLoadingDialog(Context context, String msg) {
        // Before attach or after detach getActivity() is null; there is no window to show on.
        if (context == null) {
            return;
        }
        hideDialog();
        dialog = new LoadingDialog(context, msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideDialog();
        super.onDestroyView();
    }
}
