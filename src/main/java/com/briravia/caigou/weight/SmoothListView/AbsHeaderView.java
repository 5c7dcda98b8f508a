/*
 * Base for list header views: fillView stores a non-null entity in mEntity and lets the subclass
 * build its view through getView, while a null entity is refused with false and nothing is built.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

public abstract class AbsHeaderView<T> {
    protected  Context mActivity;
    protected LayoutInflater mInflate;
    protected T mEntity;

    public AbsHeaderView(Context mActivity) {
        this.mActivity = mActivity;
        mInflate = LayoutInflater.from(mActivity);
    }

    protected abstract void getView(T data, ListView parent);

    public boolean fillView(T data, ListView parent) {
        if (data == null) {
            return false;
        } else {
            mEntity = data;
            getView(data, parent);
            return true;
        }
    }
}
