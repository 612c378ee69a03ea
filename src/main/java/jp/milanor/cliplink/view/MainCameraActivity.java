/*
 * Runs a full-screen camera screen that saves each captured picture as a row in the "picturelist"
 * table and returns the names of the saved pictures to the caller in the "ObjectList" extra, using
 * the "SelectIndex" extra as the result code. The shutter button, a long press or a volume key
 * leads through autoFocus and takePicuter to the camera view's takePicture. Its shutter and
 * picture callbacks then show and hide a progress bar and restart the preview. The fields
 * takePicuterFlag and autoFocusFlag are shared guards that keep focusing and capturing from
 * overlapping. Accelerometer and magnetic readings are combined into one of four rotations, which
 * turns the on-screen controls and sets the picture rotation.
 */
package jp.milanor.cliplink.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.milanor.cliplink.BaseActivity;
import jp.milanor.cliplink.ClipLinkApp;
import jp.milanor.cliplink.R;
import jp.milanor.cliplink.extend.ExpandKeyValuePairAdapter;
import jp.milanor.cliplink.extend.ExpandSettingList;
import jp.milanor.cliplink.extend.ExpandSettingList.OnVisibilityChangeListener;
import jp.milanor.cliplink.extend.MainCameraView;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.LogUtility;
import jp.milanor.cliplink.utility.ResourceUtility;
import jp.milanor.shared.SettingItem;
import jp.milanor.shared.utility.DateUtility;

