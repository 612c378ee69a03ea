/*
 * Serves as a common FragmentActivity base. It sets up the action bar and logs each lifecycle
 * step, naming the calling class. It keeps one shared progress dialog alive across activities by
 * dismissing it on pause and showing it again on resume. It also wraps web service calls, which
 * post their result to a Handler, along with JSON conversion, CacheUtility folders, the version
 * check and device configuration.
 */
package jp.milanor.cliplink;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.extend.ProsessingDialog;
import jp.milanor.cliplink.utility.CacheUtility;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.shared.utility.JsonConverter;

public class BaseActivity extends FragmentActivity{

	/**
	 * The dialog is static, so it is shared by every subclass instance. Whichever activity resumes
	 * next shows it again while it still reports that work is in progress.
	 */
	public static ProsessingDialog prosessDialog = null;
	/**
	 * This and the next constant are the cache folder names passed to CacheUtility, for example by
	 * updateProjectListCash.
	 */
	public static final String Folder_Master      = "master";
	public static final String Folder_Transaction = "transaction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtility.AppLog("onCreate :"+getSourceClassname());

		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setTitle(ClipLinkApp.getInstance().getPackageTitele());
			// A mask of DISPLAY_SHOW_HOME with value 0 clears only the show-home bit and leaves
			// the other display options as they are.
			getActionBar().setDisplayOptions( 0
					                        , ActionBar.DISPLAY_SHOW_HOME );
			// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes
			// the activity.
			getActionBar().setDisplayHomeAsUpEnabled( true );
		}
		setPermanentMenuKey( true );
	}

	@Override
	protected void onResume() {
		LogUtility.AppLog("onResume :"+getSourceClassname());

		// The dialog is shown against this activity, so a task started on an earlier screen keeps
		// its dialog visible here.
		if ( (prosessDialog != null) && prosessDialog.isInProgress() ){
			prosessDialog.showDialog(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtility.AppLog("onPause :"+getSourceClassname());

		// Only the window is dismissed. The shared object stays, so its in-progress state carries
		// over to the next onResume.
		if ( (prosessDialog != null) && prosessDialog.isInProgress() ){
			prosessDialog.dismissDialog();
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtility.AppLog("onOptionsItemSelected :"+getSourceClassname());

	    switch(item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    }
	    // It returns true for every item, so items that are not handled are reported as consumed
	    // too.
	    return true;
	}

	/**
	 * The POST runs synchronously on the calling thread. On success the message gets arg1
	 * THREAD_OK and obj holding the response string; on failure it gets arg1 THREAD_ERROR and obj
	 * holding the exception.
	 */
	public <T> void excuteWebService(String commandanem , Object reqestObject , Handler handeller) {
		LogUtility.AppLog("excuteWebService :"+getSourceClassname());

		Message message = new Message();
		try {
			String ret = ClipLinkApp.getInstance().WebServiceInvokePost(commandanem , reqestObject);
			message.arg1 = ResultsCode.THREAD_OK;
			message.obj  = ret;
		} catch (Exception e) {
			LogUtility.ExcepitonLog(e);
			message.arg1 = ResultsCode.THREAD_ERROR;
			message.obj = e;
		}
		// With a null handler the result is dropped, and failures are only logged.
		if ( handeller != null){
			handeller.sendMessage(message);
		}
	}

	/**
	 * This does the same as excuteWebService, but sends the map as the parameters of a GET
	 * request.
	 */
	public <T> void getWebService(String commandanem , Map<String,String> reqestObject , Handler handeller) {
		LogUtility.AppLog("getWebService :"+getSourceClassname());

		Message message = new Message();
		try {
			String ret = ClipLinkApp.getInstance().WebServiceInvokeGet(commandanem , reqestObject);
			message.arg1 = ResultsCode.THREAD_OK;
			message.obj = ret;
		} catch (Exception e) {
			LogUtility.ExcepitonLog(e);
			message.arg1 = ResultsCode.THREAD_ERROR;
			message.obj = e;
		}
		if ( handeller != null) {
			handeller.sendMessage(message);
		}
	}

	public <T> T josonConvert(Object messageObj , Class<T> calzz) {
		// String.valueOf turns a null message object into the text "null", and that text is what
		// gets parsed.
		return JsonConverter.convertObject(String.valueOf(messageObj), calzz);
	}

	public <T> List<T> josonConvertList(Object messageObj , Class<T> calzz) {

		return JsonConverter.convertList(String.valueOf(messageObj), calzz);
	}

	public void createCache(String folder , String name , Object data) {
		// A null data object is stored as the text "null".
		createCache(folder , name , String.valueOf(data));
	}

	public void createCache(String folder , String name , String data) {
		CacheUtility.createCache(folder, name, data);
	}

	public <T> T getCache(String folder , String name , Class<T> classobj){

		String retCache = CacheUtility.getCache(folder, name);

		return JsonConverter.convertObject(retCache, classobj);
	}

	public <T> List<T> getCacheForList(String folder , String name , Class<T> classobj){

		String retCacache = CacheUtility.getCache(folder, name);

		return JsonConverter.convertList(retCacache, classobj);
	}

	public boolean isCache(String folder, String cacheName) {

		return CacheUtility.isCache(folder, cacheName);
	}

	public void clearCache(String folder , String cacheName){
		CacheUtility.clearCache(folder,cacheName);
	}

	public boolean exsistUpdateVersion(){

		// This returns true whenever the two strings differ. That includes the case where
		// getVersionName fell back to "" because the package was not found.
		return !( ClipLinkApp.getInstance().getPackageVersion().equals(getVersionName()));
	}

	public boolean judgeTablet() {

		return ConfigurationUtility.judgeTablet();
	}

	public void setPermanentMenuKey(boolean flag){

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// getDeclaredField throws rather than returning null. A missing field ends in the
			// catch below, which only logs it.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null){
				menuKeyField.setAccessible(true);
				// For a static field, Field.setBoolean ignores the instance argument, so this
				// changes the value for the whole process.
				menuKeyField.setBoolean(config, flag);
			}
		}
		catch (Exception e){
			LogUtility.ExcepitonLog(e);
		}
	}

	public Point getDisplaySize(){

		return ConfigurationUtility.getDisplaySize();
	}

	public int getConfigurationOrientation(){

		return ConfigurationUtility.getConfigurationOrientation();
	}

	private String getVersionName(){
		PackageManager pm = getApplicationContext().getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = packageInfo.versionName; // バージョン名.
		} catch (PackageManager.NameNotFoundException e) {
			LogUtility.ExcepitonLog(e);
		}

		return versionName ;
	}

	public void updateProjectListCash() {
		try {
			String retProjectList = ClipLinkApp.getInstance().WebServiceInvokeGet(
					"getProjectList", null);
			// The cache is cleared only after the fetch succeeds. If the call throws, the old
			// project list stays in place.
			clearCache(Folder_Transaction, null);
			createCache(Folder_Transaction, "projectlist", retProjectList);
		}
		catch (Exception exe){
			LogUtility.ExcepitonLog(exe);
		}
	}

	/**
	 * This marks the object complete on the server. It returns THREAD_OK only when the reply is
	 * exactly "OK"; any other reply, or an exception, gives THREAD_ERROR.
	 */
	public int compleateObject(String objectKey) {

		Map<String,String> reqestPram = new HashMap<String,String>();
		reqestPram.put( "manageKind", "object");
		reqestPram.put( "manageKey", objectKey);
		reqestPram.put( "completeFlag", "true");
		reqestPram.put( "userID", ClipLinkApp.getInstance().getUserid());
		try {
			String retData = ClipLinkApp.getInstance().WebServiceInvokeGet(
        				"comleteManage", reqestPram);

			// A null reply makes isEmpty throw. That exception is caught below and also ends as
			// THREAD_ERROR.
			if ( retData.isEmpty() || !("OK".equals(retData))) {
				return ResultsCode.THREAD_ERROR;
			}
			return ResultsCode.THREAD_OK;
		}
		catch(Exception exe) {
			LogUtility.ExcepitonLog(exe);
		}

		return ResultsCode.THREAD_ERROR;
	}

	private String getSourceClassname(){

		// The fixed index 4 assumes a fixed call depth between this method and the logging caller.
		// Calling it through an extra method shifts which class is reported, and a stack shorter
		// than five frames throws ArrayIndexOutOfBoundsException.
		StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
		return ele.getClassName();
	}
}
