// Stand-in for Matisse (an image/video picker, not served): the kinds of media it can pick.
package com.zhihu.matisse

enum class MimeType(val type: String) {
    IMAGE("image/*"),
    VIDEO("video/*");

    companion object {
        /**
         * Matisse returns a Set.
         */
        fun ofImage() = IMAGE

        fun ofVideo() = VIDEO
    }
}
