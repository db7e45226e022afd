/*
 * Stands in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library):
 * written from this app's callers, not from the library.
 */
package com.handmark.pulltorefresh.library;

/**
 * The texts shown while pulling, once the pull is far enough to refresh on release, and while
 * refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
