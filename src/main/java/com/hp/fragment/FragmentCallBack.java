/*
 * Declares two callback methods, each taking a Bundle argument.
 */
package com.hp.fragment;

import android.os.Bundle;

public interface FragmentCallBack {

    public void callbackFun1(Bundle bundle);

    public void callbackFun2(Bundle bundle);
}
