/*
 * Asks a server for the newest app build, offers the update to the user, downloads the package and
 * hands it to the system installer. isNeedUpdate posts a signed request on a worker thread, waits
 * for it, and stores the server's version code, download URL and name in default
 * SharedPreferences. It then compares that code with the installed versionCode. doNewVersionUpdate
 * reads the same stored values through VersionManage to build the prompt and shows an optional or
 * a forced dialog. Both dialogs lead to showDownloadDialog, which downloads off the main thread
 * and ends in installApk, and the dialog buttons cast the context to an Activity, so it must be
 * one.
 */
package com.briravia.caigou.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.briravia.caigou.activity.FirstActivity;
import com.briravia.caigou.activity.SplashActivity;
import com.briravia.caigou.activity.ZMainActivity;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context context;

	/**
	 * These codes are what the request sends as versionType; versionType itself defaults to the
	 * merchant code "0".
	 */
	public static String CLIENT_VERSION_TYPE = "1";//客户端版本类型
	public static String MERCHANT_VERSION_TYPE = "0";//商户版本类型
	public static String PARK_VERSION_TYPE = "2";//停车版本类型

	public String versionType = "0";//下载版本类型

	public UpdateManager(Context context,String vType,final boolean isJump) {
		// The context serves preference access, package lookup, dialogs and starting activities.
		this.context = context;
		this.versionType = vType;
	}

	/**
	 * 比较APP版本
	 */
	public boolean isNeedUpdate(final String baseUrl){
		boolean suc = false;
		// The HTTP call runs on its own thread because Android forbids network I/O on the main
		// thread.
		Thread request = new Thread(){
			@Override
			public void run() {
				String result = null;
				String param = "";
				String urlstr = "/checkVersionUpdate.do";
				JSONObject json = new JSONObject();
				JSONObject jsons = new JSONObject();
				String timestamp = "" + new Date().getTime();
				// The signed content is versionType followed by the millisecond timestamp, e.g.
				// "1" and "123" give "1123", salted and hashed with MD5.
				String content = versionType + timestamp;
				String encryptedMsg = SecurityUtil.encryptBySalt(SecurityUtil.MD5, content.toString(), "YOUR_SECURITY_SALT");
				try {
					json.put("versionType", versionType);
					// The body becomes
					// {"parameter":{"versionType":...},"timestamp":...,"encryptedMsg":...}.
					jsons.put("parameter", json);
					jsons.put("timestamp",timestamp);
					jsons.put("encryptedMsg",encryptedMsg);
					param = jsons.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON failed, param stays "" and an empty body is posted.
				result = HttpUtil.httpPost(baseUrl+urlstr, param);
				System.out.println("获取后台客户端版本信息:"+result);
				// A null or empty reply leaves stored values untouched, so the comparison below
				// uses whatever was stored before, or 0.
				if(result != null && !"".equals(result)){
					JSONObject resultobj = null;
					try {
						resultobj = new JSONObject(result);
						// Only code "0000" updates the stored values, and "version" must be a
						// decimal integer string.
						if(resultobj.optString("code").equals("0000")){
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("serApp_verCode", Integer.valueOf(resultobj.optString("version")));
							editor.putString("downUrl", resultobj.optString("downUrl"));
							editor.putString("serApp_verName", resultobj.optString("name"));
							// commit writes synchronously, so the values are in place before join
							// returns below.
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		request.start();
		//阻塞调用线程直到请求结束，等待版本信息写入后再比较。
		try {
			request.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, the local code stays 0 and any positive server code means
		// an update.
		int locApp_verCode = 0;//当前本地应用程序版本号
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			//当前版本号（整形）
			locApp_verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VersionManage manager = new VersionManage(context);
		System.out.println("本地应用版本号："+locApp_verCode);
		int serApp_verCode = manager.getVersionCode();//服务器应用程序版本号
		System.out.println("服务器版本号："+serApp_verCode);
		// Example: local 12 and server 13 give true; equal codes, or the default server code 0,
		// give false.
		if(locApp_verCode < serApp_verCode){
			suc = true;
		}
		return suc;
	}

	/**
	 * status 1 shows the optional dialog and 2 the forced one; any other value shows nothing.
	 */
	public void doNewVersionUpdate(int status){
		String verName = "";
		int verCode = -1;
		String pagname = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			//当前版本名称
			verName = info.versionName;
			//当前版本号（整形）
			verCode = info.versionCode;
			//包名
			pagname = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		VersionManage manager = new VersionManage(context);
		// The URL and name come from what isNeedUpdate stored, or "" if nothing was stored.
		String url = manager.getAppUrl();
		System.out.println("########app下载地址:########"+url);
		sb.append(",发现新版本:");
		String version = manager.getVersionName();
		sb.append(version);
		sb.append(", 是否更新?");
		String mg = sb.toString();
		if(status == 1){//可选。
			showNoticeDialog(mg,url);
		}else if(status == 2){//强制更新。
			showNoticeMustDialog(mg,url);
		}
	}

	/**
	 * APP强制更新提示对话框
	 * @param appVerUrl 下载连接
	 */
	public void showNoticeMustDialog(String msg,final String appVerUrl){
		// The forced dialog offers only update or leaving the activity, and a touch outside does
		// not dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(msg);
		//更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(appVerUrl);
			}
		});
		//退出
		builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((FirstActivity) context).finish();
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * APP正常更新提示对话框
	 * @param appVerUrl 下载连接
	 */
	public void showNoticeDialog(String msg,final String appVerUrl){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(msg);
		//更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// From API 23 storage writes need a runtime grant; without it, a request with code
				// 220 is made and this click returns without downloading.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					//检查权限
					int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permission != PackageManager.PERMISSION_GRANTED) {
						//请求权限
						ActivityCompat.requestPermissions(((Activity) context),
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								220
						);
						return;
					}
				}
				showDownloadDialog(appVerUrl);
			}
		});
		//以后在说
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Postponing routes to the main screen when IS_LOGIN is set, otherwise to the
				// splash screen, and finishes the current activity either way.
				if(PropertyConfig.getInstance(context).getBoolean("IS_LOGIN")){
					Intent intent = new Intent(context, ZMainActivity.class);
					context.startActivity(intent);
					((FirstActivity) context).finish();
				}else{
					Intent intent = new Intent(context, SplashActivity.class);
					context.startActivity(intent);
					((FirstActivity) context).finish();
				}
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * 下载新版本的APP
	 */
	public void showDownloadDialog(String appVerUrl){
		// The progress dialog is handed to the downloader so it can show progress.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		//设置进度条风格，风格为长形
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread(){
			@Override
			public void run() {
				try {
					// The download blocks the worker thread, and a 3 second pause follows before
					// installing; any exception only closes the dialog.
					File file = DownLoadManager.getFileFromServer(appVerUrl, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 安装APK文件
	 */
	public void installApk(File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问的
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri apkUri = FileProvider.getUriForFile(context, "com.briravia.caigou.fileprovider", file);//在AndroidManifest中的android:authorities值
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		// The process is killed right after the installer starts, so nothing after this call runs.
		context.startActivity(intent);
		//实现更新关闭应用程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
