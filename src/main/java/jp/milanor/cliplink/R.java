package jp.milanor.cliplink;

public final class R {
    public static final class attr {
        public static final int activity=0x7f010003;
        public static final int color=0x7f010001;
        public static final int size=0x7f010002;
        public static final int text=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_gradient_end_color=0x7f040001;
        public static final int actionbar_gradient_start=0x7f040000;
        public static final int boder_background=0x7f040002;
        public static final int boder_solid=0x7f040003;
        public static final int category_complete=0x7f04000b;
        public static final int listseparator=0x7f040008;
        public static final int none_category_complete=0x7f04000a;
        public static final int separator=0x7f040007;
        public static final int transparency=0x7f040009;
        public static final int txt_required=0x7f040004;
        public static final int txt_taked=0x7f040005;
        public static final int window_background=0x7f040006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int actionbar_background=0x7f020000;
        public static final int add=0x7f020001;
        public static final int addbutton=0x7f020002;
        public static final int addbutton2=0x7f020003;
        public static final int boder_appendlist=0x7f020004;
        public static final int boder_picuterlisttitel=0x7f020005;
        public static final int boder_projectinfo=0x7f020006;
        public static final int camera_icon=0x7f020007;
        public static final int click_background=0x7f020008;
        public static final int click_border=0x7f020009;
        public static final int comment=0x7f02000a;
        public static final int complete=0x7f02000b;
        public static final int expandedbutton=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int picuter_icon=0x7f02000e;
        public static final int rewind=0x7f02000f;
        public static final int setting_icon=0x7f020010;
        public static final int take_picuter=0x7f020011;
        public static final int toggle=0x7f020012;
        public static final int transparency_background=0x7f020013;
        public static final int tree_off=0x7f020014;
        public static final int tree_on=0x7f020015;
        public static final int warning=0x7f020016;
        public static final int zoom_in=0x7f020017;
        public static final int zoom_out=0x7f020018;
    }
    public static final class id {
        public static final int LinearLayout=0x7f0a0012;
        public static final int ScrollView=0x7f0a0011;
        public static final int btnAdd=0x7f0a0030;
        public static final int btnBackList=0x7f0a0038;
        public static final int btnLofout=0x7f0a001b;
        public static final int btnOpenlist=0x7f0a002c;
        public static final int btnReset=0x7f0a001d;
        public static final int btnSave=0x7f0a001c;
        public static final int btnZoomIn=0x7f0a000c;
        public static final int btnZoomOut=0x7f0a000a;
        public static final int butBackList=0x7f0a0008;
        public static final int butSetting=0x7f0a0009;
        public static final int checkOnleayWifi=0x7f0a0018;
        public static final int comentImg=0x7f0a0020;
        public static final int editNote=0x7f0a0003;
        public static final int expandPicuterSizeSelect=0x7f0a000f;
        public static final int gridPicture=0x7f0a0032;
        public static final int imageView1=0x7f0a0005;
        public static final int inearTitle=0x7f0a002d;
        public static final int layout_root=0x7f0a0033;
        public static final int lbl_resolution=0x7f0a0019;
        public static final int listViewAppendFile=0x7f0a0024;
        public static final int listViewProject=0x7f0a0015;
        public static final int mainCameraView1=0x7f0a0007;
        public static final int mainframeLayout=0x7f0a0006;
        public static final int menu_addnote=0x7f0a003a;
        public static final int menu_complete=0x7f0a0039;
        public static final int menu_note=0x7f0a003b;
        public static final int menu_setting=0x7f0a003c;
        public static final int picuterSizeList=0x7f0a002b;
        public static final int picuterSizeSelect=0x7f0a0029;
        public static final int progress=0x7f0a0001;
        public static final int progressIndicator=0x7f0a0031;
        public static final int progressTakePicuter=0x7f0a000e;
        public static final int sendNote=0x7f0a0004;
        public static final int spinner1=0x7f0a001a;
        public static final int swipeRefreshMain=0x7f0a0014;
        public static final int tableMain=0x7f0a0000;
        public static final int takePicuter=0x7f0a000b;
        public static final int textNo=0x7f0a0037;
        public static final int textYes=0x7f0a0036;
        public static final int titeleTermID=0x7f0a0016;
        public static final int titlePicuterSizeSelect=0x7f0a002a;
        public static final int txtCategoryInfo=0x7f0a0023;
        public static final int txtID=0x7f0a0034;
        public static final int txtNote=0x7f0a0002;
        public static final int txtObjectInfo=0x7f0a0022;
        public static final int txtPassword=0x7f0a0035;
        public static final int txtPprojectCode=0x7f0a001e;
        public static final int txtProjectCode=0x7f0a0025;
        public static final int txtProjectInfo=0x7f0a001f;
        public static final int txtProjectSubKey=0x7f0a0021;
        public static final int txtRequired=0x7f0a002f;
        public static final int txtSearchKey1=0x7f0a0026;
        public static final int txtSearchKey2=0x7f0a0027;
        public static final int txtSearchKey3=0x7f0a0028;
        public static final int txtTermID=0x7f0a0017;
        public static final int txtTitle=0x7f0a002e;
        public static final int txtZoom=0x7f0a000d;
        public static final int viewObjectNote=0x7f0a0010;
        public static final int viewProjectNote=0x7f0a0013;
    }
    public static final class integer {
        public static final int cameraZoom_rate=0x7f060006;
        public static final int camera_previewStop=0x7f060007;
        public static final int fileUpload_interval=0x7f060003;
        public static final int file_separateSize=0x7f060008;
        public static final int httpconnect_timeout=0x7f060000;
        public static final int httpreqest_timeout=0x7f060001;
        public static final int listseparator_height=0x7f060002;
        public static final int logRollingSize=0x7f060009;
        public static final int picuterGrid_columns=0x7f060005;
        public static final int picuterGrid_separator=0x7f060004;
    }
    public static final class layout {
        public static final int act_devicenote=0x7f030000;
        public static final int act_logo=0x7f030001;
        public static final int act_maincamera=0x7f030002;
        public static final int act_objectenote=0x7f030003;
        public static final int act_picturelist=0x7f030004;
        public static final int act_projectenote=0x7f030005;
        public static final int act_projectlist=0x7f030006;
        public static final int act_setting=0x7f030007;
        public static final int custom_mainlist=0x7f030008;
        public static final int custom_mainlist_sub=0x7f030009;
        public static final int custom_object_note=0x7f03000a;
        public static final int custom_project_note=0x7f03000b;
        public static final int custom_setting_dialog=0x7f03000c;
        public static final int custom_view=0x7f03000d;
        public static final int dia_idpass=0x7f03000e;
        public static final int dia_yesno=0x7f03000f;
        public static final int list_item=0x7f030010;
        public static final int titlebar_picturelist=0x7f030011;
    }
    public static final class menu {
        public static final int picturelist=0x7f090000;
        public static final int setting=0x7f090001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int lbl_addNote=0x7f07002c;
        public static final int lbl_btnLogOut=0x7f070029;
        public static final int lbl_btnReset=0x7f07002a;
        public static final int lbl_btnSave=0x7f070027;
        public static final int lbl_btnSend=0x7f070028;
        public static final int lbl_password=0x7f070026;
        public static final int lbl_projectsubinfo=0x7f07002b;
        public static final int lbl_userid=0x7f070025;
        public static final int lblinf_category=0x7f070033;
        public static final int lblinf_categoryunit=0x7f070037;
        public static final int lblinf_noneServerUp=0x7f070036;
        public static final int lblinf_note=0x7f070032;
        public static final int lblinf_projectCode=0x7f07002d;
        public static final int lblinf_projectSubKey=0x7f07002e;
        public static final int lblinf_searchKey1=0x7f07002f;
        public static final int lblinf_searchKey2=0x7f070030;
        public static final int lblinf_searchKey3=0x7f070031;
        public static final int lblinf_serverUped=0x7f070035;
        public static final int lblinf_taked=0x7f070034;
        public static final int lblsettiong_resolution=0x7f07003e;
        public static final int lblsettiong_wifi=0x7f07003d;
        public static final int menu_addnote=0x7f070041;
        public static final int menu_complete=0x7f07003f;
        public static final int menu_infomation=0x7f070043;
        public static final int menu_note=0x7f070040;
        public static final int menu_settion=0x7f070042;
        public static final int msg_applicationExit=0x7f07001a;
        public static final int msg_applicationUpload=0x7f070009;
        public static final int msg_backUpPicuterProsess=0x7f070016;
        public static final int msg_complete=0x7f07000c;
        public static final int msg_completeProsess=0x7f070013;
        public static final int msg_confirmComplete=0x7f07000b;
        public static final int msg_deletePicuter=0x7f070011;
        public static final int msg_deletePicuterProsess=0x7f070012;
        public static final int msg_downloadnewApl=0x7f070010;
        public static final int msg_downloadnewAttachFile=0x7f070018;
        public static final int msg_editNoteProsess=0x7f070014;
        public static final int msg_eroorRefreshList=0x7f070007;
        public static final int msg_erooreditNote=0x7f070015;
        public static final int msg_errorCamera=0x7f07000e;
        public static final int msg_erroropenapplication=0x7f070019;
        public static final int msg_existNote=0x7f07001b;
        public static final int msg_fileUploadComplete=0x7f070023;
        public static final int msg_fileUploadprosessing=0x7f070022;
        public static final int msg_finishapplication=0x7f070003;
        public static final int msg_inuputnull=0x7f070005;
        public static final int msg_logoutMessage=0x7f07000f;
        public static final int msg_networkeoor=0x7f070004;
        public static final int msg_noneMaster=0x7f07000a;
        public static final int msg_nonelist=0x7f070008;
        public static final int msg_notcomplete=0x7f07000d;
        public static final int msg_picuterSave=0x7f070017;
        public static final int msg_refreshList=0x7f070006;
        public static final int msg_titlelogin=0x7f070002;
        public static final int msgtitle_appUpload=0x7f07001c;
        public static final int msgtitle_confirmComplete=0x7f07001d;
        public static final int msgtitle_confirmDelete=0x7f07001e;
        public static final int msgtitle_fileUploadComplete=0x7f070021;
        public static final int msgtitle_fileUploadprosessing=0x7f070020;
        public static final int msgtitle_prosessing=0x7f07001f;
        public static final int title_addDeviceNote=0x7f07003b;
        public static final int title_deviceNote=0x7f07003a;
        public static final int title_picuterList=0x7f070024;
        public static final int title_projectSubNo=0x7f070038;
        public static final int title_takeProsess=0x7f07003c;
        public static final int title_termID=0x7f070039;
        public static final int url_Api=0x7f070001;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f080002;
        public static final int ActionBarSubitleStyle=0x7f080004;
        public static final int ActionBarTitleStyle=0x7f080003;
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int addButton=0x7f080005;
    }

    public static final class styleable {
        /** Attributes that can be used with a CustomView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CustomView_activity jp.milanor.cliplink:activity}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomView_color jp.milanor.cliplink:color}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomView_size jp.milanor.cliplink:size}</code></td><td></td></tr>
           <tr><td><code>{@link #CustomView_text jp.milanor.cliplink:text}</code></td><td></td></tr>
           </table>
           @see #CustomView_activity
           @see #CustomView_color
           @see #CustomView_size
           @see #CustomView_text
         */
        public static final int[] CustomView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int CustomView_activity = 3;
        public static final int CustomView_color = 1;
        public static final int CustomView_size = 2;
        public static final int CustomView_text = 0;
    };
}
