package com.valvoto.bahar_ul_islam.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that ignores swipes; its page changes only through currentItem (the bottom nav).
 */
class NonSwappableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Not intercepting leaves touches to the page's children, so taps inside pages still reach
     * them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
