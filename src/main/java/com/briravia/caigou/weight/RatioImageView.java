/*
 * An ImageView that copies another view's size and screen position, plus helpers that animate a
 * view. setRatio records startView's size and aspect ratio and the screen positions of startView
 * and endView. From then on, onMeasure forces this view to startView's size and moves it to
 * startView's screen coordinates. startAnim needs a non-zero size from setRatio, otherwise it
 * returns at once. animToTagOnWindows uses none of this state: it scales a given view around a
 * chosen screen point.
 */
package com.briravia.caigou.weight;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

public class RatioImageView extends ImageView {

    //图片比例
    private float ratio = 0;
    private Context mContext;
    private View startView;
    private View endView;
    private int width;
    private int height;
    private int x_start,y_start,goalX,goalY;

    public RatioImageView(Context context) {
        super(context);
        mContext = context;
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this only after both views are laid out. Before layout, getWidth and getHeight return
     * 0, and startAnim then returns without animating. For example, a 200x100 start view gives a
     * ratio of 2.0.
     */
    public void setRatio(View startView,View endView) {
        this.startView = startView;
        this.endView = endView;

        width = startView.getWidth();
        height = startView.getHeight();

        //计算图片的宽高比例
        ratio = (float) width / height;

        int[] position_start = new int[2];
        startView.getLocationOnScreen(position_start);

        int[] position_end = new int[2];
        endView.getLocationOnScreen(position_end);

        //起始点X,Y
        x_start = position_start[0];
        y_start = position_start[1];

        //目标点X,Y
        goalX = position_end[0];
        goalY = position_end[1];

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While ratio is still 0, meaning setRatio was never called, normal measuring applies.
        if (ratio != 0) {
            // This recovers startView's height from its width, so 200 / 2.0 gives 100. The cast
            // below truncates any fraction.
            float heigh = width / ratio;
            //设置控件的MeasureSize为指定宽度和高度
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) heigh, MeasureSpec.EXACTLY);

            //x,y  View的左上角坐标
            setX(x_start);
            setY(y_start);
        }

        //将根据父控件的建议(MeasureSpec.EXACTLY):根据设置好的宽、高自身决定实际(控件)宽、高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void startAnim(View view) {

        // The sizes are 0 until setRatio has run on a laid-out view.
        if (width == 0 || height == 0) {
            return;
        }

        //目标点中心X,Y
        int goalCenterX = (int) ((goalX) + endView.getMeasuredWidth()/2f);
        int goalCenterY = (int) ((goalY) + endView.getMeasuredHeight()/2f);

        //缩放比例
        float scale = endView.getMeasuredWidth()/startView.getMeasuredWidth();

        AnimatorSet set = new AnimatorSet();

        //属性动画 for 缩放
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f);
        animX.setDuration(300);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f);
        animY.setDuration(300);
        //属性动画 for 移动
        ObjectAnimator animTransX = ObjectAnimator.ofFloat(view, "x", x_start, x_start + 30);
        animTransX.setDuration(300);
        ObjectAnimator animTransY = ObjectAnimator.ofFloat(view, "y", y_start, y_start - 30);
        animTransY.setDuration(300);

        // The two play chains have no order between them, so all four animators start together.
        set.play(animX).with(animY);
        set.play(animTransX).with(animTransY);
        //启动动画
        set.start();

        //动画监听
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 以指定中心点缩放标签
     *
     * @param tagView
     */
    public void animToTagOnWindows(final View tagView, final int toCenterX,
                                   final int toCenterY, float scale) {
        // 得到标签在屏幕上的位置
        int[] winXY = new int[2];
        // winXY receives the view's left and top in screen coordinates.
        tagView.getLocationOnScreen(winXY);// 这里得到的是屏幕中绝对的值

        //需要扩展到的宽、高
        float toX = tagView.getMeasuredWidth() * scale;
        float toY = tagView.getMeasuredHeight() * scale;

        //空间中的中心点（轴心)
        float pivtX = (toCenterX - winXY[0]) * 1.0f / tagView.getMeasuredWidth();
        float pivtY = (toCenterY - winXY[1]) * 1.0f / tagView.getMeasuredHeight();

        Toast.makeText(getContext(), "toX=" + toX + ",toY=" + toY+",pivotX="+pivtX+",pivtY="+pivtY, Toast.LENGTH_LONG).show();

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                scale,
                1.0f,
                scale,
                Animation.RELATIVE_TO_SELF, pivtX,
                Animation.RELATIVE_TO_SELF, pivtY
        );
        // The scale lasts 5 s, and setFillAfter keeps the final scaled look after the animation
        // ends.
        scaleAnimation.setDuration(5000);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        tagView.startAnimation(scaleAnimation);
    }

}
