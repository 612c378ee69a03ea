/*
 * Shows a collapsible grid of picture thumbnails for one object key and category, merging pictures
 * stored in the local "picturelist" table with thumbnails listed by a web service. The constructor
 * inflates the layout and wires the listeners, then starts a background thread that loads both
 * sources and posts the combined list to a handler, which fills the adapter and updates the count
 * label. addPicture appends newly stored pictures by filename, and a long press deletes a picture
 * through FileRemoveRunable, which reports back to handlerBitMapRemove. The counters
 * takedPicuterCount and serverUpCount and the flag getServerFlag are shared by these paths and
 * feed the label text built in refuleshPicuterCoutn.
 */
package jp.milanor.cliplink.extend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.FileRemoveRunable;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.constant.ResultsCode;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.cliplink.view.MainCameraActivity;
import jp.milanor.shared.RetFileInfoItem;
import jp.milanor.shared.utility.JsonConverter;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;

public class ExtensionPhotoList extends GridLayout
{
    private ExpandableHeightGridView gridPicture;

    private ProgressBar progressIndicator;

    private BitmapAdapter bitmapAdapter;

    private String objectKey;

    private String categoryKey;

    /**
     * Thumbnail width limit in pixels; wider images are decoded with an integer sample size in
     * createExpandBitMap.
     */
    private final int BitMap_Width = 320;

    private ToggleButton btnOpenlist;

    private Context context;

    private ImageButton btnAdd;

    private ExpandImageZoomDialog imageZoom;

    /**
     * Passed to the camera activity as "SelectIndex".
     */
    private int viewIndex;

    /**
     * Number of locally stored pictures: set by the initial DB load, raised by addPicture, lowered
     * when a local picture is removed.
     */
    private int takedPicuterCount = 0;

    /**
     * Number of entries in the server list, counted even when a thumbnail came back empty; lowered
     * on remote removal but never below zero.
     */
    private int serverUpCount = 0;

    /**
     * Chooses the label suffix in refuleshPicuterCoutn: true only after a server fetch completes
     * without an exception.
     */
    private boolean getServerFlag = true;

    private TextView txtRequired;

    /**
     * Fixed "required" prefix built once; refuleshPicuterCoutn appends the current counts to it on
     * every refresh.
     */
    private String requiredText;

