/*
 * Shows one object's photo categories as a vertical stack of ExtensionPhotoList views, built from
 * the CategoryList JSON extra. The ObjectKey extra is shared by every list, the menu actions, note
 * posting and the pause-time database update. A camera result goes back to one list by treating
 * its result code as that list's child position. The complete action runs compleateObject in a
 * ProsessingDialog after a confirmation, and on success it refreshes the project cache and returns
 * result 1 to the caller. Pausing marks the object's unflagged picture rows as waiting for upload
 * and sends the upload broadcast.
 */
package jp.milanor.cliplink.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.MessageFormat;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.extend.ExtensionPhotoList;
import jp.milanor.cliplink.extend.ProsessingDialog;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.CategoryItem;
import jp.milanor.shared.EditNoteItem;
import jp.milanor.shared.utility.JsonConverter;

public class PicuterListActivity extends BaseActivity {
	/**
	 * Set once in onCreate from the ObjectKey extra and then reused by every photo list, the note
	 * and device-note intents, completion, the note post and the onPause update.
	 */
	String  objectKey ;
	/**
	 * Note text kept between dialog openings: showAddNoteDialog prefills it, the post run stores
	 * the sent text here, and retEditHandler clears it only when the post succeeds.
	 */
	String editNoteValue = "" ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_picturelist);

		//個人設定による永続ボタンが有っても無視する
		setPermanentMenuKey(false);

		Intent intent = getIntent();
		objectKey = intent.getStringExtra("ObjectKey");

		//ヘッダー名
		getActionBar().setTitle(
				intent.getStringExtra("PicuterListHeader"));

		//カテゴリーリスト生成
		CategoryItem[] categoryItems =  JsonConverter.convertObject( intent.getStringExtra("CategoryList"), CategoryItem[].class);

		// Each category becomes one child of this layout, in the order of the JSON array.
		LinearLayout linearlayout = (LinearLayout)findViewById(R.id.LinearLayout);
		// Counts from 0 in add order, so three categories get 0, 1 and 2. onActivityResult later
		// reads this same kind of value as a child position.
		int index = 0 ;

		// An empty category array adds no lists, which leaves the screen blank.
		for(CategoryItem item:categoryItems ){
			ExtensionPhotoList photoList = new ExtensionPhotoList(this,item.categoryName, objectKey, item.categoryKey, item.requiredNumber, index );
			linearlayout.addView(photoList);
			index++ ;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only camera results are handled. Here resultCode is used as a child position, not as a
		// success or cancel status.
		if(requestCode == ResultsCode.MAIN_CAMERA ){
			LinearLayout linearlayout = (LinearLayout)findViewById(R.id.LinearLayout);

			// The cast assumes every child of the layout is an ExtensionPhotoList, which holds
			// because onCreate adds only those.
			ExtensionPhotoList view = (ExtensionPhotoList)linearlayout.getChildAt(resultCode);

			String[] uris = null;

			// A result without an Intent leaves uris null, so nothing is added.
			if(data != null){
				uris = data.getStringArrayExtra("ObjectList");
			}
			//なんらかの選択がされたか
			if(uris  != null && uris.length > 0 ){
				// All returned strings are handed to the list in one call.
				view.addPicture(uris);
			}
		}

	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.picturelist, menu);
	        return true;
	    }

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
		 switch (item.getItemId()) {
		 // Closes without setting a result, so the caller does not reload its list.
		 case android.R.id.home:
			this.finish();
			break;

		 case R.id.menu_complete:

				// Asks for confirmation before the object is completed, because completion cannot
				// be undone from this screen.
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getString(R.string.msgtitle_confirmComplete));
				alertDialog.setMessage(getString(R.string.msg_confirmComplete));
				alertDialog.setNegativeButton("Cancel",null);
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					  public void onClick(
					    DialogInterface dialog,
					    int which) {
						  // The Runnable runs under a ProsessingDialog that shows the completion
						  // message while the work runs.
						  ProsessingDialog prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_completeProsess) , PicuterListActivity.this
				                  , new Runnable() {

				                    @Override
				                    public void run() {

				                    	//ファイルアップロードエンドメソッドをコールする
				                    	int ret = compleateObject(objectKey);
				                    	// Any return other than THREAD_OK leaves the screen open
				                    	// and sets no result.
				                    	if( ret ==  ResultsCode.THREAD_OK ){
				                    		//案件データ再取得
				                    		updateProjectListCash();
				                    		//ひとつ前のActivityに戻る
				                    		PicuterListActivity.this.setResult(1);
				                    		// Result 1 is the value ProjectListActivity checks for
				                    		// its picture-list request before it reloads the list
				                    		// from the cache refreshed just above.
				                    		PicuterListActivity.this.finish();

				                    	}
				                    }
				                });
						prosessDialog.execute();
					  }});
					alertDialog.show();

					break;

		 case R.id.menu_addnote:
				// Opens EditDeviceNoteActivity for the same object key.
				Intent diviceIntent = new Intent(getApplication() , EditDeviceNoteActivity.class );
				diviceIntent.putExtra("ObjectKey" , objectKey );
				startActivity(diviceIntent);
				break;

		 case R.id.menu_note:
			 Intent intent = new Intent(getApplication() , ObjectNoteActivity.class );
			 intent.putExtra("ObjectKey" , objectKey );
			 startActivity(intent);
			 break;
			}

			return true;
		}

	 /**
	  * Builds a three-line editor prefilled with editNoteValue. Sending non-empty text posts an
	  * EditNoteItem through excuteWebService("editObjectNote") inside a ProsessingDialog, and
	  * retEditHandler receives the outcome. Sending empty text shows a toast and reopens this
	  * dialog.
	  */
	 public void showAddNoteDialog(){

		 final EditText editView = new EditText(this);
		 editView.setLines(3);
		 //編集中のデータをセット
		 editView.setText( editNoteValue);

		 final AlertDialog.Builder txtDialog = new AlertDialog.Builder(this);
		 txtDialog.setTitle(getString(R.string.msgtitle_confirmComplete));
		 txtDialog.setView(editView);
		 txtDialog.setNegativeButton("Cancel",null);
		 txtDialog.setPositiveButton("送信",
					new DialogInterface.OnClickListener() {
				  public void onClick(
				    DialogInterface dialog,
				    int which) {

					  String inputTex = editView.getText().toString();
					  // 入力値チェック
					  if (inputTex != null && !inputTex.isEmpty()) {
						  // The dialog is stored in prosessDialog, which is not declared here, so
						  // it is an inherited field.
						  prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_editNoteProsess) ,PicuterListActivity.this,  new Runnable() {

							@Override
							public void run() {
								SpannableStringBuilder sb = (SpannableStringBuilder)editView.getText();
								//Webポストの為メモ内容を保持
								editNoteValue = sb.toString();

								EditNoteItem postItem = new EditNoteItem();
								postItem.userID = ClipLinkApp.getInstance().getUserid();
								postItem.objectKey = objectKey;
								postItem.note = sb.toString();
								// The user and terminal IDs come from the application singleton,
								// so the post is tied to the logged-in user and device.
								postItem.termID = ClipLinkApp.getInstance().getTermid();

								// excuteWebService reports back through retEditHandler, which
								// reads the outcome from msg.arg1.
								excuteWebService("editObjectNote", postItem , retEditHandler );
							}
						});
						prosessDialog.execute();
					  }else{
						  String errorMsg = MessageFormat.format(getString(R.string.msg_inuputnull), getString(R.string.lbl_addNote));
						  Toast.makeText(  getApplicationContext() , errorMsg, Toast.LENGTH_LONG).show();
						  // The dialog reopens with the last saved editNoteValue, because this
						  // path does not change it.
						  showAddNoteDialog();
					  }
				  }});
		 txtDialog.show();

	 }

	 private  Handler retEditHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success the kept note is discarded so the next dialog starts empty. Any other
				// code keeps it and shows an error toast.
				if( msg.arg1 == ResultsCode.THREAD_OK ){
					//編集中データを破棄
					PicuterListActivity.this.editNoteValue = "";

				}else{
					Toast.makeText(  PicuterListActivity.this , ResourceUtility.getString( R.string.msg_erooreditNote), Toast.LENGTH_LONG).show();
				}
			}
	 };


	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//画面回転時に一覧再設定
		LinearLayout linearlayout = (LinearLayout)findViewById(R.id.LinearLayout);

		// Every child is cast to ExtensionPhotoList, so this relies on the layout holding only the
		// lists added in onCreate.
		for(int i = 0;  i < linearlayout.getChildCount(); i++ ){
			ExtensionPhotoList photolist = (ExtensionPhotoList)linearlayout.getChildAt(i);

			photolist.gridRefresh();
		}
	}

	/**
	 * Upload preparation runs on every pause, including when the screen is left through finish.
	 */
	@Override
	public void onPause() {
		// ファイルアップロード
		super.onPause();

		//ここでデータが無いものをフラグ更新
		Thread thread = new Thread( new Runnable() {

			@Override
			public void run() {
				//upload待ちとしてフラグを更新
				ContentValues values = new ContentValues();
				values.put( "uploadflag" , 1);

				// Matches only this object's rows whose flag is still 0. For example, a row at 0
				// becomes 1 and a row already at 1 is left alone.
				String whereClause = "objectKey=? and uploadflag = 0";
				String[] whereArgs  ={objectKey};

				// The update runs on a new thread so the database write does not block the pause.
				// The broadcast is sent after the update so the upload sees the flagged rows.
				ClipLinkApp.getInstance().updateDb("picturelist", values, whereClause , whereArgs);

				//アップロード処理を動かす
				Intent intent = new Intent();
				intent.setAction("FileUpload_AutoStart");
				sendBroadcast(intent);
			}
		} );
		thread.start();


	}

}
