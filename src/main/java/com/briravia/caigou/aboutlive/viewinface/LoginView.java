/*
 * View callbacks reporting login success, or failure with message, code and description.
 */
package com.briravia.caigou.aboutlive.viewinface;

public interface LoginView extends MvpView {

    void loginSucc();

    void loginFail(String errMsg,int code,String description);
}
