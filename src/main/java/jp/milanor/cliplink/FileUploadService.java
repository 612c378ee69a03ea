/*
 * Uploads pending pictures from the picturelist table in chunks, one row per scheduled run, and
 * shows progress and completion notifications. onStartCommand schedules run on a single-thread
 * executor with a fixed delay. Each run uploads the first row flagged uploadflag=1, deletes it and
 * advances the shared counters. When no row is left or an upload fails, run cancels the schedule
 * and calls stopSelf, and onDestroy then posts the completion notice or clears the progress one.
 */
package jp.milanor.cliplink;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.milanor.cliplink.constant.NotifyID;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.FilePartitionItem;

/**
 * ファイルアップロードサービスクラス
 * 
 */
public class FileUploadService extends Service implements Runnable {

	/**
	 * Single-threaded, so two runs never overlap.
	 */
	ScheduledExecutorService scheduler;
	private ScheduledFuture<?> future;
	/**
	 * Set by onDestroy. run checks it before each chunk and returns without deleting the row, so
	 * that row is uploaded again from its start on a later schedule.
	 */
	private boolean isCancel;
	Notification notification;
	Intent intent;

	/**
	 * fileUplodaCount counts rows uploaded since the schedule was last started. totalCount is that
	 * count plus the rows still waiting, recomputed on every run that finds a row.
	 */
	int fileUplodaCount = 0;
	int totalCount = 0;

