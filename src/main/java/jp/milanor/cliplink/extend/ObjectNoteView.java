/*
 * Shows the detail of one managed object, with its sub key, note, category info and attached
 * files, all fetched from the app's web service. setNote hides the table, shows a progress bar and
 * starts two independent AsyncTasks. One fills the text fields and shows the table, and the other
 * fills and shows the attachment list. Tapping an attachment runs a ProsessingDialog that opens
 * the file's URI. Failures are passed to a Handler that shows a Toast.
 */
package jp.milanor.cliplink.extend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.ObjectDetailItem;
import jp.milanor.shared.utility.JsonConverter;

public class ObjectNoteView extends LinearLayout {

    private Context context;
    private TextView txtNote;
    private ProgressBar progress;
    private TableLayout mainTable;
    private TextView txtProjectSubKey;
    private TextView txtCategoryInfo;
    private ListView listViewAppendFile;
    /**
     * The key that was last requested. setNote compares against it so that asking again for the
     * same object does not start new fetches.
     */
    private String objectKey;
    /**
     * Static, so it holds the dialog most recently started by any instance of this view.
     */
    public static ProsessingDialog prosessDialog;

    public ObjectNoteView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public ObjectNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    /**
     *
     * 指定された管理コードのコメントを表示する。
     *
     * @param objectKey
     *            詳細を検索したい管理コード
     */
    public void setNote(String objectKey) {
        // The first call always loads. A call with the same key as before does nothing. If the key
        // is null, this.objectKey stays null, so every later call with null loads again.
        if(this.objectKey == null ||  !this.objectKey.equals(objectKey)){
            this.objectKey = objectKey;
            progress.setVisibility(VISIBLE);
            mainTable.setVisibility(GONE);
            // The Integer argument is not read by either task. The two requests run separately and
            // each one updates its own views when it finishes.
            new SearchNoteThread(objectKey).execute(0);
            new SearchAppendFile(objectKey).execute(0);
        }
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_object_note, this);
        progress = (ProgressBar) layout.findViewById(R.id.progress);
        progress.setVisibility(GONE);
        mainTable = (TableLayout) layout.findViewById(R.id.tableMain);
        mainTable.setVisibility(GONE);
        txtProjectSubKey = (TextView) layout.findViewById(R.id.txtProjectSubKey);
        txtNote = (TextView) layout.findViewById(R.id.txtNote);
        txtCategoryInfo = (TextView) layout.findViewById(R.id.txtCategoryInfo);
        listViewAppendFile = (ListView) layout.findViewById(R.id.listViewAppendFile);
        listViewAppendFile.setVisibility(GONE);
        listViewAppendFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list items are the URI strings returned by getFileList.
                final String uriStr = (String) parent.getItemAtPosition(position);
                prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_downloadnewAttachFile),getContext(),new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ClipLinkApp.getInstance().contentsExcute(uriStr,true);
                        } catch (ActivityNotFoundException  activityException) {
                            LogUtility.ExcepitonLog(activityException);
                            Message msg = new Message();
                            msg.obj = ResourceUtility.getString(R.string.msg_erroropenapplication);
                            // Errors go through errorToast so that the Toast is shown on the
                            // thread that built this view, whichever thread runs the Runnable.
                            errorToast.sendMessage(msg);
                        } catch (Exception e){
                            LogUtility.ExcepitonLog(e);
                            Message msg = new Message();
                            // getMessage may be null. The handler turns that into the text "null"
                            // through String.valueOf.
                            msg.obj = e.getMessage();
                            errorToast.sendMessage(msg);
                        }
                    }
                });
                prosessDialog.execute();
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, which
     * is where handleMessage runs.
     */
    private Handler errorToast = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Toast.makeText(context,String.valueOf(msg.obj),Toast.LENGTH_LONG).show();
        }
    };

    private class SearchNoteThread extends AsyncTask<Integer, Integer, Integer> {
        private String objectKey;
        /**
         * Stays null if the request or the JSON conversion throws, and onPostExecute relies on
         * that.
         */
        private ObjectDetailItem retItem;

        private SearchNoteThread() {
        }

        public SearchNoteThread(String objectKey) {
            this();
            this.objectKey = objectKey;

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                Map<String, String> reqest = new HashMap<String, String>();
                reqest.put("objectKey", objectKey);
                // Sends the objectKey parameter to the getObjectDetail service and expects a JSON
                // object in return.
                String retData = ClipLinkApp.getInstance().WebServiceInvokeGet("getObjectDetail", reqest);
                retItem = JsonConverter.convertObject(retData, ObjectDetailItem.class);
            } catch (Exception e) {
                LogUtility.ExcepitonLog(e);
                return ResultsCode.THREAD_ERROR;
            }
            return ResultsCode.THREAD_OK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result code is not read; a null retItem marks failure. Then the table stays
            // hidden and the error is shown.
            if (retItem != null) {
                txtProjectSubKey.setText(retItem.projectSubKey);
                txtNote.setText(retItem.note);

                String sep = System.getProperty("line.separator");
                // Each comma becomes a line break. For example, "A,B" is shown as A and B on
                // separate lines.
                txtCategoryInfo.setText(retItem.categoryInfo.replace(",", sep));
                mainTable.setVisibility(VISIBLE);
            } else {
                Toast.makeText(context, ResourceUtility.getString(R.string.msg_networkeoor), Toast.LENGTH_LONG).show();
            }
            // The progress bar is hidden on success and on failure alike.
            progress.setVisibility(GONE);
            listViewAppendFile.setVisibility(GONE);
        }
    }

    private class SearchAppendFile extends AsyncTask<Integer,Integer,Integer>{
        private String objectKey;
        private List<String> retFileList;


        private SearchAppendFile(){

        }

        public SearchAppendFile(String objectKey){
            this();
            this.objectKey = objectKey;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                Map<String, String> getFileListReqest = new HashMap<String, String>();
                // Asks for files of kind object_attach that belong to this object's manage key.
                getFileListReqest.put("fileKind", "object_attach");
                getFileListReqest.put("manageKey", objectKey);
                String retJsonData = ClipLinkApp.getInstance().WebServiceInvokeGet("getFileList", getFileListReqest);
                retFileList = JsonConverter.convertList(retJsonData, String.class);
            } catch (Exception e) {
                LogUtility.ExcepitonLog(e);
                return ResultsCode.THREAD_ERROR;
            }
            return ResultsCode.THREAD_OK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On failure the list stays hidden and no message is shown, unlike the detail request.
            if(retFileList != null){
                listViewAppendFile.setAdapter(new ExpandAppendFileAdapter(context,
                        android.R.layout.test_list_item,retFileList));
                listViewAppendFile.setVisibility(VISIBLE);
            }
        }

    }

}
