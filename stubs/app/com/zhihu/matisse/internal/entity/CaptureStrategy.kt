// Stand-in for Matisse (an image/video picker, not served): where a camera capture would be saved.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
