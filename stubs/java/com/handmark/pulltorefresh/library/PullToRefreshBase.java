/*
 * Stands in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library):
 * written from this app's callers, not from the library.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a refreshable view and two label views (start and end). A drag down
 * while the view is at its start, or up at its end when the mode is BOTH, shows the pull label,
 * then the release label once far enough; lifting the finger there starts a refresh (refreshing
 * label, listener called) until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub. The library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** only a pull down at the start refreshes */
        PULL_FROM_START,
        /** a pull down at the start and a pull up at the end */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_START = 1;
    private static final int STATE_PULL_END = 2;
    private static final int STATE_REFRESHING_START = 3;
    private static final int STATE_REFRESHING_END = 4;

    /** the shown distance is half the finger's */
    private static final float FRICTION = 2f;

    /**
     * The default texts are fixed here, whereas the library takes its default labels from its
     * string resources.
     */
    private final Labels mStartLabels = new Labels("下拉刷新...", "释放开始刷新...", "正在刷新...");
    private final Labels mEndLabels = new Labels("上拉加载...", "释放开始加载...", "正在加载...");

    private final TextView mHeaderLabel;
    private final TextView mFooterLabel;
    private final T mRefreshableView;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;

    private int mState = STATE_IDLE;
    private final int mTouchSlop;
    /** shown distance past which a release refreshes */
    private final int mReleaseDistance;
    private final int mLabelPadding;
    private float mDownY;
    private int mPullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This stub uses a fixed 60 dp release point. In the library, the release point is the
        // size of the header or footer loading view.
        mReleaseDistance = (int) (60 * density);
        mLabelPadding = (int) (12 * density);
        mHeaderLabel = createLabel(context);
        mFooterLabel = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF888888);
        label.setVisibility(View.GONE);
        return label;
    }

    /**
     * Makes the refreshable view and places getHeaderLabel() at its start and getFooterLabel()
     * at its end.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** whether the refreshable view shows its very start, so a pull down may begin */
    protected abstract boolean isReadyForPullStart();

    /** whether the refreshable view shows its very end, so a pull up may begin */
    protected abstract boolean isReadyForPullEnd();

    /** called after the footer label has grown, so that it can be scrolled into sight */
    protected void onFooterShown() {
    }

    protected TextView getHeaderLabel() {
        return mHeaderLabel;
    }

    protected TextView getFooterLabel() {
        return mFooterLabel;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * @param includeStart the labels of a pull down
     * @param includeEnd the labels of a pull up
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) mStartLabels.pull = pullLabel;
                if (includeEnd) mEndLabels.pull = pullLabel;
                updateLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) mStartLabels.refreshing = refreshingLabel;
                if (includeEnd) mEndLabels.refreshing = refreshingLabel;
                updateLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) mStartLabels.release = releaseLabel;
                if (includeEnd) mEndLabels.release = releaseLabel;
                updateLabels();
            }
        };
    }

    /** whether the start label shows: while pulling down or refreshing from the start */
    public boolean isShownHeader() {
        return mState == STATE_PULL_START || mState == STATE_REFRESHING_START;
    }

    /** whether the end label shows: while pulling up or refreshing from the end */
    public boolean isShownFooter() {
        return mState == STATE_PULL_END || mState == STATE_REFRESHING_END;
    }

    private boolean isRefreshing() {
        return mState == STATE_REFRESHING_START || mState == STATE_REFRESHING_END;
    }

    /** ends a refresh (or a pull) and hides the labels */
    public void onRefreshComplete() {
        // This always resets, so it also cancels a pull in progress. The library resets only while
        // it is refreshing.
        setState(STATE_IDLE, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            return startPullIfReady(event.getY() - mDownY);
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Only reached when the refreshable view took no part of the gesture.
            mDownY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - mDownY;
            if (mState == STATE_PULL_START) {
                setState(STATE_PULL_START, (int) (Math.max(0, dy) / FRICTION));
            } else if (mState == STATE_PULL_END) {
                setState(STATE_PULL_END, (int) (Math.max(0, -dy) / FRICTION));
            } else {
                startPullIfReady(dy);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean release = mPullDistance >= mReleaseDistance
                    && event.getActionMasked() == MotionEvent.ACTION_UP;
            if (mState == STATE_PULL_START) {
                if (release) {
                    setState(STATE_REFRESHING_START, 0);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    }
                } else {
                    setState(STATE_IDLE, 0);
                }
            } else if (mState == STATE_PULL_END) {
                if (release) {
                    setState(STATE_REFRESHING_END, 0);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    setState(STATE_IDLE, 0);
                }
            }
            return true;
        default:
            return true;
        }
    }

    /** starts a pull when the finger has moved past the slop in a direction that may refresh */
    private boolean startPullIfReady(float dy) {
        if (mState != STATE_IDLE) {
            return false;
        }
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mDownY += mTouchSlop;
            setState(STATE_PULL_START, 0);
            return true;
        }
        if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mDownY -= mTouchSlop;
            setState(STATE_PULL_END, 0);
            return true;
        }
        return false;
    }

    private void setState(int state, int pullDistance) {
        mState = state;
        mPullDistance = pullDistance;
        updateLabels();
    }

    private void updateLabels() {
        boolean start = mState == STATE_PULL_START || mState == STATE_REFRESHING_START;
        boolean end = mState == STATE_PULL_END || mState == STATE_REFRESHING_END;
        showLabel(mHeaderLabel, start, mStartLabels, true);
        showLabel(mFooterLabel, end, mEndLabels, false);
        if (end) {
            onFooterShown();
        }
    }

    private void showLabel(TextView label, boolean shown, Labels labels, boolean atStart) {
        if (!shown) {
            label.setVisibility(View.GONE);
            return;
        }
        CharSequence text;
        if (isRefreshing()) {
            text = labels.refreshing;
        } else if (mPullDistance >= mReleaseDistance) {
            text = labels.release;
        } else {
            text = labels.pull;
        }
        label.setText(text);
        // The label grows with the pull, pushing the content away from the edge.
        int grow = isRefreshing() ? 0 : Math.max(0, mPullDistance - mLabelPadding);
        if (atStart) {
            label.setPadding(0, mLabelPadding + grow, 0, mLabelPadding);
        } else {
            label.setPadding(0, mLabelPadding, 0, mLabelPadding + grow);
        }
        label.setVisibility(View.VISIBLE);
    }

    private static class Labels {
        CharSequence pull;
        CharSequence release;
        CharSequence refreshing;

        Labels(CharSequence pull, CharSequence release, CharSequence refreshing) {
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
        }
    }
}
