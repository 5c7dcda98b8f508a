package com.briravia.caigou.aboutlive.presenters;

import android.content.Context;

import com.briravia.caigou.aboutlive.viewinface.LoginView;
import com.briravia.caigou.aboutlive.viewinface.LogoutView;
import com.briravia.caigou.pushhand.helper.Presenter;

/**
 * Live-account login and logout for the live rooms (account id "G" + phone). This build has no
 * live service: registration and login report a failure to the LoginView, and logout, having no
 * session to end, reports success to the LogoutView.
 */
public class LoginHelper extends Presenter {
    private static final String MODULE = "ILiveSDK";
    /**
     * Error code passed with the failure when there is no live service to reach.
     */
    private static final int ERR_NO_SERVICE = -1;

    private Context mContext;
    private LoginView mLoginView;
    private LogoutView mLogoutView;

    public LoginHelper(Context context, LoginView loginView) {
        mContext = context;
        mLoginView = loginView;
    }

    public LoginHelper(Context context, LogoutView logoutView) {
        mContext = context;
        mLogoutView = logoutView;
    }

    /**
     * Registers the live account id with its password, then logs it in.
     */
    public void standardTlsRegister(String id, String password) {
        if (mLoginView != null) {
            mLoginView.loginFail(MODULE, ERR_NO_SERVICE, "no live service in this build");
        }
    }

    /**
     * Ends the live session of the given account id.
     */
    public void standardLogout(String id) {
        if (mLogoutView != null) {
            mLogoutView.logoutSucc();
        }
    }

    @Override
    public void onDestory() {
        mLoginView = null;
        mLogoutView = null;
        mContext = null;
    }
}
