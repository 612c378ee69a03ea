/*
 * Application singleton that loads cached master data, settings and the stored terminal/user IDs
 * at startup, then acts as a shared helper for HTTP calls, SQLite access and file downloads.
 * onCreate fills mapackage from the cache, which initSettingValue needs, and reads the single
 * termid row into termid and userid. WebServiceInvokePost and WebServiceInvokeGet call the API
 * base URL from resources; an HTTP 403 clears the user ID and reopens LogoActivity. getWebContents
 * and contentsExcute fetch content, optionally with signed cookies, and save it under Downloads.
 * The insert, update and delete helpers each run one statement in its own transaction and swallow
 * SQL errors.
 */
package jp.milanor.cliplink;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import jp.milanor.cliplink.db.DBHelper;
import jp.milanor.cliplink.exceptions.NetWorkTimeOutException;
import jp.milanor.cliplink.exceptions.NotServiceConectException;
import jp.milanor.cliplink.utility.CacheUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.NetWorkConectionUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.cliplink.view.LogoActivity;
import jp.milanor.shared.MCookieItem;
import jp.milanor.shared.MPackageItem;
import jp.milanor.shared.SettingItem;
import jp.milanor.shared.utility.JsonConverter;
import jp.milanor.shared.utility.URLUtility;

import org.apache.http.client.ClientProtocolException;

public class ClipLinkApp extends Application {

	// ◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇
	//
	//  内部定義
	//
	// ◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇◇
	static final String ErrorMsg = "Class:{0}\tMethod:{1}\tMessage{2}";

	// -----------------------------------------------------------------------------------
	//	インスタンス
	// -----------------------------------------------------------------------------------
	private static ClipLinkApp instance;
	// CursorWindow変更サイズ（3M）
	private static int windowMemorySize = 3145728;

	// -----------------------------------------------------------------------------------
	//	プロパティ
	// -----------------------------------------------------------------------------------
	// マスタデータ：アプリパッケージ
	private MPackageItem mapackage;
	// 設定値
	private SettingItem settingItem;
	// 端末場IDと現在のUserID
	String termid;
	/**
	 * Package-private so other classes in this package, such as DbUpRunable, can read termid
	 * directly; both stay null until a termid row is read or SetUserInfo runs.
	 */
	String userid;