    /**
     * Builds the view and starts loading; the grid stays hidden behind the progress bar until
     * handlerBitMapAdd runs.
     */
    public ExtensionPhotoList(Context context, String titleName, String objectKey, String categoryKey,
            int requiredNumber, int viewIndex)
    {
        super(context);

        this.context = context;
        this.objectKey = objectKey;
        this.categoryKey = categoryKey;
        this.viewIndex = viewIndex;

        // レイアウトファイルからレイアウトを生成
        View layout = LayoutInflater.from(this.context).inflate(R.layout.custom_view, this);

        TextView txtTitle = (TextView)layout.findViewById(R.id.txtTitle);
        txtTitle.setText(titleName);

        // For example, with requiredNumber 3 this is the category label, then "3", then the unit
        // label.
        requiredText = ResourceUtility.getString(R.string.lblinf_category) + String.valueOf(requiredNumber)
                + ResourceUtility.getString(R.string.lblinf_categoryunit);
        txtRequired = (TextView)layout.findViewById(R.id.txtRequired);
        txtRequired.setText(requiredText);

        gridPicture = (ExpandableHeightGridView)layout.findViewById(R.id.gridPicture);

        progressIndicator = (ProgressBar)layout.findViewById(R.id.progressIndicator);

        List<ExpandBitMap> bitmapList = new ArrayList<ExpandBitMap>();
        // The adapter starts empty and is filled only from the handlers, on the thread that
        // created this view.
        bitmapAdapter = new BitmapAdapter(context, android.R.layout.simple_gallery_item, bitmapList);
        gridPicture.setAdapter(bitmapAdapter);

        gridPicture.setOnItemClickListener(ImageViewClick);

        gridPicture.setOnItemLongClickListener(imageLongClick);

        btnAdd = (ImageButton)layout.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(startCameraOnClickListener);

        btnOpenlist = (ToggleButton)layout.findViewById(R.id.btnOpenlist);

        LinearLayout inearTitle = (LinearLayout)layout.findViewById(R.id.inearTitle);
        // Tapping anywhere on the title row toggles the button, so the grid is collapsed or
        // expanded through the same listener.
        inearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                btnOpenlist.toggle();
            }
        });

        // Registered before setChecked(true), so if the state changes the listener makes the grid
        // visible.
        btnOpenlist.setOnCheckedChangeListener(toggleCheckChangeListener);
        btnOpenlist.setChecked(true);

        progressIndicator.setVisibility(View.VISIBLE);

        bitmapAdapter.clear();

        // initThread is already set here because instance field initializers run right after
        // super(), before the rest of the constructor body; the DB query and network calls run off
        // the constructing thread.
        Thread task = new Thread(initThread);
        task.start();

    }

    /**
     * Loads local rows first, then the server thumbnails, and hands the whole list to
     * handlerBitMapAdd in one message.
     */
    private Runnable initThread = new Runnable() {
        public void run()
        {
            List<ExpandBitMap> bitmapList = new ArrayList<ExpandBitMap>();

            // 端末内に保存してある画像を読み込み
            String wherepram = "objectKey=? and categoryID=?";
            String[] wherevalue = { objectKey, categoryKey };

            LogUtility.AppLog("DB検索開始");
            Cursor cursor = ClipLinkApp.getInstance().searchDb("picturelist",
                    new String[] { "filename", "picuterdata" }, wherepram,
                    wherevalue, null, null,
                    null);
            if (cursor != null)
            {
                // Positions before the first row so the while loop visits every row, including the
                // first.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext())
                {
                    ExpandBitMap expandBitMap = createExpandBitMap(cursor.getString(0), cursor.getBlob(1), ExpandBitMap.LocationFlag.local);
                    bitmapList.add(expandBitMap);
                }
                cursor.close();

                // Only local rows are counted here; if the query returns null the counter keeps
                // its previous value.
                takedPicuterCount = bitmapList.size();
            }
            LogUtility.AppLog("DB検索終了");

            // 取得したオブジェクトキーから、画像情報を取得し、追加する。
            Map<String, String> reqestParam = new HashMap<String, String>();
            reqestParam.put("manageKey", objectKey);
            reqestParam.put("categoryID", categoryKey);

            try
            {
                // Reset before the request, so the flag stays false if the request or parsing
                // throws.
                serverUpCount = 0;
                getServerFlag = false;

                String getJsonData = ClipLinkApp.getInstance().WebServiceInvokeGet("getPicuterList", reqestParam);

                List<RetFileInfoItem> fileUrlList = JsonConverter.convertList(getJsonData, RetFileInfoItem.class);
                for (RetFileInfoItem urlItem : fileUrlList)
                {
                    String fileName = urlItem.fileName;

                    byte[] getData = ClipLinkApp.getInstance().getWebContents(urlItem.thumbnailFileUrl, true);

                    // Items whose thumbnail data is empty are left out of the grid but are still
                    // counted at the size assignment below.
                    if (getData.length != 0)
                    {
                        ExpandBitMap webBitMap = createExpandBitMap(fileName, getData, ExpandBitMap.LocationFlag.remote);
                        bitmapList.add(webBitMap);
                    }
                }

                // For example, 4 listed files with one empty thumbnail show 3 images while
                // serverUpCount becomes 4.
                serverUpCount = fileUrlList.size();
                getServerFlag = true;
            }
            catch (Exception e)
            {
                getServerFlag = false;
                LogUtility.ExcepitonLog(e);
            }

            // The list travels as the message object so the adapter is touched only on the
            // handler's thread.
            Message messge = new Message();
            messge.obj = bitmapList;
            handlerBitMapAdd.sendMessage(messge);
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this view.
     */
    private Handler handlerBitMapAdd = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj != null)
            {
                List<ExpandBitMap> bitmapList = (List<ExpandBitMap>)msg.obj;
                for (ExpandBitMap bitmap : bitmapList)
                {
                    bitmapAdapter.add(bitmap);
                }
            }

            progressIndicator.setVisibility(View.GONE);
            gridPicture.setVisibility(View.VISIBLE);

            // Called after the adapter is filled, so the label shows the counts set by initThread.
            refuleshPicuterCoutn();
        }
    };

    /**
     * Looks up the given filenames in the local table and adds one thumbnail per row; rows are
     * posted to handlerAddPicture, so the grid updates later, while the counter and label update
     * at once.
     */
    public void addPicture(String[] fileList)
    {
        if (fileList == null)
        {
            return;
        }
        // An empty array would produce the invalid clause "filename in ()", so it returns before
        // the query.
        if (fileList.length == 0)
        {
            return;
        }

        List<String> wherevalue = new ArrayList<String>();
        String wherepram = "filename in (";
        // Adds one placeholder per filename, with commas only between them; ["a.jpg","b.jpg"]
        // gives "filename in (?,?)".
        for (int index = 0; index < fileList.length; index++)
        {
            wherevalue.add(fileList[index]);
            wherepram += "?";
            if (index != fileList.length - 1)
            {
                wherepram += ",";
            }
        }
        wherepram += ")";

        Cursor cursor = ClipLinkApp.getInstance().searchDb("picturelist",
                new String[] { "filename", "picuterdata" }, wherepram,
                wherevalue.toArray(new String[0]), null, null,
                null);
        if (cursor != null)
        {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
            {

                Message message = new Message();
                message.obj = createExpandBitMap(cursor.getString(0), cursor.getBlob(1), ExpandBitMap.LocationFlag.local);

                handlerAddPicture.sendMessage(message);

                takedPicuterCount++;
            }

            cursor.close();

            refuleshPicuterCoutn();
        }
    }

    /**
     * Redraws the grid without changing its contents.
     */
    public void gridRefresh()
    {
        bitmapAdapter.notifyDataSetChanged();
    }

    /**
     * Decodes in two passes, first for the size only and then scaled, and rotates the result by
     * the EXIF orientation.
     */
    private ExpandBitMap createExpandBitMap(String fileName, byte[] fileData, ExpandBitMap.LocationFlag locationFlag)
    {
        int rotate = getExifRotation(fileData);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;

        // 確認用デコード
        BitmapFactory.decodeByteArray(fileData, 0, fileData.length, options);

        // The comparison is strict, so an image exactly 320 pixels wide is decoded at full size.
        if (BitMap_Width < options.outWidth)
        {
            // 大きい場合、サムネイルとしての幅を決定し、対象の幅を求める。
            int changeWidth = options.outWidth / BitMap_Width + 1;

            options.inSampleSize = changeWidth;
        }
        // Must be cleared, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, options);

        Matrix mat = new Matrix();

        // Rotates by 0, 90, 180 or 270 degrees; the last argument of createBitmap turns on
        // filtering while the matrix is applied.
        mat.postRotate(rotate);
        Bitmap changedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(),
                decodedBitmap.getHeight(), mat, true);

        return new ExpandBitMap(fileName, changedBitmap, locationFlag);
    }

    /**
     * Adds one thumbnail per message posted by addPicture; a message with no object is ignored.
     */
    private Handler handlerAddPicture = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj != null)
            {
                bitmapAdapter.add((ExpandBitMap)msg.obj);
            }
        }
    };

    /**
     * Each tap builds a new zoom dialog over the whole adapter and opens it at the tapped
     * position.
     */
    private AdapterView.OnItemClickListener ImageViewClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            imageZoom = new ExpandImageZoomDialog(context, bitmapAdapter);

            imageZoom.show(position);
        }
    };

    /**
     * Asks for confirmation, then runs FileRemoveRunable inside a ProsessingDialog with
     * handlerBitMapRemove as the callback; returning true consumes the press so no normal click
     * follows.
     */
    private AdapterView.OnItemLongClickListener imageLongClick = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Declared final so the OK handler below can capture it.
            final ExpandBitMap clipData = (ExpandBitMap)parent.getItemAtPosition(position);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(ResourceUtility.getString(R.string.msgtitle_confirmDelete));

            alertDialog.setMessage(ResourceUtility.getString(R.string.msg_deletePicuter));

            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    ProsessingDialog prosessDialog = new ProsessingDialog(ResourceUtility.getString(R.string.msg_deletePicuterProsess), context,
                            new FileRemoveRunable(handlerBitMapRemove, objectKey, categoryKey, clipData));
                    prosessDialog.execute();
                }
            });

            alertDialog.show();

            return true;
        }
    };

    /**
     * Expects the removed ExpandBitMap as the message object; the counter to lower is chosen by
     * where the picture came from, and a null object changes nothing.
     */
    private Handler handlerBitMapRemove = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.obj != null)
            {
                ExpandBitMap retObject = (ExpandBitMap)msg.obj;
                if (retObject.getLocation() == ExpandBitMap.LocationFlag.local)
                {
                    takedPicuterCount--;
                }
                else
                {
                    if (serverUpCount > 0)
                    {
                        serverUpCount--;
                    }
                }

                bitmapAdapter.remove(retObject);

                refuleshPicuterCoutn();
            }
        }
    };

    /**
     * Keeps the grid visibility in step with the toggle: checked shows it, unchecked removes it
     * from the layout.
     */
    private CompoundButton.OnCheckedChangeListener toggleCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                gridPicture.setVisibility(View.VISIBLE);
            }
            else
            {
                gridPicture.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns the clockwise angle for the EXIF orientation tag: 180, 90 or 270 for those three
     * values and 0 for data that is not JPEG, a missing tag, orientation 1 or any other value. Any
     * parsing exception is logged and 0 is returned.
     */
    public int getExifRotation(byte[] fileData)
    {
        int rotate = 0;

        try
        {
            IImageMetadata metadata = Sanselan.getMetadata(fileData);
            if (!(metadata instanceof JpegImageMetadata))
            {
                return rotate;
            }

            JpegImageMetadata jpegMetadata = (JpegImageMetadata)metadata;
            TiffField field = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);
            if (field != null && field.getIntValue() != 1)
            {
                LogUtility.AppLog("回転角度" + String.valueOf(field.getIntValue()));

                // 回転角度を返します。1（回転なし）以外
                switch (field.getIntValue())
                {
                case ExifTagConstants.ORIENTATION_VALUE_ROTATE_180:

                    rotate = 180;
                    break;
                case ExifTagConstants.ORIENTATION_VALUE_ROTATE_90_CW:
                    rotate = 90;
                    break;
                case ExifTagConstants.ORIENTATION_VALUE_ROTATE_270_CW:
                    rotate = 270;
                    break;
                default:
                    break;
                }
            }

            return rotate;
        }
        catch (Exception ex)
        {
            LogUtility.ExcepitonLog(ex);
        }
        return rotate;
    }

    /**
     * Opens the camera for this object, category and view index; context must be a BaseActivity,
     * because the cast throws otherwise.
     */
    private View.OnClickListener startCameraOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(context, MainCameraActivity.class);
            intent.putExtra("ObjectKey", objectKey);
            intent.putExtra("CategoryID", categoryKey);
            intent.putExtra("SelectIndex", viewIndex);

            ((BaseActivity)context).startActivityForResult(intent, ResultsCode.MAIN_CAMERA);
        }
    };

    /**
     * Appends the current counts to the fixed prefix: the total of local and server pictures, then
     * either the server count or the no-upload text. For example, 2 local and 3 server pictures
     * put "5" and "3" into the two patterns; String.valueOf keeps MessageFormat from applying
     * number formatting.
     */
    private void refuleshPicuterCoutn()
    {
        // This local variable hides the field of the same name, so the field is read below through
        // this.requiredText.
        String requiredText = MessageFormat.format(ResourceUtility.getString(R.string.lblinf_taked),
                String.valueOf(takedPicuterCount + serverUpCount));
        if (getServerFlag)
        {
            requiredText += MessageFormat.format(ResourceUtility.getString(R.string.lblinf_serverUped),
                    String.valueOf(serverUpCount));
        }
        else
        {
            requiredText += ResourceUtility.getString(R.string.lblinf_noneServerUp);
        }
        // 必要枚数の後ろに撮影・送信済みの枚数を表示
        txtRequired.setText(this.requiredText + requiredText);
    }
}
