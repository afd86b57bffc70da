/*
 * Runs the SDK start-up sequence for ActionScript. It sets up analytics and push registration,
 * turns on log capture when mos_config.xml contains a LAN address, creates a storage folder, and
 * then either launches the intro video or reports INIT_COMPLETE at once. Each step that needs the
 * bundled mos_config.xml asset opens it again. The context passed to call is kept in a field that
 * the helpers use to reach the activity, so call sets it before any other step.
 */
package air.ane.sdkbase.functions;

import air.ane.nativevideo.VideoActivity;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;
import air.ane.utils.LogcatHelper;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InitSDK implements FREFunction {
	/**
	 * Assigned at the start of call; the helpers that reach the activity read it from here.
	 */
	protected FREContext context;

	/**
	 * Order: mute flag, SDKData.initData, TalkingData, XGPush, optional log capture, the MOSDATA
	 * folder, then the intro video. args[2] is optional; a missing value leaves isMute unchanged.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		this.context = context;
		try {
			SDKData.isMute = args[2].getAsBool();
		} catch (Exception e) {
		}
		SDKData.initData();
		
		initTalkingData();
		initXinGe();
		try (InputStream inputStream = context.getActivity().getAssets()
					.open("mos_config.xml")) {
			// available() is taken as the asset's full size, so the config is read with a single
			// read call and decoded with the platform charset.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			String res = new String(buffer);
			// a LAN address in the config marks a debug build
			if (res.indexOf("192.168") != -1) {
				startLog();
			}
		} catch (Exception e) {
		}

		initFile();
		startVideo();
		return null;
	}
	
	/**
	 * Mirrors a directory tree recursively. A directory is created with mkdir, which needs its
	 * parent to exist, before each child is copied. A file is copied in 1 KB chunks and overwrites
	 * any existing target.
	 */
	private void copyFolder(File sourceFile, File targetFile)	throws IOException {		
		if (sourceFile.isDirectory()) {			
			if (!targetFile.exists()) {				
				targetFile.mkdir();			
			}			
			String[] filesList = sourceFile.list();			
			for (String file : filesList) {				
				copyFolder(new File(sourceFile, file), new File(targetFile,file));			
			}		
		}else {			
			InputStream in = new FileInputStream(sourceFile);			
			OutputStream out = new FileOutputStream(targetFile);
		  
			byte[] buffer = new byte[1024];			
			int length;			
			while ((length = in.read(buffer)) > 0) {				
				out.write(buffer, 0, length);			
			}			
			in.close();			
			out.close();
		}		
	}

	/**
	 * Creates SDKData.MOS_FOLDER under the external storage root, including any missing parents;
	 * an existing folder is left untouched.
	 */
	private void initFile() {
		File sd_path = Environment.getExternalStorageDirectory();
		File mosFolder = new File(sd_path.getPath() + "/" + SDKData.MOS_FOLDER);
		if (!mosFolder.exists()) {
			mosFolder.mkdirs();
		}
	}

	/**
	 * Starts TalkingData only if its class can be loaded; the app ID comes from the first
	 * talkdataAppId element of mos_config.xml.
	 */
	private void initTalkingData() {
		Class<?> talkingDataClass;
		try {
			talkingDataClass = Class.forName("com.tendcloud.appcpa.TalkingDataAppCpa");
			if (talkingDataClass == null) {
				Log.w("ANE", "no TalkingData1");
				return;
			}
		} catch (ClassNotFoundException e) {
			Log.w("ANE", "no TalkingData2");
			return;
		}

		String appId = null;

		try (InputStream xmlInputStream = context.getActivity().getAssets()
					.open("mos_config.xml")) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlInputStream);
			Element rootEle = doc.getDocumentElement();
			NodeList id = rootEle.getElementsByTagName("talkdataAppId");
			Node ide = id.item(0);
			// A missing element or empty text throws here and is caught, so appId stays null when
			// init is called.
			appId = ide.getFirstChild().getNodeValue();
		} catch (Exception e) {
			Log.w("ANE", "talkdataAppId error");
		}
		// The channel is passed as the fixed string "GooglePlay", not SDKData.CHANNEL.
		TalkingDataAppCpa.init(context.getActivity().getApplicationContext(),
				appId, "GooglePlay");
	}

	/**
	 * Registers with XGPush when its class can be loaded, with debug logging enabled. On success
	 * the token goes to ActionScript as GET_DEVICEID_SUCCESS + "{|}" + token; for example, token t
	 * gives GET_DEVICEID_SUCCESS{|}t. A failure is only logged.
	 */
	private void initXinGe() {
		Class<?> xgPushClass;
		try {
			xgPushClass = Class.forName("com.tencent.android.tpush.XGPushManager");
	 
			if (xgPushClass == null) {
				Log.w("ANE", "no XGPushManager");
				return;
			}
		} catch (ClassNotFoundException e) {
			Log.w("ANE", "no XGPushManager");
			return;
		}
		XGPushConfig.enableDebug(context.getActivity().getApplicationContext(), true);
		XGPushManager.registerPush(context.getActivity().getApplicationContext(),
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "注册成功，设备token为：" + data);
						SDKExtension.callback(SDKContext.GET_DEVICEID_SUCCESS
								+ "{|}" + data);
					}

					@Override
					public void onFail(Object data, int errCode,
							String msg) {
						Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}

				});
	}

	/**
	 * Begins logcat capture: init runs after getInstance and before start, and the file lock is
	 * cleared only once capture has started.
	 */
	protected void startLog() {
		LogcatHelper appLog = LogcatHelper.getInstance();
		LogcatHelper.init();
		appLog.start();
		appLog.setLogFileLock(false);
	}

	/**
	 * Only the exact text "true" in the first noVideo element skips the video; any other value, a
	 * missing element or a parse error plays it. When skipped, INIT_COMPLETE is sent immediately;
	 * otherwise VideoActivity is started for a result, so its finish returns to the activity's
	 * onActivityResult under SDKData.VIDEO_ACTIVITY_REQUEST_CODE.
	 */
	protected void startVideo() {
		boolean noVideo = false;
		try (InputStream inputStream = context.getActivity().getAssets()
					.open("mos_config.xml")) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inputStream);
			Element rootEle = doc.getDocumentElement();
			NodeList id = rootEle.getElementsByTagName("noVideo");
			Node ide = id.item(0);
			String value = ide.getFirstChild().getNodeValue();
			if (value.equals("true")) {
				noVideo = true;
			}
		} catch (Exception e) {
			noVideo = false;
		}
		if (noVideo) {
			SDKExtension.callback(SDKContext.INIT_COMPLETE);
		} else {
			Intent mIntent = new Intent(context.getActivity(),
					VideoActivity.class);
			context.getActivity().startActivityForResult(mIntent, SDKData.VIDEO_ACTIVITY_REQUEST_CODE);
			context.getActivity().overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * Reads a serialized AdjustAttribution from the app's files directory, if one exists, and logs
	 * it; read or cast failures are printed and ignored.
	 */
	private void searchFiles() {
		String pathName = context.getActivity().getFilesDir().getAbsoluteFile()
				+ "/AdjustAttribution";
		File file = new File(pathName);
		if (file.exists()) {
			
			try {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				AdjustAttribution a = (AdjustAttribution) ois.readObject();
				Log.e("MOS",a.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks a directory tree depth first and logs every file and directory path, using Extension
	 * only as the log tag.
	 */
	private void getFiles(String Path, String Extension) {
		// 文件列表
		File[] files;
		File f = new File(Path);

		files = f.listFiles();// 列出所有文件

		for (File file : files) {
			if (file.isDirectory()) {
				getFiles(file.getAbsolutePath(), Extension);
			}
			Log.w(Extension, "++++++ " + file.getAbsolutePath());
		}
	}

}
