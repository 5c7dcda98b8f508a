package com.briravia.caigou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a view (the goods share card) to a PNG file.
 */
public class ScreenShot {

    /**
     * Draws view into a bitmap and writes it to file as PNG, replacing the file's content. A view
     * that has not been laid out yet is first measured and laid out at its own preferred size.
     * Write errors are printed and leave the file as it is; the PNG is written to a temporary file
     * beside it first and only then moved over it.
     */
    public static void shoot(Context context, File file, View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        FileOutputStream fos = null;
        File tmp = new File(file.getPath() + ".tmp");
        boolean written = false;
        try {
            fos = new FileOutputStream(tmp);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("PNG could not be written to " + tmp);
            }
            fos.flush();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
        if (!written || !tmp.renameTo(file)) {
            tmp.delete();
        }
    }
}
