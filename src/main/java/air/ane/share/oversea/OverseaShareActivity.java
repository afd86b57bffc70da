/*
 * Runs one share of a picture or a link to Facebook, Twitter or Instagram, chosen by the snsID
 * extra, and reports SHARE_SUCCESS or SHARE_CANCEL through SDKExtension.callback. onCreate reads
 * the share extras, waits for write-storage permission if needed, and then doShare copies a local
 * picture and dispatches on snsID. Twitter and Instagram get an ACTION_SEND intent whose return
 * reaches onActivityResult. Facebook gets a ShareDialog whose callback is registered on the static
 * callbackManager. A Twitter link share first downloads the link icon in ImageDownloadTask.
 * ShareHelperSEA.shareBoardCount, read in onResume, decides whether the activity closes itself
 * when it returns to the front.
 */
package air.ane.share.oversea;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;
import air.ane.share.ShareHelperSEA;
import air.ane.utils.AppUtil;
import air.ane.utils.FileUtil;
import air.ane.utils.RUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OverseaShareActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Static, so it is kept across instances: shareToFacebook initialises the Facebook SDK and
	 * creates it only while it is still null.
	 */
	public static CallbackManager callbackManager;
	/**
	 * Built on this instance's first Facebook share and reused after that, so the result callback
	 * is registered once.
	 */
	private ShareDialog shareDialog;

	/**
	 * Package names used both to test whether the app is installed and to aim the intent at that
	 * app.
	 */
	private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
	private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
	private static final String MIME_TYPE_PLAIN_TEXT = "text/plain";
	private static final String MIME_TYPE_JPEG = "image/jpeg";

	private String imageUrl;
	private String app_url;
	private String title;
	private String shareContent;
	private String link;
	private String linkIconUrl;
	/**
	 * 22 selects Twitter, 27 Instagram, and any other value Facebook; for example 0 goes to
	 * Facebook.
	 */
	private int snsID;

	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 666;
	/**
	 * Request codes that onActivityResult treats as a finished share.
	 */
	public static final int SHARE_TO_TWITTER_CODE = 8000;
	public static final int SHARE_TO_INSTAGRAM_CODE = 8001;

	/**
	 * For a picture share, the file at imageUrl is copied by FileUtil.copyImageFile and imageUrl
	 * becomes the returned path. If opening or copying throws, only a toast is shown and imageUrl
	 * keeps its old value.
	 */
	private void doShare()
	{
		if (link == null) {
			try {
				File file = new File(imageUrl);
				imageUrl = FileUtil.copyImageFile(new FileInputStream(file));
			} catch (Exception e) {
				Toast.makeText(this, "permission denied->" + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
		// onResume finishes this activity whenever the count is 2 or more. Each not-installed
		// branch and the Twitter link share reset it to 0.
		ShareHelperSEA.shareBoardCount = 2;
		if (snsID == 22) {
			shareToTwitter();
		} else if (snsID == 27) {
			shareToInstagram();
		} else {
			shareToFacebook();
		}
	}

	private void shareToFacebook() {
		boolean appInstalled = AppUtil.isAppInstalled(this, FACEBOOK_PACKAGE_NAME);
		if (appInstalled) {
			// The SDK is initialised only while the static manager is null, so it runs once per
			// process rather than once per share.
			if (callbackManager == null)
			{
				FacebookSdk.sdkInitialize(this);
				callbackManager = CallbackManager.Factory.create();
			}

			if(shareDialog == null){
				shareDialog = new ShareDialog(this);
				// onCancel reports SHARE_CANCEL and onSuccess reports SHARE_SUCCESS; onError only
				// logs.
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onCancel() {
						Log.e("MOS", "FacebookSdk onCancel");
						cancelShare();
					}

					@Override
					public void onError(FacebookException error) {
						Log.e("MOS", "FacebookSdk error");
					}

					@Override
					public void onSuccess(Sharer.Result result) {
						Log.e("MOS", "FacebookSdk success");
						SDKExtension.callback(SDKContext.SHARE_SUCCESS);
					}
				});
			}

			// onCreate has already turned an empty link into null, so only a real link takes the
			// link-post branch with title and shareContent.
			if (link != null){
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link))
						.setContentTitle(title)
						.setContentDescription(shareContent)
						.build();
				shareDialog.show(content);
			}
			else{
				// The photo is given as a file Uri to the copy that doShare made.
				File fileToShare = new File(imageUrl);
				Uri uriLocal = Uri.fromFile(fileToShare);
				SharePhoto photo = new SharePhoto.Builder()
						.setCaption(title)
						.setImageUrl(uriLocal)
						.build();

				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(photo)
						.build();

				shareDialog.show(content);
			}
		} else{
			Toast.makeText(this, RUtil.getRString(R.string.share_helper_facebook_app_not_installed), Toast.LENGTH_LONG).show();
			ShareHelperSEA.shareBoardCount = 0;
			finish();
		}
	}


	private void shareToInstagram() {
		boolean appInstalled = AppUtil.isAppInstalled(this, INSTAGRAM_PACKAGE_NAME);
		if (appInstalled) {
			// The picture is exposed through this app's FileProvider, whose authority is the
			// package name plus ".fileprovider". getUriForFile throws if no provider with that
			// authority is declared.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			File file = new File(imageUrl);

			Uri uriPath = FileProvider.getUriForFile(this,
					this.getPackageName() + ".fileprovider",file);
			intent.putExtra(Intent.EXTRA_STREAM, uriPath);
			intent.putExtra(Intent.EXTRA_TEXT, title);
			// setPackage limits the intent to Instagram; its return arrives in onActivityResult
			// with SHARE_TO_INSTAGRAM_CODE.
			intent.setPackage(INSTAGRAM_PACKAGE_NAME);

			this.startActivityForResult(intent, SHARE_TO_INSTAGRAM_CODE);
		}  else{
			Toast.makeText(this, RUtil.getRString(R.string.share_helper_instagram_app_not_installed), Toast.LENGTH_LONG).show();
			ShareHelperSEA.shareBoardCount = 0;
			finish();
		}
	}

	private void shareToTwitter() {
		boolean appInstalled = AppUtil.isAppInstalled(this, TWITTER_PACKAGE_NAME);
		if (appInstalled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (link == null) {// share image
				File file = new File(imageUrl);

				Uri uriPath = FileProvider.getUriForFile(this,
						this.getPackageName() + ".fileprovider",file);

				// The later setType replaces the earlier one, so this intent goes out as
				// image/jpeg, carrying shareContent as text.
				intent.putExtra(Intent.EXTRA_TEXT,shareContent);
				intent.setType(MIME_TYPE_PLAIN_TEXT);
				intent.putExtra(Intent.EXTRA_STREAM, uriPath);
				intent.setType(MIME_TYPE_JPEG);

				// The first resolved activity whose package starts with the Twitter name becomes
				// the explicit target. If none matches, the intent stays implicit and the system
				// picks a handler.
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (final ResolveInfo app : activityList) {
					if ((app.activityInfo.packageName).startsWith(TWITTER_PACKAGE_NAME)) {
						final ActivityInfo activity = app.activityInfo;
						intent.setClassName(activity.packageName, activity.name);
						break;
					}
				}

				startActivityForResult(intent, SHARE_TO_TWITTER_CODE);
			}
			else{
				// A link share first downloads linkIconUrl. The tweet is launched from
				// onPostExecute, and its result comes to onActivityResult, so onResume must not
				// finish this activity meanwhile.
				ShareHelperSEA.shareBoardCount = 0;
				new ImageDownloadTask().execute(linkIconUrl);
			}
		} else{
			Toast.makeText(this, RUtil.getRString(R.string.share_helper_twitter_app_not_installed), Toast.LENGTH_LONG).show();
			ShareHelperSEA.shareBoardCount = 0;
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any return with these two codes counts as success, whatever resultCode holds, and closes
		// the activity.
		if(requestCode == SHARE_TO_INSTAGRAM_CODE || requestCode == SHARE_TO_TWITTER_CODE){
			SDKExtension.callback(SDKContext.SHARE_SUCCESS);
			finish();
		}
		// All results, including the Facebook dialog's, are also handed to ShareHelperSEA's
		// callback manager when one exists.
		if(ShareHelperSEA.callbackManager != null)
		{
			ShareHelperSEA.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only a fresh start reads the extras and shares; a recreated instance skips this, so the
		// share is not started twice.
		if (savedInstanceState == null)
		{
			Bundle extras =  getIntent().getExtras();
			app_url = extras.getString("app_url");
			title = extras.getString("title");
			shareContent = extras.getString("shareContent");
			imageUrl = extras.getString("imageUrl");
			snsID = extras.getInt("snsID");
			link = extras.getString("link");
			linkIconUrl = extras.getString("linkIconUrl");
			if (link != null && link.equals("")) {
				link = null;
			}
			String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

			// Without the permission, doShare is deferred to onRequestPermissionsResult; with it,
			// the share starts at once.
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_WRITE_STORAGE);
			}else{
				doShare();
			}
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch ( requestCode ) {
			case PERMISSIONS_REQUEST_WRITE_STORAGE:
			{
				// An empty grantResults counts as denial, which reports SHARE_CANCEL and closes
				// the activity.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					doShare();
				}
				else
				{
					Toast.makeText(this, "permission denied!!!", Toast.LENGTH_LONG).show();
					cancelShare();
					finish();
				}

				break;
			}

		}


	}


	class ImageDownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Returns the body stream only on HTTP 200 and null for any other status; the connect
		 * timeout is 5000 ms.
		 */
		private InputStream getImageStream(String path) throws Exception{
			URL url = new URL(path);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
			httpConn.setConnectTimeout(5000);
			httpConn.setRequestMethod("GET");

			int responseCode = httpConn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				return httpConn.getInputStream();
			} else{
				return null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				InputStream is = getImageStream(params[0]);
				String sdCardPath = Environment.getExternalStorageDirectory().getPath();
				imageUrl = sdCardPath + "/mos_share.jpg";
				FileUtil.copyImageFile(is);
			} catch (Exception e) {
				imageUrl = null;
			}
			return imageUrl;
		}

		@Override
		protected void onPostExecute(String imgPath) {
			// Only snsID 22 starts a share here. A null path shows "http error" and ends the share
			// as cancelled.
			if(imgPath != null){
				switch (snsID) {
					case 22:
						File file = new File(imgPath);
						Uri uriPath = FileProvider.getUriForFile(OverseaShareActivity.this,
								getPackageName()+".fileprovider",file);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, uriPath);
						intent.setType(MIME_TYPE_JPEG);

						// Here the later setType wins, so the intent is sent as text/plain
						// carrying both the link and the image stream.
						intent.putExtra(Intent.EXTRA_TEXT, link);
						intent.setType(MIME_TYPE_PLAIN_TEXT);

						// find Twitter's share activity
						PackageManager pm = getPackageManager();
						List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						for (final ResolveInfo app : activityList) {
							if ((app.activityInfo.packageName).startsWith(TWITTER_PACKAGE_NAME)) {
								final ActivityInfo activity = app.activityInfo;
								intent.setClassName(activity.packageName, activity.name);
								break;
							}
						}

						// Its return reaches onActivityResult, which reports success and closes
						// the activity.
						startActivityForResult(intent, SHARE_TO_TWITTER_CODE);
						break;

					default:

						break;
				}
			} else {
				Toast.makeText(OverseaShareActivity.this, "http error", Toast.LENGTH_LONG).show();
				cancelShare();
				finish();
			}

		}
	}

	/**
	 * Reports SHARE_CANCEL and shows a short toast. Callers close the activity themselves, except
	 * the Facebook onCancel path.
	 */
	private void cancelShare(){
		SDKExtension.callback(SDKContext.SHARE_CANCEL);
		Toast.makeText(this,"cancel share", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The count is a static in ShareHelperSEA rather than per instance; doShare writes it and
		// the reset paths clear it.
		if (ShareHelperSEA.shareBoardCount >= 2) {
			finish();
		}
	}

}
