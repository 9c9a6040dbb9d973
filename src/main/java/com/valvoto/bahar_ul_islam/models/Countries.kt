/*
 * Holds one country; code, country_id and name are required, while the other fields may be null.
 */
package com.valvoto.bahar_ul_islam.models

data class Countries(
    val cell_length: String?,
    val code: String,
    val country_id: String,
    val flag: String?,
    val name: String,
    val phonecode: String?,
    val timezone: String?
)
