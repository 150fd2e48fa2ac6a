/*
 * Static helpers shared across the app: formatting a stack trace, reading this package's version,
 * joining strings, simple file checks, and two blocking HTTP GET calls built on the Apache
 * HttpClient. Each HTTP call creates its own client with 15-second connect and read timeouts, uses
 * the body only on a 200 response, logs any exception, and shuts the client down in finally.
 * callApi returns the body as text or null. callSaveApi streams the body into a file and reports
 * success as a boolean.
 */
package com.rallalia.saipan55;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Tools {
	/**
	 * 例外のスタックトレースを文字列で取得します
	 */
	public static String getExceptionTrace(Exception ex) {
		// printStackTrace writes into a StringWriter, so the whole trace, causes included, becomes
		// a single string for logging.
		StringWriter sw = new StringWriter();
		PrintWriter exout = new PrintWriter(sw);
		ex.printStackTrace(exout);
		return sw.toString();
	}

	/**
	 * バージョン情報を取得します
	 * 
	 * @return versionCode
	 */
	public static int getVersionCode(Context ctx) {
		// 0 is returned when the package lookup fails.
		int versionCode = 0;
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * バージョン情報を取得します
	 * 
	 * @return versionName
	 */
	public static String getVersionName(Context ctx) {
		// An empty string is returned when the lookup fails.
		String versionName = "";
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * リストを区切り文字で連結した文字列にします
	 */
	public static String join(String sep, List<String> tips) {
		// Copies the list into an array and delegates to the array overload.
		return join(sep, tips.toArray(new String[tips.size()]));
	}

	public static String join(String sep, String[] tips) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tips.length; i++) {
			// The separator goes only between items. join(",", {a, b, c}) gives a,b,c, and an
			// empty array gives an empty string.
			if (i > 0) {
				buf.append(sep);
			}
			buf.append(tips[i]);
		}
		return buf.toString();
	}

	/**
	 * 指定したパスにファイルが存在するかを調べます
	 */
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 指定したパスのファイルを削除します
	 */
	public static boolean fileDelete(String path) {
		// delete returns false when nothing was removed, including when the path does not exist.
		return new File(path).delete();
	}

	/**
	 * APIを呼び出します
	 * 
	 * @return 文字列を受け取ります
	 */
	public static String callApi(String target_url) {
		// 戻り値を用意
		String text = null;
		// HTTPクライアントを用意
		HttpClient httpClient = new DefaultHttpClient();
		// タイムアウト(15秒)を指定
		HttpParams params = httpClient.getParams();
		// Connect and socket-read timeouts of 15000 ms each. A stalled request ends in an
		// exception, which the catch below logs.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		// 取得先URLを用意
		HttpUriRequest httpRequest = new HttpGet(target_url);
		try {
			// URLを取得
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 leaves text null, the same result as a caught exception.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得成功
				HttpEntity httpEntity = httpResponse.getEntity();
				try {
					text = EntityUtils.toString(httpEntity);
				}
				catch (IOException ex) {
					// The IOException is rethrown after finally has released the entity, and the
					// outer catch then logs it.
					throw ex;
				}
				finally {
					httpEntity.consumeContent();
				}
			}
		}
		catch (Exception e) {
			Log.e("#####", getExceptionTrace(e));
		}
		finally {
			// HTTPクライアントを閉じる
			httpClient.getConnectionManager().shutdown();
		}

		return text;
	}

	/**
	 * 指定したAPIからバイナリデータを取って、保存します
	 */
	public static boolean callSaveApi(String target_url, String save_path) {
		// HTTPクライアントを用意
		HttpClient httpClient = new DefaultHttpClient();
		// タイムアウト(15秒)を指定
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		// 取得先URLを用意
		HttpUriRequest httpRequest = new HttpGet(target_url);
		try {
			// URLを取得
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得成功
				HttpEntity httpEntity = httpResponse.getEntity();
				BufferedOutputStream bos = null;
				try {
					// BufferedHttpEntity reads the whole body into memory; it is then copied to
					// the file in 1024-byte chunks.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
					InputStream is = bufHttpEntity.getContent();
					bos = new BufferedOutputStream(new FileOutputStream(save_path));
					int readsize;
					byte[] buf = new byte[1024];
					while (true) {
						readsize = is.read(buf, 0, buf.length);
						// read returns -1 at the end of the stream, and 0 is also treated as the
						// end.
						if (readsize <= 0) {
							break; // 読み込み終了
						}
						bos.write(buf, 0, readsize); // ファイル書き込み
					}
					// Closing here flushes the buffer inside the try, so a flush error reaches the
					// catch. The close in finally covers paths that skip this line.
					bos.close();
				}
				catch (IOException ex) {
					throw ex;
				}
				finally {
					if (bos != null) bos.close();
					httpEntity.consumeContent();
				}
			}
			else {
				// 取得失敗（200以外）
				return false;
			}
		}
		catch (Exception e) {
			Log.e("#####", getExceptionTrace(e));
			// Any exception, including a rethrown IOException, makes the method return false.
			return false;
		}
		finally {
			// HTTPクライアントを閉じる
			httpClient.getConnectionManager().shutdown();
		}
		// true is reached only after a 200 response has been fully written to save_path.
		return true;
	}

	/**
	 * Logs the activities resolved for an empty intent. Always returns true.
	 */
	public static boolean checkFacebook(Context ctx) {
		Intent intent = new Intent();
		PackageManager manager = ctx.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the results to activities that accept the default category.
		List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos.isEmpty()) {
			return true;
		}
		// logging
		for (ResolveInfo info : resolveInfos) {
			CharSequence appName = info.loadLabel(manager);
			String packageName = info.activityInfo.packageName;
			Log.d("#####", "APP " + appName + " - " + packageName);
		}
		return true;
	}
}
