/*
 * Downloads a newer APK inside an Android service and reports progress through a notification,
 * toasts and an optional listener. A caller binds or starts the service with intent extras for the
 * URL, channel and server version. Those extras go into fields, and the notification is built. A
 * worker thread then checks for a matching APK already on external storage and, if none is usable,
 * streams the file to disk. The worker thread never touches the UI: it posts integer codes to a
 * handler on the main thread. Those codes are 0 (started), 1 (progress), 2 (done), HTTP statuses,
 * 4004, or the negative error constants; the handler maps each to a toast, notification update,
 * listener call or stop.
 */
package air.ane.update;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.functions.OnProgressListener;
import air.ane.utils.AlertUtil;
import air.ane.utils.RUtil;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class UpdateApkService extends Service {

	/**
	 * Negative codes mark local failures and are posted as Message.what; the handler tells them
	 * apart from the progress codes 0–2 and from raw HTTP status codes.
	 */
	public static final int ERRORCODE_CREATE_FILE_ERROR = -201;
	public static final int ERRORCODE_CREATE_FILE_ERROR2 = -202;
	public static final int ERRORCODE_CREATE_FILE_ERROR3 = -203;
	public static final int ERRORCODE_IO_EXCEPTION = -10;

	public static final int ERRORCODE_DOWNLOAD_ERROR = -500;
	public static final int ERRORCODE_UNKNOWN = -999;
	public static final int ERRORCODE_SERVER_VERSION_ERROR = -600;
	public static final int ERRORCODE_MD5_ERROR = -700;

	/**
	 * 点击通知时发送的广播action
	 */
	public static final String UPDATE_RECEIVER_ACTION = "com.limboworks.honorofcup.UpdateServiceReceiver";
	/**
	 * notification ID
	 */
	private static final int UPDATE_NOTIFICATION_ID = 987654321;
	/**
	 * 默认保存新版本apk的相对路径
	 */
	private static final String MOS_APK_FOLDER = SDKData.MOS_FOLDER + File.separator
			+ "apk";
	/**
	 * 最新版apk下载地址
	 */
	private String fileUrl;

	/**
	 * 最新版apk文件size
	 */
	private int apkFileSize;

	/**
	 * 当前下载过的apk文件size
	 */
	private int downLoadFileSize;

	/**
	 * 最新版本apk保存到本地的绝对路径
	 */
	private String apkPath;

	/**
	 * 最新版本apk文件本地句柄
	 */
	private File apkFile;

	/**
	 * 渠道ID
	 */
	private String channelID = "-1";

	/**
	 * 远程服务器上的最新版本号
	 */
	private int serverVersion = -1;

	private Resources resource;
	/**
	 * system notificationManager
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * remoteview里的progressbar id
	 */

	private int progressBar1id;

	/**
	 * remoteView TextView id
	 */
	private int tv_progress;

	/**
	 * 文字显示
	 */
	private String messageTxt = "";

	/**
	 * 下载进度监听器
	 */
	private OnProgressListener onProgressListener;

	/**
	 * 任务句柄
	 */
	Runnable runnable = new Runnable() {

		// Runs on a worker thread started by onBind, onStartCommand or restartDownload.
		@Override
		public void run() {
			// This check must run first because it computes apkPath and apkFile, which downloadApk
			// writes to; a false result means either an error was posted or the existing file is
			// already complete.
			boolean newApk = handleLastTimeApk();
			if (newApk) {
				downloadApk();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Kept for the life of the handler, so failures accumulate across restartDownload calls on
		// the same service instance.
		private int downErrorCount;

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case ERRORCODE_UNKNOWN:
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_create_file_error_code)
									+ ERRORCODE_UNKNOWN, Toast.LENGTH_LONG)
							.show();
					break;
				// The exception text is stored in the bundle under the key "-500", matching the
				// key written by the two-argument sendMsg.
				case ERRORCODE_DOWNLOAD_ERROR:
					String errorMessage = "";
					if (msg.getData() != null) {
						errorMessage = msg.getData().getString(
								ERRORCODE_DOWNLOAD_ERROR + "");
					}
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_dl_error_code)
									+ ERRORCODE_DOWNLOAD_ERROR + " -> "
									+ errorMessage, Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_SERVER_VERSION_ERROR:
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_version_error_code)
									+ ERRORCODE_SERVER_VERSION_ERROR,
							Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_IO_EXCEPTION:
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_dl_error_code)
									+ ERRORCODE_IO_EXCEPTION,
							Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_CREATE_FILE_ERROR2:

					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_create_file_error_code)
									+ ERRORCODE_CREATE_FILE_ERROR2,
							Toast.LENGTH_LONG).show();
					break;
				case ERRORCODE_CREATE_FILE_ERROR3:
				case ERRORCODE_CREATE_FILE_ERROR:
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_create_file_error_code)
									+ msg.what,
							Toast.LENGTH_LONG).show();
					break;
				// Posted once the server has answered 200, just before the file is written.
				case 0:
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_mos_dl),
							Toast.LENGTH_LONG).show();
					break;
				// Posted from the download loop at most about every 300 ms.
				case 1:
					updateNotification();
					break;
				// Reached both after a finished download and when handleLastTimeApk finds a
				// matching APK already on disk; the listener gets 100 and then the file.
				case 2:
					notificationManager.cancel(UPDATE_NOTIFICATION_ID);
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_dl_complte),
							Toast.LENGTH_LONG).show();
					if (onProgressListener != null) {
						onProgressListener.onProgress(100);
						onProgressListener.onDownloadSuccess(apkFile);
					}
					stopSelf();
					break;
				default:
					// Catches non-200 HTTP statuses such as 404, as well as 4004, so these also
					// show the network-error toast first.
					Toast.makeText(getApplicationContext(),
							RUtil.getRString(R.string.update_apk_service_network_error_code)
									+ msg.what, Toast.LENGTH_LONG).show();
					break;
				}
				// 4004: 数据流提前结束，下载不完整
				if (msg.what == 4004
						&& onProgressListener != null) {
					downErrorCount++;
					if (downErrorCount > 3) {// 超过3次没下载成功，提示更新失败
						AlertUtil.showUpdateFailAlert(getApplicationContext());
					} else {
						onProgressListener.onDownloadError();
					}
					notificationManager.cancel(UPDATE_NOTIFICATION_ID);
					stopSelf();
				} else {// 其他错误码
					// Codes 0, 1 and 2 are normal progress and are not counted; for example, a 404
					// on the fourth failure pushes the count to 4 and shows the failure alert.
					if (msg.what < 0 || msg.what > 2) {
						downErrorCount++;
						if (downErrorCount > 3) {
							AlertUtil.showUpdateFailAlert(getApplicationContext());
						} else {
							resetNotification();
						}
					}
				}
			}
			super.handleMessage(msg);
		}

	};

	// 内部类
	public class UpdateBinder extends Binder {

		public UpdateApkService getService() {
			return UpdateApkService.this;
		}
	}

	private IBinder binder = new UpdateBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("ANE", "onBind");
		try {
			// Binding reads the same extras as onStartCommand and starts its own download thread,
			// without the startId guard.
			fileUrl = intent.getStringExtra("fileUrl");
			messageTxt = intent.getStringExtra("messageTxt");
			channelID = intent.getStringExtra("channelID");
			serverVersion = intent.getIntExtra("serverVersion", -1);
			Log.e("ANE", "DOWNLOAD_URL-> " + fileUrl);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					RUtil.getRString(R.string.param_error) + e.toString(), Toast.LENGTH_LONG)
					.show();
			return binder;
		}
		createNotification();
		new Thread(runnable).start();
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notificationManager != null) {
			Log.w("ANE", "notificationManager onDestroy!!!");
			notificationManager.cancel(UPDATE_NOTIFICATION_ID);
		}
	}

	/*
	 * 只有第一次启动请求才开始下载
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start request for this service instance reads extras and launches the
		// download; later starts fall through untouched.
		if (startId == 1) {
			Log.w("ANE", "onStartCommand");
			try {
				fileUrl = intent.getStringExtra("fileUrl");
				messageTxt = intent.getStringExtra("messageTxt");
				channelID = intent.getStringExtra("channelID");
				serverVersion = intent.getIntExtra("serverVersion", -1);
				Log.e("ANE", "DOWNLOAD_URL-> " + fileUrl);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						RUtil.getRString(R.string.param_error) + e.toString(), Toast.LENGTH_LONG)
						.show();
				return super.onStartCommand(intent, flags, startId);
			}
			createNotification();
			new Thread(runnable).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 重新开始下载
	 */
	public void restartDownload() {
		// Reuses the fields set by the earlier bind or start; the notification is not rebuilt, so
		// updates go to the existing one.
		new Thread(runnable).start();
	}

	/**
	 * create event listener.
	 */
	public void setOnProgressLisener(OnProgressListener onProgressLisener) {
		this.onProgressListener = onProgressLisener;
	}

	private void createNotification() {
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		resource = this.getResources();

		// 资源id按名称动态查找
		int iconId = resource.getIdentifier(
				"icon", "drawable", getPackageName());
		progressBar1id = resource.getIdentifier(
				"progressbar", "id",
				getPackageName());
		tv_progress = resource.getIdentifier(
				"tv_progress", "id",
				getPackageName());
		int tv_name = resource.getIdentifier(
				"tv_name", "id",
				getPackageName());
		int download_image = resource.getIdentifier(
				"download_image", "id",
				getPackageName());
		int layoutXml = resource
				.getIdentifier("update_notification", "layout",
						getPackageName());
		int appnameXml = resource.getIdentifier(
				"app_name", "string",
				getPackageName());
		/**
		 * 通知栏提示下载
		 */

		messageTxt = RUtil.getRString(R.string.update_apk_service_dl);

		// 创建新的Notification
		notification = new Notification();
		notification.icon = iconId;
		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), layoutXml); // 自定义下载条布局

		// 设置下载布局参数
		notification.contentView.setProgressBar(progressBar1id,
				apkFileSize, downLoadFileSize, false);
		notification.contentView.setTextViewText(tv_progress, messageTxt
				+ 0 + "%");

		notification.contentView.setTextViewText(tv_name, RUtil.getRString(appnameXml));
		notification.contentView.setImageViewResource(download_image, iconId);
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// 点击通知时发送的广播
		Intent notificationIntent = new Intent(
				UpdateApkService.UPDATE_RECEIVER_ACTION);

		// The broadcast carries the same parameters the service was started with, so whoever
		// receives the click can start the download again.
		notificationIntent.putExtra("fileUrl", this.fileUrl);
		notificationIntent.putExtra("messageTxt", this.messageTxt);
		notificationIntent.putExtra("channelID", this.channelID);
		notificationIntent.putExtra("serverVersion", this.serverVersion);
		// Request code 0 and no flags, so the PendingIntent for this action and request code is
		// shared rather than made unique per launch.
		PendingIntent contentIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

		// 显示下载通知
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
	}

	/**
	 * 下载 and 保存apk
	 */
	private void downloadApk() {

		InputStream is = null;
		FileOutputStream fos;
		byte[] buf;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			HttpParams params = httpGet.getParams();
			params.setParameter("http.useragent",
					System.getProperty("http.agent"));
			httpGet.setURI(new URI(fileUrl));
			HttpResponse response = client.execute(httpGet);
			int resposeCode = response.getStatusLine().getStatusCode();
			if (resposeCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();

				// getContentLength returns -1 when the server sends no length; that value reaches
				// updateNotification and also makes the size check below pass straight to
				// completion.
				apkFileSize = (int) response.getEntity().getContentLength();
				long totalSize = apkFileSize;
				sendMsg(0);
				// Overwrites the empty file that handleLastTimeApk just created at apkPath.
				fos = new FileOutputStream(apkPath);
				buf = new byte[8096];
				int ch = -1;
				downLoadFileSize = 0;

				long current = System.currentTimeMillis();
				// Each chunk of up to 8096 bytes is appended, and the running total feeds the
				// progress percentage.
				while ((ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
					downLoadFileSize += ch;
					long now = System.currentTimeMillis();
					// Throttles progress messages so the notification is not re-posted for every
					// chunk.
					if (now - current > 300) {
						sendMsg(1);
						current = now;
					}
				}
				// A short count is checked with one more read: if the stream is really at its end,
				// 4004 is posted; otherwise the download is reported as complete.
				if (downLoadFileSize < totalSize) {
					int temp = is.read(buf);
					if (temp == -1) {
						sendMsg(4004);
					} else {
						sendMsg(2);
					}
				} else {
					sendMsg(2);
				}

				fos.close();
				is.close();

			} else {
				Log.e("ANE", "http errorCode:" + resposeCode);
				// The HTTP status itself becomes the message code, for example 503, which the
				// handler treats as a counted error.
				sendMsg(resposeCode);// HTTP状态码作为错误码
			}
		} catch (Exception ex) {
			Log.e("ANE", ex.toString());
			sendMsg(ERRORCODE_DOWNLOAD_ERROR, ex.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("ANE", e.toString());
					sendMsg(ERRORCODE_IO_EXCEPTION);
				}
			}
		}
	}

	private void sendMsg(int flag) {

		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void sendMsg(int flag, String message) {

		Message msg = new Message();
		msg.what = flag;
		Bundle bundle = new Bundle();
		// The key is the code as text, so a -500 message is stored under "-500".
		bundle.putString(flag + "", message);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 监测上次最新版本apk下载否?
	 */
	private boolean handleLastTimeApk() {
		boolean newApk = false;
		if (serverVersion == -1) {
			sendMsg(ERRORCODE_SERVER_VERSION_ERROR);
		} else {
			File apkFolder;
			// The name encodes channel and version; for example channel "7" and version 12 give
			// MOS_7_12.apk under the external-storage apk folder.
			apkPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ MOS_APK_FOLDER + "/MOS_" + channelID + "_"
					+ serverVersion + ".apk";// 最新版本apk本地绝对路径
			apkFile = new File(apkPath);
			if (apkFile.exists()) {// 检测最新版本apk是否已经存在
				PackageManager pm = getPackageManager();
				PackageInfo info = null;
				try {
					// Reads the manifest of the stored archive; a null result or a different
					// versionCode means the file is treated as stale.
					info = pm.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES);
				} catch (Exception e) {
					Log.d("ANE", e.toString());
				}
				if (info != null && info.versionCode == serverVersion) {// 最新版本apk文件已经存在
					Log.i("ANE",
							"+++++++++++++最新版本apk文件已经存在，直接安装*****************");
					// A complete file skips downloading: the handler is told "done" and false is
					// returned.
					sendMsg(2);
				} else {
					try {// 已存在的文件无效或版本不符，重新创建
						apkFile.delete();
						if (!apkFile.createNewFile()) {
							sendMsg(ERRORCODE_CREATE_FILE_ERROR);
						}
					} catch (IOException e) {
						Log.e("ANE", "ERRORCODE_CREATE_FILE_ERROR.createNewFile->"
								+ e.toString());
						apkFile.delete();
					} finally {
						// Set in finally, so the download proceeds after the stale file is deleted
						// even when recreating it failed or threw.
						newApk = true;
					}
				}
			} else {
				apkFolder = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/" + MOS_APK_FOLDER);
				// mkdirs runs only when the folder is missing; an existing folder goes straight to
				// file creation.
				if (!apkFolder.exists() && !apkFolder.mkdirs()) {// 创建文件夹失败
					sendMsg(ERRORCODE_CREATE_FILE_ERROR2);
				} else {
					try {
						if (!apkFile.createNewFile()) {
							sendMsg(ERRORCODE_CREATE_FILE_ERROR3);
						} else {
							newApk = true;
						}
					} catch (IOException e) {
						Log.e("ANE", "ERRORCODE_CREATE_FILE_ERROR2.createNewFile->"
								+ e.toString());
						apkFile.delete();
						sendMsg(ERRORCODE_UNKNOWN);
					}
				}
			}
		}
		return newApk;
	}

	/**
	 * 重新初始化notification
	 */
	private void resetNotification() {
		// A 1-of-1 bar fills the progress bar completely, and the retry text replaces the
		// percentage.
		notification.contentView.setProgressBar(progressBar1id, 1, 1, false);
		notification.contentView.setTextViewText(tv_progress, RUtil.getRString(R.string.update_apk_service_retry));
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
		stopSelf();
	}

	/**
	 * 刷新notification
	 */
	private void updateNotification() {
		// apkFileSize is -1 when the server sends no length: the bar then shows no amount
		notification.contentView.setProgressBar(progressBar1id,
				apkFileSize, downLoadFileSize, apkFileSize <= 0);
		// For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25; an unknown size shows
		// 0.
		int precent = apkFileSize > 0 ? (int) (((float) downLoadFileSize / apkFileSize) * 100) : 0;
		notification.contentView.setTextViewText(tv_progress, messageTxt
				+ precent + "%");
		notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
		if (onProgressListener != null) {
			onProgressListener.onProgress(precent);
			Log.e("MOS", "onProgress******" + precent + "%");
		}

	}

	/**
	 * 安装最新版本
	 */
	private void installApk() {
		// The intent is started from the application context, not an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK; the package-archive MIME type routes the file URI to the system
		// installer.
		Intent updateIntent = new Intent();
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updateIntent.setAction(Intent.ACTION_VIEW);
		updateIntent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		getApplicationContext().startActivity(updateIntent);
	}

}
