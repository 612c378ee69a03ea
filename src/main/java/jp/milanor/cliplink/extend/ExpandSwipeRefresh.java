/*
 * Pull-to-refresh layout that is its own refresh listener; each pull starts a new Thread running
 * the Runnable from setRefreshThread, so that work runs off the UI thread.
 */
package jp.milanor.cliplink.extend;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class ExpandSwipeRefresh extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener{


	private Runnable refureshThread;

	public ExpandSwipeRefresh(Context context) {
		super(context);
		init();
	}

	public ExpandSwipeRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void onRefresh() {
		this.setPressed(true);
		// If no Runnable was set, the new thread has no target and ends without doing anything.
		Thread thread = new Thread(refureshThread);
		thread.start();
	}

	public void setRefreshThread(Runnable refureshThread){
		this.refureshThread =refureshThread;
	}

	private void init(){
		setOnRefreshListener(this);
	}
}
