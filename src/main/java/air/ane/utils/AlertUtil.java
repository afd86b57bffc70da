package air.ane.utils;

import air.ane.sdkbase.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtil {

	/**
	 * Tells the player the update failed and must be done by hand. The only way out is the
	 * button, which ends the process.
	 */
	public static void showUpdateFailAlert(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(RUtil.getRString(R.string.global_error))
				.setMessage(RUtil.getRString(R.string.hot_update_update_fail_manual))
				.setCancelable(false)
				.setPositiveButton(RUtil.getRString(R.string.exit_game),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).create().show();
	}
}
