/*
 * A GridView that measures itself tall enough for all of its rows, so the grid does not scroll on
 * its own.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全行の高さに広がるGridView（外側のScrollViewでまとめてスクロールする）
 */
public class ExpandableHeightGridView extends GridView {

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can hold, and AT_MOST lets the grid take all it needs.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
