/*
 * Launch screen that decides where the app goes next. initView reads share-link ids from a VIEW
 * intent. A logged-in user with a positive goodsId goes straight to ZMainActivity with those ids.
 * Otherwise it starts the first-install report, the cover-ad request and the version check, all
 * asynchronous. The version result either starts the fade through showAnim or shows an update
 * dialog, and the end of the fade posts message 4 so the handler picks the next screen. The ad
 * request only sets toAd and clientCoverBean, so it affects routing only if it finishes before the
 * fade ends.
 */
package com.briravia.caigou.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.ClientCoverBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Version;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.utils.DeviceUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.UpdateManager;
import com.briravia.caigou.utils.VersionManage;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class FirstActivity extends BaseActivity {


    @ViewInject(R.id.linear_bg)
    LinearLayout linear_bg;

    Intent intent;
    ClientCoverBean clientCoverBean;
    /**
     * Sent as the clientType parameter of the version-check request.
     */
    private int clientType = 20001;

    private int versionFlag = 1;

    /**
     * Created only in the non-share branch of initView, which is also the only path that can show
     * the update dialogs and the permission request that use it.
     */
    private UpdateManager updateManager = null;
    private String versionName;//版本名
    private String downloadUrl;//版本下载地址
    private int updateType;//升级方式:  0不需要升级,  1 提示升级 2 强制升级
    private int versionCode;//线上版本号

    /**
     * Read once per launch, defaulting to true when the key is absent. uploadFirstInstall clears
     * only the stored value, so this field stays true for the rest of this launch and the handler
     * still routes to SpinActivity.
     */
    private boolean isFirstInstall;
    private SharedPreferences preferences;
    /**
     * Kept as a field so the asynchronous upload callback can clear the stored first-install flag
     * after this method has returned.
     */
    private SharedPreferences.Editor editor1;

    /**
     * Starts at 0, so the goodsId > 0 test in initView fails unless a share link supplied a
     * positive id.
     */
    private Integer goodsId = 0;//商品id
    private int activityType = 0; //商品类型
    private int goodsActivityId = 0; //商品促销活动id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // The flag lives in its own preferences file, separate from the "briravia" file opened
        // below.
        preferences = getSharedPreferences("isFirstInstall", MODE_PRIVATE);
        isFirstInstall = preferences.getBoolean("isFirstInstall", true);
        editor1 = preferences.edit();

        SharedPreferences sp = this.getSharedPreferences("briravia", MODE_PRIVATE);
        sp.getBoolean("IS_LOGIN", false);
        SharedPreferences.Editor editor = sp.edit();
        editor.commit();
        Intent share_intent = getIntent();
        String action = share_intent.getAction();
        // Only a VIEW intent, as delivered when the app is opened from a link, is parsed for ids;
        // a normal launch leaves all three at 0.
        if (Intent.ACTION_VIEW.equals(action)) {
            //分享跳转过来
            Uri uri = share_intent.getData();
            if (uri != null && !uri.equals("") && !uri.equals("null")) {
                // Parses run in order, and the first non-numeric value stops the rest while
                // earlier assignments stay. Example: goodsId=12&activityType=x gives goodsId 12,
                // activityType 0 and goodsActivityId 0.
                try {
                    String paramStr = uri.getQueryParameter("goodsId");
                    if (null != paramStr) {
                        goodsId = Integer.valueOf(paramStr);
                    }
                    String activityTypeStr = uri.getQueryParameter("activityType");
                    if (null != activityTypeStr) {
                        activityType = Integer.valueOf(activityTypeStr);
                    }
                    String goodsActivityIdStr = uri.getQueryParameter("goodsActivityId");
                    if (null != goodsActivityIdStr) {
                        goodsActivityId = Integer.valueOf(goodsActivityIdStr);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // The share fast path needs both a non-zero stored USER_ID and goodsId above 0. Example:
        // USER_ID 0 with goodsId 12 falls into the normal flow, and the shared ids are not passed
        // on. finish() takes this screen off the back stack.
        if (PropertyConfig.getInstance(this).getInt("USER_ID") != 0 && goodsId > 0) {
            Intent intent = new Intent(FirstActivity.this, ZMainActivity.class);
            intent.putExtra("shareGoodsId", goodsId);
            intent.putExtra("shareActivityType", activityType);
            intent.putExtra("shareGoodsActivityId", goodsActivityId);
            startActivity(intent);
            finish();
        } else {
            // The stored flag is cleared only after the server accepts the report, so a failed
            // report is sent again on the next launch.
            if (isFirstInstall) {
                uploadFirstInstall(this);
            }
            updateManager = new UpdateManager(this, "1", true);

            // Both calls only enqueue requests and return at once; neither waits for the other,
            // and their callbacks arrive in any order.
            clientCover();
            checkVersion();
        }
    }

    /**
     * Paired with clientCoverBean: the handler shows the ad only when this is true and a cover has
     * been stored. Every failure path below sets it to false, and clientCoverBean stays null until
     * a valid cover arrives.
     */
    boolean toAd = true;//默认去广告页

    //获取广告页
    private void clientCover() {
        Map<String, Object> map = new HashMap<>();
        final Call<Example<ClientCoverBean>> call = HttpMethods.getInstance().getGitHubService().clientCover(map);
        call.enqueue(new retrofit2.Callback<Example<ClientCoverBean>>() {
            @Override
            public void onResponse(Call<Example<ClientCoverBean>> call, Response<Example<ClientCoverBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // Valid is compared as a string, so any value other than exactly "true"
                        // disables the ad.
                        if (response.body().getData().getValid().equals("true")) {
                            toAd = true;
                            clientCoverBean = response.body().getData();
                        } else {
                            toAd = false;
                        }
                    } else {
                        toAd = false;
                    }
                } else {
                    toAd = false;
                }
            }

            @Override
            public void onFailure(Call<Example<ClientCoverBean>> call, Throwable t) {
                toAd = false;
            }
        });
    }


    /**
     * 检测版本号
     */
    public void checkVersion() {
        Map<String, Object> map = new HashMap<>();

        // The installed version code is sent so the server can choose the updateType it returns.
        map.put("versionCode", DeviceUtil.getVersionCode(FirstActivity.this));
        map.put("clientType", clientType);
        Call<Example<Version>> call = HttpMethods.getInstance().gitHubService.MerNewVersions(map);
        call.enqueue(new retrofit2.Callback<Example<Version>>() {
            @Override
            public void onFailure(Call<Example<Version>> call, Throwable t) {
                MyUtil.Tosi(FirstActivity.this, "请检查网络设置");
            }

            /**
             * 0不需要升级
             * 1 提示升级
             * 2 强制升级
             */
            @Override
            public void onResponse(Call<Example<Version>> call, Response<Example<Version>> response) {
                // Only updateType 0 here, or "later" or back in the optional dialog, continues to
                // showAnim. Any other outcome, including a network failure, keeps this screen open
                // with no navigation.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // These values are stored in fields because startUpdate and the permission
                        // callback read them later, after this callback has returned.
                        Version version = response.body().getData();
                        downloadUrl = version.getDownloadUrl();
                        versionName = version.getVersionName();
                        updateType = version.getUpdateType();
                        versionCode = version.getVersionCode();

                        if (version.getUpdateType() == 0) {
                            showAnim();
                        } else {
                            startUpdate();
                        }

                    } else {
                        MyUtil.Tosi(FirstActivity.this, response.body().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Commits the server's version code, download URL and name to the default SharedPreferences
     * synchronously before building the dialog. doNewVersionUpdate then gets its URL and name from
     * VersionManage, not from these fields.
     */
    private void startUpdate(){
            versionFlag = 1;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            int serApp_verCode = versionCode;

            {
                editor.putInt("serApp_verCode", serApp_verCode);
                editor.putString("downUrl", downloadUrl);
                editor.putString("serApp_verName", versionName);
                editor.commit();
                doNewVersionUpdate(updateType);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the UI thread,
     * so messages are handled on that thread and can start activities.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    intent = new Intent(FirstActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case 4:
                    // Routing for message 4. If toAd is true and a cover has been loaded,
                    // FirstAdActivity gets the cover. Otherwise a logged-in user with LOGIN_TYPE 1
                    // goes to ZMainActivity, a logged-in user with any other type goes to
                    // PushMainActivity, and a user who is not logged in goes to SplashActivity.
                    if (toAd && clientCoverBean != null) {
                        intent = new Intent(FirstActivity.this, FirstAdActivity.class);
                        intent.putExtra("clientcover", clientCoverBean);
                    } else {
                        if (PropertyConfig.getInstance(FirstActivity.this).getBoolean("IS_LOGIN")) {

                            if (PropertyConfig.getInstance(FirstActivity.this).getInt("LOGIN_TYPE") == 1) {
                                intent = new Intent(FirstActivity.this, ZMainActivity.class);
                            } else {
                                intent = new Intent(FirstActivity.this, PushMainActivity.class);
                            }

                        } else {
                            intent = new Intent(FirstActivity.this, SplashActivity.class);
                        }
                    }

                    // A first install overrides every choice above. For example, a logged-in user
                    // on first launch goes to SpinActivity, and a loaded ad is not shown.
                    if (isFirstInstall) {
                        intent = new Intent(FirstActivity.this, SpinActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };


    public void showAnim() {

        // Fades the background from 30% to full opacity over 2000 ms. The listener is attached
        // after startAnimation, but it still gets the end event because the animation advances
        // only on later frames.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(2000);
        linear_bg.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reaching the end of the fade posts message 4, which moves the normal flow
                // forward.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * @param updateType 0不需要升级,  1 提示升级 2 强制升级
     */
    public void doNewVersionUpdate(int updateType) {
        // 当前版本
        String curVersion = "";
        // If the package lookup fails, these defaults remain, and the message shows an empty
        // current version.
        int curVersionCode = 0;
        String curPackageName = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            curVersion = packageInfo.versionName;
            curVersionCode = packageInfo.versionCode;
            curPackageName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The message combines the installed versionName with the name from VersionManage. An
        // updateType other than 1 or 2 shows no dialog, so the screen stays where it is.
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(curVersion);
        VersionManage manager = new VersionManage(this);
        String appUrl = manager.getAppUrl();
        System.out.println("########app下载地址:########" + appUrl);
        sb.append(",发现新版本:");
        String version = manager.getVersionName();
        sb.append(version);
        sb.append(", 是否更新?");
        String updateMsg = sb.toString();
        if (updateType == 1) {
            showNoticeDialog(updateMsg, appUrl);
        } else if (updateType == 2) {
            showNoticeMustDialog(updateMsg, appUrl);
        }
    }

    /**
     * 强制升级
     */
    public void showNoticeMustDialog(String updateMsg, final String appVerUrl) {
        // Skips the dialog if the network callback arrives after the activity has started
        // finishing, because a dialog cannot be attached to a closing window.
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("软件版本更新");
            builder.setMessage(updateMsg);
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // From API 23 storage access is a runtime permission. When it is missing, the
                    // download is deferred to onRequestPermissionsResult under request code 220,
                    // which uses the downloadUrl field instead of appVerUrl.
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        int result = ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 220);
                            return;
                        }
                        updateManager.showDownloadDialog(appVerUrl);
                    } else {
                        updateManager.showDownloadDialog(appVerUrl);

                    }

                }
            });
            // A forced update offers only two choices, update or quit; the negative button
            // finishes this screen without routing anywhere.
            builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FirstActivity.this.finish();
                }
            });
            AlertDialog noticeDialog = builder.create();

            noticeDialog.setCancelable(false);//声明对话框不能用back键消失。
            noticeDialog.setCanceledOnTouchOutside(false);//声明对话框不能用touch消失。

            noticeDialog.show();

        }


    }


    /**
     * 信息提示对话框
     */
    public void showNoticeDialog(String updateMsg, final String appVerUrl) {
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("软件版本更新");
            builder.setMessage(updateMsg);
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        int result = ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 220);
                            return;
                        }
                        updateManager.showDownloadDialog(appVerUrl);
                    } else {
                        updateManager.showDownloadDialog(appVerUrl);

                    }

                }
            });
            // Choosing "later" resumes the normal flow through the fade and message 4.
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showAnim();

                }
            });
            AlertDialog noticeDialog = builder.create();

            noticeDialog.setCanceledOnTouchOutside(false);//声明对话框不能用touch消失。
            // Unlike the forced dialog, this one can be dismissed with back, and that cancel also
            // resumes the normal flow.
            noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showAnim();
                }
            });

            noticeDialog.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 220:
                // A denial, or the empty result of a cancelled request, finishes the activity.
                // Only a grant starts the download, and it uses the server URL stored by
                // checkVersion.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    updateManager.showDownloadDialog(downloadUrl);
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 统计安装成功后用户使用次数
     */
    private void uploadFirstInstall(Context context) {
        // Gathers device and app details from DeviceUtil as the report payload; the keys are the
        // server's field names.
        Map<String, Object> moguDate = new HashMap<>();
        //设备信息
        moguDate.put("client_type", DeviceUtil.isTablet(context));//设备类型
        moguDate.put("client_version", DeviceUtil.getVersionName(context));//app应用版本号
        moguDate.put("device_id", DeviceUtil.getDeviceId(context));//设备id
        moguDate.put("device_name", DeviceUtil.getPhoneUser());//用户设备名称
        moguDate.put("device_serial", DeviceUtil.getSerialNumber());//设备序列号
        moguDate.put("device_brand", DeviceUtil.getPhoneBrand());//设备品牌
        moguDate.put("device_model", DeviceUtil.getPhoneModel());//设备型号
        moguDate.put("network_type", DeviceUtil.getNetworkState(context));//网络种类
        moguDate.put("device_version", DeviceUtil.getBuildVersion());//系统版本号

        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().uploadFirstInstall(moguDate);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    // The stored flag is cleared only when HTTP status is 200 and the body code is
                    // 0. A code of -1 does nothing, any other code is only logged, and onFailure
                    // ignores errors, so in those cases the report repeats on the next launch.
                    if (response.body().getCode() != -1 && response.code() == 200) {
                        if (response.body().getCode() == 0) {
                            Log.e("统计用户使用次数", "安装量+1");
                            editor1.putBoolean("isFirstInstall", false);
                            editor1.commit();
                        }else {
                            Log.e("统计用户使用次数", "请求失败");
                        }
                    }
                }
            }
        });
    }

}
