// Stand-in for SlidingUpPanelLayout (com.sothree, not served: the served 3.4.0 needs the old
// com.android.support libraries): the first child is the main content, the second a bottom panel
// that shows its own first child (the mini player) when COLLAPSED, all of it when EXPANDED and
// nothing when HIDDEN (the start). The panel moves by panelState only, not by dragging.
package com.sothree.slidinguppanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class SlidingUpPanelLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private var panelHeight = 0
    private val listeners = mutableListOf<PanelSlideListener>()

    var panelState = PanelState.HIDDEN
        set(value) {
            if (value == field) return
            val previous = field
            field = value
            val panel = getChildAt(1)
            panel.visibility = if (value == PanelState.HIDDEN) GONE else VISIBLE
            requestLayout()
            for (listener in listeners) {
                listener.onPanelSlide(panel, if (value == PanelState.EXPANDED) 1f else 0f)
                listener.onPanelStateChanged(panel, previous, value)
            }
        }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        getChildAt(1).visibility = GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val panel = getChildAt(1)
        panel.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        panelHeight = ((panel as? ViewGroup)?.getChildAt(0) ?: panel).measuredHeight
        // The content ends above the collapsed panel, so the panel never covers it unless expanded.
        val contentHeight = if (panelState == PanelState.HIDDEN) height else maxOf(height - panelHeight, 0)
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val content = getChildAt(0)
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        // The panel keeps its full height and is moved down so that only its shown part is inside.
        val shown = when (panelState) {
            PanelState.EXPANDED -> height
            PanelState.HIDDEN -> 0
            else -> minOf(panelHeight, height)
        }
        val panel = getChildAt(1)
        panel.layout(0, height - shown, panel.measuredWidth, height - shown + panel.measuredHeight)
    }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)

        fun onPanelStateChanged(panel: View?, previousState: PanelState?, newState: PanelState?)
    }

    enum class PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING,
        HIDDEN
    }
}
