/*
 * Base presenter type that requires subclasses to implement onDestory.
 */
package com.briravia.caigou.aboutlive.presenters;

public abstract class Presenter {

    abstract public void  onDestory();
}
