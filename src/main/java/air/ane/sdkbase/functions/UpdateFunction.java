/*
 * Checks the app's installed version against version limits sent from ActionScript as JSON, then
 * picks one of three paths: hand off to updateComplete, show an optional update prompt, or show a
 * forced one. Accepting an update either opens the download URL in a browser for store builds or
 * binds UpdateApkService to download the APK. While the service downloads, a progress dialog
 * tracks it and unlocks an install button when the file is ready. The versionData and context
 * fields must be set by call before any dialog callback, startService or updateComplete runs.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.VersionData;
import air.ane.update.ExternalResource;
import air.ane.update.HotUpdate;
import air.ane.update.UpdateApkService;
import air.ane.utils.AlertUtil;
import air.ane.utils.RUtil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

import org.json.JSONObject;

public class UpdateFunction implements FREFunction 
{
	protected VersionData versionData;
	private FREContext context;

	private String getVersionName(int version) {
		// Splits a packed version code into three groups of digits. For example, 1002003 gives
		// 1002003/1000000 = 1, (2003)/1000 = 2 and 2003%1000 = 3, so "1.2.3".
		return version / 1000000 + "." + (version % 1000000) / 1000 + "." + version % 1000;
	}

	/**
	 * The field is static, so the bound download service is shared across instances; it is set in
	 * onServiceConnected and used by onDestory and the retry button.
	 */
	private static UpdateApkService apkService;
	/* 下载进度条Dialog*/
	private ProgressDialog mpDialog;

	private File apkFile;
	public static final int REQUEST_CODE = 951623;

	/**
	 * Kept static so onDownloadSuccess can unbind the same connection that startService bound;
	 * each startService call replaces it.
	 */
	public static ServiceConnection serviceConn;

	/**
	 * Forwards teardown only if a download service was ever bound; otherwise it does nothing.
	 */
	public static void onDestory() {
		if (apkService != null) {
			apkService.onDestroy();
		}
	}

	/**
	 * Hands apkFile, set by onDownloadSuccess, to the system package installer by viewing it with
	 * the APK MIME type.
	 */
	private void installApk() {

		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.getActivity().startActivity(intent);
	}
	
	//跳转google play
	private void openInBrowser() 
	{
		// For store builds, fileUrl holds the store or web page rather than an APK.
		Uri uri   = Uri.parse(versionData.fileUrl);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(uri); 
		it.addCategory(Intent.CATEGORY_BROWSABLE); 
		context.getActivity().startActivity(it); 
	}
	
	/**
	 * Builds the non-cancelable download dialog; its install button stays disabled until
	 * onDownloadSuccess enables it.
	 */
	private void setProgressBar() {
		/* 此对话框用于显示下载进度，下载完成后提示用户安装。*/
		mpDialog = new ProgressDialog(context.getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mpDialog.setTitle(RUtil.getRString(R.string.global_tip));
		mpDialog.setIcon(android.R.drawable.stat_sys_download);
		mpDialog.setMessage(RUtil.getRString(R.string.update_function_downloading_wait));
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		// 调用ProgressDialog.setProgress(int)方法来更新进度
		mpDialog.setProgress(0);
		Log.e("MOS", "setProgressBar******0%");
		mpDialog.incrementProgressBy(1);
		mpDialog.setButton(ProgressDialog.BUTTON_POSITIVE, RUtil.getRString(R.string.update_function_install_mos),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ProgressDialog's default maximum is 100, so installing is allowed only
						// once the service has reported full progress.
						int pro_cur = mpDialog.getProgress();
						if (pro_cur >= mpDialog.getMax()) // 下载完成
						{
							if (apkFile != null && apkFile.exists()) {
								installApk();
								
								// Ends this process after launching the installer so the old
								// version does not keep running.
								android.os.Process.killProcess(android.os.Process.myPid()); 
							} else {
								// A button click closes the dialog, so it is shown again when the
								// file is missing.
								mpDialog.show();
							}
						} else {
							Toast.makeText(context.getActivity(), RUtil.getRString(R.string.update_function_file_downloading),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mpDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
				Button btnOpen = mpDialog
						.getButton(ProgressDialog.BUTTON_POSITIVE);
				// Disabled on every show, so the button cannot install before the download
				// finishes.
				btnOpen.setEnabled(false);
			}
		});
		mpDialog.show();
	}

	/**
	 * 在后台下载apk
	 */
	private void startService() {
		// The download needs mounted external storage; without it only a toast appears and no
		// service is bound.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(context.getActivity(),
							RUtil.getRString(R.string.update_function_sdcard_error),
							Toast.LENGTH_LONG).show();
		} else {
			setProgressBar();
			Intent intent = new Intent(context.getActivity(),
					UpdateApkService.class);

			// These extras tell the service what to fetch and which server version it is.
			intent.putExtra("fileUrl", versionData.fileUrl);
			intent.putExtra("messageTxt", versionData.messageTxt);
			intent.putExtra("channelID", versionData.channelID);
			intent.putExtra("serverVersion", versionData.maxVersion);
			serviceConn = new ServiceConnection() {

				public void onServiceDisconnected(ComponentName name) {
					Log.i("ANE", "+++++++++onServiceDisconnected" + name);					
				}

				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// The binder comes from UpdateApkService itself, so the cast yields the
					// running service instance.
					apkService = ((UpdateApkService.UpdateBinder) service)
									.getService();
					// 监听下载进度、下载失败和下载完成
					apkService
							.setOnProgressLisener(new OnProgressListener() {

								public void onProgress(int value) {
									// Values reported by the service drive the bar directly, which
									// the install button's completion check relies on.
									mpDialog.setProgress(value);
									Log.e("MOS", value + "%");
								}

								public void onDownloadError() {

									// A failed download leaves the user two choices: retry through
									// the same bound service or end the app.
									new AlertDialog.Builder(context.getActivity())
									.setTitle(RUtil.getRString(R.string.global_error))
									.setMessage(
											RUtil.getRString(R.string.update_function_network_error))
											.setCancelable(false)
											.setIcon(
													android.R.drawable.stat_notify_error)
											.setPositiveButton(
													RUtil.getRString(R.string.update_function_re_download),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
															apkService
																	.restartDownload();
														}
													})
											.setNegativeButton(
													RUtil.getRString(R.string.exit_game),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
															android.os.Process.killProcess(android.os.Process.myPid());

														}
													}).create().show();

								}

								public void onDownloadSuccess(File file) {
									// Saved so installApk can find the downloaded package.
									apkFile = file;

									Button btnOpen = mpDialog
											.getButton(ProgressDialog.BUTTON_POSITIVE);

									mpDialog.setMessage(RUtil
											.getRString(R.string.update_apk_service_dl_complte));
									btnOpen.setEnabled(true);

									// Once the file exists the connection is no longer needed, so
									// it is released here.
									context.getActivity().unbindService(
											serviceConn);
								}
							});

				}

			};
			context.getActivity().bindService(intent, serviceConn,
					Context.BIND_AUTO_CREATE);
		}
	}
	
	public FREObject call(FREContext _context, FREObject[] args) 
	{
		Log.i("ANE",  "--------------------UpdateFunction---------------");
		this.context = _context;
		// Cleared at the start of every call, before any parsing.
		SDKContext.needCallUpdate = false;
		try {
			// args[0] must be a JSON string; a missing key other than externalResource makes
			// getInt, getString or getBoolean throw, which ends in the catch block.
			JSONObject json = new JSONObject(args[0].getAsString());
			versionData = new VersionData();
			versionData.minVersion = json.getInt("minVersion");
			versionData.maxVersion = json.getInt("maxVersion");
			versionData.fileUrl = json.getString("downloadUrl");
			// Surrounding spaces are removed so the URL parses as given.
			versionData.fileUrl   = versionData.fileUrl.trim();  //去除首尾空格
			versionData.messageTxt = json.getString("messageTxt");
			versionData.channelID  = json.getString("channelID");
			versionData.targetMD5 = json.getString("targetMD5");
			versionData.hotVersion = json.getInt("hotVersion");
			versionData.patchUrl = json.getString("patchUrl");
			versionData.runUpdate = json.getBoolean("runUpdate");
			versionData.isGooglePlay = json.getBoolean("isGooglePlay");
			
			// externalResource is optional; when it is absent an empty string is passed instead.
			if (json.has("externalResource"))
				versionData.setExternalResource(_context.getActivity(), json.getString("externalResource"));
			else
				versionData.setExternalResource(_context.getActivity(), "");

			// The installed versionCode is what every branch below compares against minVersion and
			// maxVersion.
			PackageInfo packageInfo = _context
					.getActivity()
					.getPackageManager()
					.getPackageInfo(
							_context.getActivity()
									.getPackageName(), 0);

			versionData.versionCode = packageInfo.versionCode;

			// Both versions are shown in dotted form through getVersionName, with a wifi hint
			// added only when SDKData.isChina is set.
			String versionMessage = RUtil.getRString(R.string.update_function_current_version)
					+ getVersionName(versionData.versionCode)
					+ "\t"
					+ RUtil.getRString(R.string.update_function_lastest_version)
					+ getVersionName(versionData.maxVersion);
				if(SDKData.isChina)
					versionMessage += " \n" + RUtil.getRString(R.string.update_function_wifi_tip);

			// The shared loading dialog is closed before any prompt appears so the two do not
			// overlap.
			ProgressDialog pDialog = SDKContext.progressDialog;
			
			if (pDialog != null) {
				pDialog.hide();
				pDialog.dismiss();
			}

			// With maxVersion 1002003, an install of 1002004 goes here with false, 1002003 goes to
			// the next branch with true, and anything lower falls through to the prompts.
			if ((versionData.versionCode > versionData.maxVersion))
			{
				// 版本大于后台控制
				this.updateComplete(false);
			} 
			else if (versionData.versionCode == versionData.maxVersion) 
			{
				// 版本等于后台控制版本
				this.updateComplete(true);
			} 
			else 
			{
				// Below minVersion the prompt offers only updating or exiting, unless runUpdate
				// tells it to skip straight to updateComplete.
				if (versionData.versionCode < versionData.minVersion) 
				{
					// 版本小于最小版本号
					if(versionData.runUpdate)
					{
						this.updateComplete(true);
					}
					else
					{	
						new AlertDialog.Builder(_context.getActivity())
								.setTitle(RUtil.getRString(R.string.update_function_need_update))
								.setMessage(versionMessage)
								.setCancelable(false)
								.setIcon(android.R.drawable.stat_notify_error)
								.setPositiveButton(
										RUtil.getRString(R.string.update_function_update_now),
										new DialogInterface.OnClickListener() 
										{
											public void onClick(
													DialogInterface dialog,
													int which) 
													{
														// Store builds open the page and end the process;
														// other builds download in place.
														if (versionData.isGooglePlay)//跳转到谷歌商店
														{
															openInBrowser();
															android.os.Process.killProcess(android.os.Process.myPid()); 
														} 
														else
														{
															startService();
														}
													}
										})
								.setNegativeButton(RUtil.getRString(R.string.exit_game),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												android.os.Process.killProcess(android.os.Process.myPid()); 
											}
										}).create().show();						
					}
				}
				else if (versionData.versionCode >= versionData.minVersion) 
				{
					// 版本大于最小版本小于后台控制版本
					// 提示下载
					new AlertDialog.Builder(_context.getActivity())
							.setTitle(RUtil.getRString(R.string.update_function_has_new_version))
							.setMessage(versionMessage)
							.setCancelable(false)
							.setIcon(android.R.drawable.stat_notify_error)
							.setPositiveButton(
									RUtil.getRString(R.string.update_function_update_now),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
												if (versionData.isGooglePlay)//跳转到谷歌商店
												{
													openInBrowser();
													android.os.Process.killProcess(android.os.Process.myPid());
												}
												else
												{
													startService();
												}
										}
									})
							.setNegativeButton(
									RUtil.getRString(R.string.update_function_cancel_update),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											// Declining still continues through updateComplete,
											// just as an up-to-date install does.
											updateComplete(true);
										}
									}).create().show();
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("ANE", "UpdateFunction->" + e.toString());
			// Without usable version data the update can't go on: say so, as a failed update does.
			AlertUtil.showUpdateFailAlert(_context.getActivity());
		}
		return null;
	}

	/**
	 * Passes the parsed data and needUpdate to ExternalResource when the JSON carried external
	 * resources, or to HotUpdate otherwise; versionData and context must already be set by call.
	 */
	public void updateComplete(boolean needUpdate) 
	{
		if(versionData.hasExternalResource)
			new ExternalResource(context.getActivity(), versionData, needUpdate);
		else
			new HotUpdate(context.getActivity(), versionData, needUpdate);
	}
}
