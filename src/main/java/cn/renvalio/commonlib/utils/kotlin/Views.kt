package cn.renvalio.commonlib.utils.kotlin

import android.view.ViewGroup

/** New layout params filling the parent in both directions. */
val MATCH_PARENT_VIEW_GROUP: ViewGroup.LayoutParams
    get() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
