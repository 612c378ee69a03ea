/*
 * Main screen that lists projects and their objects in an expandable list. The list is first
 * filled from the cached projectlist JSON and is refreshed by pulling the swipe view, which runs
 * this activity's run method. run fetches getProjectList, rewrites the transaction cache and
 * passes the parsed list or the error to handler, which rebinds the adapter and stops the spinner.
 * Taps and long presses lead to PicuterListActivity, the note activities or the side note views,
 * depending on isPainVisibule. Results from the settings and picture screens can close the app or
 * reload the list, and every result sends the upload broadcast again.
 */
package jp.milanor.cliplink.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.List;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.extend.ExpandSwipeRefresh;
import jp.milanor.cliplink.extend.MainListAdapter;
import jp.milanor.cliplink.extend.ObjectNoteView;
import jp.milanor.cliplink.extend.ProjectNoteView;
import jp.milanor.cliplink.extend.ProsessingDialog;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.CategoryItem;
import jp.milanor.shared.ObjectItem;
import jp.milanor.shared.ProjectItem;
import jp.milanor.shared.utility.JsonConverter;

public class ProjectListActivity extends BaseActivity implements Runnable {

	/**
	 * Request code for the settings screen. onActivityResult uses it to tell that result apart
	 * from the picture-list result.
	 */
	private static final int Result_SettingActivity = 999;
	/**
	 * Request code for PicuterListActivity, whose result 1 means the object was completed.
	 */
	private static final int Result_PicuterListActivity = 100;

	ExpandableListView listViewProject;
	ExpandSwipeRefresh swipeRefreshMain;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//完成通知の解除
		NotificationManager manager =
		        (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app has shown when the main screen is created.
		manager.cancelAll();

		setContentView(R.layout.act_projectlist);

		// The update check runs only on a fresh start, not when the activity is recreated from
		// saved state.
		if( savedInstanceState == null ){
			//アプリケーションVersionUpCheck及び更新
			checkVesion();
		}

		getActionBar().setDisplayHomeAsUpEnabled(false);

		// メイン一覧とスワイプリフレッシュ設定
		listViewProject = (ExpandableListView )findViewById(R.id.listViewProject);

		listViewProject.setDivider(new ColorDrawable(getResources().getColor(R.color.listseparator)));
		listViewProject.setDividerHeight(getResources().getInteger(R.integer.listseparator_height));

		listViewProject.setOnChildClickListener(clickList);
		listViewProject.setOnItemLongClickListener(longClick);

		// The swipe view calls run, the Runnable this activity implements, when the user pulls to
		// refresh.
		swipeRefreshMain = (ExpandSwipeRefresh)findViewById(R.id.swipeRefreshMain);
		//リロードメソッド設定
		swipeRefreshMain.setRefreshThread(this);

		//キャッシュを表示用のExpandableListViewにセットする
		List<ProjectItem> getDate = getCacheForList("transaction" , "projectlist",ProjectItem.class);
		// An absent or empty cache leaves the list without an adapter until the first refresh
		// succeeds.
		if( getDate != null && getDate.size() != 0 ){
			listViewProject.setAdapter(new MainListAdapter(getDate ,  getApplicationContext() ));
		}
	}

	/**
	 * Results are handed to handler as a Message, so the list view is changed only in
	 * handleMessage.
	 */
	@Override
	public void run() {

		Message message = new Message();

		try {
			//案件リスト取得
			String ret = ClipLinkApp.getInstance().WebServiceInvokeGet( "getProjectList" , null );
			// arg1 is set to OK before the cache work. If clearCache, createCache or the
			// conversion throws, the catch block overwrites it with THREAD_ERROR.
			message.arg1 = ResultsCode.THREAD_OK ;
			//案件取得成功したらキャッシュクリアし全件登録
			clearCache( "transaction" ,null );
			//json保存
			createCache("transaction" ,"projectlist" , ret);
			//jsonからオブジェクトへ
			message.obj = josonConvertList(ret, ProjectItem.class);
		} catch (Exception e) {
			LogUtility.ExcepitonLog(e);
			message.arg1 = ResultsCode.THREAD_ERROR ;
			message.obj  = e ;
		}

		// Exactly one message is sent on both paths, so handler always gets the chance to stop the
		// refresh spinner.
		handler.sendMessage(message);
	}


