/*
 * Groups small unrelated static helpers: logging, a progress dialog, Handler messaging, page
 * counting, emptying a list through its iterator, and a demo of styled text spans. The helpers
 * share no state, so they can be called in any order. cancleLoading takes the dialog that
 * showProgressDialog returned.
 */
package com.briravia.caigou.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Page;

import java.util.Iterator;
import java.util.List;

public class LogUtils {

    public static void showLog(String info) {
        // Null or empty info is replaced by an empty string before logging.
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        android.util.Log.i("LogUtils:", info);
    }

    public static void LogE(String log, String msg) {
        android.util.Log.e(log, msg);
    }

    public static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage("数据提交中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        return pd;
    }

    public static void cancleLoading(ProgressDialog pd) {
        pd.cancel();
        pd.dismiss();
    }

    /**
     * Removes every element through the iterator, printing the list before and after each removal,
     * so the caller's list ends up empty. Removing via the iterator avoids a
     * ConcurrentModificationException.
     */
    public static void iteratorRemove(List<Class> list) {
        List<Class> students = list;
        System.out.println(students);

        Iterator<Class> stuIter = students.iterator();
        while (stuIter.hasNext()) {
            Class stu = stuIter.next();
            stuIter.remove();
            System.out.println(students);
        }
    }

    /**
     * Message.obtain takes a pooled message; id goes in what and msg in obj for the handler to
     * read.
     */
    public static void sendMsg(int id, String msg, Handler handler) {
        Message message = Message.obtain();
        message.what = id;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Rounds total/pageSize up: 25 items at 10 per page give 2 full pages plus remainder 5, so 3.
     * A pageSize of 0 throws ArithmeticException.
     */
    public static int getTotalPage(Page page) {
        int totalPage = page.getTotal() / page.getPageSize();
        int extraPage = page.getTotal() % page.getPageSize();
        return extraPage != 0 ? ++totalPage : totalPage;
    }
    public static void text(TextView txtInfo,Context context){
        android.text.SpannableString ss = new android.text.SpannableString("红色打电话斜体删除线绿色下划线图片:.");

//设置字体的颜色,从0开始，2结尾，不包括2    字体为红色
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xffff0000);
        ss.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//打电话
        android.text.style.URLSpan span2 = new android.text.style.URLSpan("tel:4155551212");
        ss.setSpan(span2, 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置粗斜体
        android.text.style.StyleSpan span3 = new android.text.style.StyleSpan (android.graphics.Typeface.BOLD_ITALIC );
        ss.setSpan(span3, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置删除线
        android.text.style.StrikethroughSpan span4 = new android.text.style.StrikethroughSpan();
        ss.setSpan(span4, 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置下划线
        android.text.style.UnderlineSpan span5 = new android.text.style.UnderlineSpan();
        ss.setSpan(span5, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置字体颜色
        ForegroundColorSpan span6 = new ForegroundColorSpan(0xff00ff00);
        // Green on 10–13 overlaps the underline on 10–16, so both styles apply to those
        // characters.
        ss.setSpan(span6, 10, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置图片
        Drawable d = context.getResources().getDrawable(R.mipmap.ic_launcher);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        android.text.style.ImageSpan span7 = new android.text.style.ImageSpan(d , android.text.style.ImageSpan.ALIGN_BASELINE );
        // Span ends are exclusive char indexes into the 19-character text, so 18–19 places the
        // image over the final '.'.
        ss.setSpan(span7, 18, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        /**
         * 最后这里最关键，一定得加不然上面设置的点击事件都没有用  一定要放到最后部分加
         */
        txtInfo.setText(ss);
        // LinkMovementMethod makes the URLSpan on 2–5 respond to taps; without it the span is
        // drawn but not clickable.
        txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
