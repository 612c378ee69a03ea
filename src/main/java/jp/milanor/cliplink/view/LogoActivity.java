/*
 * Startup screen that makes sure a terminal ID and user ID exist, loads master data, and then
 * opens the project list. onStart shows the login dialog when either ID is missing, otherwise it
 * starts MainProsess. The dialog checks the input, reuses or generates a terminal ID, and sends a
 * TermItem to "newLogin" on a worker thread. loginHandler saves the IDs and starts MainProsess
 * when the reply is "OK", otherwise it toasts and opens the dialog again. MainProsess fills the
 * master cache and opens ProjectListActivity only when every name in getMasterList is cached.
 */
package jp.milanor.cliplink.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.LogUpRunable;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.utility.ListUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.shared.TermItem;
import jp.milanor.shared.utility.JsonConverter;
import jp.milanor.shared.utility.RandomCharUtility;

/**
 * アプリケーション起動画面クラス
 * 
 */

public class LogoActivity extends BaseActivity {

	/** 必要なマスタリスト **/
	final String[] getMasterList = new String[] { "MPackge", "MCookie" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// タイトルなし、フルスクリーンモードに設定
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requesting a window feature has to happen before content is set, so both window settings
		// come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		super.onCreate(savedInstanceState);
		
		
		// 起動画面のレイアウトを設定
		setContentView(R.layout.act_logo);

		// ログの送信
		new Thread(new LogUpRunable()).start();

		
	}

	/**
	 * Runs each time the screen becomes visible, so coming back from the project list without
	 * RESULT_OK runs the login check and master fetch again. A login dialog still showing is kept,
	 * and a screen that is closing does not open the project list again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 基本情報の取得 ＆　物件リスト画面に遷移
		if (ClipLinkApp.getInstance().getTermid() == null
				|| ClipLinkApp.getInstance().getTermid().isEmpty()
				|| ClipLinkApp.getInstance().getUserid() == null
				|| ClipLinkApp.getInstance().getUserid().isEmpty()) {

			// 表示中のログインダイアログがあれば重ねない
			if (loginDialog == null || !loginDialog.isShowing()) {
				createDialog();
			}

		} else {
			new MainProsess().execute(0);
		}

	}

	/**
	 * 再開処理（戻りボタンで戻ってきた際に表示される）
	 * 
	 * @param requestCode
	 *            コード
	 * @param resultCode
	 *            コード
	 * @param data
	 *            データ
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result, such as backing out of the project list, keeps this screen, and
		// onStart then repeats the login check and master fetch.
		if (resultCode == RESULT_OK) {
			finish();
		}

	}

	/**
	 * The OK handler writes these three fields, the worker thread sends them, and loginHandler
	 * saves termID and userID only after an "OK" reply.
	 */
	String password;
	String userID;
	String termID;
	/**
	 * Holds the most recently built dialog, so onStart can tell whether one is still showing.
	 */
	AlertDialog loginDialog;

