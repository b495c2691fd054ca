// Stand-in for the pull-to-refresh library's base view: a label header above the wrapped view; a pull
// down while the view is at its top starts a refresh that lasts until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	/** 包住 refreshableView 和空视图 */
	protected final FrameLayout refreshableViewWrapper;
	private final TextView header;
	private final int touchSlop;
	private final int pullThreshold;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> onRefreshListener;
	private CharSequence label = "正在刷新...";
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(refreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = pad * 4;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否在顶部 */
	protected abstract boolean isReadyForPullDown();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	/** 这里唯一的加载视图就是顶部标签 */
	public PullToRefreshBase<T> getLoadingLayoutProxy() {
		return this;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		this.label = label;
		header.setText(label);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	// 列表在顶部时向下拖动超过 touchSlop 就接管手势 (不再交给列表)
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onPull(ev, touchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onPull(ev, 0);
		return true;
	}

	/** 记录按下位置; 在顶部向下拖过 pullThreshold 时开始刷新。返回是否已向下拖过 steal */
	private boolean onPull(MotionEvent ev, int steal) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		if ((action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
				|| mode != Mode.PULL_DOWN_TO_REFRESH || refreshing || !isReadyForPullDown()) {
			return false;
		}
		float dy = ev.getY() - downY;
		// Refresh starts as soon as a move passes the threshold in this stub, while the library
		// waits for the finger to be lifted past it; only pulls down are handled, so
		// onPullUpToRefresh is never called here.
		if (dy > pullThreshold) {
			refreshing = true;
			header.setText(label);
			header.setVisibility(VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onPullDownToRefresh(this);
			}
		}
		return dy > steal;
	}
}
