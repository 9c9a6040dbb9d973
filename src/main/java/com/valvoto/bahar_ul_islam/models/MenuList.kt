/*
 * Wraps a list of Menu entries, held in the audioList field.
 */
package com.valvoto.bahar_ul_islam.models

data class MenuList(
    val audioList: List<Menu>
)
