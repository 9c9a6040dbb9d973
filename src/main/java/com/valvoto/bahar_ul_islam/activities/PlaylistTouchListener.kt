package com.valvoto.bahar_ul_islam.activities

import android.view.MotionEvent
import android.view.View

internal object PlaylistTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Only DOWN and UP toggle the lock. A CANCEL leaves the parent blocked until the next UP.
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                // Disallow the parent to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(true)

            MotionEvent.ACTION_UP ->
                // Allow the parent to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(false)
        }

        // The view handles every event itself and always consumes it, so the parent never sees it.
        view.onTouchEvent(event)
        return true
    }
}
