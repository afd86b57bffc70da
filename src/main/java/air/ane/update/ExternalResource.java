/*
 * Gets a resource zip pack onto local storage, verifies it by MD5, extracts it and then starts
 * `HotUpdate`. The constructor picks one of three paths: resources already extracted and marked
 * complete start `HotUpdate` at once, a valid pack file on disk goes to extraction, and otherwise
 * a background thread downloads the pack. The download and zip-progress threads report to
 * `MyHandler` through message codes: 0 means the size is known and confirmation is needed, 1 is
 * download progress, 2 means the download finished, `RELEASE_PACK` is extraction progress, and
 * other codes are errors. The download thread waits on `isWait` until a dialog button changes it.
 * Each stage is reported to the AIR side by `updateProgress` as a JSON status event.
 */
package air.ane.update;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.VersionData;
import air.ane.utils.FileUtil;
import air.ane.utils.RUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalResource {

	VersionData versionData;
	boolean needHotupdate;

	/**
	 * `packFile` is `<external storage>/<MOS_FOLDER>/pack/<packMD5>.zip`; `completefile` is a
	 * marker written inside `resourceDir` only after extraction reaches 100.
	 */
	private File packFile;
	private File completefile;

	/**
	 * `patchSize` comes from the response's content length, which can be -1.
	 */
	private long patchSize; // 补丁包大小
	private long downLoadFileSize; // 已下载的文件大小

	private MyHandler handler;
	private ProgressMonitor zipMonitor;

	/**
	 * `allowDownload` and `isWait` are set by dialog buttons on the UI thread and read by the
	 * download thread.
	 */
	private boolean allowDownload;
	Activity context;
	private volatile boolean isWait = true;
	/**
	 * 3 serves both as the handler message code and as the step number sent with extraction
	 * progress.
	 */
	public static final int RELEASE_PACK = 3;
	/**
	 * Every 100 ms this posts `RELEASE_PACK` until `zipPercent` reaches 100; the handler reads the
	 * percent again for each message.
	 */
	private Runnable handleZipProgress = new Runnable() {
		public void run() {
			Looper.prepare();
			int percent = 0;
			do {
				try {
					Thread.sleep(100);
					percent = zipPercent();
					sendMsg(RELEASE_PACK);
				} catch (InterruptedException e) {
					Log.e("ANE", e.toString());
				}
			} while (percent < 100);
		}
	};

	private Runnable downloadPack = new Runnable() {
		public void run() {
			Looper.prepare();

			InputStream content = null;

			if (packFile.exists()) {
				packFile.delete();
			}

			try {
				File packFolder = packFile.getParentFile();
				if (packFolder.exists()) {
					packFolder.delete();
				}
				packFolder.mkdirs();
				packFile.createNewFile();
			} catch (IOException ioe) {
				Toast.makeText(context,
						RUtil.getRString(R.string.hot_update_create_file_fail)
								+ ioe.toString(),
						Toast.LENGTH_LONG).show();
			}

			try {

				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				// The URL is the pack base URL, a slash, the MD5, and ".zip", so MD5 "abc"
				// requests "<packUrl>/abc.zip".
				request.setURI(new URI(versionData.packUrl + "/" + versionData.packMD5 + ".zip"));
				HttpResponse response = client.execute(request);

				int errorCode = response.getStatusLine().getStatusCode();

				if (errorCode == HttpStatus.SC_OK) {
					patchSize = response.getEntity().getContentLength();
					// Message 0 opens the confirmation dialog; this thread then waits until a
					// button sets `isWait` to false.
					sendMsg(0);
					Thread.sleep(1000);
					while (isWait) {
						// 在用户点击下载前等待
					}

					// The exit button clears `isWait` without setting `allowDownload`, so nothing
					// is streamed before the process is killed.
					if (allowDownload) {

						content = response.getEntity().getContent();

						FileOutputStream outputstream = new FileOutputStream(
								packFile);
						byte[] buffer = new byte[8192];
						int count = 0;

						downLoadFileSize = 0;

						long nowTime = System.currentTimeMillis();

						while ((count = content.read(buffer)) != -1) {
							outputstream.write(buffer, 0, count);
							downLoadFileSize += count;
							long nowTime2 = System.currentTimeMillis();
							// Progress messages are throttled to at most one per 200 ms.
							if (nowTime2 - nowTime > 200) {
								sendMsg(1);
								nowTime = nowTime2;
							}
						}
						outputstream.close();
						content.close();
						// Message 2 makes the handler check the MD5 and start extraction.
						sendMsg(2);
					}

				} else {
					Log.e("ANE", "http errorCode:" + errorCode);
					// The HTTP status itself becomes the message code, which the handler's error
					// branches then classify.
					sendMsg(errorCode);
				}

			} catch (Exception e) {
				Log.e("ANE", e.toString());
				sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR, e.toString());
			} finally {
				if (content != null) {
					try {
						content.close();
					} catch (IOException e) {
						Log.e("ANE", e.toString());
						sendMsg(UpdateApkService.ERRORCODE_IO_EXCEPTION);
					}
				}
			}
		}
	};

	/**
	 * The handler is created before the path is chosen, because both `releasePack` and the
	 * download thread post to it.
	 */
	public ExternalResource(Activity context, VersionData versionData,
			boolean needHotupdate) {
		this.context = context;
		this.versionData = versionData;

		this.needHotupdate = needHotupdate;
		packFile = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SDKData.MOS_FOLDER + File.separator + "pack"
				+ File.separator + versionData.packMD5 + ".zip");
		completefile = new File(versionData.resourceDir.getPath()
				+ File.separator + "completeTag");
		handler = new MyHandler(this);
		if (checkResourceFile()) {
			new HotUpdate(context, versionData, needHotupdate);
		} else if (checkPackFile()) {
			// The hot update starts once the extraction is done (RELEASE_PACK).
			releasePack();
		} else {
			new Thread(downloadPack).start();
		}

	}

	/**
	 * zip4j resets the monitor to 0 percent once it is done, so a ready monitor counts as 100.
	 */
	final int zipPercent() {
		return zipMonitor.getState() == ProgressMonitor.STATE_READY ? 100 : zipMonitor.getPercentDone();
	}

	/**
	 * The marker is recreated after a full extraction, so `checkResourceFile` accepts these
	 * resources on a later run.
	 */
	final void addCompleteFile() {
		if (completefile.exists()) {
			completefile.delete();
		}
		try {
			completefile.createNewFile();

		} catch (IOException e) {
			Log.e("ANE", "addCompleteFile error:" + e.toString());
		}
	}

	/**
	 * Returns true only when the file exists and its MD5 equals `packMD5`, so an incomplete
	 * download is rejected.
	 */
	private boolean checkPackFile() {
		if (packFile.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(packFile);
				if (FileUtil.getFileMD5(in).equals(versionData.packMD5)) {
					return true;
				}
			} catch (FileNotFoundException e) {
				Log.e("ANE", "checkPackFile:" + e.toString());
			}
		}

		return false;
	}

	/**
	 * The directory needs at least two entries and the completion marker.
	 */
	private boolean checkResourceFile() {
		return versionData.resourceDir.exists()
				&& versionData.resourceDir.list().length > 1
				&& completefile.exists();
	}

	private void releasePack() {
		File resourceDir = versionData.resourceDir;
		if (resourceDir.exists() && resourceDir.isDirectory()) {
			resourceDir.delete();
		}
		try {
			ZipFile zipFile = new ZipFile(packFile.getPath());
			String outputPath = versionData.resourceDir.getPath();
			checkEntryNames(zipFile, outputPath);

			// The monitor is fetched and the polling thread started before `extractAll`.
			// `setRunInThread` makes zip4j extract in its own thread, so `extractAll` returns at
			// once and progress only arrives through polling.
			zipMonitor = zipFile.getProgressMonitor();
			new Thread(handleZipProgress).start();
			zipFile.setRunInThread(true);

			zipFile.extractAll(outputPath);
		} catch (ZipException e) {
			Log.e("ANE", "ZipException:" + e.toString());
			sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR, e.toString());
		} catch (IOException e) {
			Log.e("ANE", "releasePack:" + e.toString());
			sendMsg(UpdateApkService.ERRORCODE_DOWNLOAD_ERROR, e.toString());
		}

	}

	/**
	 * Rejects the zip if any entry's canonical path lies outside `outputPath`. For example, with
	 * output "/r", the entry "../x" resolves to "/x" and throws. The separator added to
	 * `basePrefix` keeps a sibling such as "/rx" from matching.
	 */
	private static void checkEntryNames(ZipFile zipFile, String outputPath)
			throws ZipException, IOException {
		List headers = zipFile.getFileHeaders();
		if (headers == null) {
			return;
		}
		String basePath = new File(outputPath).getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		for (Object header : headers) {
			String name = ((FileHeader) header).getFileName();
			String entryPath = new File(outputPath, name).getCanonicalPath();
			if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
				throw new ZipException("invalid entry name: " + name);
			}
		}
	}

	private void sendMsg(final int i) {
		Message msg = new Message();
		msg.what = i;
		handler.sendMessage(msg);
	}

	private void sendMsg(final int i, String data) {
		Message msg = new Message();
		msg.what = i;
		Bundle bundle = new Bundle();
		// The string is stored under the code's text as its key, so code 7 is stored under "7".
		bundle.putString(i + "", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Holds the owner only weakly, and `exRes` is fetched again for each message.
	 */
	static class MyHandler extends Handler {
		private WeakReference<ExternalResource> externalRes;
		ExternalResource exRes;

		public MyHandler(ExternalResource exRes) {
			externalRes = new WeakReference<ExternalResource>(exRes);
		}

		@Override
		public void handleMessage(final Message msg) {
			exRes = externalRes.get();
			// The switch runs only when the thread isn't interrupted; the error branches below
			// always run.
			if (!Thread.currentThread().isInterrupted()) {
				int percent;
				switch (msg.what) {
				case 0:
					exRes.updateProgress(1,
							RUtil.getRString(R.string.ex_res_confirm_download),
							90);
					exRes.showConfirmDownload();
					break;
				case 1:
					// patchSize is -1 when the server sends no length
					percent = exRes.patchSize > 0 ? (int) (exRes.downLoadFileSize * 100 / exRes.patchSize) : 0;
					exRes.updateProgress(2,
							RUtil.getRString(R.string.ex_res_downloading),
							percent);
					Log.i("ANE", "*****************progress:" + percent);
					break;
				case 2:
					exRes.updateProgress(1,
							RUtil.getRString(R.string.ex_res_download_complete),
							100);
					// The pack is verified before extraction; on a mismatch, the retry dialog
					// shows code -4040.
					if (exRes.checkPackFile()) {
						exRes.releasePack();
					} else {

						exRes.updateProgress(
								-10,
								RUtil.getRString(R.string.ex_res_download_error_retry),
								1);
						exRes.showRetryDialog(-4040);
					}
					break;
				case RELEASE_PACK:
					percent = exRes.zipPercent();
					exRes.updateProgress(RELEASE_PACK,
							RUtil.getRString(R.string.ex_res_extract_progress),
							percent);
					Log.i("ANE", "xxxxxxxxxxxxxxxxxxxxxx progress2:" + percent);
					// At 100 the marker is written and `HotUpdate` starts after a 100 ms delay.
					if (percent >= 100) {
						Handler waitHandler = new Handler();
						waitHandler.postDelayed(new Runnable() {
							public void run() {
								exRes.addCompleteFile();
								new HotUpdate(exRes.context, exRes.versionData,
										exRes.needHotupdate);
							}
						}, 100);
					}

					break;
				}
			}

			// A 404 only reports; negative codes and codes from 101 to 999 report and also offer a
			// retry.
			if (msg.what == HttpStatus.SC_NOT_FOUND) {
				exRes.updateProgress(-10,
						RUtil.getRString(R.string.ex_res_http404), 1);
			} else if (msg.what < 0) {
				exRes.updateProgress(
						-10,
						RUtil.getRString(R.string.ex_res_error_code) + msg.what, 1);
				exRes.showRetryDialog(msg.what);
			} else if (msg.what > 100 && msg.what < 1000) {
				exRes.updateProgress(
						-10,
						RUtil.getRString(R.string.hot_update_http_error_code) + msg.what, 1);
				exRes.showRetryDialog(msg.what);
			}

			super.handleMessage(msg);
		}
	}

	private void showConfirmDownload() {
		new AlertDialog.Builder(context)
				.setTitle(
						RUtil.getRString(R.string.hot_update_download_tip))
				.setMessage(
						RUtil.getRString(R.string.ex_res_download_tip)
								+ HotUpdate.getDataSize(patchSize))
				.setCancelable(false)
				.setIcon(android.R.drawable.stat_notify_error)
				.setPositiveButton(
						RUtil.getRString(R.string.hot_update_need_start_download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// `allowDownload` is written before the volatile `isWait`, so the
								// download thread sees it once it sees `isWait` become false.
								allowDownload = true;
								isWait = false;
							}
						})
				.setNegativeButton(RUtil.getRString(R.string.exit_game),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isWait = false;
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).create().show();
	}

	/**
	 * Logs each entry name in `resourceDir`; a null or empty listing logs nothing.
	 */
	final void showResDir() {
		File resourceDir = versionData.resourceDir;
		String[] list = resourceDir.list();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				Log.d("ANE", "resourceDir-> " + list[i]);
			}
		}

	}

	private void showRetryDialog(int code) {
		new AlertDialog.Builder(context)
				.setTitle(RUtil.getRString(R.string.global_tip))
				.setMessage(
						RUtil.getRString(R.string.ex_res_pack_error_code) + code).setCancelable(false)
				.setIcon(android.R.drawable.stat_notify_error)
				.setPositiveButton(
						RUtil.getRString(R.string.ex_res_retry_download_pack),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								allowDownload = true;
								// `isWait` is reset to true before the new thread starts, so the
								// retried download asks for confirmation again.
								isWait = true;
								deleteZipFile();
								new Thread(downloadPack).start();
							}
						})
				.setNegativeButton(RUtil.getRString(R.string.exit_game),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).create().show();
	}

	public void deleteZipFile() {
		if (packFile != null && packFile.exists()) {
			packFile.delete();
		}
	}

	/**
	 * Sends `{"step","text","progress"}` appended to `UPDATE_STEP_EVENT` after "{|}"; errors use
	 * step -10.
	 */
	public void updateProgress(int step, String text, int progress) {
		JSONObject json = new JSONObject();
		try {
			json.put("step", step);
			json.put("text", text);
			json.put("progress", progress);
			String result = json.toString(0);
			SDKData.context.dispatchStatusEventAsync("ANE",
					SDKContext.UPDATE_STEP_EVENT + "{|}" + result);
		} catch (JSONException e) {
			Log.e("ANE", "++--5--++" + e.toString());
		}
	}

}