	/**
	 * 一覧表を長押しした際の動作
	 */
	private AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			//positionの型はlong のはずだが...ポジションを論理ポジションに変更する(メソッド内容参照)
			int itemType =  ExpandableListView.getPackedPositionType(id);
			// id is decoded as a packed position, which gives the row type and the group index.
			int groupPosition = ExpandableListView.getPackedPositionGroup(id);

			ExpandableListView listView = (ExpandableListView) parent;
			MainListAdapter madapter = (MainListAdapter)listView.getExpandableListAdapter();
			// The group is looked up for both row types, because child rows also need their
			// parent's projectCode and categoryList.
			ProjectItem selectItem = (ProjectItem)madapter.getGroup(groupPosition);

			if(itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				Intent intent = new Intent(getApplication() , ProjectNoteActivity.class );
				intent.putExtra("ProjectKey" , selectItem.projectKey );
				startActivity(intent);
			}else if(itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD ){
				int childPostion = ExpandableListView.getPackedPositionChild(id);
				ObjectItem item = selectItem.objctList.get(childPostion);

				// In two-pane mode a long press opens the picture list and a tap updates the side
				// notes, which is the reverse of single-pane mode.
				if(isPainVisibule()){
					//２画面
					openPicuterList(selectItem.projectCode, item.projectSubKey, item.objectKey, selectItem.categoryList);
				}else{
					//１画面
					Intent intent = new Intent(getApplication() , ObjectNoteActivity.class );
					intent.putExtra("ObjectKey" , item.objectKey );
					startActivity(intent);
				}

			}
			// Returning true consumes the long press so it is not also treated as a click.
			return true;
		}
	};

	/**
	 * 一覧表を選択した際の動作
	 */
	private ExpandableListView.OnChildClickListener clickList = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			ProjectItem  selectItem = (ProjectItem)parent.getExpandableListAdapter().getGroup(groupPosition);
			ObjectItem item = selectItem.objctList.get(childPosition);

			// In two-pane mode the layout holds both note views, so a tap only shows notes and
			// does not open a new screen.
			if(isPainVisibule()){
				//２画面
				 //案件ノートの更新
				((ProjectNoteView)findViewById(R.id.viewProjectNote)).setNote(item.projectKey);
				((ObjectNoteView)findViewById(R.id.viewObjectNote)).setNote(item.objectKey);
			}else{
				//１画面
				openPicuterList(selectItem.projectCode, item.projectSubKey, item.objectKey, selectItem.categoryList);
			}
			return true;
		}
	};

	private Handler handler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.arg1) {
				case ResultsCode.THREAD_OK:
					//ビューにデータをバインド
					listViewProject.setAdapter(new MainListAdapter((List<ProjectItem>) msg.obj ,  getApplicationContext() ));
					Toast.makeText(  getApplicationContext() , getString( R.string.msg_refreshList), Toast.LENGTH_LONG).show();

					break;

				case ResultsCode.THREAD_ERROR:
					//Exception select return Exception Object
					Toast.makeText(  getApplicationContext() , getString( R.string.msg_eroorRefreshList), Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				LogUtility.ExcepitonLog(e);
			}

			// The spinner is stopped whatever the outcome, and only if it is running.
			if( swipeRefreshMain.isRefreshing() ){
				//ローディング中のcancel
				swipeRefreshMain.setRefreshing(false);
			}

		}
	};

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.setting, menu);
	        return true;
	    }

	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.menu_setting:

				Intent intent = new Intent(getApplication() , SettingActivity.class );
				startActivityForResult(intent , Result_SettingActivity );

			break;
			}

			return true;
		}

	    /**
	     * Stays true for three seconds after the first Back press.
	     */
	    private boolean backBtnFlag = false;

	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// Example: a press at 0 ms shows the toast and sets the flag, a second press
	        	// before 3000 ms finishes with RESULT_OK, and after 3000 ms the flag resets.
	        	if( !backBtnFlag ){
	        		Toast.makeText(this, getString(R.string.msg_applicationExit), Toast.LENGTH_LONG ).show();
	        		backBtnFlag =  true ;
	        		final Handler handler = new Handler();
	        	      handler.postDelayed(new Runnable() {
	        	        public void run() {
	        	        	backBtnFlag = false ;
	        	        }
	        	      }, 3000L);
	        	      // Returns false without passing the event to the superclass.
	        	      return false;

	        	}else{
	        		setResult(RESULT_OK);
		            finish();
	        	}
	            return true;
	        }
	        // Keys other than Back get the default handling.
	        return super.onKeyDown(keyCode, event);
	    }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    	if( requestCode == Result_SettingActivity ){
	    		// Settings returns 1 on logout. The app then shows a toast, finishes and sends its
	    		// task to the background.
	    		if( resultCode == 1 ){
	    			//アプリケーションを終了
	    			Toast.makeText(  this , ResourceUtility.getString( R.string.msg_logoutMessage), Toast.LENGTH_LONG).show();
	    			finish();

				     moveTaskToBack(true);

	    		}
	    	}else if(requestCode == Result_PicuterListActivity){
	    		// PicuterListActivity returns 1 after a successful completion that has already
	    		// refreshed the cache, so the list is rebuilt from that cache.
	    		if( resultCode == 1 ){
	    			//一覧リフレッシュ
					//キャッシュを表示用のExpandableListViewにセットする
					List<ProjectItem> getDate = getCacheForList("transaction" , "projectlist",ProjectItem.class);
					if( getDate != null && getDate.size() != 0 ){
						listViewProject.setAdapter(new MainListAdapter(getDate ,  getApplicationContext() ));
					}
	    		}
	    	}

			//ファイルアップロード処理の再実行を要求
			Intent intent = new Intent();
			// Sent after every result, whatever its request code or result code.
			intent.setAction("FileUpload_AutoStart");
			sendBroadcast(intent);


	    }

	/**
	* ２画面が有効か.
	*
	*/
	private boolean isPainVisibule(){

		// Two-pane mode needs a tablet in landscape, so rotating a tablet switches between the two
		// behaviours.
		return judgeTablet()
				&& this.getConfigurationOrientation() ==  Configuration.ORIENTATION_LANDSCAPE;

	}

	/**
	 * Puts in the three extras that PicuterListActivity.onCreate reads: a header formatted from
	 * projectCode and projectSubKey, the object key, and the categories as JSON.
	 */
	private void openPicuterList(String projectCode , String projectSubKey , String  objectKey , List<CategoryItem> categoryList ){

		Intent intent = new Intent(getApplication() , PicuterListActivity.class );

		//ヘッダー名生成
		intent.putExtra("PicuterListHeader" , MessageFormat.format(ResourceUtility.getString(R.string.title_picuterList) , projectCode , projectSubKey ) );
		intent.putExtra("ObjectKey" , objectKey );
		intent.putExtra("CategoryList" , JsonConverter.convertString(categoryList));
		startActivityForResult(intent , Result_PicuterListActivity );

	}

	/**
	 * アップべーションのバージョン確認
	 */
	private void checkVesion(){

		// The dialog is shown only when exsistUpdateVersion reports a newer version.
		if(exsistUpdateVersion()){
			NewApkConfirmDialog dialog = new NewApkConfirmDialog();
	    	dialog.show(getSupportFragmentManager() , "NewApkConfirmDialog" );
		}

	}

	/**
	 * Asks whether to download the new app version, then fetches it from the URL the application
	 * gives inside a ProsessingDialog.
	 */
	public static class NewApkConfirmDialog extends DialogFragment {


		/**
		 * Saved in onAttach so that errorToast has a Context for its toast.
		 */
		Context context ;
		/**
		 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
		 * the error toast is shown there and not on the download thread.
		 */
		Handler errorToast = new  Handler (){
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(  context ,  String.valueOf(msg.obj) , Toast.LENGTH_LONG).show();
			}
		};


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}
		@Override
		public void onAttach(Context context) {
			this.context = context ;
			super.onAttach(context);
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			 alertDialog.setTitle(getString(R.string.msgtitle_appUpload));
			 alertDialog.setMessage(getString(R.string.msg_applicationUpload));
			 alertDialog.setNegativeButton("Cancel",null);
			 alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					  public void onClick(
					    DialogInterface dialog,
					    int which) {
					  prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_downloadnewApl) ,NewApkConfirmDialog.this.getActivity(),  new Runnable() {

							@Override
							public void run() {

					        	String pkgUrl = ClipLinkApp.getInstance().getNewApkUrl();

					        	try {
									// Any exception from the download is logged, and its message
									// is sent to errorToast as msg.obj.
									ClipLinkApp.getInstance().contentsExcute( pkgUrl , false );
								} catch (Exception e) {
									LogUtility.ExcepitonLog(e);
									Message msg = new Message();
									msg.obj = e.getMessage();
									errorToast.sendMessage(msg);
								}
							}
					  });
					  prosessDialog.execute();
					  }});
			 return alertDialog.create();
		}
	}

}
