/*
 * Wraps a scrollable child between a hidden header and footer and turns vertical drags at the
 * child's top or bottom into a pull that scrolls the whole container to reveal them.
 * onInterceptTouchEvent takes a gesture from the child once checkStartDrag sees a vertical move
 * past the touch slop in an allowed direction; onTouchEvent then feeds each move to pullEvent,
 * which sets the scroll offset and label. Releasing past the header height calls startRefresh,
 * which pins the header or footer open, notifies the listener and ignores touches until
 * onRefreshComplete. Subclasses supply the child and report when it sits at either end.
 */
package com.talvanix.core.view.pullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvanix.core.R;
import com.talvanix.core.utils.DensityUtil;

/**
 * 下拉刷新 / 上拉加载的容器：竖直的 LinearLayout，依次是头部、可刷新的 view、底部。
 * 头部和底部藏在 padding 之外，拖动时滚动整个容器把它们拉出来，拉过头部高度松手即刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;
	/**
	 * Height of both header and footer, and also the pull distance needed to refresh; the
	 * constructor converts it to pixels.
	 */
	private static final int HEADER_HEIGHT_DP = 50;

	public enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 只能上拉加载 */
		PULL_FROM_END,
		/** 下拉、上拉都可以 */
		BOTH;

		boolean canPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;

	private View headerLayout, footerLayout;
	private TextView headerText, footerText;
	private ProgressBar headerProgress, footerProgress;
	private final int headerHeight;
	private final int touchSlop;

	/**
	 * Set by startRefresh and cleared only by onRefreshComplete; while it is true both touch
	 * handlers return false at once.
	 */
	private boolean refreshing;
	private boolean beingDragged;
	/** 当前拖动方向：true 下拉，false 上拉 */
	private boolean pullingFromStart;
	/**
	 * Touch position at ACTION_DOWN. Pull distance is measured from here, so the slop travelled
	 * before the drag starts counts towards the pull.
	 */
	private float initialX, initialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = DensityUtil.dip2px(context, HEADER_HEIGHT_DP);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		headerText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress);
		footerLayout = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		footerText = (TextView) footerLayout.findViewById(R.id.pull_to_refresh_text);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.pull_to_refresh_progress);

		// Called from this constructor, so a subclass override runs before the subclass's own
		// field initialisers and must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// 头部和底部放在可见区域之外
		setPadding(0, -headerHeight, 0, -headerHeight);
		setGravity(Gravity.TOP);
		resetLabels();
	}

	/**
	 * 创建可刷新的 view，例如 ListView
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的 view 是否已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新的 view 是否已在底部，可以上拉
	 */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.refreshListener = listener;
	}

	/**
	 * 刷新结束，收起头部/底部
	 */
	public void onRefreshComplete() {
		// Must be called after each refresh; until then refreshing stays true and the container
		// ignores every touch.
		refreshing = false;
		beingDragged = false;
		scrollTo(0, 0);
		resetLabels();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Checks once per move until a drag starts. The first recognised move is applied at
			// once, and returning true from then on sends the rest of the gesture to onTouchEvent.
			if (!beingDragged && checkStartDrag(ev)) {
				pullEvent(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		default:
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子 view 没有消费 DOWN（例如空列表）时由这里接着处理
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			// Returning true keeps the gesture here only if a pull is possible right now in some
			// allowed direction; otherwise its later events are not delivered here.
			return mode.canPullFromStart() && isReadyForPullStart()
					|| mode.canPullFromEnd() && isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartDrag(ev);
			}
			if (beingDragged) {
				pullEvent(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				pullEvent(ev.getY());
				// Only a real ACTION_UP can start a refresh; a cancelled gesture past the
				// threshold still snaps back.
				if (Math.abs(getScrollY()) >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					scrollTo(0, 0);
					resetLabels();
				}
				return true;
			}
			return false;
		default:
			return beingDragged;
		}
	}

	/**
	 * Example: with a slop of 16, a move of dy 30 and dx 10 starts a pull from the start if the
	 * child is at its top. A move of dy 30 with dx 40 starts nothing, which leaves sideways
	 * gestures to the child.
	 */
	private boolean checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mode.canPullFromStart() && isReadyForPullStart()) {
				pullingFromStart = true;
				beingDragged = true;
			} else if (dy < 0 && mode.canPullFromEnd() && isReadyForPullEnd()) {
				pullingFromStart = false;
				beingDragged = true;
			}
		}
		return beingDragged;
	}

	/**
	 * Halves the finger travel and clamps it to the pull's own direction, so moving back past the
	 * start point leaves the scroll at 0. Pulling down from y 100 to 400 gives (100 - 400) / 2 =
	 * -150, a 150 px upward scroll that reveals the header; with a 50 px header that is past the
	 * threshold and shows the release label.
	 */
	private void pullEvent(float y) {
		int value;
		if (pullingFromStart) {
			value = Math.round(Math.min(initialY - y, 0) / FRICTION);
		} else {
			value = Math.round(Math.max(initialY - y, 0) / FRICTION);
		}
		scrollTo(0, value);
		boolean overThreshold = Math.abs(value) >= headerHeight;
		if (pullingFromStart) {
			headerText.setText(overThreshold ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		} else {
			footerText.setText(overThreshold ? R.string.pull_to_refresh_from_bottom_release_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
		}
	}

	private void startRefresh() {
		refreshing = true;
		if (pullingFromStart) {
			scrollTo(0, -headerHeight);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			headerProgress.setVisibility(VISIBLE);
			if (refreshListener != null) {
				refreshListener.onPullDownToRefresh(this);
			}
		} else {
			scrollTo(0, headerHeight);
			footerText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
			footerProgress.setVisibility(VISIBLE);
			if (refreshListener != null) {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void resetLabels() {
		headerText.setText(R.string.pull_to_refresh_pull_label);
		footerText.setText(R.string.pull_to_refresh_from_bottom_pull_label);
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
	}
}
