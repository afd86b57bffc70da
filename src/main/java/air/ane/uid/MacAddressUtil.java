/*
 * Looks up a hardware address through java.net.NetworkInterface, trying wlan0 first, then the
 * other interfaces in enumeration order. It formats the first address found as colon-separated
 * lower-case hex.
 */
package air.ane.uid;

import android.content.Context;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtil {

	/**
	 * The MAC address of wlan0, else of the first non-loopback interface that has one, as
	 * "aa:bb:cc:dd:ee:ff". Null when no interface has a hardware address.
	 */
	public static String getMacAddress(Context context) {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			if (wlan != null) {
				String mac = format(wlan.getHardwareAddress());
				if (mac != null) {
					return mac;
				}
			}
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Loopback interfaces are skipped even when they report an address.
				if (ni.isLoopback()) {
					continue;
				}
				String mac = format(ni.getHardwareAddress());
				if (mac != null) {
					return mac;
				}
			}
		} catch (SocketException e) {
			Log.e("ANE", "getMacAddress->" + e.toString());
		}
		return null;
	}

	private static String format(byte[] address) {
		// A null or empty address gives null, so the caller moves on to the next interface.
		if (address == null || address.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			// b & 0xff gives 0-255 and %02x pads to two digits, so 10 prints as 0a and -1 as ff.
			sb.append(String.format("%02x", address[i] & 0xff));
		}
		return sb.toString();
	}
}
