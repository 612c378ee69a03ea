/*
 * Untitled dialog that fills the screen with one bitmap from a BitmapAdapter at a time.
 * show(position) builds the image view, routes its touches into a GestureDetector and stretches
 * the window. A tap closes the dialog, while a horizontal fling moves to the previous or next
 * item, slides the image by its own width and swaps in the new bitmap once the 300 ms slide ends.
 * nowPosition is the state shared by show and the fling handler, and update() resizes the window
 * to the display.
 */
package jp.milanor.cliplink.extend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import jp.milanor.cliplink.R;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.ResourceUtility;

/**
 * 画像拡大表示ダイアログ
 * 画像を拡大表示して各種イベントを処理する
 */
public class ExpandImageZoomDialog extends Dialog {

	/**表示画像*/
	ImageView diaimageView;
	/**イメージを保存する*/
	BitmapAdapter imageList;
	/**現在位置保存する*/
	int nowPosition = 0;

	GestureDetector gesture = null;

	public ExpandImageZoomDialog(Context context, BitmapAdapter imageList) {
		super(context);
		this.imageList= imageList;
		// Window features must be requested before any content is set, so this is done here and
		// not in show, which calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}




	/**
	 * 画像を拡大画面に表示する
	 * @param position
	 */
	public void show(int position){
		// position must be a valid index into imageList, since its item is fetched straight away.
		nowPosition = position;
		Bitmap bitmap = imageList.getItem(position).getBitMapObj();
		diaimageView = new ImageView(getContext());
		diaimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		diaimageView.setBackgroundDrawable(
				ResourceUtility.getDrawable(R.drawable.transparency_background));

		diaimageView.setImageBitmap(bitmap);
		setContentView(diaimageView);

		// イベントの取得
		diaimageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// gesture is assigned just below, but touches only arrive after the dialog is
				// shown, so it is set by then.
				return gesture.onTouchEvent(event);
			}
		});

		// ジェスチャー処理の生成
		gesture= new GestureDetector(diaimageView.getContext(),gestureListener);


		// MATCH_PARENT on both sides makes the dialog cover the whole screen.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.transparency_background));

		super.show();
	}

	/**
	 * ダイアログを画面回転時に調整する
	 */
	public void update(){
		Point retPoint = ConfigurationUtility.getDisplaySize();
		getWindow().setLayout(retPoint.x, retPoint.y);
	}


	/**ジェスチャー処理*/
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener(){
		//クリックイベント
		@Override
		public boolean onDown(MotionEvent e){
			// Returning true makes onTouch consume ACTION_DOWN; otherwise the view would get none
			// of the later events that form taps and flings.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			dismiss();
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			int afterPosition = nowPosition;
			final Bitmap bitmap;
			int animDirection = 1;

			if(velocityX > 0){ // 前送り
				afterPosition--;
				animDirection = 1;

			}else if(velocityX < 0){ // 後送り
				afterPosition++;
				animDirection = -1;
			}

			// 画像存在チェック
			if(!((imageList.getCount() -1) >= afterPosition) ||(0 > afterPosition)){
				return false;
			}

			// 画像取得
			bitmap = imageList.getItem(afterPosition).getBitMapObj();
			int windowSize = diaimageView.getWidth();
			// イメージアニメーションの生成
			TranslateAnimation translate =
					new TranslateAnimation(0, (windowSize *animDirection), 0, 0);
			translate.setDuration(300);
			diaimageView.startAnimation(translate);
			new Handler().postDelayed(new Runnable(){
				public void run(){
					diaimageView.setImageBitmap(bitmap);
				}
			}, 300);


			// Updated at once, before the delayed bitmap swap runs.
			nowPosition = afterPosition;
			return false;
		}
	};
}
