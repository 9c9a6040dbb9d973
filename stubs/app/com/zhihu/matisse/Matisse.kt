// Stand-in for Matisse (an image/video picker, not served): asks the system's picker for an
// image or video of the chosen kind and reads the picked files from its result.
package com.zhihu.matisse

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class Matisse private constructor(private val activity: Activity) {
    private lateinit var mimeType: MimeType
    private var maxSelectable = 1

    fun choose(mimeType: MimeType) = apply { this.mimeType = mimeType }

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    // The system's picker draws its own screen, so these settings of Matisse's screen do not apply.
    fun showSingleMediaType(showSingleMediaType: Boolean) = this

    fun capture(capture: Boolean) = this

    fun captureStrategy(captureStrategy: CaptureStrategy) = this

    fun theme(themeId: Int) = this

    fun countable(countable: Boolean) = this

    fun restrictOrientation(orientation: Int) = this

    fun thumbnailScale(scale: Float) = this

    fun imageEngine(imageEngine: ImageEngine) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType.type)
        // Unlike Matisse, which caps the count at maxSelectable, this only lets the picker allow
        // several picks.
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        fun from(activity: Activity) = Matisse(activity)

        fun obtainPathResult(data: Intent): List<String> {
            val clip = data.clipData
            val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            // A content: URI has no file path to give; it is passed on as it is.
            return uris.map { if (it.scheme == ContentResolver.SCHEME_FILE) it.path!! else it.toString() }
        }
    }
}