public class MainCameraActivity extends BaseActivity implements
		SensorEventListener {

	/**
	 * Read from the starting intent and written into every picture row stored by onPictureTaken.
	 */
	String objectKey;
	String categoryID;
	/**
	 * Comes from the "SelectIndex" extra (default 0) and is passed back as the result code, not as
	 * an extra.
	 */
	int viewIndex;

	MainCameraView cameraView = null;
	/**
	 * Names of the pictures stored during this visit, in capture order; converted to the
	 * "ObjectList" array when the screen is left by either the back button or the back key.
	 */
	List<String> fileNameLsit = new ArrayList<String>();
	/**
	 * True from an autofocus request until its callback runs or takePicuter clears it; while true,
	 * no second focus request is sent.
	 */
	boolean autoFocusFlag = false;
	ProgressBar progressTakePicuter;

	ScaleGestureDetector scaleGesture = null;
	GestureDetector gesture = null;

	private SensorManager sensorManager;
	private List<Sensor> accelerometers;
	private List<Sensor> magnetics;
	/**
	 * Last applied Surface rotation constant, or -1 right after resume, which makes the next
	 * reading set the control angle from the display rotation instead of turning relative to the
	 * old one.
	 */
	int rotation;
	/**
	 * Angle in degrees at which the controls currently rest; it is the start angle of the next
	 * rotate animation.
	 */
	int buttonStartRotation;
	List<View> rotationViewList;
	TextView txtZoom;
	private ExpandSettingList picuterSizeSelect;
	/**
	 * True while a capture is in progress or while the size list is shown; it blocks new captures
	 * and focus requests and makes the back key only close the list.
	 */
	boolean takePicuterFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window theme, flags and no-title feature are set before super.onCreate and
		// setContentView, because window features must be requested before content is added.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		rotationViewList = new ArrayList<View>();
		setContentView(R.layout.act_maincamera);

		Intent intent = this.getIntent();
		this.objectKey = intent.getStringExtra("ObjectKey");
		this.categoryID = intent.getStringExtra("CategoryID");

		this.viewIndex = intent.getIntExtra("SelectIndex", 0);

		Button butBackList = (Button) this.findViewById(R.id.butBackList);
		butBackList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent retintent = new Intent();
				// Gives the same result as onBackPressed: the names stored so far, with viewIndex
				// as the result code.
				String[] picuterList = fileNameLsit.toArray(new String[] {});
				retintent.putExtra("ObjectList", picuterList);
				setResult(viewIndex, retintent);
				MainCameraActivity.this.finish();
			}
		});
		rotationViewList.add(butBackList);

		this.scaleGesture = new ScaleGestureDetector(this, scaleGestureListener);
		this.gesture = new GestureDetector(this, gestureListener);

		final Button btnZoomIn = (Button) this.findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnClickListener(zoomInClick);
		rotationViewList.add(btnZoomIn);

		final Button btnZoomOut = (Button) this.findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnClickListener(zoomOutClick);
		rotationViewList.add(btnZoomOut);

		final Button takePicuter = (Button) this.findViewById(R.id.takePicuter);
		takePicuter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				autoFocus(true);
			}
		});
		rotationViewList.add(takePicuter);

		this.picuterSizeSelect = (ExpandSettingList) findViewById(R.id.expandPicuterSizeSelect);
		Point point = ConfigurationUtility.getDisplaySize();
		ViewGroup.LayoutParams layoutPram = picuterSizeSelect.getLayoutParams();
		// The size list is made square, with each side equal to the display width minus 50.
		layoutPram.height = point.x - 50;
		layoutPram.width = point.x - 50;
		picuterSizeSelect.setLayoutParams(layoutPram);
		// Hiding the list brings back the zoom and shutter buttons and clears takePicuterFlag;
		// showing it hides them and sets the flag, so no capture or focus can start while the list
		// is open.
		picuterSizeSelect.setOnVisibilityChangeListener(new OnVisibilityChangeListener() {
			@Override
			public void onVisibilityChange(int visiblity) {
				// 画面の可視状態が変更された場合
				if (visiblity == View.GONE) {
					btnZoomOut.setVisibility(View.VISIBLE);
					btnZoomIn.setVisibility(View.VISIBLE);
					takePicuter.setVisibility(View.VISIBLE);
					takePicuterFlag = false;
				} else {
					btnZoomOut.setVisibility(View.GONE);
					btnZoomIn.setVisibility(View.GONE);
					takePicuter.setVisibility(View.GONE);
					takePicuterFlag = true;
				}
			}
		});
		picuterSizeSelect.setVisibility(View.GONE);
		picuterSizeSelect.setOnOnItemClickListener(settingDialogClick);

		Button butSetting = (Button) this.findViewById(R.id.butSetting);
		butSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are ignored while the progress bar shows, that is, from the shutter
				// until the picture callback ends, and when no camera could be opened.
				if (MainCameraActivity.this.progressTakePicuter.getVisibility() != View.VISIBLE
						&& MainCameraActivity.this.cameraView.isCameraExsist()) {
					if (MainCameraActivity.this.picuterSizeSelect.getVisibility() == View.GONE) {
						List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
						// 選択したインデックスを取得する。
						int selectIndex = MainCameraActivity.this.cameraView
								.setPicuterSize(list);

						// The list filled by setPicuterSize becomes the choices, and the index it
						// returned is preselected before the list is shown.
						MainCameraActivity.this.picuterSizeSelect
								.setSettingList(list);
						MainCameraActivity.this.picuterSizeSelect
								.setSelectIndex(selectIndex);

						MainCameraActivity.this.picuterSizeSelect
								.setVisibility(View.VISIBLE);
					} else {
						MainCameraActivity.this.picuterSizeSelect
								.setVisibility(View.GONE);
					}
				}
			}
		});
		rotationViewList.add(butSetting);

		this.txtZoom = (TextView) findViewById(R.id.txtZoom);
		rotationViewList.add(txtZoom);

		this.progressTakePicuter = (ProgressBar) findViewById(R.id.progressTakePicuter);
		this.progressTakePicuter.setVisibility(View.GONE);

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		this.accelerometers = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		this.magnetics = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
	}

	@Override
	protected void onResume() {
		// The view and its touch listener are bound on every resume; the other handlers read
		// cameraView, which stays null until this has run once.
		cameraView = (MainCameraView) findViewById(R.id.mainCameraView1);
		cameraView.setOnTouchListener(cameraToucht);

		// Every accelerometer and magnetic sensor found in onCreate is registered, because
		// onSensorChanged needs a reading from each kind before it can compute an orientation.
		if (this.accelerometers != null) {
			for (Sensor accelerometer : this.accelerometers) {
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		if (this.magnetics != null) {
			for (Sensor magnetic : this.magnetics) {
				sensorManager.registerListener(this, magnetic,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		// Reset so that the first orientation after resuming positions the controls from the
		// display rotation.
		rotation = -1;
		this.cameraView.startCameraPreview();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The preview stops and the sensors are unregistered while paused; onResume starts both
		// again.
		this.cameraView.stopCameraPreview();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Intent retintent = new Intent();
		String[] picuterList = this.fileNameLsit.toArray(new String[] {});
		retintent.putExtra("ObjectList", picuterList);
		setResult(this.viewIndex, retintent);
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Either volume key, on key down, captures at once without autofocus, and the event is
		// consumed so the volume does not change.
		if (e.getAction() == KeyEvent.ACTION_DOWN
				&& (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || e
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			takePicuter();
			return true;
		} else if (e.getAction() == KeyEvent.ACTION_DOWN
				&& e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// While a capture runs or the size list is open, back only closes the list and is
			// consumed, so the screen cannot finish in the middle of a capture.
			if (this.takePicuterFlag) {
				if (this.picuterSizeSelect.getVisibility() == View.VISIBLE) {
					this.picuterSizeSelect.setVisibility(View.GONE);
				}
				return true;
			} else {
				onBackPressed();
				return true;
			}
		} else {
			return super.dispatchKeyEvent(e);
		}
	}

	// イベント記述
	private OnItemClickListener settingDialogClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ExpandKeyValuePairAdapter adapter = (ExpandKeyValuePairAdapter) parent
					.getAdapter();
			// 選択したものを取得する。
			String selectValue = adapter.getItem(position).second;

			// The selected value has the form "width,height"; for example "1280,720" gives 1280
			// and 720. A part that is not a number, or a value with no comma, throws here.
			int selectWidth = Integer.parseInt(selectValue.split(",")[0]);
			int selectHeight = Integer.parseInt(selectValue.split(",")[1]);

			// Only wifiOnly is copied from the current settings; the chosen size replaces the
			// stored one, and setViewSize then applies it to the camera view.
			SettingItem settingItem = new SettingItem();
			settingItem.wifiOnly = ClipLinkApp.getInstance().getSettingValue().wifiOnly;
			settingItem.selectWidth = selectWidth;
			settingItem.selectHeight = selectHeight;
			ClipLinkApp.getInstance().setSettingValue(settingItem);

			cameraView.setViewSize();
			picuterSizeSelect.setVisibility(View.GONE);
		}
	};

	// イベント記述
	private OnTouchListener cameraToucht = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean returnFlag = true;
			// A touch while the size list is shown only closes the list. Otherwise the scale
			// detector sees every event, and the tap detector receives the event only when no
			// pinch was in progress before or after it, so the end of a pinch is not read as a
			// tap.
			if (MainCameraActivity.this.picuterSizeSelect.getVisibility() == View.VISIBLE) {
				MainCameraActivity.this.picuterSizeSelect
						.setVisibility(View.GONE);
			} else {
				boolean inProg = scaleGesture.isInProgress();
				scaleGesture.onTouchEvent(event);
				if (!inProg && !scaleGesture.isInProgress()) {
					returnFlag = gesture.onTouchEvent(event);
				}
			}
			return returnFlag;
		}
	};

	// イベント記述
	private OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here is required for GestureDetector to report later taps and long
			// presses for the same touch.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap or long press acts only when long press is enabled (no pinch in progress) and
			// the zoom label is empty, that is, not during the delay after a pinch. A single tap
			// only focuses; a long press focuses and then captures.
			if (gesture.isLongpressEnabled()
					&& "".equals(MainCameraActivity.this.txtZoom.getText())) {
				autoFocus(false);
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (gesture.isLongpressEnabled()
					&& "".equals(MainCameraActivity.this.txtZoom.getText())) {
				autoFocus(true);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	};

	// 写真撮影後の動作を行う。
	private PictureCallback takePictureCallbak = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				ContentValues values = new ContentValues();
				// The millisecond timestamp serves as the row's file name and is also the value
				// returned to the caller.
				String fileName = DateUtility.getNowDatetime("yyyyMMddHHmmssSSS");
				values.put("filename", fileName);
				values.put("userID", ClipLinkApp.getInstance().getUserid());
				values.put("objectKey", objectKey);
				values.put("categoryID", categoryID);
				values.put("uploadflag", 0);
				values.put("picuterdata", data);

				values.put("createdatetime", DateUtility.getNowDatetime(null));
				values.put("updatadatetime", DateUtility.getNowDatetime(null));

				ClipLinkApp.getInstance().insertDb("picturelist", null, values);
				// The name is recorded only after insertDb returns; if saving throws, the catch
				// logs the error and the name is not returned.
				MainCameraActivity.this.fileNameLsit.add(fileName);
				// On this early return the finally block still hides the progress bar and clears
				// takePicuterFlag.
				if (cameraView == null || !cameraView.isCameraExsist()) {
					return;
				}
				cameraView.startCameraPreview();
				// Sensors unregistered by takePicuter are registered again once the preview has
				// restarted.
				if (accelerometers != null) {
					for (Sensor accelerometer : accelerometers) {
						sensorManager.registerListener(MainCameraActivity.this,
								accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
				if (magnetics != null) {
					for (Sensor magnetic : magnetics) {
						sensorManager.registerListener(MainCameraActivity.this,
								magnetic, SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
			} catch (Exception e) {
				LogUtility.ExcepitonLog(e);
				return;
			} finally {
				// This runs on every path, so the settings button and the next capture are enabled
				// again even when saving fails.
				progressTakePicuter.setVisibility(View.GONE);
				takePicuterFlag = false;
			}
		}
	};

	// シャッター音のプログレスを表示する。
	private ShutterCallback shtutterListener = new ShutterCallback() {
		@Override
		public void onShutter() {
			// While the progress bar is visible, the settings button does nothing; the picture
			// callback hides the bar again.
			progressTakePicuter.setVisibility(View.VISIBLE);
		}
	};

	// AutoFocus後に写真撮影する場合
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// A failed focus takes no picture; the flag is cleared in either case so the user can
			// try again.
			if (success) {
				takePicuter();
			}
			autoFocusFlag = false;
		}
	};

	// AutoFocus後に写真撮影しない場合
	private AutoFocusCallback autoFocusCallbackNoneTake = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusFlag = false;
		}
	};

	// 撮影処理
	private void takePicuter() {
		// Clearing this here releases the focus guard when a volume-key capture starts while a
		// focus request is still pending.
		autoFocusFlag = false;
		if (!this.takePicuterFlag && this.cameraView.isCameraExsist()) {
			// The flag is set before takePicture, so repeated keys or focus callbacks cannot start
			// a second capture; the sensors stop so the controls do not turn during the capture.
			takePicuterFlag = true;
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			this.cameraView.takePicture(shtutterListener, null,
					takePictureCallbak);
		}
	}

	/**
	 * The parameter hides the field: the bare name decides whether to capture after focusing,
	 * while this.takePicuterFlag is the capture guard. Without autofocus hardware, a capture
	 * request goes straight to takePicuter and a focus-only request does nothing.
	 */
	private void autoFocus(boolean takePicuterFlag) {
		PackageManager pm = this.getApplicationContext().getPackageManager();
		// カメラフォーカス機能を持つかどうか確認する
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			// フォーカス中でも撮影中でもない場合
			if (!autoFocusFlag && !this.takePicuterFlag && cameraView.isCameraExsist()) {
				autoFocusFlag = true;
				if (takePicuterFlag) {
					cameraView.autoFocus(autoFocusCallback);
				} else {
					cameraView.autoFocus(autoFocusCallbackNoneTake);
				}
			}
			return;
		} else if (takePicuterFlag) {
			takePicuter();
		}
	}

	// イベント記述
	private OnClickListener zoomOutClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each button steps the zoom by the cameraZoom_rate resource: -1 zooms out and +1
			// zooms in.
			cameraView.zoom(-1, ResourceUtility.getInteger(R.integer.cameraZoom_rate));
		}
	};

	// イベント記述
	private OnClickListener zoomInClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.zoom(1, ResourceUtility.getInteger(R.integer.cameraZoom_rate));
		}
	};

	// イベント記述
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new SimpleOnScaleGestureListener() {
		// The product of the scale factors since the pinch began; it is reset in onScaleBegin and
		// only logged.
		float mScale = 1f;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Long press is turned off during a pinch so that holding two fingers does not
			// capture; onScaleEnd turns it back on.
			MainCameraActivity.this.gesture.setIsLongpressEnabled(false);
			mScale = 1f;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			MainCameraActivity.this.gesture.setIsLongpressEnabled(true);
			// After camera_previewStop seconds, a daemon Timer posts to txtGoneHandler, which
			// clears the zoom label; taps do not focus until then. Each pinch end creates its own
			// Timer.
			TimerTask thread = new TimerTask() {
				@Override
				public void run() {
					txtGoneHandler.sendEmptyMessage(0);
				}
			};
			Timer previewThread = new Timer(true);
			previewThread.schedule(thread,
					ResourceUtility.getInteger(R.integer.camera_previewStop) * 1000);
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			Log.v("mScale1", String.valueOf(detector.getScaleFactor()));
			Log.v("mScale2", String.valueOf(mScale));
			mScale *= scale;

			// Factors between 0.99 and 1.010 are ignored, so tiny finger movements do not change
			// the zoom.
			if (scale > 0.99f && 1.010f > scale) {
				return true;
			} else {
				// The zoom is returned in hundredths and formatted with two decimals: 235 gives
				// "x2.35" and 205 gives "x2.05".
				int zoom = cameraView.zoom(detector.getScaleFactor());
				String txt = "x" + String.valueOf(zoom / 100) + "."
						+ (zoom % 100 < 10 ? "0" : "") + String.valueOf(zoom % 100);
				txtZoom.setText(txt);
			}
			return true;
		}
	};

	// ズーム値をクリア
	private Handler txtGoneHandler = new Handler() {
		// The handler is created on the thread that builds the activity, so the label is cleared
		// there rather than on the timer thread.
		public void handleMessage(Message msg) {
			txtZoom.setText("");
		};
	};

	// 回転検知用
	float[] aValues;
	/**
	 * The latest accelerometer and magnetic readings; both are cleared after each orientation is
	 * computed, so the next one needs a fresh reading of each.
	 */
	float[] mValues;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 向き取得
		float[] values = new float[3];

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			aValues = event.values.clone();
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			mValues = event.values.clone();
			break;

		default:
			Log.v("SENSOR", "unexpected type");
		}

		float rot[] = new float[16];
		float incl[] = new float[16];
		float[] outR = new float[16];
		if (aValues != null && mValues != null) {
			SensorManager.getRotationMatrix(rot, incl, aValues, mValues);

			SensorManager.remapCoordinateSystem(rot, SensorManager.AXIS_X,
					SensorManager.AXIS_Y, outR);

			SensorManager.getOrientation(outR, values);

			int azimuth = (int) Math.toDegrees(values[0]); // 方位角
			int pitch = (int) Math.toDegrees(values[1]); // X軸中心とした回転角度
			int roll = (int) Math.toDegrees(values[2]); // Y軸中心とした回転角度

			int calRotation = -1;
			// When the pitch is within 30 degrees of flat, a roll of at least 30 gives
			// ROTATION_90, a roll of at most -30 gives ROTATION_270, and anything between leaves
			// -1 (no change). Otherwise, since the pitch is then at least 30 from zero, a negative
			// pitch gives ROTATION_0 and a positive one gives ROTATION_180.
			if (Math.abs(pitch) < 30) {
				if (roll >= 30) {
					// 右向きに回転した場合（+90度）
					calRotation = Surface.ROTATION_90;
				}
				if (roll <= -30) {
					// 左向きに回転した場合（-90度）
					calRotation = Surface.ROTATION_270;
				}
			} else {
				if (pitch <= 0) {
					calRotation = Surface.ROTATION_0;
				}
				if (pitch >= 0) {
					calRotation = Surface.ROTATION_180;
				}
			}

			// Controls are turned only when the rotation actually changes and a camera exists.
			if (calRotation != -1 && calRotation != this.rotation
					&& this.cameraView.isCameraExsist()) {
				int buttonEndRotation;
				if (this.rotation == -1) {
					int displayRotation = ConfigurationUtility.getDisplayRotation();
					// On the first reading the angle is absolute: with a display rotation of 0 and
					// calRotation 1 (ROTATION_90), the controls end at -90 degrees.
					buttonEndRotation = (displayRotation - calRotation) * 90;
				} else if (Math.abs(calRotation - this.rotation) > 2) {
					buttonEndRotation = (int) (this.buttonStartRotation + Math
							.signum(calRotation - this.rotation)
							* ((Math.abs(calRotation - this.rotation) - 2) * 90));
				} else {
					// Each step forward turns the controls by -90 degrees: 0 to 1 gives start -
					// 90, and 1 to 3 gives start - 180.
					buttonEndRotation = this.buttonStartRotation
							- ((calRotation - this.rotation) * 90);
				}

				for (View viewItem : this.rotationViewList) {
					this.startRotateAnimation(viewItem, this.buttonStartRotation,
							buttonEndRotation);
				}
				// The size list is set to the same angle directly, without an animation.
				this.picuterSizeSelect.setRotation(buttonEndRotation);

				this.buttonStartRotation = buttonEndRotation;
				// The camera view gets the new rotation for the pictures it takes next.
				this.cameraView.setPicuterRotation(calRotation);
				this.rotation = calRotation;
			}

			aValues = null;
			mValues = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void startRotateAnimation(View animationButton, int startRotation,
			int endRotation) {
		// The animation pivots around the view's center and lasts 500 ms; fill-after keeps the
		// final angle on screen, although the view's layout itself is not rotated.
		RotateAnimation rotateAnimation = new RotateAnimation(startRotation,
				endRotation, animationButton.getWidth() / 2,
				animationButton.getHeight() / 2);
		rotateAnimation.setDuration(500);// 回転にかかる時間
		rotateAnimation.setFillAfter(true);// 回転後の状態を保持
		animationButton.startAnimation(rotateAnimation);
	}

}
