package com.brinevan.logistics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

/**
 * A ListView with a refresh header (vw_header) and a load-more footer (vw_footer).
 * A pull down while the first row shows draws the header out; once it is fully out a release
 * calls onRefresh, and the header stays with its progress bar until stopRefresh. A pull up
 * while the last row shows lifts the footer; once it is lifted far enough a release, or a tap
 * on the footer, calls onLoadMore, and the footer shows its progress bar until stopLoadMore.
 * hideFoot hides the footer until the next pull up.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_HIDDEN = 3;
	/** The header and footer move by the finger's travel divided by this. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;
	private int mHeaderFull;
	private int mHeaderState;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mFooterLift;
	private int mFooterFull;
	private int mFooterState;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderFull = (int) (60 * density);
		mFooterFull = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.vw_header, null);
		mHeaderContent = header.findViewById(R.id.header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) header.findViewById(R.id.header_hint_time);
		addHeaderView(header);
		setHeaderHeight(0);
		setHeaderState(STATE_NORMAL);

		// The footer's content sits in a holder, so hiding the content leaves no gap in the list.
		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.vw_footer, null);
		mFooterContent = footer.getChildAt(0);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.footer_hint_text);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setFooterState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** Ends a refresh: the header goes back in. */
	public void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** Ends a load-more: the footer shows its hint again. */
	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void hideFoot() {
		setFooterLift(0);
		setFooterState(STATE_HIDDEN);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The down may have gone to a row that took it.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && mHeaderState != STATE_LOADING
					&& (dy > 0 || mHeaderHeight > 0)) {
				setHeaderHeight((int) (mHeaderHeight + dy));
				setHeaderState(mHeaderHeight >= mHeaderFull ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && mFooterState != STATE_LOADING
					&& (dy < 0 || mFooterLift > 0)) {
				setFooterLift((int) (mFooterLift - dy));
				setFooterState(mFooterLift >= mFooterFull ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderState == STATE_READY) {
				setHeaderHeight(mHeaderFull);
				setHeaderState(STATE_LOADING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState != STATE_LOADING) {
				setHeaderHeight(0);
			}
			if (mFooterState == STATE_READY) {
				startLoadMore();
			} else {
				setFooterLift(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mFooterState != STATE_LOADING) {
			setFooterLift(0);
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(height, 0);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.header_hint_refresh_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.header_hint_refresh_loading);
		} else {
			mHeaderHint.setText(R.string.header_hint_refresh_normal);
		}
	}

	private void setFooterLift(int lift) {
		mFooterLift = Math.max(lift, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterLift;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterContent.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.footer_hint_load_ready
				: R.string.footer_hint_load_normal);
	}
}
