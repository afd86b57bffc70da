/*
 * Runs a hot update of the game's main SWF. It compares the MD5 of a local SWF with the target MD5
 * in the version data, downloads a bsdiff patch named after the hot version and that MD5, applies
 * the patch, checks the MD5 of the result and then reports to the SDK which path to load. Work
 * passes between the constructing thread and two worker threads: the download thread posts
 * numbered messages to MyHandler, which shows progress and dialogs and starts the patch thread.
 * The download thread spins on isWait until showConfirmDownload or a dialog button clears it. Each
 * step is reported as a JSON step event through updateProgress.
 */
package air.ane.update;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.VersionData;
import air.ane.utils.AlertUtil;
import air.ane.utils.FileUtil;
import air.ane.utils.RUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galasports.bsdiff.PatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {
	private Context context;
	/**
	 * Base file that the patch is applied to: a cached SWF, the external Main.swf, or MOSTempFile
	 * copied from assets.
	 */
	private File tempFile;
	private VersionData versionData;
	/**
	 * Content length of the HTTP response; -1 when the server gives no length.
	 */
	private long patchSize;
	private long downLoadFileSize;

	private MyHandler handler;
	private boolean allowDownload = false;
	/**
	 * Volatile because the download thread polls it while the UI thread's dialog handlers write
	 * it.
	 */
	private volatile boolean isWait = true;
	private File patchFile;
	private String diffMD5;
	protected static final int RETRY_DOWNLOAD_PATCH_NUM = 3;
	/**
	 * Shared by the 404 reset path and showRetryDialog, so both kinds of failure count toward the
	 * same limit.
	 */
	private int retryApplyPatchCount = 0;
	private File swfFile;
	private Thread patchDownloadThread;



	public HotUpdate(Context context, VersionData versionData, boolean needUpdate) {
		super();
		this.context = context;
		this.versionData = versionData;
		this.handler = new MyHandler(this);
		// Every path in this class is built by string concatenation onto MOSPath, so it must end
		// with "/" and be set before checkSwfVersion or deleteCachePatch runs.
		this.MOSPath = context.getFilesDir().getPath() + "/";

		long tempTime = System.currentTimeMillis();

		// With no update, the load path is the external Main.swf if there is one, or else an empty
		// string, and cached swf and diff files are removed.
		if (needUpdate && versionData.hotVersion > 0) {
			checkSwfVersion();
		} else {
			if (versionData.hasExternalResource && versionData.hasExternalMain()) {
				startLoadGame("resource/Main.swf");
			} else {
				startLoadGame("");
			}

			deleteCachePatch();
		}

		Log.i("ANE", "**************版本检测使用时间：" + (System.currentTimeMillis() - tempTime));
	}

	/**
	 * Picks the first listed name that contains "swf" as a substring, so File.list order decides
	 * which one is used when there are several. A matching MD5 loads that file at once; otherwise
	 * its MD5 selects the patch to download.
	 */
	private void checkSwfVersion() {
		updateProgress(-1, RUtil.getRString(R.string.hot_update_check_patch), 10);
		String[] files = new File(MOSPath).list();
		boolean hasSwfFile = false;
		String swfName = "";
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].indexOf("swf") != -1) {
					swfName = files[i];
					hasSwfFile = true;
					break;
				}
			}
		}

		showMOSDir();

		if (hasSwfFile) {// MOS目录存在SWF文件
			swfFile = new File(MOSPath + swfName);
			try {
				String MD5 = FileUtil.getFileMD5(new FileInputStream(swfFile));
				if (!versionData.targetMD5.equals(MD5)) {// 需要更新
					// The patch output is written to targetMD5.swf, so the cached file is only
					// read as the base here.
					tempFile = new File(swfFile.getPath());
					loadDiffPatch(MD5);
				} else {
					startLoadGame(swfFile.getAbsolutePath());
				}
			} catch (FileNotFoundException e) {
				Log.e("ANE", "++--1--++" + e.toString());
			}
		} else {// MOS目录不存在SWF文件
			if (versionData.hasExternalResource && versionData.hasExternalMain()) {
				// The external Main.swf is used as the base in place; putDiffThread skips deleting
				// it because hasExternalMain is true.
				tempFile = new File(versionData.resourceDir.getPath() + File.separator + "Main.swf");
				try {
					String MD5 = FileUtil.getFileMD5(new FileInputStream(tempFile));
					loadDiffPatch(MD5);
				} catch (FileNotFoundException e) {
					Log.e("ANE", "++--FileNotFoundException--++" + e.toString());
				}
			} else {
				// A null result means the asset copy failed and an error message has already been
				// sent.
				String MD5 = copyMainSwfToMOS();
				if (MD5 != null) {
					loadDiffPatch(MD5);
				}
			}
		}
	}

	private String MOSPath;

	/**
	 * Copies the bundled Main.swf asset into MOSTempFile and returns its MD5. Returns null if the
	 * copy fails, and an empty string if only the hashing fails.
	 */
	public String copyMainSwfToMOS() {
		String MD5 = "";
		tempFile = new File(MOSPath + "MOSTempFile");

		if (tempFile.exists()) {
			tempFile.delete();
		}

		try {
			tempFile.createNewFile();

			InputStream is = context.getAssets().open("Main.swf");
			FileOutputStream fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			while (true) {

				// A read that returns 0 bytes is followed by a single-byte read, so the loop still
				// moves forward or stops at end of stream.
				if ((count = is.read(buffer)) != -1) {
					if (count != 0) {
						fos.write(buffer, 0, count);
					} else {
						int c = is.read();
						if (c < 0)
							break;
						fos.write(c);
					}
				} else {
					break;
				}
			}
			fos.close();
			is.close();

		} catch (Exception e) {
			Log.e("ANE", "++--2--++" + e.toString());
			// A partial copy has no MD5 to ask a patch for: the update reports the error instead.
			sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR, e.toString());
			return null;
		}

		Log.i("ANE", "copyMainSwfToMOS----->" + tempFile.length());

		showMOSDir();

		try {
			MD5 = FileUtil.getFileMD5(new FileInputStream(tempFile));

			Log.i("ANE", "MD5++++++++++++++-------> " + MD5);

		} catch (Exception e) {
			Log.e("ANE", "++--3--++" + e.toString());
		}

		return MD5;
	}

	/**
	 * Deletes every name containing "swf" or "diff", which removes the patched target SWF as well
	 * as patch.diff.
	 */
	private void deleteCachePatch() {
		updateProgress(-1, RUtil.getRString(R.string.hot_update_clear_patch), 100);
		String[] files = new File(MOSPath).list();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].indexOf("swf") != -1 || files[i].indexOf("diff") != -1) {
					File file = new File(MOSPath + files[i]);
					if (file.exists()) {
						Log.w("ANE", "DELETE-> " + files[i]);

						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Built in the constructor with the no-argument Handler constructor, so it runs on that
	 * thread's Looper. It holds HotUpdate only through a weak reference. Codes 0 to 3 advance the
	 * update (size known, progress, downloaded, patched); 404 and the MD5 error restart the check;
	 * other codes below 0 or above 100 show the retry dialog.
	 */
	static class MyHandler extends Handler {
		private WeakReference<HotUpdate> weakHotUpdate;
		HotUpdate hotUpdate;

		public MyHandler(HotUpdate hotUpdate) {
			weakHotUpdate = new WeakReference<HotUpdate>(hotUpdate);
		}

		@Override
		public void handleMessage(Message msg) {
			hotUpdate = weakHotUpdate.get();

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					hotUpdate.updateProgress(1, RUtil.getRString(R.string.hot_update_update_confirm), 90);
					hotUpdate.showConfirmDownload();
					break;
				case 1:
					// patchSize is -1 when the server sends no length
					int percent = hotUpdate.patchSize > 0 ? (int) (hotUpdate.downLoadFileSize * 100 / hotUpdate.patchSize) : 0;
					hotUpdate.updateProgress(2, RUtil.getRString(R.string.hot_update_dl_progress), percent);
					break;
				case 2:
					// The 25, 50 and 70 steps below fire on fixed 1, 2 and 3 second timers and are
					// not tied to how far the patch thread has got.
					hotUpdate.updateProgress(3, RUtil.getRString(R.string.hot_update_install_wait), 10);
					(new Thread(hotUpdate.putDiffThread)).start();

					// Fake install progress while the patch is being applied
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hotUpdate.updateProgress(3, RUtil.getRString(R.string.hot_update_install_wait), 25);
						}
					}, 1000);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hotUpdate.updateProgress(3, RUtil.getRString(R.string.hot_update_install_wait), 50);
						}
					}, 2000);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hotUpdate.updateProgress(3, RUtil.getRString(R.string.hot_update_install_wait), 70);
						}
					}, 3000);
					break;

				case 3:
					hotUpdate.updateProgress(4, RUtil.getRString(R.string.hot_update_update_complete), 100);
					// putDiffThread sets swfFile to the verified target path before it sends
					// message 3.
					hotUpdate.startLoadGame(hotUpdate.swfFile.getAbsolutePath());
					break;
				}
			}

			// A 404 means the server has no patch for this version and MD5 pair, so the cache is
			// cleared and the check restarts. The count is tested before it is incremented, so
			// four resets happen before the fifth 404 shows the failure alert.
			if (msg.what == HttpStatus.SC_NOT_FOUND) {
				if (hotUpdate.retryApplyPatchCount > RETRY_DOWNLOAD_PATCH_NUM) {
					hotUpdate.updateProgress(-10, RUtil.getRString(R.string.hot_update_update_fail_manual), 1);
					AlertUtil.showUpdateFailAlert(hotUpdate.context);
				} else {
					hotUpdate.updateProgress(-10, RUtil.getRString(R.string.hot_update_reset_cache), 1);
					Log.e("ANE", ">>>>>>>>>>>>>>>>缓存中的文件出现问题，重置缓存文件<<<<<<<<<<<<<<<<<<");
					hotUpdate.deleteCachePatch();
					hotUpdate.retryApplyPatchCount++;
					// Both flags are reset so that the next download thread waits again for
					// showConfirmDownload.
					hotUpdate.allowDownload = false;
					hotUpdate.isWait = true;
					hotUpdate.checkSwfVersion();
				}
			} else if (msg.what == UpdateApkService.ERRORCODE_MD5_ERROR) {
				hotUpdate.deleteCachePatch();
				hotUpdate.allowDownload = false;
				hotUpdate.isWait = true;
				hotUpdate.checkSwfVersion();
			} else if (msg.what < 0) {
				hotUpdate.updateProgress(-10, RUtil.getRString(R.string.hot_update_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			} else if (msg.what > 100 && msg.what < 1000) {
				hotUpdate.updateProgress(-10, RUtil.getRString(R.string.hot_update_http_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			} else if (msg.what >= 1000) {
				hotUpdate.updateProgress(-10, RUtil.getRString(R.string.hot_update_http_error_code) + msg.what, 1);
				hotUpdate.showRetryDialog(msg.what);
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * The count is incremented first, so the first three errors offer a retry and the fourth shows
	 * the failure alert instead.
	 */
	private void showRetryDialog(int code) {
		retryApplyPatchCount++;
		if (retryApplyPatchCount > RETRY_DOWNLOAD_PATCH_NUM) {
			AlertUtil.showUpdateFailAlert(context);
		} else {
			(new AlertDialog.Builder(context)).setTitle(RUtil.getRString(R.string.global_tip))
					.setMessage(RUtil.getRString(R.string.hot_update_update_fail_code) + code).setCancelable(false).setIcon(android.R.drawable.stat_notify_error)
					.setPositiveButton(RUtil.getRString(R.string.hot_update_re_update), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							allowDownload = true;
							isWait = true;
							// Restarting the check starts a new download thread, which again waits
							// for showConfirmDownload to clear isWait.
							checkSwfVersion();
						}
					}).setNegativeButton(RUtil.getRString(R.string.exit_game), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
		}

	}

	private void showConfirmDownload() {
		// Patches under 1 MiB (1048576 bytes) start without asking. So does an unknown length of
		// -1.
		if (patchSize < (1024 * 1024)) {
			allowDownload = true;
			isWait = false;
			Log.i("ANE", "++++++++++++++++++允许直接下载++++++++++++++");
		} else {

			(new AlertDialog.Builder(context)).setTitle(RUtil.getRString(R.string.hot_update_download_tip))
					.setMessage(RUtil.getRString(R.string.hot_update_need_download_patch) + getDataSize(patchSize)).setCancelable(false).setIcon(android.R.drawable.stat_notify_error)
					.setPositiveButton(RUtil.getRString(R.string.hot_update_need_start_download), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							allowDownload = true;
							isWait = false;
						}
					}).setNegativeButton(RUtil.getRString(R.string.exit_game), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing isWait before killing the process lets the download thread
							// leave its wait loop; allowDownload stays false, so it skips the
							// transfer.
							isWait = false;
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
		}

	}

	/**
	 * Uses binary units with one decimal place; for example, 1536 becomes 1536 / 1024 = 1.5,
	 * giving "1.5KB", and 500 gives "500bytes". Sizes of 1 TiB or more give "size: error", and
	 * negative sizes fall into the bytes branch.
	 */
	public static String getDataSize(long size) {
		DecimalFormat df = new DecimalFormat("####.0");
		String fileSizeString;
		if (size < 1024) {
			fileSizeString = size + "bytes";
		} else if (size < 1048576) {
			fileSizeString = df.format((float) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format((float) size / 1024 / 1024) + "MB";
		} else if (size < 1099511627776L) {
			fileSizeString = df.format((float) size / 1024 / 1024 / 1024) + "GB";
		} else {
			fileSizeString = "size: error";
		}
		return fileSizeString;
	}

	private void loadDiffPatch(String MD5) {
		updateProgress(-1, RUtil.getRString(R.string.hot_update_prepare), 25);
		// For example, hot version 12 and an MD5 of "abc" give "12_abc", which downloadPatch
		// appends to patchUrl.
		diffMD5 = versionData.hotVersion + "_" + MD5;
		Log.i("ANE", "+++++++++++本地MD5----------------> " + diffMD5);
		patchDownloadThread = new Thread(runnable);
		patchDownloadThread.start();
	}

	private void sendMsg(int msgCode) {
		Message msg = new Message();
		msg.what = msgCode;
		handler.sendMessage(msg);
	}

	/**
	 * The string is stored under the message code written as text; MyHandler reads only msg.what.
	 */
	private void sendMsg(int msgCode, String param) {
		Message msg = new Message();
		msg.what = msgCode;
		Bundle data = new Bundle();
		data.putString(msgCode + "", param);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			downloadPatch();
		}
	};

	/**
	 * Recreates patch.diff and sends a GET to patchUrl plus diffMD5 with the system http.agent
	 * user agent. On 200 it records the length, sends 0, waits for the user's choice, then streams
	 * the body to the file and sends 2. Any other status is sent as its own message code, and
	 * exceptions are sent as the download error.
	 */
	private void downloadPatch() {
		patchFile = new File(MOSPath + "patch.diff");
		if (patchFile.exists()) {
			patchFile.delete();
		}

		try {
			patchFile.createNewFile();
		} catch (final IOException e) {
			// This runs on the download thread, which has no looper for a toast.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, RUtil.getRString(R.string.hot_update_create_file_fail) + e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}

		InputStream is = null;
		try {
			HttpClient client_http = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			get.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
			get.setURI(new URI(versionData.patchUrl + diffMD5));

			HttpResponse response = client_http.execute(get);

			int errorCode = response.getStatusLine().getStatusCode();

			if (errorCode == HttpStatus.SC_OK) {
				patchSize = response.getEntity().getContentLength();

				sendMsg(0);

				Thread.sleep(1000);

				// Wait until the user has confirmed or declined the download
				while (isWait) {

				}

				if (allowDownload) {
					is = response.getEntity().getContent();

					FileOutputStream fos = new FileOutputStream(patchFile);
					byte[] buffer = new byte[8096];
					int length = 0;
					downLoadFileSize = 0;
					long tempTime = System.currentTimeMillis();
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
						downLoadFileSize += length;

						long tempTime2 = System.currentTimeMillis();

						// Progress messages are throttled to at most one per 200 ms, so the
						// handler is not flooded.
						if ((tempTime2 - tempTime) > 200) {
							sendMsg(1);
							tempTime = tempTime2;
						}
					}
					fos.close();
					is.close();

					sendMsg(2);
				}

			} else {
				Log.e("ANE", "http errorCode:" + errorCode);

				sendMsg(errorCode);
			}

		} catch (Exception e) {
			Log.e("ANE", e.toString());

			sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR, e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("ANE", e.toString());

					sendMsg(UpdateApkService.ERRORCODE_IO_EXCEPTION);
				}
			}

		}
	}

	private void startLoadGame(String loadPath) {
		// The SDK receives UPDATE_COMPLETE and the load path joined by "{|}"; the path may be
		// empty.
		SDKExtension.callback(SDKContext.UPDATE_COMPLETE + "{|}" + loadPath);
	}

	private void showMOSDir() {
		String[] files = new File(MOSPath).list();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				Log.w("ANE", "缓存文件夹-> " + files[i]);
			}
		}
	}

	Runnable putDiffThread = new Runnable() {

		@Override
		public void run() {
			// Prepares a Looper so that Toast can be created on this worker thread.
			Looper.prepare();
			Log.i("ANE", "----------------->开始合并patch");
			// Naming the output after the target MD5 lets a later checkSwfVersion find it and
			// match it at once.
			String targetFilePath = MOSPath + versionData.targetMD5 + ".swf";
			try {
				PatchUtil.doPatch(tempFile.getPath(), targetFilePath, patchFile.getPath());
			} catch (Exception e1) {
				Toast.makeText(context, RUtil.getRString(R.string.hot_update_apply_patch_fail) + e1.toString(), Toast.LENGTH_LONG).show();
				sendMsg(UpdateApkService.ERRORCODE_MD5_ERROR);
				return;
			}

			// The base file is deleted only when it lives in the MOS directory, never when it is
			// the external Main.swf.
			if (!versionData.hasExternalResource || !versionData.hasExternalMain()) {
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}

			if (patchFile.exists()) {
				patchFile.delete();
			}

			swfFile = new File(targetFilePath);
			if (!swfFile.exists()) {
				showMOSDir();
				// 4004 is at least 1000, so MyHandler shows the retry dialog with this code.
				sendMsg(4004);
				return;
			} else {
				try {
					FileInputStream fis = new FileInputStream(swfFile);
					String MD5 = FileUtil.getFileMD5(fis);
					Log.i("ANE", "++++++++++新SWF版本MD5------> " + MD5);
					if (!versionData.targetMD5.equals(MD5)) {
						Log.e("ANE", "=====SWF MD5错误=======");
						// 如果md5不一致 Delete cache patch 给handler发消息
						Toast.makeText(context, RUtil.getRString(R.string.hot_update_apply_md5_fail), Toast.LENGTH_LONG).show();
						// The MD5 error makes MyHandler clear the cache and run the whole check
						// again.
						sendMsg(UpdateApkService.ERRORCODE_MD5_ERROR);
						return;
					}
				} catch (FileNotFoundException e) {
					Log.e("ANE", "putDiffThread++++++++++\n" + e.toString());
				}
			}

			sendMsg(3);

		}
	};

	/**
	 * Sends {step, text, progress} as a status event. The steps used are -1 checking, 1 confirm, 2
	 * downloading, 3 installing, 4 complete and -10 error.
	 */
	public void updateProgress(int step, String stepDiscription, int progress) {
		JSONObject data = new JSONObject();
		try {
			data.put("step", step);
			data.put("text", stepDiscription);
			data.put("progress", progress);

			String dataStr = data.toString(0);
			SDKData.context.dispatchStatusEventAsync("ANE", SDKContext.UPDATE_STEP_EVENT + "{|}" + dataStr);

		} catch (JSONException e) {
			Log.e("ANE", "++--5--++" + e.toString());
		}

	}

}
