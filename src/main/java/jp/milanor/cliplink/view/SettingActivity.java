/*
 * Shows the settings screen: it displays the terminal ID, loads the saved settings into a
 * Wi-Fi-only check box and a picture-size spinner built from camera 0's sizes, and writes the
 * edited values back through ClipLinkApp when Save is pressed. The spinner listener keeps the
 * chosen width and height in two fields, and the Save handler reads them later. Reset runs a
 * processing dialog. Logout clears the stored user value and finishes with result 1. Both buttons
 * are hidden when the caller is MainCameraActivity.
 */
package jp.milanor.cliplink.view;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.DbUpRunable;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.extend.ExpandKeyValuePairAdapter;
import jp.milanor.cliplink.extend.ProsessingDialog;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.cliplink.utility.SettingUtility;
import jp.milanor.shared.SettingItem;

public class SettingActivity extends BaseActivity {

    /**
     * Last picture size chosen in the spinner. Both stay 0 until the spinner reports a selection,
     * and Save copies them into the new SettingItem.
     */
    private int selectWidth = 0;
    private int selectHeight = 0;

    /**
     * Replaced with a new dialog on each Reset press.
     */
    private static ProsessingDialog prosessDialog;

    /*
     * アクティビティの作成
     * ＜処理＞
     * ・ユーザー情報抽出
     * ・ログアウトボタンにイベントの設置
     * ・リセットボタンにイベントの設置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        // The caller names itself in the "ParentScrean" extra. A missing extra gives null, which
        // equals() treats as no match, so the buttons stay visible.
        String activityName = getIntent().getStringExtra("ParentScrean");
        boolean goneFlag = false;
        if (MainCameraActivity.class.getName().equals(activityName)) {
            goneFlag = true;
        }

        TextView textTermID = (TextView)findViewById(R.id.txtTermID);
        textTermID.setText(ClipLinkApp.getInstance().getTermid());

        //ResetButton
        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a processing dialog with the msg_backUpPicuterProsess message and hands it
                // a new DbUpRunable to run through execute().
                prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_backUpPicuterProsess), SettingActivity.this, new DbUpRunable());
                prosessDialog.execute();
            }
        });

        //LogoutButton
        Button logOut = (Button) findViewById(R.id.btnLofout);
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the terminal ID but stores an empty second value, then returns result code
                // 1 to the caller.
                ClipLinkApp.getInstance().SetUserInfo(ClipLinkApp.getInstance().getTermid(), "");
                setResult(1);
                finish();
            }
        });

        SettingItem initSettingValue = ClipLinkApp.getInstance().getSettingValue();

        CheckBox checkOnleayWifi = (CheckBox) findViewById(R.id.checkOnleayWifi);
        checkOnleayWifi.setChecked(initSettingValue.wifiOnly);

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);

        //選択可能なサイズのリストをカメラから取得する
        Camera camera = Camera.open(0);
        if(camera == null){
            Toast.makeText(SettingActivity.this, getString(R.string.msg_errorCamera), Toast.LENGTH_LONG).show();
            finish();
        }

        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        // Fills list with label/value pairs for the camera's sizes and returns the index to
        // preselect, computed from the saved setting.
        int selectIndex = SettingUtility.setPicuterSize(initSettingValue, camera, list);

        // The camera is opened only to read its sizes, so it is released at once, because an open
        // Camera blocks other opens until it is released.
        camera.release();

        spinner.setAdapter(new ExpandKeyValuePairAdapter(SettingActivity.this,  android.R.layout.simple_list_item_1, list));
        spinner.setSelection(selectIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {

                ExpandKeyValuePairAdapter adapter = (ExpandKeyValuePairAdapter) adapterView.getAdapter();
                String selectValue = adapter.getItem(position).second;

                // Each item's value is "width,height", so "1920,1080" sets selectWidth to 1920 and
                // selectHeight to 1080.
                selectWidth = Integer.parseInt(selectValue.split(",")[0]);
                selectHeight = Integer.parseInt(selectValue.split(",")[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //保存ボタン
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh SettingItem is built, so only the Wi-Fi flag and the size are set. The
                // check box is read at press time, not at load.
                SettingItem settingItem = new SettingItem();

                settingItem.wifiOnly = ((CheckBox) findViewById(R.id.checkOnleayWifi)).isChecked();

                settingItem.selectWidth = selectWidth;
                settingItem.selectHeight = selectHeight;

                ClipLinkApp.getInstance().setSettingValue(settingItem);

                finish();
            }
        });

        if(goneFlag) {
            logOut.setVisibility(View.GONE);
            btnReset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
