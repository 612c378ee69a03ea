/*
 * Supplies the grid cells for a list of ExpandBitMap items, each an ImageView showing the item's
 * bitmap with a border and padding. The cell width is chosen so the configured number of columns
 * plus the separators between them fill the display width, and the height is derived from that
 * width by CalculationUtility. Recycled views are reused and only get new layout params when the
 * computed size differs from their current one.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.milanor.cliplink.R;
import jp.milanor.cliplink.utility.CalculationUtility;
import jp.milanor.cliplink.utility.ConfigurationUtility;
import jp.milanor.cliplink.utility.ResourceUtility;

public class BitmapAdapter extends ArrayAdapter<ExpandBitMap>{


	/**
	 * コンストラクタ
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public BitmapAdapter(Context context, int textViewResourceId,
			List<ExpandBitMap>  objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * 画像リストの値を返す
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		ExpandBitMap expand = getItem(position);
		Point windowSize = ConfigurationUtility.getDisplaySize();
		int separatorSize= ResourceUtility.getInteger(R.integer.picuterGrid_separator);
		int columns  = ResourceUtility.getInteger(R.integer.picuterGrid_columns);
		// Separators sit only between columns, hence columns-1; for example a 1080-wide display
		// with 3 columns and separator 6 gives (1080 - 12) / 3 = 356, and integer division drops
		// any remainder.
		int setWidth= (windowSize.x - ((columns-1) *separatorSize)) / columns;
		int setHeight =
				CalculationUtility.getAspectYsize(setWidth);

		Bitmap bitmap = expand.getBitMapObj();

		// グリッド表示の画像を設定
		if (convertView == null) {
			view = new ImageView(getContext());
			view.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.click_border));
			view.setPadding(2,2,2,2);
			view.setLayoutParams(new AbsListView.LayoutParams(setWidth, setHeight));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			// The cast relies on recycled views being ImageViews built by this method, which also
			// carry the AbsListView.LayoutParams read below.
			view = (ImageView) convertView;
			view.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.click_border));
			view.setPadding(2,2,2,2);
			AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();
			// Layout is only replaced when the display size or the configured values now give a
			// different size, so unchanged cells skip a relayout.
			if((param.width != setWidth) || (param.height !=setHeight)){
				view.setLayoutParams(new AbsListView.LayoutParams(setWidth, setHeight));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
		view.setImageBitmap(bitmap);
		return view;
	}

}
