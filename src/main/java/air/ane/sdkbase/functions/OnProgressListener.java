package air.ane.sdkbase.functions;

import java.io.File;

/**
 * Download progress of the new APK, reported by UpdateApkService.
 */
public interface OnProgressListener {

	void onProgress(int value);

	void onDownloadError();

	void onDownloadSuccess(File file);
}
