/*
 * Holds version and update data together with the location of a downloaded resource pack;
 * setExternalResource fills the pack fields from one string and sets resourceDir, and
 * hasExternalMain then checks that directory for Main.swf.
 */
package air.ane.sdkbase;

import android.app.Activity;

import java.io.File;

public class VersionData {
	public int versionCode;
	public String messageTxt;
	public String channelID;
	public boolean hasExternalResource;
	public String packMD5;
	public String packUrl;
	public File resourceDir;
	public String fileUrl;
	public String targetMD5;
	public boolean runUpdate;
	public boolean isGooglePlay = false ;
	public int mainVersion = 0;
	public int patchVersion = 0;

	public String patchUrl;
	public int maxVersion;
	public int minVersion;
	public int hotVersion;
	public boolean hasExternalMain() {
		File resF = new File(resourceDir.getPath() + File.separator
				+ "Main.swf");
		return resF.exists();
	}

	
	public void setExternalResource(Activity activity, String resource) {
		//packMD5,packUrl
		if (resource == null || resource.equals("")) {
			hasExternalResource = false;
			return;
		}
			
		hasExternalResource = true;
		String[] resArray = resource.split(",");
		
		packMD5 = resArray[0];
		packUrl = resArray[1];
		if (!packUrl.endsWith("/")) packUrl += "/";
		
		resourceDir = new File(activity.getCacheDir().getPath() + File.separator + "resource");
	}

}
