/*
 * Describes one menu entry by its item, menu and language names, image URLs and type.
 */
package com.valvoto.bahar_ul_islam.models

data class Menu(
    val itemId: String,
    val languageName: String,
    val menuId: String,
    val menuName: String,
    val pictureUrl: String,
    val thumbnailURL: String,
    val type: String
)
