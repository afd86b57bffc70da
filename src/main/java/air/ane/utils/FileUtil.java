package air.ane.utils;

import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtil {

	/**
	 * Lower-case hex MD5 of everything the stream holds. The stream is closed; a read error is
	 * logged and gives "".
	 */
	public static String getFileMD5(InputStream in) {
		MessageDigest digest = MD5.newDigest();
		byte[] buffer = new byte[8192];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			return MD5.toHex(digest.digest());
		} catch (IOException e) {
			Log.e("ANE", "getFileMD5->" + e.toString());
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Log.e("ANE", "getFileMD5 close->" + e.toString());
			}
		}
	}

	/**
	 * Copies the image to <external storage>/mos_share.jpg, the file the share code sends, and
	 * returns that path. Both streams are closed.
	 */
	public static String copyImageFile(InputStream in) throws IOException {
		String path = Environment.getExternalStorageDirectory().getPath() + "/mos_share.jpg";
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
			in.close();
		}
		return path;
	}
}
