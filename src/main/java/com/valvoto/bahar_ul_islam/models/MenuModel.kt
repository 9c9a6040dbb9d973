/*
 * Pairs an integer code and a message with a MenuList payload.
 */
package com.valvoto.bahar_ul_islam.models

data class MenuModel(
    val code: Int,
    val data: MenuList,
    val message: String
)
