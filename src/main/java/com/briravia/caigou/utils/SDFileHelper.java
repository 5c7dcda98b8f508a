/*
 * Downloads an image through Glide as re-encoded bytes and writes them to a file on external
 * storage. savePicture starts an asynchronous load whose callback hands the bytes to savaFileToSD.
 * That method uses MyApplication.cachePath when it is set, otherwise a fixed folder under the
 * external storage root, creates missing directories and writes the file. Errors in the callback
 * are only printed, so savePicture gives its caller no result.
 */
package com.briravia.caigou.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briravia.caigou.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * sdcard卡操作辅助类
 */
public class SDFileHelper {

    private Context context;

    public SDFileHelper(Context context) {
        this.context = context;
    }

    /**
     * 根据url缓存图片
     *
     * @param fileName 保存文件的 filesave.jpg
     * @param url      访问图片的url
     */
    public void savePicture(final String fileName, String url) {

        Glide.with(context).load(url)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                        try {
                            //获取到图片并开始缓存
                            savaFileToSD(fileName, bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * 根据路径 保存文件名字 将数据流解析成文件存到本地路径中去
     * @param filename 文件名
     * @param bytes   数据流
     * @throws Exception    可能因为 内存卡空间不足出现的异常
     */
    public void savaFileToSD(String filename, byte[] bytes) throws Exception {
        //如果手机已插入sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath ;

            // File(filePath, filename) adds the separator itself, so cachePath works with or
            // without a trailing one.
            if (!TextUtils.isEmpty(MyApplication.cachePath)){
                filePath=MyApplication.cachePath;
            }else {
                filePath = Environment.getExternalStorageDirectory() + File.separator + "gpt" + File.separator + "imgcache" + File.separator;
            }
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //文件
            File adFile = new File(filePath, filename);
            // An existing file with the same name is overwritten.
            FileOutputStream output = new FileOutputStream(adFile);
            try {
                //将bytes写入到输出流中
                output.write(bytes);
            } finally {
                //关闭输出流
                output.close();
            }
            Log.i("..", "缓存广告成功");
        } else {
            // When storage is not mounted nothing is written and no exception is thrown; only a
            // log line records it.
            Log.i("..", "因内存卡问题缓存广告失败");
        }
    }


}
