/*
 * A compound view that shows one project's detail fields and its attachment list, both fetched
 * from the web service. setNote is the entry point: for a new key it shows the spinner, hides both
 * sections and starts two independent AsyncTasks, one for the detail and one for the file list,
 * and each task reveals only its own section in onPostExecute on the UI thread. Tapping an
 * attachment runs the open action inside a ProsessingDialog on a worker thread, and any failure
 * there is passed to the errorToast handler for display.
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
import jp.milanor.shared.ProjectDetailItem;
import jp.milanor.shared.utility.JsonConverter;

public class ProjectNoteView extends LinearLayout {

    /**
     * Key of the project currently shown. It is null until the first setNote and is compared
     * there, so repeating the same key does not refetch.
     */
    private String projectKey;


    ProgressBar progress;
    TableLayout tableMain;
    TextView txtProjectCode;
    TextView txtSearchKey1;
    TextView txtSearchKey2;
    TextView txtSearchKey3;
    TextView txtNote;

    ListView listViewAppendFile;

    /**
     * Static and public, so every instance shares it and other classes can reach it. Each
     * attachment tap replaces it with a new dialog.
     */
    public static ProsessingDialog prosessDialog;


    Context context;

    public ProjectNoteView(Context context) {
        super(context);

        // Edit mode is the layout editor preview. Inflation and view lookups are skipped there, so
        // all view fields stay null.
        if (!this.isInEditMode()) {
            initView(context);
        }
    }

    public ProjectNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!this.isInEditMode()) {
            initView(context);
        }
    }


    /**
     * 表示するノート情報を登録
     *
     * @param projectKey
     */
    public void setNote(String projectKey) {
        // Only a change of key triggers a reload; calling again with the same key leaves the
        // current content and any running fetch alone. A null key after a non-null one still
        // counts as a change, because "abc".equals(null) is false.
        if (this.projectKey == null || !this.projectKey.equals(projectKey)) {
            this.projectKey = projectKey;

            // Only SearchNoteThread hides the spinner again; the file-list task never touches it.
            progress.setVisibility(ProgressBar.VISIBLE);
            tableMain.setVisibility(TableLayout.GONE);
            listViewAppendFile.setVisibility(ListView.GONE);

            // The two tasks may finish in either order, and each one reveals only its own section.
            // Neither task reads the argument 0.
            new SearchNoteThread(projectKey).execute(0);
            new SearchAppendFile(projectKey).execute(0);
        }
    }


    private void initView(Context context) {
        this.context = context;
        // With this as root the layout is attached directly into this LinearLayout and inflate
        // returns this, so the lookups below search this view's own children.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_project_note, this);

        progress = (ProgressBar) layout.findViewById(R.id.progress);
        // Both sections start hidden, so nothing is shown until setNote is called.
        progress.setVisibility(ProgressBar.GONE);
        tableMain = (TableLayout) layout.findViewById(R.id.tableMain);
        tableMain.setVisibility(TableLayout.GONE);

        txtProjectCode = (TextView) layout.findViewById(R.id.txtProjectCode);
        txtSearchKey1 = (TextView) layout.findViewById(R.id.txtSearchKey1);
        txtSearchKey2 = (TextView) layout.findViewById(R.id.txtSearchKey2);
        txtSearchKey3 = (TextView) layout.findViewById(R.id.txtSearchKey3);
        txtNote = (TextView) layout.findViewById(R.id.txtNote);
        listViewAppendFile = (ListView) layout.findViewById(R.id.listViewAppendFile);
        listViewAppendFile.setVisibility(ListView.GONE);

        listViewAppendFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The adapter items are the strings returned by getFileList, and each one is
                // passed on directly as the URI to open.
                final String uriStr = (String) adapter.getItemAtPosition(position);
                // The Runnable runs in ProsessingDialog.doInBackground, off the UI thread. It
                // cannot show a Toast itself, so it posts messages to errorToast instead.
                prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_downloadnewAttachFile), ProjectNoteView.this.getContext(), new Runnable() {
                    public void run() {
                        try {
                            // ActivityNotFoundException is caught before Exception, so a missing
                            // app gets the fixed resource message rather than the raw exception
                            // text.
                            ClipLinkApp.getInstance().contentsExcute(uriStr, true);
                        } catch (ActivityNotFoundException activityException) {
                            LogUtility.ExcepitonLog(activityException);
                            Message msg = new Message();
                            msg.obj = ResourceUtility.getString(R.string.msg_erroropenapplication);
                            errorToast.sendMessage(msg);
                        } catch (Exception e) {
                            LogUtility.ExcepitonLog(e);
                            Message msg = new Message();
                            // getMessage may be null, and String.valueOf in errorToast then
                            // displays the text null.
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
     * Because it is created in a field initializer, the no-argument Handler binds to the looper of
     * the thread that constructs this view. Messages from the background open action are handled
     * there and shown as a long Toast.
     */
    private Handler errorToast = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(ProjectNoteView.this.context, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fetches the project detail on a worker thread and fills the table on the UI thread.
     */
    private class SearchNoteThread extends AsyncTask<Integer, Integer, Integer> {
        private String projectKey;
        private ProjectDetailItem retItem;

        public SearchNoteThread(String projectKey) {
            this.projectKey = projectKey;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                Map<String, String> reqest = new HashMap<String, String>();
                reqest.put("projectKey", projectKey);

                String retData = ClipLinkApp.getInstance().WebServiceInvokeGet("getProjectDetail", reqest);
                // retItem stays null if the call or the conversion throws, or if the converter
                // returns null. onPostExecute therefore tests retItem rather than the returned
                // code.
                retItem = JsonConverter.convertObject(retData, ProjectDetailItem.class);
            } catch (Exception e) {
                LogUtility.ExcepitonLog(e);
                return ResultsCode.THREAD_ERROR;
            }

            return ResultsCode.THREAD_OK;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // On failure the table stays hidden, as setNote left it, and the error is shown.
            if (retItem != null) {
                txtProjectCode.setText(retItem.projectCode);
                txtSearchKey1.setText(retItem.projectSearchKey1);
                txtSearchKey2.setText(retItem.projectSearchKey2);
                txtSearchKey3.setText(retItem.projectSearchKey3);
                txtNote.setText(retItem.note);
                tableMain.setVisibility(TableLayout.VISIBLE);
            } else {
                Toast.makeText(context, ResourceUtility.getString(R.string.msg_networkeoor), Toast.LENGTH_LONG).show();
            }

            // The spinner is hidden on both the success and the failure path.
            progress.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Fetches the attachment list for the project. On failure the list stays hidden and no message
     * is shown.
     */
    private class SearchAppendFile extends AsyncTask<Integer, Integer, Integer> {
        private String projectKey;
        private List<String> retFileList;

        public SearchAppendFile(String projectKey) {
            this.projectKey = projectKey;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                Map<String, String> getFileListReqest = new HashMap<String, String>();
                // Attachments are looked up by the file kind project_attach, with the project key
                // sent under manageKey.
                getFileListReqest.put("fileKind", "project_attach");
                getFileListReqest.put("manageKey", projectKey);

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
            if (retFileList != null) {
                listViewAppendFile.setVisibility(ListView.VISIBLE);
                // A new adapter is set for every result, replacing any list from an earlier
                // project.
                listViewAppendFile.setAdapter(new ExpandAppendFileAdapter(ProjectNoteView.this.context, android.R.layout.test_list_item, retFileList));
            }
        }

    }
}
