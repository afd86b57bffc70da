/*
 * Keeps a random installation id in two files, one in app-private storage and one in a folder on
 * external storage. A call that finds only one copy restores the other from it. The first
 * successful call loads or creates the id and caches it in sID, and later calls hash the cached
 * value without touching the files.
 */
package air.ane.uid;

import air.ane.sdkbase.SDKData;
import air.ane.utils.MD5;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
	private static final String INSTALLATION = "_91ddf5370efea44cd69b5c9b2f5e2f67";
	private static String sID = null;

	/**
	 * 从内部或外部存储的 INSTALLATION 文件读取 ID 并同步到另一处；两处都不存在时生成 UUID 写入两处。
	 * 返回 ID 的 MD5 加 "_5" 后缀。
	 */

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			File installationEx = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + SDKData.MOS_FOLDER + File.separator+ INSTALLATION);
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + SDKData.MOS_FOLDER);
			// The folder is created first because writing the external copy fails when its parent
			// directory is missing.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			try {
				if (installation.exists()) {
					sID = readInstallationFile(installation);
					writeInstallationFile(installationEx, sID);
				}else if(installationEx.exists()){
					sID = readInstallationFile(installationEx);
					writeInstallationFile(installation, sID);
				} 
				else {
					sID = writeInstallationFile(installation, null);
					writeInstallationFile(installationEx, sID);
				}
			} catch (Exception e) {
				// An id that was read or written stands even when its copy could not be written.
				if (sID == null) {
					// This error string is not cached, so the next call tries the files again.
					return "ERROR_INSTALLATION_DEVICE_ID";
				}
			}
		}
		return MD5.getString(sID) +"_5";
	}

	private static String readInstallationFile(File installation) throws IOException {

		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file becomes the id, decoded with the platform's default charset.
		byte[] bytes = new byte[(int) f.length()];

		f.readFully(bytes);

		f.close();

		return new String(bytes);

	}

	private static String writeInstallationFile(File installation, String id) throws IOException {

		if (!installation.exists()) {
			installation.createNewFile();
		}

		// Opening the stream truncates any existing content, so the file ends up holding only this
		// id.
		FileOutputStream out = new FileOutputStream(installation);

		// A null or empty id is replaced by a fresh random UUID; on first install this is where
		// the id is created.
		if (id == null || id.equals("")) {
			id = UUID.randomUUID().toString();
		}

		out.write(id.getBytes());
		out.close();

		return id;

	}
}
