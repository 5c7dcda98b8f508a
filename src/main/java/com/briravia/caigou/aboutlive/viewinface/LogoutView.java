/*
 * View callbacks reporting whether logout succeeded or failed, with no further detail.
 */
package com.briravia.caigou.aboutlive.viewinface;

public interface LogoutView extends MvpView {

    void logoutSucc();

    void logoutFail();
}
