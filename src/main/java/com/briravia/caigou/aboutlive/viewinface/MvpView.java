package com.briravia.caigou.aboutlive.viewinface;

/**
 * Description: Base interface of view in MVP.
 */

public interface MvpView {

}
