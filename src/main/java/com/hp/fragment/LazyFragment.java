/*
 * Base fragment that records the visibility hint from its pager and calls the subclass's lazyLoad
 * every time it becomes visible, not only the first time, so repeated loads are the subclass's
 * concern.
 */
package com.hp.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面对用户可见时才调用lazyLoad()加载数据
 */
public abstract class LazyFragment extends Fragment {

    /** 页面当前是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 加载数据，子类自行判断界面是否已创建
     */
    protected abstract void lazyLoad();
}
