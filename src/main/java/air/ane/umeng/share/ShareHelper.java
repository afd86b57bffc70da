/*
 * Starts a social share from values that callers store in the static fields beforehand, with
 * `context` set to a live AIR context. `startShare` treats an empty link as no link and copies the
 * local image through `FileUtil`. It then routes by `snsID`: 20 goes straight to `shareToTencent`,
 * while 11 and 15 go to `shareToSina` or `shareToWechat`. For 11 and 15 with a link,
 * `ImageDownloadTask` first fetches the link icon off the UI thread, and its `onPostExecute`
 * finishes the share with the decoded bitmap.
 */
package air.ane.umeng.share;

import air.ane.sdkbase.SDKData;
import air.ane.share.sina.WBShareActivity;
import air.ane.share.tencent.TencentActivity;
import air.ane.share.tencent.WeixinShare;
import air.ane.utils.FileUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.adobe.fre.FREContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareHelper {
	private String iconImageUrl;
	
	public static FREContext context = null;
	public static String app_url;
	public static String title;
	public static String shareContent;
	public static String link;
	public static String linkIconUrl;
	public static String imageUrl;
	public static int snsID;
	
	public void startShare() {
		app_url = SDKData.APP_URL;
		// An empty link is folded into null, so every later check only has to test for null.
		if (link != null && link.equals("")) {
			link = null;
		}
		if (link != null) {
			iconImageUrl = linkIconUrl;
		}

		// `imageUrl` must be non-null here, because `new File` throws on null outside the try
		// block; if the copy throws, `imageUrl` keeps the original path.
		File file = new File(imageUrl);
		try {
			imageUrl = FileUtil.copyImageFile(new FileInputStream(file));
		} catch (Exception e) {
			
		}
		
		switch (snsID) {
		case 20:
			this.shareToTencent();
			break;
		case 11:
			// With a link, the share is deferred: the icon download runs first, and
			// `onPostExecute` calls `shareToSina` with the bitmap.
			if (link != null) {
				new ImageDownloadTask().execute(iconImageUrl);
			} else {
				this.shareToSina(null);
			}
			break;
		case 15:
			if (link != null) {
				new ImageDownloadTask().execute(iconImageUrl);
			} else {
				this.shareToWechat(null);
			}
			break;
		default:
			break;
		}
		
	}

	private void shareToSina(Bitmap bitmap) {
		Intent intent = new Intent(context.getActivity(), WBShareActivity.class);
		intent.putExtra("app_url", app_url);
		intent.putExtra("title", title);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("imageUrl", imageUrl);

		// The bitmap is only attached for link shares, where it is the downloaded link icon.
		if (link != null) {
			intent.putExtra("link", link);
			intent.putExtra("bitmap", bitmap);
		}
		context.getActivity().startActivity(intent);
	}
	
	private void shareToTencent() {
		Intent intent = new Intent(context.getActivity(), TencentActivity.class);
		intent.putExtra("app_url", app_url);
		intent.putExtra("title", title);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("imageUrl", imageUrl);
		// Tencent receives the icon URL rather than a bitmap, which is why ID 20 never waits on a
		// download.
		intent.putExtra("link", link);
		intent.putExtra("iconImageUrl", iconImageUrl);
		context.getActivity().startActivity(intent);
	}
	
	private void shareToWechat(Bitmap bitmap) {
		// A link gives a link share carrying the icon bitmap; otherwise only the copied image is
		// shared.
		if (link != null) {
			new WeixinShare(context.getActivity(), imageUrl, link, title, shareContent).shareLink(bitmap);
		} else {
			new WeixinShare(context.getActivity(), imageUrl).share();
		}
	}
	
	class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
		private InputStream getImageStream(String url) throws Exception {
			URL murl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) murl.openConnection();

			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Any status other than 200 gives a null stream, so the task ends with a null bitmap.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();

			} else {
				return null;
			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				InputStream input = getImageStream(params[0]);
				bitmap = BitmapFactory.decodeStream(input);
				if (input != null) {
					input.close();
				}

			} catch (Exception e) {
			}

			// This is null if the request, the decode or the close threw.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// This runs on the UI thread. A failed download shows a long toast and no share
			// starts; `snsID` is read again at this point, not when the task began.
			if (bitmap == null) {
				Toast.makeText(context.getActivity(), "图片加载失败,请检查网络连接", Toast.LENGTH_LONG).show();
			} else {
				switch (snsID) {
				case 11:
					shareToSina(bitmap);
					break;
				case 15:
					shareToWechat(bitmap);
					break;
				default:
					break;
				}

			}
		}

	}
}
