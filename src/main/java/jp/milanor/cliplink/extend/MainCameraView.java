/*
 * Shows a live preview from the legacy android.hardware.Camera API inside a SurfaceView and sizes
 * the view to match the chosen picture size. The constructors only register the surface callbacks.
 * When the surface is created, the camera is opened and configured in this order: display
 * orientation, picture rotation, picture size, then preview size and layout size. After that the
 * holder is attached. surfaceChanged starts the preview and surfaceDestroyed stops it and releases
 * the camera. The camera field and the previewIsRunning flag are shared by every method, and the
 * zoom, focus and capture methods need an open camera.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.utility.CalculationUtility;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.SettingUtility;
import jp.milanor.cliplink.utility.SizeComparator;
import jp.milanor.shared.SettingItem;

public class MainCameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null before surfaceCreated, after a failed open and after surfaceDestroyed. takePicture,
     * autoFocus and setPicuterRotation use it without a null check, so they must only be called
     * while the camera is open.
     */
    private Camera camera;

    /**
     * Nothing in this class assigns this private field, so Camera.open and getCameraInfo always
     * receive its default of 0.
     */
    private int cameraID;

    /**
     * initView fills this through Camera.getCameraInfo. setPicuterRotation reads its orientation,
     * so initView has to fill it before the rotation is applied.
     */
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    /**
     * Guards startCameraPreview and stopCameraPreview so that neither one runs twice in a row.
     * takePicture clears it because the legacy camera stops the preview after a capture, which
     * lets a later startCameraPreview restart it.
     */
    private boolean previewIsRunning = false;

    /**
     * 初期化時の画面の回転
     */
    int initRotation = 0;

    //--------------------------------------------
    //  コンストラクタ
    //--------------------------------------------
    public MainCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isInEditMode is true in the layout editor, where no surface callbacks or display
        // rotation should be set up.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public MainCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public MainCameraView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("camera", "surfaceCreated");

        try {
            // The camera must be opened before the holder is attached. initView logs its own
            // exceptions, so a failed open leaves camera null and no preview is attached.
            initView();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }

        } catch (IOException e) {
            LogUtility.ExcepitonLog(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d("camera", "surfaceChanged");
        // Runs after each size or format change, but the previewIsRunning check means a preview
        // that is already running is not restarted here.
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("camera", "surfaceDestroyed");
        // Stops the preview before release, because the camera object cannot be used after
        // release.
        stopCameraPreview();
        if (camera != null) {
            camera.release();
        }
        // Clearing the field makes isCameraExsist return false, and the next surfaceCreated opens
        // a fresh camera.
        camera = null;
    }

    //--------------------------------------------
    // カメラの設定
    //--------------------------------------------

    /**
     * カメラ初期化
     *
     */
    public void initView() {

        try {
            // Camera.open throws a RuntimeException if the camera is busy or missing. The catch
            // below logs it and leaves camera null.
            camera = Camera.open(cameraID);
            Camera.getCameraInfo(cameraID, cameraInfo);
            camera.setDisplayOrientation(ConfigurationUtility.getCameraRotation(cameraInfo.orientation));
            // Must come after getCameraInfo, because setPicuterRotation combines the current
            // display rotation with cameraInfo.orientation.
            setPicuterRotation(ConfigurationUtility.getDisplayRotation());
            // If any later step throws, the catch below only logs it, and camera stays open but
            // only partly configured.
            setViewSize();

        } catch (Exception ex) {
            LogUtility.ExcepitonLog(ex);
        }
    }

    /**
     * カメラあるかチェック
     *
     * @return true カメラあり
     */
    public boolean isCameraExsist() {
        return camera != null;
    }

    /**
     * 写真撮影
     *
     * @param shutter
     *            シャッターサウンドコールバック
     * @param raw
     *            画像データコールバック
     * @param jpeg
     *            jpegのデータコールバック
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        previewIsRunning = false;
        // The raw argument is not passed on. Only the shutter and JPEG callbacks reach the camera.
        camera.takePicture(shutter, null, jpeg);
    }

    /**
     * 自動フォーカス
     *
     * @param autofocus
     *            フォーカスのコールバックメソッド
     */
    public void autoFocus(Camera.AutoFocusCallback autofocus) {
        camera.autoFocus(autofocus);
    }

    /**
     * ズーム
     *
     * @param zoomSize
     *            ズーム具合。0で伸縮なし、1以上でズームイン、-1以下でズームアウト
     * @param zoomSteps
     *            最大ズーム値を分割する段階数
     */
    public void zoom(int zoomSize, int zoomSteps) {
        if (camera != null && camera.getParameters().isZoomSupported()) {
            Camera.Parameters prm = camera.getParameters();
            int maxZoom = prm.getMaxZoom();
            // The step is maxZoom / zoomSteps, never below 1. For example, maxZoom 30 and
            // zoomSteps 4 give a step of 7. zoomSize 2 from zoom 10 gives 24; from 20 it gives
            // 34, which is clamped to 30.
            int zoomRate = 1;

            if(zoomSteps > 0){
                zoomRate = maxZoom / zoomSteps;
            }

            if(zoomRate == 0){
                zoomRate = 1;
            }

            int nowZoom = prm.getZoom();
            int afterZoomSize = nowZoom + ( zoomRate * zoomSize) ;

            if (afterZoomSize > maxZoom) {
                prm.setZoom(maxZoom);
            } else if (afterZoomSize < 0) {
                prm.setZoom(0);
            } else {
                prm.setZoom(afterZoomSize);
            }

            camera.setParameters(prm);
        }
    }

    /**
     * ズーム
     *
     * @param rate
     *            ズーム具合。1で伸縮なし、1より大きいとズームイン、1未満でズームアウト
     * @return int セットしたズームレート
     */
    public synchronized int zoom(float rate) {
        // getZoomRatios lists ratios scaled by 100 in ascending order, so a zoom index maps to a
        // ratio. The loop finds the largest ratio at or below current ratio times rate. With
        // ratios [100,150,200,300] at index 1 and rate 1.5, the target is 225, which gives index 2
        // and a return of 200. Rate 3 gives 450, which gives the last index and 300. Rate 0.5
        // gives 75, which gives index 0 and 100.
        if (camera != null && camera.getParameters().isZoomSupported()) {
            Camera.Parameters prm = camera.getParameters();
            int nowZoomIndex = prm.getZoom();
            List<Integer> supportZoomList = prm.getZoomRatios();
            int nowZoomSize = supportZoomList.get(nowZoomIndex);
            // The cast truncates, so a target of 224.9 becomes 224 before it is compared.
            int calZoomSize = (int) (nowZoomSize * rate);
            int setZoomIndex = 0;

            for(setZoomIndex = 0 ; setZoomIndex < supportZoomList.size() ; setZoomIndex++){
                // On reaching the last index, the target has already failed every lower interval,
                // so the largest supported ratio is chosen.
                if(supportZoomList.size()-1 < setZoomIndex +1){
                    setZoomIndex = supportZoomList.size()-1;
                    nowZoomSize = supportZoomList.get(supportZoomList.size()-1);
                    break;
                }else if(calZoomSize < supportZoomList.get(setZoomIndex)){
                    // With ascending ratios this can only happen at index 0, when the target is
                    // below the smallest supported ratio.
                    setZoomIndex = 0;
                    nowZoomSize = supportZoomList.get(0);
                    break;
                }else if(supportZoomList.get(setZoomIndex) <= calZoomSize  && calZoomSize < supportZoomList.get(setZoomIndex +1)){
                    // 計算した結果が、サポートしてるZoomとZoomの間にある場合
                    nowZoomSize = supportZoomList.get(setZoomIndex);
                    break;
                }
            }
            prm.setZoom(setZoomIndex);
            camera.setParameters(prm);
            return nowZoomSize;
        }
        // 0 means zoom is unsupported or there is no camera; a real ratio is never below 100.
        return 0;
    }

    /**
     * プレビュー開始
     */
    public void startCameraPreview() {
        // Without an open camera nothing starts, and the flag stays false.
        if (!previewIsRunning) {
            if (camera != null) {
                camera.startPreview();
                previewIsRunning = true;
            }
        }
    }

    /**
     * プレビュー中止
     */
    public void stopCameraPreview() {
        if (previewIsRunning) {
            if (camera != null) {
                camera.stopPreview();
                previewIsRunning = false;
            }
        }
    }

    /**
     * 撮影時の写真サイズをインデックスで取得する
     *
     * @return カメラの写真サイズの配列のインデックス
     */
    public int setPicuterSize(List<Pair<String, String>> list) {
        SettingItem initSettingValue = ClipLinkApp.getInstance().getSettingValue();
        // Gets the index from SettingUtility using the app's current setting values and this
        // camera. The list is passed through unchanged.
        return SettingUtility.setPicuterSize(initSettingValue,camera,list);
    }

    private void initView(Context context) {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Camera preview needs push buffers on older Android versions. Newer versions ignore this
        // call and set the type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Records the display rotation once, when the view is built, separately from the rotation
        // that initView reads each time the surface is created.
        initRotation = ConfigurationUtility.getDisplayRotation();
    }

    public void setViewSize() {
        // The picture size is chosen first because its ratio is what the preview size must match.
        float rate = setPicuterSize();
        setPreviewSize(rate);
    }

    /**
     * カメラの画像の回転方向を設定します。
     *
     */
    public void setPicuterRotation(int rotation){
        int diviceRotation = ConfigurationUtility.getRotationSize(rotation);
        // Adding 360 before the modulo keeps the sum in the range 0 to 359. For example, a device
        // rotation of 90 and a sensor orientation of 270 give 720 % 360 = 0.
        int picuterRotation = (diviceRotation + cameraInfo.orientation + 360) % 360;
        Camera.Parameters param =camera.getParameters();
        param.setRotation(picuterRotation);
        camera.setParameters(param);
    }

    /**
     * プレビューのサイズ設定を行う。 サイズはカメラ撮影時の画像と同比率にする。縦幅はなるべく大きいもの。
     *
     * @param rate
     */
    private void setPreviewSize(float rate) {
        Camera.Parameters parametar = camera.getParameters();
        List<Camera.Size> previewSizes = parametar.getSupportedPreviewSizes();
        // The first size in the comparator's order that fits the display height and matches the
        // picture ratio wins, so the sort order sets the preference.
        Collections.sort(previewSizes, new SizeComparator());
        Point point = ConfigurationUtility.getDisplaySize();
        int setPreviewWidht = 0;
        int setPreviewHeight = 0;

        for (Camera.Size previewSize : previewSizes) {
            // 端末の画面サイズ＞カメラのプレビューサイズ
            // かつ、カメラプレビューが写真撮影サイズと同比率
            if (point.y >= previewSize.height) {
                // The ratios are compared as exact floats. If no size matches, width and height
                // stay 0 and are passed to setPreviewSize as they are.
                if (rate == CalculationUtility.calRatio(previewSize.width,previewSize.height)) {
                    setPreviewWidht = previewSize.width;
                    setPreviewHeight = previewSize.height;
                    break;
                }
            }
        }
        parametar.setPreviewSize(setPreviewWidht, setPreviewHeight);
        // The preview is stopped around setParameters because the legacy API does not allow the
        // preview size to change while a preview is running.
        camera.stopPreview();
        camera.setParameters(parametar);
        camera.startPreview();

        // The cast requires this view to sit inside a FrameLayout. Any other parent's LayoutParams
        // would throw ClassCastException here.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        // In portrait the view fills the display width and its height is that width scaled by
        // calRatio of the chosen preview size. In landscape the display height is scaled into the
        // width instead.
        if (ConfigurationUtility.getConfigurationOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            param.width = point.x;
            param.height = (int) (point.x * CalculationUtility.calRatio(setPreviewWidht, setPreviewHeight));
        } else {
            param.width = (int) (point.y * CalculationUtility.calRatio(setPreviewWidht, setPreviewHeight));
            param.height = point.y;
        }
        setLayoutParams(param);
    }

    /**
     * 写真のサイズ設定を行う
     *
     * @return 写真サイズに対しての縦と横の比率
     */
    private float setPicuterSize() {
        SettingItem settingItem = ClipLinkApp.getInstance().getSettingValue();

        // The requested size is clamped to the largest supported size, one axis at a time. For
        // example, a selected width of 4000 against a maximum of 3264 gives 3264, while a width
        // under the maximum is kept.
        int calWidth =0;
        // 設定値が端末の最大値より大きい場合は、最大値を設定
        if (settingItem.selectWidth > ClipLinkApp.getInstance().getSupportPicuterSize().width){
            calWidth = ClipLinkApp.getInstance().getSupportPicuterSize().width;
        }else{
            calWidth = settingItem.selectWidth;
        }
        // 設定値が端末の最大値より大きい場合は、最大値を設定
        int calHeight = 0;
        if (settingItem.selectHeight > ClipLinkApp.getInstance().getSupportPicuterSize().height){
            calHeight = ClipLinkApp.getInstance().getSupportPicuterSize().height;
        }else{
            calHeight = settingItem.selectHeight;
        }

        Camera.Parameters param = camera.getParameters();
        List<Camera.Size> picuterSizes = param.getSupportedPictureSizes();
        Collections.sort(picuterSizes, new SizeComparator());
        int setPicuterWidht = 0;
        int setPicuterHeight = 0;

        // Takes the first size in comparator order whose width and height both fit within the
        // clamped bounds.
        for (Camera.Size picuterSize : picuterSizes) {
            if ((picuterSize.width <= calWidth) && (picuterSize.height <= calHeight)) {
                    setPicuterWidht = picuterSize.width;
                    setPicuterHeight = picuterSize.height;
                    break;
            }
        }

        // When nothing fits, the last size in the sorted list is used instead, so a picture size
        // is always set.
        if (setPicuterWidht == 0 && setPicuterHeight == 0){
            Camera.Size miniPicuterSize = picuterSizes.get(picuterSizes.size() -1);
            setPicuterWidht = miniPicuterSize.width;
            setPicuterHeight = miniPicuterSize.height;
        }
        // The ratio is computed from the size actually applied, not from the requested one,
        // because setPreviewSize matches preview sizes against this value.
        float rate = CalculationUtility.calRatio(setPicuterWidht, setPicuterHeight);

        param.setPictureSize(setPicuterWidht, setPicuterHeight);
        camera.setParameters(param);
        return rate;
    }

}
