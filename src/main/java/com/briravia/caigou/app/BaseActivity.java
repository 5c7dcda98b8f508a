package com.briravia.caigou.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briravia.caigou.weight.LoadingDialog;
import com.hwangjr.rxbus.RxBus;

/**
 * Base of the buyer-side screens. Subclasses set their own layout and call x.view().inject(this)
 * themselves; this class only registers them on RxBus (their @Subscribe methods rely on it, none of
 * them registers itself) and gives the loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The dialog last shown. Each show builds a new one, so hideDialog dismisses only the latest.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    /**
     * Returns a plain View, as findViewById did when the screens were written. With the generic
     * {@code <T extends View> T findViewById(int)} of support 28, calls such as
     * {@code popup.showAtLocation(findViewById(id), gravity, x, y)} are ambiguous between
     * PopupWindow's View and IBinder overloads.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String msg) {
        // A screen that is closing cannot show a window any more.
        if (isFinishing()) {
            return;
        }
        hideDialog();
        dialog = new LoadingDialog(this, msg);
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
    protected void onDestroy() {
        hideDialog();
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
