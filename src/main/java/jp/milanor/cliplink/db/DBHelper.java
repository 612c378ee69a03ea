/*
 * Opens the app's SQLite database through one shared helper instance. On first creation it builds
 * a picture table keyed by file name, an index on object key plus category, and a terminal ID
 * table. The schema version handed to SQLite is the app's package version code, so each new app
 * version calls onUpgrade, which leaves the tables unchanged.
 */
package jp.milanor.cliplink.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.milanor.cliplink.utility.LogUtility;

/**
 * データーベースヘルパー
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	/** シングルトンインスタンス */
	private static DBHelper sSingleton = null;

	/** ピクチャーリストテーブル */
	private final String CreatePicturelist = "create table picturelist( "
										  + "filename char(17) ,"
										  + "userID char(10), "
										  + "objectKey char(13), "
										  + "categoryID char(3) , "
										  + "uploadflag int, "
										  + "picuterdata blob , "
										  + "createdatetime datetime , "
										  + "updatadatetime datetime , "
										  + "primary key(filename));";

	/** ピクチャーリストインデックス */
	private final String CreateIndexPicturelist = "create index objectindex on picturelist(objectKey,categoryID);";

	/** ターミナルID  */
	private final String CreateTermID = "create table termid("
										+ "termid char(10),"
										+ "userID char(10))";


	/**
	 * コンストラクタ
	 * @param context
	 */
	private DBHelper(Context context) {
		super(context, "cliplink.db", null, DBHelper.getVersionCode(context));
	}

	/**
	 * インスタンス取得
	 * @param context
	 * @return
	 */
	public static synchronized DBHelper getInstance(Context context) {

		// Synchronized, so concurrent callers share the first instance built; the context passed
		// on later calls is ignored.
		if (sSingleton == null) {
			sSingleton =  new DBHelper(context);
		}

		return sSingleton;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
			db.execSQL(CreatePicturelist);
			// The index covers lookups that filter by object key and category together.
			db.execSQL(CreateIndexPicturelist);
			db.execSQL(CreateTermID);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * バージョンコード
	 * @param context
	 * @return バージョンコード
	 */
	private static int getVersionCode(Context context) {
		// Version 1 is used when the package lookup fails.
		int retValue = 1;
		try {
				PackageInfo packageInfo =
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

				retValue = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtility.ExcepitonLog(e);
		}

		return retValue;
	}
}
