/*
 * Wraps the Google Play In-app Billing service (API version 3), which is bound through an AIDL
 * interface. Binding starts in the constructor; once connected, the service checks owned purchases
 * and loads product details from mos_config.xml. Billing calls run on new threads and report back
 * by sending message codes to a handler. In the handler, codes 1 to 8 become error handling and
 * the other codes drive payment success, the owned-item check and consume retries. purchaseData,
 * signature, purchaseToken, retryNum and moneyMap are shared between those threads and the
 * handler.
 */
package air.ane.galasports.google;

import air.ane.gpbase.PayFunction;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GPService {
	/**
	 * These three handler codes lie outside 1..8, the range the handler treats as billing response
	 * codes.
	 */
	protected static final int CHECK_PAY = 0;
	protected static final int CHECK_OWNED = 8880;
	protected static final int RETRY_COSUME = 123698;
	/**
	 * Request code passed to startIntentSenderForResult when the purchase screen is launched.
	 */
	public static final int PAY_REQUEST_CODE = 9888777;
	/**
	 * Purchase being reported; written by checkOwned's worker or paySuccess(String, String) and
	 * read by paySuccess().
	 */
	private String purchaseData;
	private String signature;
	public boolean isConnected = false;
	/**
	 * Token of the last purchase passed to finishPayment, reused by retryCosume.
	 */
	private String purchaseToken;

	private IInAppBillingService mService;
	private Activity context;
	/**
	 * Splits the developer payload: the part before the first comma is serverID_teamID, and the
	 * rest is the order serial.
	 */
	private String separator = ",";
	/**
	 * Maps product id to the configured gem count divided by 10, using integer division, so 65
	 * gems gives 6. It is null until getProductList has run.
	 */
	private HashMap<String, Integer> moneyMap;

	/**
	 * mService stays null until onServiceConnected runs, so billing calls made before then have no
	 * service to use.
	 */
	public GPService(Activity context) {
		this.context = context;
		connect();
	}

	public void connect() {
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, gpServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	public void disconnect() {
		if (mService != null && isConnected) {
			context.unbindService(gpServiceConn);
		}
	}

	private ServiceConnection gpServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			isConnected = true;
			checkOwned();
			Log.i("MOS", "GOOGLE ServiceConnection ON!!!");
			getProductList();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isConnected = false;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// A billing response from a worker lands here; for example, 7 (already owned)
				// shows a toast and reruns checkOwned.
				if (msg.what >= 1 && msg.what <= 8) {
					handleRespone(msg.what);
				} else {
					switch (msg.what) {
					case CHECK_PAY:
						paySuccess();
						break;
					case CHECK_OWNED:
						checkOwned();
						break;
					case RETRY_COSUME:
						// retryNum starts at 5, and each retry lowers it before waiting 5000 ms,
						// so a consume that keeps failing is retried five times. The sixth
						// RETRY_COSUME only resets the count.
						if (retryNum > 0) {
							retryCosume();
						} else {
							retryNum = 5;
						}
						break;
					default:
						break;
					}
				}
			}
			super.handleMessage(msg);

		}
	};

	private int retryNum = 5;

	private void retryCosume() {
		retryNum--;
		finishPayment(purchaseToken, 5000);
		Log.e("MOS", "---------+++++++++retryCosume retryNum:" + retryNum);
	}

	private void paySuccess() {
		// Uses the shared fields, so they must be set before CHECK_PAY is sent or before the
		// public overload calls this.
		String ret = purchaseData + "{||}" + signature;
		Log.w("MOS", ret);
		SDKExtension.callback(SDKContext.PAY_SUCCESS + "{|}" + ret);
	}

	/**
	 * If the service isn't bound, this only rebinds, and onServiceConnected starts the check
	 * again. Otherwise a worker thread pages through owned in-app purchases and stops at the first
	 * one whose payload prefix matches.
	 */
	private void checkOwned(final String continuationToken) {
		if (!isConnected) {
			connect();
			return;
		}
		Log.i("MOS", "START CHECK GOOGLE PAYMENT");
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					Bundle ownedItems = mService.getPurchases(3,
							context.getPackageName(), "inapp",
							continuationToken);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> purchaseDataList = ownedItems
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems
								.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							purchaseData = purchaseDataList.get(i);
							signature = signatureList.get(i);
							try {
								JSONObject json = new JSONObject(
										purchaseData);
								String payload = json.getString("developerPayload");
								// For example, the payload "3_17,ABC" splits to "3_17", which
								// matches serverID 3 and teamID 17.
								if (payload.split(separator)[0].equals(SDKData.serverID
										+ "_" + SDKData.teamID)) {
									sendMsg(CHECK_PAY);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						String next_token = ownedItems
								.getString("INAPP_CONTINUATION_TOKEN");
						// The next page is fetched by a new call, which starts its own worker
						// thread.
						if (next_token != null) {
							checkOwned(next_token);
							Log.e("MOS", "*********checkOwned(" + next_token
									+ ")*********");
							return;
						}
					} else {
						Log.w("MOS", "checkOwned-----response--> " + response);
						// A non-zero response goes to the handler, which for codes 1 to 8 runs
						// handleRespone.
						sendMsg(response);
					}
				} catch (RemoteException e) {
					Log.e("ANE", "checkOwned-RemoteException->" + e.toString());
				}
			}
		};
		new Thread(runnable).start();
	}

	public void checkOwned() {
		checkOwned(null);
	}

	private void sendMsg(int msg) {
		Message m = new Message();
		m.what = msg;
		handler.sendMessage(m);
	}

	/**
	 * Consumes on a worker thread after an optional delay; a delay of 0 or less, such as the -1
	 * from GPServiceFunction, skips the sleep. On success, retries are reset, owned items are
	 * checked again and a CNY purchase worth the moneyMap value is logged to Facebook.
	 */
	public void finishPayment(final String purchaseToken, final int delayTime) {
		this.purchaseToken = purchaseToken;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (delayTime > 0) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
						Log.e("ANE", "InterruptedException++++++++" + e.toString());
					}
				}
				try {
					int response = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
					if (response != 0) {
						sendMsg(response);
					} else {
						retryNum = 5;
						sendMsg(CHECK_OWNED);
						// The same purchaseToken string is read here as JSON for its productId. If
						// it isn't JSON, the JSONException skips only the Facebook log, because
						// the consume has already succeeded.
						final JSONObject jsonObject = new JSONObject(purchaseToken);
						String productID = jsonObject.getString("productId");
						final AppEventsLogger faceBookLog = AppEventsLogger.newLogger(context);
						// The value comes from moneyMap, i.e. the configured gem count divided by
						// 10, or is 0 for a product that the list doesn't hold.
						long money = moneyMap != null && moneyMap.containsKey(productID) ? moneyMap.get(productID) : 0;
						Log.e("ANE", "AppEventsLogger logPurchase productID:" + productID + " money:" + money);
						faceBookLog.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("CNY"));
					}
				} catch (RemoteException e) {
					// A binder failure schedules a retry through the handler instead of reporting
					// failure.
					sendMsg(RETRY_COSUME);
				} catch (JSONException e) {
					Log.e("ANE", "AppEventsLogger " + e.toString());
				}
			}
		};
		new Thread(runnable).start();
	}

	public void payFail() {
		SDKExtension.callback(SDKContext.PAY_FAIL + "{|}" + PayFunction.orderSerial);
	}

	public void paySuccess(String purchaseData, String signature) {
		this.purchaseData = purchaseData;
		this.signature = signature;
		paySuccess();
	}

	/**
	 * Codes 1 to 7 and any unlisted code end with PAY_CANCEL and the current
	 * PayFunction.orderSerial, and code 1 shows no toast. Code 8 returns early, so it only shows a
	 * toast and rechecks owned items.
	 */
	public void handleRespone(int response) {
		switch (response) {
		case 2:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Network connection is down", Toast.LENGTH_LONG)
					.show();
			break;
		case 3:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Billing API version is not supported for the type requested", Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Requested product is not available for purchase", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Invalid arguments provided to the API. This error can also indicate that the application "
					+ "was not correctly signed or properly set up for In-app Billing in Google Play, or "
					+ "does not have the necessary permissions in its manifest", Toast.LENGTH_LONG).show();
			break;
		case 6:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Fatal error during the API action", Toast.LENGTH_LONG).show();
			break;
		case 7:
			Toast.makeText(context, "Failure to purchase since item is already owned", Toast.LENGTH_LONG).show();
			checkOwned();
			break;
		case 8:
			Toast.makeText(context, "Failure to consume since item is not owned", Toast.LENGTH_LONG).show();
			checkOwned();
			return;
		default:
			break;
		}
		SDKExtension.callback(SDKContext.PAY_CANCEL + "{|}" + PayFunction.orderSerial);
	}

	/**
	 * The payload is serverID_teamID, then a comma and the serial, which is the form checkOwned
	 * matches on. The buy screen is launched from a worker thread with PAY_REQUEST_CODE. The
	 * add-to-cart event is logged right away on the calling thread and needs moneyMap to hold
	 * productID, because the value is unboxed into a long.
	 */
	public void startGooglePayment(final String productID, final String serial) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3,
							context.getPackageName(), productID, "inapp",
							SDKData.serverID + "_" + SDKData.teamID
									+ separator + serial);
					int response = buyIntentBundle.getInt("RESPONSE_CODE");
					if (response == 0) {
						PendingIntent pendingIntent = buyIntentBundle
								.getParcelable("BUY_INTENT");
						try {
							context.startIntentSenderForResult(pendingIntent
									.getIntentSender(), PAY_REQUEST_CODE,
									new Intent(), 0, 0, 0);
						} catch (IntentSender.SendIntentException e) {
							Log.e("ANE", "payDefault-SendIntentException->" + e.toString());
						}
					} else {
						sendMsg(response);
						Log.e("ANE", "startGooglePayment->response:" + response);
					}
				} catch (RemoteException e) {
					Log.e("ANE", "payDefault-RemoteException->" + e.toString());
				}

			}
		};
		new Thread(runnable).start();
		final AppEventsLogger faceBookLog = AppEventsLogger.newLogger(context);
		long valueToSum = moneyMap.get(productID);
		Log.e("ANE", "AppEventsLogger EVENT_NAME_ADDED_TO_CART-> " + valueToSum);
		Bundle params = new Bundle();
		params.putString("fb_currency", "CNY");
		params.putString("fb_content_type", "GEM");
		params.putString("fb_content_id", productID);
		faceBookLog.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, valueToSum, params);
	}

	/**
	 * Reads the comma-separated product_id and gem lists under the first pay element of
	 * assets/mos_config.xml and pairs them by position. It then asks Play for those SKUs' details
	 * and passes them to GPData.
	 */
	private void getProductList() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try (InputStream inputStream = context.getAssets().open("mos_config.xml")) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inputStream);

					Element rootElement = document.getDocumentElement();
					// Only direct children of the first pay element are read; if product_id or gem
					// appears twice, the last one wins.
					NodeList nodes = rootElement.getElementsByTagName("pay").item(0).getChildNodes();
					String productIDs = null;
					String gems = null;
					for (int i = 0; i < nodes.getLength(); i++) {
						Node node = nodes.item(i);
						if (node.getNodeName().equals("product_id")) {
							productIDs = node.getTextContent().trim();
						} else if (node.getNodeName().equals("gem")) {
							gems = node.getTextContent().trim();
						}
					}
					String[] product_id_arr = productIDs.split(",");
					String[] gem_arr = gems.split(",");
					ArrayList<String> skuList = new ArrayList<String>();
					moneyMap = new HashMap<>();
					for (int i = 0; i < product_id_arr.length; i++) {
						skuList.add(product_id_arr[i]);
						// For example, product ids "a,b" with gems "60,305" give a→6 and b→30.
						moneyMap.put(product_id_arr[i], Integer.parseInt(gem_arr[i]) / 10);
					}
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

					Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

					// A null bundle ends the load before GPData is touched, so earlier product
					// info stays as it was.
					if (skuDetails == null) {
						Log.w("MOS", "get google product info error!!!");
						return;
					}
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						GPData.handleResponse(responseList, skuList);
					}
				} catch (RemoteException e) {
					Log.e("ANE", "getProductList1->" + e.toString());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}
}
