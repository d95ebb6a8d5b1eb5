/*
 * This is the fragment hook the injector hands out; it adds nothing to the base
 * FragmentInterceptor behaviour.
 */
package com.zenmerel.chinese.common;

import cn.renvalio.commonlib.common.BaseFragment;
import cn.renvalio.commonlib.common.FragmentInterceptor;

public class HHFragmentInterceptor extends FragmentInterceptor {

    public HHFragmentInterceptor(BaseFragment host) {
        super(host);
    }
}
