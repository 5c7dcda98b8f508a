/*
 * Runs a shop management screen. Header text comes from the launching intent's extras and from
 * stored settings. Two tabs swap a custom-goods fragment and a resell-goods fragment inside one
 * container. A draggable floating image opens the goods library screen. onCreate injects the
 * annotated views, then initView fills the header, adds the first fragment and wires the listeners
 * through initViewEvent. The share text opens a full-screen popup whose three choices build the
 * same invitation link and send it to a different SHARE_MEDIA platform, while shareListener keeps
 * the progress dialog up during a share.
 */
package com.briravia.caigou.pushhand.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.app.Config;
import com.briravia.caigou.pushhand.fragment.CustomGoodsFragment;
import com.briravia.caigou.pushhand.fragment.ResellGoodsFragment;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 店铺管理界面
 */

public class ShopManageActivity extends BasePushActivity implements View.OnClickListener{
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back ;

    @ViewInject(R.id.rel_custom_goods)
    RelativeLayout rel_custom_goods ;

    @ViewInject(R.id.rel_resell_goods)
    RelativeLayout rel_resell_goods ;

    @ViewInject(R.id.tv_custom_goods)
    TextView tv_custom_goods ;

    @ViewInject(R.id.tv_resell_goods)
    TextView tv_resell_goods ;

    @ViewInject(R.id.view_custom)
    View view_custom ;

    @ViewInject(R.id.view_resell)
    View view_resell ;

    @ViewInject(R.id.container)
    FrameLayout container ;

    @ViewInject(R.id.linear_top)
    LinearLayout linear_top ;

    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name ;

    @ViewInject(R.id.tv_shop_business)
    TextView tv_shop_business ;

    @ViewInject(R.id.tv_shop_address)
    TextView tv_shop_address ;

    @ViewInject(R.id.iv_identity)
    ImageView iv_identity ;

    @ViewInject(R.id.iv_shop_head)
    CircleImageView iv_shop_head ;

    @ViewInject(R.id.tv_share)
    TextView tv_share ;

    @ViewInject(R.id.tv_copy)
    TextView tv_copy ;

    @ViewInject(R.id.tv_invite_code)
    TextView tv_invite_code ;

    @ViewInject(R.id.iv_goods_library)
    ImageView iv_goods_library ;

    /**
     * Fragment currently visible in the container; onClick hides it before showing or adding the
     * tapped tab's fragment, so only one tab's fragment is shown at a time.
     */
    private Fragment cacheFragment ;
    private FragmentManager manager ;
    /**
     * Used only for the first add in initView; each click in onClick builds its own transaction.
     */
    private FragmentTransaction ft ;

    /**
     * Replaced by a new popup every time the share text is tapped.
     */
    private SelectShreWindow popWindow ;
    /**
     * Created in initView; shareListener shows it when a share starts and closes it on result,
     * error or cancel.
     */
    private ProgressDialog dialog ;

    private UMWeb web ;

    /**
     * Invitation page URL ending in "userId=", so the share methods only append the stored numeric
     * user id.
     */
    private String shareUrl ;

    /**
     * Read once in initView and used by the share methods as the thumbnail source, with a bundled
     * icon as fallback.
     */
    private String storeLogo ;

    private String shopName ;
    private String businessCategory ;
    private String shopAddress ;
    private boolean isPerson ;
    private String inviteCode ;

