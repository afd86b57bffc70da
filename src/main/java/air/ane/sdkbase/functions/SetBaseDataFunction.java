/*
 * Copies player, team and server fields from the JSON string in args[0] into SDKData's static
 * fields; the channelID key goes into SDKData.CHANNEL.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

public class SetBaseDataFunction implements FREFunction {
	protected JSONObject json = null;

	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String js = args[0].getAsString();
			json = new JSONObject(js);
			// Keys are read in order, so a missing or mistyped key stops at that point. For
			// example, with no level key, teamName and teamID take the new values while level and
			// everything after keep their old ones.
			SDKData.teamName = json.getString("teamName");
			SDKData.teamID = json.getString("teamID");
			SDKData.level = json.getString("level");
			SDKData.serverID = json.getString("serverID");
			SDKData.serverName = json.getString("serverName");
			SDKData.CHANNEL = json.getString("channelID");
			SDKData.accountID = json.getString("accountID");
			SDKData.createTime = json.getLong("createTime");
		} catch (Exception e) {
			Log.e("ANE", "SetBaseDataFunction->"+e.toString());
		}

		return null;
	}
}