	/**
	 * Shared by the progress and completion notifications, so the completion notice replaces the
	 * progress one.
	 */
	int notificationID = 0;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {

		// Returns null, so binding yields no interface. onStartCommand reuses the scheduler made
		// here because it creates one only when the field is null.
		this.intent = intent;
		LogUtility.AppLog("FileUploadService onBind");
		scheduler = Executors.newSingleThreadScheduledExecutor();
		return null;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int ret = START_NOT_STICKY;// アプリを意識的に停止しないと復帰させない。

		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		LogUtility.AppLog("FileUploadService onStartCommand");
		// Scheduling happens only when no schedule is active, so repeated start requests during an
		// upload neither reset the counters nor add a second task.
		if (future == null || future.isDone()) {
			this.totalCount = 0;
			this.fileUplodaCount = 0;
			Random random = new Random();
			// Offset of 0 to 98 above NotifyID.FileUploadNotify; for example, nextInt returning 7
			// gives FileUploadNotify + 7.
			this.notificationID = random.nextInt(99) + NotifyID.FileUploadNotify;
			// The first run starts at once, and each later run begins fileUpload_interval seconds
			// after the previous one ends.
			future = scheduler.scheduleWithFixedDelay(this, 0,
					ResourceUtility.getInteger(R.integer.fileUpload_interval),
					TimeUnit.SECONDS);
		}

		return ret; // サービス（KILL）された時に再度サービスを開始しない。
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {

		LogUtility.AppLog("FileUploadService onDestroy");
		// 通知の表示
		try {
			// If some uploads finished, the completion notice is shown. If rows were found but
			// none finished, the progress notice is removed. If totalCount is 0, run never found a
			// row and no notice was posted.
			if (this.fileUplodaCount > 0 && this.totalCount > 0) {
				sendNotification();
			} else if (this.fileUplodaCount == 0 && this.totalCount > 0) {
				// アップロードがある場合,アップロードが無く終了する場合通知を削除
				NotificationManager nm = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(this.notificationID);
			}
		} catch (Exception e) {
			// 失敗してもシカトの方針で実装
			LogUtility.ExcepitonLog(e);
		}
		isCancel = true;
		future.cancel(true);
		scheduler.shutdown(); // システム終了時

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		Cursor cursor = null;
		LogUtility.AppLog("FileUploadService run");
		PowerManager pm = (PowerManager) ClipLinkApp.getInstance()
				.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off during the upload; the
		// finally block releases it on every return path.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"TagToDistinguish");
		try {
			wl.acquire();
			// 対象データをDBより取得する
			String wherepram = "uploadflag=?";
			String[] wherevalue = { "1" };

			// 対象データをDB上から取得
			cursor = ClipLinkApp
					.getInstance()
					.searchDb(
							"picturelist",
							new String[] {
									"filename, objectKey",
									"categoryID, userID  ,picuterdata,createdatetime,updatadatetime" },
							wherepram, wherevalue, null, null, null); // 条件

			// A missing or closed cursor ends only this run; the schedule keeps going.
			if (cursor == null || cursor.isClosed()) {
				LogUtility.AppLog("FileUploadService close");

				return;
			}
			String fileName;
			String objectKey;
			String categoryID;
			String userID;
			String serverFileName;
			String createDateTime;

			int length; // ファイルサイズ
			int fileSize; // 分割サイズ
			int byteindex;// Byte配列カウンタ

			LogUtility.AppLog("FileUploadService searchCount:"
					+ String.valueOf(cursor.getCount()));
			cursor.moveToPosition(-1);
			// 次データなし
			if (!cursor.moveToNext()) {
				LogUtility.AppLog("FileUploadService cancel");
				future.cancel(true);
				stopSelf();
				return;
			}
			// Example: 3 rows already uploaded and 2 still pending give totalCount 5, and the text
			// shows item 4 of 5.
			this.totalCount = cursor.getCount() + this.fileUplodaCount;

			String message = MessageFormat.format(ResourceUtility
					.getString(R.string.msg_fileUploadprosessing), String
					.valueOf(this.fileUplodaCount + 1), String
					.valueOf(this.totalCount));
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder notificationbilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(
							ResourceUtility
									.getString(R.string.msgtitle_fileUploadprosessing))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(
							ClipLinkApp.getInstance().getPackageTitele())
					.setContentText(message).setProgress(this.totalCount,
							this.fileUplodaCount, false);
			notification = notificationbilder.build();
			nm.notify(this.notificationID, notification);

			// Columns are read by position: 0 is the file name, 1 the object key, 2 the category,
			// 3 the user, 4 the picture blob, and 5 and 6 the created and updated times.
			fileName = cursor.getString(0);
			objectKey = cursor.getString(1);
			categoryID = cursor.getString(2);
			userID = cursor.getString(3);
			// Example: user u1 and file abc give u1_abc.jpg, the same form FileRemoveRunable sends
			// when removing a local object.
			serverFileName = userID + "_" + fileName + ".jpg"; // fileName(WebService向け)
			length = cursor.getBlob(4).length;
			ByteArrayInputStream fileData = new ByteArrayInputStream(
					cursor.getBlob(4));
			createDateTime = cursor.getString(5);
			String updateDateTime = cursor.getString(6);

			// Closed once the row's values are read; the finally block calls close again on the
			// same cursor.
			cursor.close();
			LogUtility.AppLog("FileUploadService FileSize:"
					+ String.valueOf(length));
			// 分割アップロードの実行

			LogUtility.AppLog("FileUploadService start upload");
			fileSize = ResourceUtility.getInteger(R.integer.file_separateSize);
			// Example: with length 2500 and file_separateSize 1000, chunks start at 0, 1000 and
			// 2000. The first two carry 1000 bytes with compleate false, and the last carries 500
			// bytes with compleate true. first is true only for the chunk at 0. A zero-length blob
			// sends no chunk, but its row is still deleted.
			for (byteindex = 0; byteindex < length; byteindex += fileSize) {
				if (this.isCancel) {
					return;
				}
				FilePartitionItem picuter = new FilePartitionItem();

				picuter.userID = ClipLinkApp.getInstance().getUserid();
				picuter.fileKind = "object";
				picuter.manageKey = objectKey;
				picuter.categoryID = categoryID;
				picuter.fileName = serverFileName;
				picuter.createDateTime = createDateTime;
				picuter.updateDateTime = updateDateTime;
				picuter.first = byteindex == 0;

				// First Last設定
				if (byteindex + fileSize < length) {
					// 全パートで指定サイズを使用
					picuter.fileData = new byte[fileSize];
					fileData.read(picuter.fileData);
					picuter.compleate = false;
				} else {
					// 最終パートはサイズが異なる場合がある
					picuter.fileData = new byte[length - byteindex];
					fileData.read(picuter.fileData);
					picuter.compleate = true;
				}

				LogUtility.AppLog("FileUploadService start webService size:"
						+ String.valueOf(picuter.fileData.length));
				// WebService呼出し
				if (ClipLinkApp.getInstance().WebServiceInvokePost(
						"uploadPartition",
						picuter).isEmpty()) {
					future.cancel(true);
					stopSelf();
					return;
				}
			}
			LogUtility.AppLog("FileUploadService end upload");

			// アップロード済みのデータをDBから削除
			String dleteWhereparam = "filename=?";
			String[] deleteWherevalue = { fileName };

			LogUtility.AppLog("FileUploadService delete Db");

			ClipLinkApp.getInstance().deleteDb(
					"picturelist", dleteWhereparam,
					deleteWherevalue);

			// Progress advances one step, for example from 3 of 5 to 4 of 5, under the same
			// notification ID.
			this.fileUplodaCount++;
			notificationbilder
					.setProgress(this.totalCount, this.fileUplodaCount, false);
			notification = notificationbilder.build();
			nm.notify(this.notificationID, notification);
			return;
		} catch (Exception ex) {
			// Any exception stops the whole schedule and the service, leaving the current row in
			// the table.
			LogUtility.ExcepitonLog(ex);
			future.cancel(true);
			stopSelf();
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			wl.release();
		}
	}

	// 完了通知表示
	private void sendNotification() {
		// Builds the completion notice with the uploaded count, posted under notificationID so it
		// replaces the progress notice. Tapping it opens the app's launcher activity.
		Intent startMyActivityIntent = getPackageManager()
				.getLaunchIntentForPackage("jp.milanor.cliplink");
		startMyActivityIntent.setAction("android.intent.action.MAIN");
		startMyActivityIntent.addCategory("android.intent.category.LAUNCHER");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				startMyActivityIntent, 0);

		String message = MessageFormat.format(ResourceUtility
				.getString(R.string.msg_fileUploadComplete), String
				.valueOf(this.fileUplodaCount));

		this.notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(
						ResourceUtility
								.getString(R.string.msgtitle_fileUploadComplete))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(ClipLinkApp.getInstance().getPackageTitele())
				.setContentText(message).setContentIntent(contentIntent)
				.build();

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID, this.notification);
	}

}