    /**
     * The views are injected before initView runs, because the annotated fields stay null until
     * injection. Tinting only happens from KITKAT on, which matches the API level
     * setTranslucentStatus targets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.push_main);
        }
        setContentView(R.layout.activity_push_shop_manage);
        x.view().inject(this);
        initView();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is set or cleared with bitwise operations, so the other window flags keep their
        // values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView(){
        // The header is made focusable and given focus, so the screen opens with focus on it
        // rather than on another view.
        linear_top.setFocusable(true);
        linear_top.setFocusableInTouchMode(true);
        linear_top.requestFocus();

        storeLogo = PropertyConfig.getInstance(this).getString("STORE_LOGO") ;

        // Config.isDubug selects the host; the page path and query are the same for both hosts.
        if(Config.isDubug){
            shareUrl = Config.DEBUG_BASE_URL + "/memberapi/push_hands/html/invitation_code.html?userId=";
        }else{
            shareUrl = Config.BASE_URL + "/memberapi/push_hands/html/invitation_code.html?userId=";
        }

        shopName = getIntent().getStringExtra("PUSH_SHOP_NAME") ;
        businessCategory = getIntent().getStringExtra("PUSH_SHOP_CATEGORY") ;
        shopAddress = getIntent().getStringExtra("PUSH_SHOP_ADDRESS") ;
        // When the extra is absent this defaults to true, so the person icon is shown.
        isPerson = getIntent().getBooleanExtra("PUSH_IS_PERSON",true) ;
        inviteCode = getIntent().getStringExtra("PUSH_INVITE_CODE") ;

        tv_shop_name.setText(shopName);
        tv_shop_business.setText("主营  " + businessCategory);
        tv_shop_address.setText("地址  " + shopAddress);
        tv_invite_code.setText(inviteCode);

        // The image is loaded only while the activity is not finishing. The query parameter asks
        // the image host for a copy resized to width 150.
        if(!isFinishing()){
            Glide.with(this)
                    .load(PropertyConfig.getInstance(this).getString("STORE_LOGO") + "?x-oss-process=image/resize,w_150")
                    .into(iv_shop_head) ;
        }

        if(isPerson){
            iv_identity.setBackgroundResource(R.mipmap.icon_push_person);
        }else {
            iv_identity.setBackgroundResource(R.mipmap.icon_push_company);
        }

        dialog = new ProgressDialog(this) ;

        // The first fragment is added under its tag, so onClick later finds it with
        // findFragmentByTag instead of creating a second instance.
        manager = getSupportFragmentManager() ;
        ft = manager.beginTransaction() ;

        cacheFragment = new CustomGoodsFragment();
        ft.add(R.id.container, cacheFragment, CustomGoodsFragment.TAG);
        ft.commit() ;

        // Starts with the custom tab marked, matching the fragment just added.
        tv_custom_goods.setSelected(true);
        view_custom.setVisibility(View.VISIBLE);

        initViewEvent() ;
    }

    private void initViewEvent(){
        linear_back.setOnClickListener(this);

        rel_custom_goods.setOnClickListener(this);
        rel_resell_goods.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        iv_goods_library.setOnClickListener(this);

        // Moves the floating button with the finger. The returned isDrag value decides whether the
        // tap still counts as a click.
        iv_goods_library.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture resets the drag state. Returning false on DOWN leaves
                        // the view's normal press handling in place, so a plain tap still fires
                        // onClick.
                        isDrag = false ;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break ;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX ;
                        int dy = (int) event.getRawY() - lastY ;

                        // Straight-line distance since the last recorded point; for example dx 3
                        // and dy 4 give 5, which counts as a drag.
                        int distance = (int) Math.sqrt(dx * dx + dy * dy) ;

                        Log.e("distance---->","" + distance);
                        // Jitter under 3 pixels is ignored without updating lastX and lastY, so
                        // small moves add up until they pass the threshold. For example dx 1 and
                        // dy 2 give 2.
                        if(distance < 3){
                            break ;
                        }

                        isDrag = true ;
                        // Shifts all four edges by the same delta, which keeps the view's size.
                        int left = v.getLeft() + dx ;
                        int bottom = v.getBottom() + dy ;
                        int right = v.getRight() + dx  ;
                        int top = v.getTop() + dy ;

                        // Each clamp pins one edge to the screen border and rebuilds the opposite
                        // edge from the view size. For example left -10 with width 80 becomes left
                        // 0 and right 80.
                        if(left < 0){
                            left = 0 ;
                            right = left + v.getWidth() ;
                        }

                        if(top < 0){
                            top =0 ;
                            bottom = top + v.getHeight() ;
                        }

                        if(right > MyUtil.getScreenWidth(ShopManageActivity.this)){
                            right = MyUtil.getScreenWidth(ShopManageActivity.this) ;
                            left = right - v.getWidth() ;
                        }

                        if(bottom > MyUtil.getScreenHeight(ShopManageActivity.this)){
                            bottom = MyUtil.getScreenHeight(ShopManageActivity.this) ;
                            top = bottom - v.getHeight() ;
                        }

                        // Positions the view directly, without changing its layout params.
                        v.layout(left,top,right,bottom);

                        // Resets the reference point so the next MOVE measures only the new
                        // motion.
                        lastX = (int) event.getRawX() ;
                        lastY = (int) event.getRawY() ;

                        v.postInvalidate();
                        break ;

                        default:
                            break ;
                }
                // Once a drag has started, every later event returns true, including UP, so the
                // click listener does not fire and a drag never opens the goods library.
                return isDrag ;
            }
        });
    }

    /**
     * Clears both tab labels and indicators so the caller can mark exactly one tab.
     */
    private void clearState(){
        tv_custom_goods.setSelected(false);
        tv_resell_goods.setSelected(false);
        view_custom.setVisibility(View.INVISIBLE);
        view_resell.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared across the touch events of one gesture; it must live outside the listener because
     * each event is a separate call.
     */
    private boolean isDrag ;
    private int lastX ;
    private int lastY ;

    @Override
    public void onClick(View v) {
        // One transaction per click, committed after the switch; branches that do not touch
        // fragments commit it with nothing in it.
        FragmentTransaction transaction = manager.beginTransaction();

        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break ;

            case R.id.tv_share:
                popWindow = new SelectShreWindow(this);
                popWindow.showAtLocation(tv_share, Gravity.CENTER, 0, 0);
                break ;

            case R.id.tv_copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the code as displayed, trimmed, not the raw extra.
                cm.setText(tv_invite_code.getText().toString().trim());

                // Uses a custom centered toast layout instead of the default text toast.
                View toastView = LayoutInflater.from(this).inflate(R.layout.toast_copy_tip,null);
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, 0);//显示的位置
                toast.setDuration(Toast.LENGTH_SHORT);//显示的时间
                toast.setView(toastView);
                toast.show();
                break ;

            case R.id.rel_custom_goods:
                clearState();
                tv_custom_goods.setSelected(true);
                view_custom.setVisibility(View.VISIBLE);

                // Hides the visible fragment, then finds the target fragment by tag. On the first
                // visit it is added; after that it is only shown, so its state survives tab
                // switches. Tapping the tab that is already open hides and re-shows the same
                // fragment in one transaction.
                if(cacheFragment != null){
                    transaction.hide(cacheFragment) ;
                }
                cacheFragment = manager.findFragmentByTag(CustomGoodsFragment.TAG) ;
                if(cacheFragment == null){
                    cacheFragment = new CustomGoodsFragment() ;
                    transaction.add(R.id.container,cacheFragment,CustomGoodsFragment.TAG) ;
                }else {
                    transaction.show(cacheFragment) ;
                }
                break ;

            case R.id.rel_resell_goods:
                clearState();
                tv_resell_goods.setSelected(true);
                view_resell.setVisibility(View.VISIBLE);

                if(cacheFragment != null){
                    transaction.hide(cacheFragment);
                }

                cacheFragment = manager.findFragmentByTag(ResellGoodsFragment.TAG);
                if(cacheFragment == null){
                    cacheFragment = new ResellGoodsFragment() ;
                    transaction.add(R.id.container, cacheFragment,ResellGoodsFragment.TAG);
                }else {
                    transaction.show(cacheFragment);
                }
                break ;

            // Starts the goods library screen; a drag on this image is blocked from reaching here
            // by the touch listener.
            case R.id.iv_goods_library:
                Intent intent = new Intent(this,HandGoodsManageActivity.class) ;
                startActivity(intent);
                break ;
        }
        transaction.commit();
    }

    /**
     * Ties the progress dialog to the lifetime of a share; every outcome closes the dialog.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    /**
     * Full-screen share picker. Each option dismisses the popup and then calls the matching share
     * method; tapping view_top only dismisses it.
     */
    public class SelectShreWindow extends PopupWindow {
        private View mMenuView ;

        private View view_top ;
        private LinearLayout linear_qq ;
        private LinearLayout linear_wx ;
        private LinearLayout linear_friend ;

        public SelectShreWindow(Activity context){
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_select_share, null) ;

            view_top = mMenuView.findViewById(R.id.view_top) ;
            linear_qq = (LinearLayout) mMenuView.findViewById(R.id.linear_qq) ;
            linear_wx = (LinearLayout) mMenuView.findViewById(R.id.linear_wx) ;
            linear_friend = (LinearLayout) mMenuView.findViewById(R.id.linear_friend) ;

            view_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            linear_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareToQQ();
                }
            });

            linear_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareToWx();
                }
            });

            linear_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareToFriend();
                }
            });

            this.setContentView(mMenuView) ;
            // MATCH_PARENT in both directions makes the layout's top area the tap target for
            // closing.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT) ;
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Being focusable with a non-null background lets the back key dismiss the popup.
            this.setFocusable(true);
            this.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * Builds the invitation link from shareUrl plus the stored USER_ID, so id 42 gives
     * "...invitation_code.html?userId=42". The link is sent to the QQ platform with shareListener
     * as the callback.
     */
    private void shareToQQ(){
        web = new UMWeb(shareUrl + PropertyConfig.getInstance(this).getInt("USER_ID")) ;
        web.setTitle("邀您加入店铺");
        // A null logo, the literal text "null" or an empty value all fall back to the bundled
        // icon.
        if(storeLogo != null && !storeLogo.equals("null") && !storeLogo.equals("")){
            UMImage thumb = new UMImage(this, storeLogo);
            web.setThumb(thumb);
        }else{
            UMImage thumb = new UMImage(this, R.mipmap.icon_logo_cg);
            web.setThumb(thumb);
        }
        web.setDescription("Hi，向您推荐了" + shopName + "专属店铺，点击链接去注册，新鲜好货等你哦");
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
                .share();
    }

    /**
     * Same link, title, thumbnail rule and description as shareToQQ, sent to the WEIXIN platform
     * instead.
     */
    private void shareToWx(){
        web = new UMWeb(shareUrl + PropertyConfig.getInstance(this).getInt("USER_ID")) ;
        web.setTitle("邀您加入店铺");
        if(storeLogo != null && !storeLogo.equals("null") && !storeLogo.equals("")){
            UMImage thumb = new UMImage(this, storeLogo);
            web.setThumb(thumb);
        }else{
            UMImage thumb = new UMImage(this, R.mipmap.icon_logo_cg);
            web.setThumb(thumb);
        }
        web.setDescription("Hi，向您推荐了" + shopName + "专属店铺，点击链接去注册，新鲜好货等你哦");
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
                .share();
    }

    /**
     * Uses a different title from the other two share methods and sends the link to WEIXIN_CIRCLE.
     */
    private void shareToFriend(){
        web = new UMWeb(shareUrl + PropertyConfig.getInstance(this).getInt("USER_ID")) ;
        web.setTitle("专属店铺邀请");
        if(storeLogo != null && !storeLogo.equals("null") && !storeLogo.equals("")){
            UMImage thumb = new UMImage(this, storeLogo);
            web.setThumb(thumb);
        }else{
            UMImage thumb = new UMImage(this, R.mipmap.icon_logo_cg);
            web.setThumb(thumb);
        }
        web.setDescription("Hi，向您推荐了" + shopName + "专属店铺，点击链接去注册，新鲜好货等你哦");
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
                .share();
    }

    /**
     * Forwards activity results to the share SDK so it receives results from the share platforms'
     * activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the share SDK's hold on this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
