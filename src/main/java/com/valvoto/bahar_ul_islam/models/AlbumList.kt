/*
 * Carries an ordered list of AlbumModel1 entries under the audioList property.
 */
package com.valvoto.bahar_ul_islam.models

data class AlbumList(
    val audioList: List<AlbumModel1>
)