	// -----------------------------------------------------------------------------------
	//	初期起動時処理
	// -----------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		// インスタンス保持
		instance = this;
		//デフォルトエラーハンドラを指定
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(getApplicationContext()));

		// instance is assigned first because the end of this method reaches searchDb through
		// getInstance(), and the uncaught-exception handler is installed before super.onCreate().
		// One FileUploadRecever object is then registered under five separate filters, so it
		// receives Wi-Fi state changes, screen-off, and the three custom upload actions, which
		// DbUpRunable broadcasts.
		super.onCreate();

		// 監視リスナー登録
		FileUploadRecever reciver = new FileUploadRecever();
		// WiFi状態変更
		registerReceiver(reciver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// 画面の電源Off
		registerReceiver(reciver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// Upload処理の開始を通知
		registerReceiver(reciver, new IntentFilter("FileUpload_Start"));
		// Upload処理の停止を通知
		registerReceiver(reciver, new IntentFilter("FileUpload_Stop"));
		// Upload処理の自動開始を通知
		registerReceiver(reciver, new IntentFilter("FileUpload_AutoStart"));

		// Uses reflection on the private static CursorWindow size field so cursors can hold larger
		// rows, such as stored image data.
		try {
			// ---------------------------------------------------------------------------------------------------------
			// CursorWindow容量変更
			// ---------------------------------------------------------------------------------------------------------
			Field fld = Class.forName("android.database.CursorWindow").getDeclaredField("sCursorWindowSize");
			fld.setAccessible(true);
			int before = fld.getInt(null);
			// Only raises the size: a platform default of 2 MiB becomes 3145728, while a larger
			// existing value is left alone.
			if (before < windowMemorySize) {
				fld.setInt(null, windowMemorySize);
			}
			int after = fld.getInt(null);
			Log.d(getClass().getName(), "sCursorWindowSize:" + after);

		} catch (Exception e) {
			// If the class or field is absent, reflection throws; the error is logged and startup
			// continues with the platform window size.
			LogUtility.ExcepitonLog(e);
		}

		// ---------------------------------------------------------------------------------------------------------
		// ログ設定初期化
		// ---------------------------------------------------------------------------------------------------------
		LogUtility.initLogConfiguration();
		// ---------------------------------------------------------------------------------------------------------
		// マスタ：パッケージの取得
		// ---------------------------------------------------------------------------------------------------------
		String retCache = CacheUtility.getCache("master", "MPackge");
		// JSonからオブジェクトに変換
		mapackage = JsonConverter.convertObject(retCache, MPackageItem.class);

		// initSettingValue reads mapackage's maximum sizes when no saved setting exists, so it
		// must not run while mapackage is null.
		if (mapackage != null) {
			// Setting値
			initSettingValue();
		}
		// UserID取得
		Cursor cursor = getInstance().searchDb("termid", new String[] {
				"termid", "userid"
		}, null, null, null, null, null);

		if (cursor != null) {
			// Only the first row is read, with termid at column 0 and userid at column 1 in the
			// order requested; an empty table leaves both fields null.
			cursor.moveToPosition(-1);
			if (cursor.moveToFirst()) {
				termid = cursor.getString(0);
				userid = cursor.getString(1);
			}
			cursor.close();
		}
	}

	// -----------------------------------------------------------------------------------
	//	インスタンス取得
	// -----------------------------------------------------------------------------------
	public static ClipLinkApp getInstance() {
		return instance;
	}

	// -----------------------------------------------------------------------------------
	//	パッケージタイトル取得
	// -----------------------------------------------------------------------------------
	public String getPackageTitele() {
		// Returns an empty string rather than null while no package master is loaded; the version
		// and APK URL getters below follow the same rule.
		String retName = "";
		if (mapackage != null) {
			retName = mapackage.packageName;
		}
		return retName;
	}

	// -----------------------------------------------------------------------------------
	//	パッケージバージョン取得
	// -----------------------------------------------------------------------------------
	public String getPackageVersion() {
		String retName = "";
		if (mapackage != null) {
			retName = mapackage.packageVersion;
		}
		return retName;
	}

	// -----------------------------------------------------------------------------------
	//	パッケージAPKURL取得
	// -----------------------------------------------------------------------------------
	public String getNewApkUrl() {
		String retName = "";
		if (mapackage != null) {
			retName = mapackage.apkFileUrl;
		}
		return retName;
	}

	// -----------------------------------------------------------------------------------
	//  アプリ端末ID取得
	// -----------------------------------------------------------------------------------
	public String getTermid() {
		// May be null when no termid row has been stored yet.
		return termid;
	}

	// -----------------------------------------------------------------------------------
	//  ユーザID取得
	// -----------------------------------------------------------------------------------
	public String getUserid() {
		return userid;
	}

	// -----------------------------------------------------------------------------------
	//  ユーザ情報設定
	// -----------------------------------------------------------------------------------
	public void SetUserInfo(String termID, String userID) {
		// A null where clause deletes every row, so after the insert the termid table holds just
		// this one pair. The column is written as userID but read as userid; SQLite column names
		// are case-insensitive.
		deleteDb("termid", null, null);

		ContentValues contentValues = new ContentValues();
		contentValues.put("termid", termID);
		contentValues.put("userID", userID);
		// insertDb logs and swallows failures, so the in-memory IDs below are updated even if the
		// row was not stored.
		insertDb("termid", null, contentValues);
		userid = userID;
		termid = termID;
	}

	// -----------------------------------------------------------------------------------
	//  ログアウト処理
	// -----------------------------------------------------------------------------------
	public void LogOut(String userid) {

		// Blanks the user ID column on every row while keeping termid, so the terminal stays known
		// after logout.
		ContentValues contentValues = new ContentValues();
		contentValues.put("userID", "");
		updateDb("termid", contentValues, null, null);
		this.userid = "";
	}

	// -----------------------------------------------------------------------------------
	//  アプリサポート画像サイズ取得
	// -----------------------------------------------------------------------------------
	public SupportSize getSupportPicuterSize() {
		// Without a package master the returned SupportSize keeps its own default field values.
		SupportSize retSize = new SupportSize();
		if (mapackage != null) {
			retSize.height = mapackage.suportMaxHeight;
			retSize.width = mapackage.suportMaxWidth;
		}
		return retSize;
	}

	// -----------------------------------------------------------------------------------
	//  設定値取得
	// -----------------------------------------------------------------------------------
	public SettingItem getSettingValue() {
		return settingItem;
	}

	// -----------------------------------------------------------------------------------
	//  設定値設定
	// -----------------------------------------------------------------------------------
	public void setSettingValue(SettingItem settingItem) {
		// The setting is written to the cache under key "setting" in the unnamed group, the same
		// key initSettingValue reads on the next start.
		CacheUtility.createCache("", "setting", JsonConverter.convertString(settingItem));
		this.settingItem = settingItem;
	}

	// -----------------------------------------------------------------------------------
	// マスタ値設定
	// -----------------------------------------------------------------------------------
	public void setMasterCache(String masterName, Object setItem) {
		// MAsterがJsonに変換
		String tmp = JsonConverter.convertString(setItem);
		// パッケージは設定値に初期値をセット
		if (masterName.equals("MPackge")) {
			// Round-trips the object through JSON so mapackage is always an MPackageItem, whatever
			// type the caller passed, and then refreshes settings from it.
			mapackage = JsonConverter.convertObject(tmp, MPackageItem.class);
			initSettingValue();
		}
		// キャッシュ作成
		CacheUtility.createCache("master", masterName, tmp);
	}

	// -----------------------------------------------------------------------------------
	// WEBコンテンツを取得
	// -----------------------------------------------------------------------------------
	public byte[] getWebContents(String urlString, boolean setCookieFlag) {

		// Every failure, including no network, a bad URL or a read error, is logged and yields
		// this empty array; contentsExcute treats length 0 as a failed download.
		byte[] getData = new byte[0];
		try {
			// ネットワークの接続を判定
			if (!NetWorkConectionUtility.isNetWorkConected()) {
				throw new NotServiceConectException("Not NetWorkConected");
			}
			LogUtility.AppLog("getWebContents start");

			// openUrlConnection sets the timeouts and, when setCookieFlag is true, attaches the
			// signed cookies from the MCookie master cache.
			URLConnection httpconnection = openUrlConnection(urlString, setCookieFlag);
			LogUtility.AppLog("getWebContents start convert byteArray");
			// 結果をByte配列に変換
			InputStream inputStream = httpconnection.getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			int len;
			// read returns -1 at end of stream; each chunk of up to 1024 bytes is appended, so a
			// 2500-byte body arrives as 1024, 1024 and 452.
			while ((len = inputStream.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			// 結果をByte配列に変換
			getData = bout.toByteArray();
			LogUtility.AppLog("getWebContents end convert byteArray size:" + String.valueOf(getData.length));

		} catch (Exception ex) {
			// エラーログ
			LogUtility.ExcepitonLog(ex);
		}
		return getData;
	}

	// -----------------------------------------------------------------------------------
	//  WebServiceを結果を文字列で取得（POST）
	// -----------------------------------------------------------------------------------
	public String WebServiceInvokePost(String commandanem, Object reqestObject) throws ClientProtocolException, IOException,
			NotServiceConectException, NetWorkTimeOutException {

		// ネットワークの状態確認
		if (!NetWorkConectionUtility.isNetWorkConected()) {
			throw new NotServiceConectException("Not NetWorkConected");
		}
		LogUtility.AppLog("WebServiceInvokePost start");
		// リクエスト先指定
		HttpURLConnection con = (HttpURLConnection) new URL(getString(R.string.url_Api) + commandanem).openConnection();
		// Output must be enabled before getOutputStream can be used to send the JSON body.
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Accept", "application/json");
		con.setRequestMethod("POST");

		// 接続タイムアウト時間設定
		con.setConnectTimeout(ResourceUtility.getInteger(R.integer.httpconnect_timeout) * 1000);
		// データ読み込みタイムアウト時間設定
		con.setReadTimeout(ResourceUtility.getInteger(R.integer.httpreqest_timeout) * 1000);

		LogUtility.AppLog("WebServiceInvokePost start convert Json");
		// 送信データのエンコード
		String reqestPram = "";
		// A null request object sends an empty body instead of JSON.
		if (reqestObject != null) {
			reqestPram = JsonConverter.convertString(reqestObject);
		}
		LogUtility.AppLog("WebServiceInvokePost end convert Json");

		LogUtility.AppLog("WebServiceInvokePost start reqest " + con.getURL().toString());

		// OutputStreamWriter without a charset argument encodes with the platform default charset.
		// The body is written and flushed before getResponseCode, which completes the request and
		// waits for the status.
		OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
		wr.write(reqestPram);
		wr.flush();
		// レスポンスコードの受取
		int retStatusCode = con.getResponseCode();

		// 実行
		LogUtility.AppLog("WebServiceInvokePost start httpReqest StatusCode:" + String.valueOf(retStatusCode));

		String s = "";
		// レスポンスコードにより処理判断
		switch (retStatusCode) {
			case HttpURLConnection.HTTP_OK:
				// 成功 レスポンスデータの受取
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				StringBuilder sb = new StringBuilder();
				// readLine drops line terminators, so lines are joined directly: a body of "O\nK"
				// comes back as "OK", which matters because callers compare the result with "OK".
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					sb.append(line);
				}
				br.close();
				s = sb.toString();
				break;
			// On 403 a new HandlerThread's looper runs the logout: it shows a toast, stores an
			// empty user ID through SetUserInfo, and starts LogoActivity in a new task with the
			// stack cleared.
			case HttpURLConnection.HTTP_FORBIDDEN:
				// 認証エラー
				HandlerThread ht = new HandlerThread("appStop");
				ht.start();
				Handler h = new Handler(ht.getLooper());
				h.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ClipLinkApp.this, "認証エラー再度ログインを行ってください。", Toast.LENGTH_LONG).show();
						// ログアウト処理
						SetUserInfo(getTermid(), "");
						Intent intent = new Intent(ClipLinkApp.this, LogoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				// For 403 the method returns an empty string right away; the logout runs later on
				// the other thread.
				break;
			// 404 surfaces as an unchecked RuntimeException, while 408 becomes the checked
			// NetWorkTimeOutException named in the throws clause.
			case HttpURLConnection.HTTP_NOT_FOUND:
				// NotFound
				throw new RuntimeException("404\u3000NotFound");
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				// TimeOUT
				throw new NetWorkTimeOutException("408\u3000TimeOut");
			// Any other status, including redirects and server errors, is logged with the command
			// name and an entry from the current thread's stack trace, then thrown as
			// RuntimeException.
			default:
				// その他
				StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
				LogUtility.ErrorLog(MessageFormat.format(ErrorMsg, ste.getClassName(), ste.getMethodName(), commandanem));
				throw new RuntimeException("Http Error" + Integer.toString(retStatusCode));
		}

		return s;
	}

	// -----------------------------------------------------------------------------------
	//  WebServiceを結果を文字列で取得（GET）
	// -----------------------------------------------------------------------------------
	public String WebServiceInvokeGet(String commandanem, Map<String, String> reqestObject) throws ClientProtocolException, IOException,
			NotServiceConectException, NetWorkTimeOutException {

		// ネットワークの状態確認
		if (!NetWorkConectionUtility.isNetWorkConected()) {
			throw new NotServiceConectException("Not NetWorkConected");
		}
		LogUtility.AppLog("WebServiceInvokeGet start");

		String urlString = getString(R.string.url_Api) + commandanem;
		// The first parameter is joined with "?" and each later one with "&".
		boolean isFirst = true;
		// 送信データの追加
		if (reqestObject != null) {
			// Example: command "list" with {"q":"a b"} becomes base URL + "list?q=a+b". Values are
			// URL-encoded as UTF-8 but keys are not, and parameter order follows the map's
			// iteration order.
			for (Map.Entry<String, String> item : reqestObject.entrySet()) {

				String s = "&";
				if (isFirst) {
					s = "?";
				}
				urlString += s + item.getKey() + "=" + URLEncoder.encode(item.getValue(), "UTF-8");
				isFirst = false;
			}
		}

		// リクエスト先指定
		HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept", "application/json");
		con.setRequestProperty("Content-type", "application/json");
		// Unlike the POST call, GET requests identify the caller through UserID and TermID headers
		// taken from the current fields.
		con.setRequestProperty("UserID", getUserid());
		con.setRequestProperty("TermID", getTermid());
		// Redirects are not followed, so a 3xx reply reaches the default branch and throws instead
		// of loading the target.
		con.setInstanceFollowRedirects(false);

		// 接続タイムアウト時間設定
		con.setConnectTimeout(ResourceUtility.getInteger(R.integer.httpconnect_timeout) * 1000);
		// データ読み込みタイムアウト時間設定
		con.setReadTimeout(ResourceUtility.getInteger(R.integer.httpreqest_timeout) * 1000);

		LogUtility.AppLog("WebServiceInvokeGet start HttpReqest " + urlString);

		// 接続
		int statusCode = con.getResponseCode();

		LogUtility.AppLog("WebServiceInvokeGet end HttpReqest StatusCode:" + String.valueOf(statusCode));
		String s = "";
		// レスポンスコードにより処理判断
		switch (statusCode) {
			// Same line-joining read as the POST call; the body text is returned without line
			// breaks.
			case HttpURLConnection.HTTP_OK:
				// 成功
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
				StringBuilder sb = new StringBuilder();
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					sb.append(line);
				}
				br.close();
				s = sb.toString();
				break;
			// Same logout flow as WebServiceInvokePost: the logout is queued on a new thread and
			// an empty string is returned.
			case HttpURLConnection.HTTP_FORBIDDEN:
				// 認証エラー
				HandlerThread ht = new HandlerThread("appStop");
				ht.start();
				Handler h = new Handler(ht.getLooper());
				h.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ClipLinkApp.this, "認証エラー再度ログインを行ってください。", Toast.LENGTH_LONG).show();
						// ログアウト処理
						SetUserInfo(getTermid(), "");
						Intent intent = new Intent(ClipLinkApp.this, LogoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				// NotFound
				throw new RuntimeException("404\u3000NotFound");
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				// TimeOUT
				throw new NetWorkTimeOutException("408\u3000TimeOut");
			// Unhandled statuses are logged with the command name and rethrown as RuntimeException
			// carrying the status code.
			default:
				// その他
				StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
				LogUtility.ErrorLog(MessageFormat.format(ErrorMsg, ste.getClassName(), ste.getMethodName(), commandanem));
				throw new RuntimeException("Http Error" + Integer.toString(statusCode));
		}

		return s;
	}
	// ◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
	//
	//  DB共通処理
	//
	// ◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆

	// -------------------------------------------------------------------------------------------------
	// DB 検索処理
	// -------------------------------------------------------------------------------------------------
	public Cursor searchDb(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The returned Cursor belongs to the caller, who must close it as onCreate does; the
		// database itself comes from the DBHelper singleton and is left open.
		LogUtility.AppLog("searchDb start");
		// DBヘルパー初期化
		SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
		// 検索
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	// -------------------------------------------------------------------------------------------------
	// DB Insert処理
	// -------------------------------------------------------------------------------------------------
	public long insertDb(String table, String nullColumnHack, ContentValues values) {
		LogUtility.AppLog("insertDb start");
		// Stays 0 if an exception is caught; SQLiteDatabase.insert itself returns the new row ID,
		// or -1 when the insert fails without throwing.
		long retUpdateCount = 0;
		// DBヘルパー初期化
		SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
		try {
			// Each write runs in its own transaction, so one call either commits fully or not at
			// all.
			db.beginTransaction();
			retUpdateCount = db.insert(table, nullColumnHack, values);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// SQLエラーログ
			LogUtility.ExcepitonLog(ex);
		} finally {
			// If setTransactionSuccessful was not reached because of an exception, endTransaction
			// rolls the statement back and the method returns 0.
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		LogUtility.AppLog("insertDb end");
		return retUpdateCount;
	}

	// -------------------------------------------------------------------------------------------------
	// DB Update処理
	// -------------------------------------------------------------------------------------------------
	public long updateDb(String table, ContentValues values, String whereClause, String[] whereArgs) {
		LogUtility.AppLog("updateDb start");
		// Returns the number of rows updated, or 0 when an exception was caught and rolled back.
		long retUpdateCount = 0;
		// DBヘルパー初期化
		SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
		try {
			db.beginTransaction();
			retUpdateCount = db.update(table, values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// SQLエラーログ
			LogUtility.ExcepitonLog(ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		LogUtility.AppLog("updateDb end");
		return retUpdateCount;
	}

	// -------------------------------------------------------------------------------------------------
	// DB Delete処理
	// -------------------------------------------------------------------------------------------------
	public long deleteDb(String table, String whereClause, String[] whereArgs) {
		LogUtility.AppLog("deleteDb start");
		// DBヘルパー初期化
		long retUpdateCount = 0;
		// Returns the number of rows deleted; a null where clause removes every row, as
		// SetUserInfo relies on. Errors are logged and give 0.
		SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
		try {
			db.beginTransaction();
			retUpdateCount = db.delete(table, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// SQLエラーログ
			LogUtility.ExcepitonLog(ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		LogUtility.AppLog("deleteDb end");
		return retUpdateCount;
	}

	// -------------------------------------------------------------------------------------------------
	// 初期化
	// -------------------------------------------------------------------------------------------------
	private void initSettingValue() {

		// Setting値
		String retCache = CacheUtility.getCache("", "setting");
		// Settings live under key "setting" in the unnamed cache group, separate from the "master"
		// group.
		SettingItem settingValue = JsonConverter.convertObject(retCache, SettingItem.class);

		// On the first run, or whenever the cached JSON does not convert, defaults are built:
		// Wi-Fi-only upload and a selected size equal to the package's maximum supported width and
		// height.
		if (settingValue == null) {
			SettingItem newSettingItem = new SettingItem();
			newSettingItem.wifiOnly = true;
			newSettingItem.selectWidth = mapackage.suportMaxWidth;
			newSettingItem.selectHeight = mapackage.suportMaxHeight;
			// setSettingValue both caches the defaults and assigns settingItem, so the next start
			// loads them instead of rebuilding them.
			setSettingValue(newSettingItem);
		} else {
			settingItem = settingValue;

		}
	}

	// -------------------------------------------------------------------------------------------------
	// URLConnection接続設定
	// -------------------------------------------------------------------------------------------------
	private URLConnection openUrlConnection(String urlString, boolean setCookieFlag) throws IOException, URISyntaxException {
		// コンテンツUrlとCookie設定
		String retCache = CacheUtility.getCache("master", "MCookie");

		// The MCookie cache is read before the connection is opened, whether or not cookies are
		// requested.
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();

		// 接続タイムアウト時間設定
		urlConnection.setConnectTimeout(ResourceUtility.getInteger(R.integer.httpconnect_timeout) * 1000);
		// データ読み込みタイムアウト時間設定
		urlConnection.setReadTimeout(ResourceUtility.getInteger(R.integer.httpreqest_timeout) * 1000);
		// Cookie設定
		if (setCookieFlag) {
			// The three values go into one Cookie header as CloudFront signed-cookie fields, for
			// example "CloudFront-Policy=p;CloudFront-Signature=s;CloudFront-Key-Pair-Id=k;".
			MCookieItem getItem = JsonConverter.convertObject(retCache, MCookieItem.class);
			// ポリシー
			String setCookie = "CloudFront-Policy=" + getItem.policy + ";";
			// 電子署名
			setCookie += "CloudFront-Signature=" + getItem.signature + ";";
			// キーペア
			setCookie += "CloudFront-Key-Pair-Id=" + getItem.keyPairId + ";";
			// CookieをセットするHTTPプロパティにセット
			urlConnection.setRequestProperty("Cookie", setCookie);
		}
		return urlConnection;
	}

	// -------------------------------------------------------------------------------------------------
	// コンテンツをダウンロードして開く
	// -------------------------------------------------------------------------------------------------
	public void contentsExcute(String fileUrl, boolean setCookieFlag) throws Exception {
		// Downloads the whole file into memory first; an empty result from getWebContents, which
		// is how it reports failure, becomes FileNotFoundException.
		byte[] getData = getInstance().getWebContents(fileUrl, setCookieFlag);
		if (getData.length == 0) {
			throw new FileNotFoundException("ファイルをDownloadできませんでした。");
		}
		// パス取得
		String fileName = URLUtility.getAttachFileName(new URL(fileUrl));
		// getFileExtensionFromUrl takes the extension from the URL, while the base name comes from
		// URLUtility; getName() below drops any directory part left in that name.
		String extention = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
		// 拡張子を削除
		String createFileName = new File(fileName.replace("." + extention, "")).getName();
		// 保存ファイル作成
		File createFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), createFileName + "." + extention);
		// Example: if "report.pdf" exists in Downloads the file becomes "report-1.pdf", then
		// "report-2.pdf", and so on until an unused name is found.
		int index = 1;
		// 同名ファイルが存在する場合、末尾に数字を追加し個別にする
		while (createFile.exists()) {
			createFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), createFileName
					+ "-" + String.valueOf(index) + "."
					+ extention);

			index++;
		}
		// Saving is refused unless the final file resolves directly inside Downloads, so a name
		// containing path segments cannot place the file anywhere else.
		if (!isInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), createFile)) {
			throw new FileNotFoundException("ファイルをDownloadできませんでした。");
		}

		// After the write, an ACTION_VIEW intent opens the file with the MIME type looked up from
		// its extension.
		createFile.createNewFile();
		// 書き込み
		try (FileOutputStream fos = new FileOutputStream(createFile)) {
			fos.write(getData);
		}
		// ファイル表示
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + createFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	// -------------------------------------------------------------------------------------------------
	// ファイルが指定フォルダ直下にあるか判定
	// -------------------------------------------------------------------------------------------------
	private static boolean isInDirectory(File baseDir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the parent directory is compared,
		// so "Download/../x" does not count as inside Downloads.
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(baseDir.getCanonicalFile());
	}
}
