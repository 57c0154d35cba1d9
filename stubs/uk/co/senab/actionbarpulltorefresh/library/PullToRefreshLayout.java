/*
 * Stand-in for ActionBar-PullToRefresh 0.9's layout (only 0.5, with another API, is served). A
 * downward drag while no child can scroll up calls the listener once, until setRefreshComplete.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private final int mTouchSlop;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Only clears the flag, whereas the library's setRefreshComplete also hides its refresh
	 * header, which this stub never shows.
	 */
	public void setRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && mListener != null
				&& event.getY() - mDownY > mTouchSlop && !canChildScrollUp()) {
			mRefreshing = true;
			mListener.onRefreshStarted(this);
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canChildScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
