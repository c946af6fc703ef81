/*
 * A vertical layout with a hidden header above a child view the subclass creates, turning a
 * downward drag that starts while the child is at its top into pull-to-refresh.
 * onInterceptTouchEvent and onTouchEvent both go through handle, which sets state by drag distance
 * and switches to REFRESHING on release past the threshold. While refreshing, touches go to the
 * child until the owner calls onRefreshComplete, which resets and hides the header.
 */
package com.seldevo.zshy.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.zshy.R;

/**
 * 下拉刷新：内容在顶部时下拉显示头部，拉过 releaseDistance 松开后刷新，onRefreshComplete 后收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states; only REFRESHING stops touch handling.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private final T refreshableView;
	private final View header;
	private final TextView headerText;
	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final int releaseDistance;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private int state = PULL_TO_REFRESH;
	private float initialY;
	/**
	 * Set only after the finger passes touchSlop with the child at its top; while set, this layout
	 * keeps the rest of the gesture.
	 */
	private boolean beingDragged;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated without attaching, then added first so it sits above the child.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		header.setVisibility(GONE);
		addView(header);
		// Called from the constructor before subclass fields are initialised, so implementations
		// must not rely on their own instance fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 60 dp in pixels; at density 2.0 that is 120 px of header pull, or 240 px of finger
		// travel since pull halves the distance.
		releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		// Minimum travel before a move counts as a drag, so taps and small jitters still reach the
		// child.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		state = PULL_TO_REFRESH;
		headerProgress.setVisibility(GONE);
		headerImage.setVisibility(VISIBLE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true takes the rest of the gesture from the child and sends it to
		// onTouchEvent.
		return handle(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims ACTION_DOWN when not refreshing, so later MOVE events arrive here even if no
		// child took the touch.
		return handle(event) || event.getAction() == MotionEvent.ACTION_DOWN && state != REFRESHING;
	}

	private boolean handle(MotionEvent event) {
		// While refreshing, every event is left to the child.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			// Each gesture measures from its own down point.
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = event.getY() - initialY;
			// An upward move gives a negative distance and never starts a drag; isReadyForPull is
			// only checked until the drag starts.
			if (!beingDragged && distance > touchSlop && isReadyForPull()) {
				beingDragged = true;
			}
			if (beingDragged) {
				// The header moves half the finger travel; a 300 px move gives 150.
				pull((int) distance / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag ends in release; a plain tap falls through and returns false.
			if (beingDragged) {
				beingDragged = false;
				release();
				return true;
			}
			break;
		}
		// True while dragging, so interception continues for the MOVE events that follow.
		return beingDragged;
	}

	private void pull(int distance) {
		header.setVisibility(VISIBLE);
		// State follows the current distance, so pulling back under the threshold before lifting
		// cancels the refresh.
		state = distance >= releaseDistance ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		headerImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		headerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private void release() {
		// Released short of the threshold: reset and hide the header without refreshing.
		if (state != RELEASE_TO_REFRESH) {
			onRefreshComplete();
			return;
		}
		state = REFRESHING;
		headerImage.setVisibility(GONE);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		// With no listener the view stays REFRESHING until onRefreshComplete is called.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}
}
