// Stand-in for youth Banner's ImageLoaderInterface: makes the view for one banner page and shows an image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    /** Shows the image at path (whatever the app put in the banner's image list) in view. */
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