	private void createDialog() {

		// ダイアログをカスタマイズする
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Dismissing by cancel ends the screen like the Cancel button, but shows no toast.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setTitle(getString(R.string.msg_titlelogin)); // タイトル
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dia_idpass,
				(ViewGroup) findViewById(R.id.layout_root)); // レイアウトファイルを取り出す
		builder.setView(layout);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_finishapplication),
						Toast.LENGTH_LONG).show();

				finish();

			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 入力された値を取り出す
				EditText id = (EditText) layout.findViewById(R.id.txtID);
				EditText pass = (EditText) layout.findViewById(R.id.txtPassword);

				userID = id.getText().toString();
				// The trim is only for the emptiness test; the stored userID keeps its spaces, and
				// the password is not trimmed at all.
				if (userID == null || userID.trim().isEmpty()) {
					String errorMsg = MessageFormat.format(
							getString(R.string.msg_inuputnull),
							getString(R.string.lbl_userid));
					Toast.makeText(getApplicationContext(), errorMsg,
							Toast.LENGTH_LONG).show();
					// The clicked dialog closes after its button, so a new dialog is built to let
					// the user retry.
					createDialog();
				} else {
					password = pass.getText().toString();
					if (password == null || password.isEmpty()) {
						String errorMsg = MessageFormat.format(
								getString(R.string.msg_inuputnull),
								getString(R.string.lbl_password));
						Toast.makeText(getApplicationContext(), errorMsg,
								Toast.LENGTH_LONG).show();
						createDialog();
					} else {

						if (ClipLinkApp.getInstance().getTermid() == null
								|| ClipLinkApp.getInstance().getTermid()
										.isEmpty()) {

							// A new 10-character ID is made only when the app has none; an
							// existing terminal ID is reused for every later login.
							termID = RandomCharUtility.createRandomCharNumber(10);

						} else {

							termID = ClipLinkApp.getInstance().getTermid();
						}
						// The network call runs off the UI thread; its result comes back through
						// loginHandler.
						new Thread(new Runnable() {

							@Override
							public void run() {

								TermItem termItem = new TermItem();
								termItem.termID = termID;
								termItem.modelNo = Build.MODEL;
								termItem.userID = userID;
								termItem.password = password;
								LogoActivity.this.excuteWebService("newLogin",
										termItem, loginHandler);

							}
						}).start();
					}
				}
			}

		});
		// ダイアログを表示
		loginDialog = builder.create();
		loginDialog.show();

	}

	/** Handler:ログイン処理結果 **/
	private Handler loginHandler = new Handler() {
		// ハンドルメッセージ
		@Override
		public void handleMessage(Message msg) {

			String errorMsg = getString(R.string.msg_networkeoor);

			// When THREAD_OK carries a reply other than "OK", that reply text replaces the network
			// error message and control falls through into the error cases. A reply of "NG", for
			// example, is shown as the toast "NG".
			switch (msg.arg1) {
			case ResultsCode.THREAD_OK: // 正常終了

				String result = (String) msg.obj;
				if ("OK".equals(result)) {

					// Saved before MainProsess starts, because the master request reads getUserid.
					ClipLinkApp.getInstance().SetUserInfo(termID, userID);

					// 物件リストの取得
					new MainProsess().execute(0);

					break;
				} else {
					errorMsg = (String) msg.obj;
				}
			case ResultsCode.THREAD_ERROR: // 異常終了
			case 2: // エラーコードあり
			default:

				Toast.makeText(getApplicationContext(), errorMsg,
						Toast.LENGTH_LONG).show();
				createDialog();


				break;
			}

		}
	};

	private class MainProsess extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Map<String, String> reqPram = new HashMap<String, String>();
			try {
				// With the two names this becomes "MPackge,MCookie".
				reqPram.put("MasterName", ListUtility.join(getMasterList, ","));
				reqPram.put("userID", ClipLinkApp.getInstance().getUserid());

				String retdata = ClipLinkApp.getInstance().WebServiceInvokeGet(
						"getMaster", reqPram);

				// An empty reply returns THREAD_ERROR, which makes onPostExecute finish the
				// screen.
				if (retdata.isEmpty()) {

					return ResultsCode.THREAD_ERROR;

				}

				Map<String, Object> convertData = JsonConverter.convertMap(
						retdata, Object.class);

				// Each top-level JSON key is stored as a master cache entry under that name.
				for (Map.Entry<String, Object> item : convertData.entrySet()) {

					// Todo：マスタのデータ部分はこことCSVでキャッシュするようにしたほうがよいのではないか？?
					ClipLinkApp.getInstance().setMasterCache(item.getKey(),
							item.getValue());

				}

				updateProjectListCash();

			} catch (Exception e) {

				// After an exception the task still returns THREAD_OK, so the cache check in
				// onPostExecute decides what happens next.
				LogUtility.ExcepitonLog(e);

			}

			return ResultsCode.THREAD_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 終了中の画面（物件リストから戻った場合も）からは物件リストを開かない
			if (result == ResultsCode.THREAD_ERROR || isFinishing()) {

				finish();
				return;

			}

			// マスタがない場合、メッセージを表示する
			boolean isError = false;

			// The loop stops at the first master name that is not cached; in that case only a
			// toast is shown and the screen stays open.
			for (String masterName : getMasterList) {

				if (!isCache("master", masterName)) {
					isError = true;
					break;
				}

			}
			if (isError) {

				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_noneMaster), Toast.LENGTH_LONG)
						.show();

			} else {
				// 物件リスト画面に遷移
				Intent intent = new Intent(getApplication(),
						ProjectListActivity.class);
				// onActivityResult ignores the request code 100 and acts only on resultCode.
				startActivityForResult(intent, 100);
			}

		}

	}

}
