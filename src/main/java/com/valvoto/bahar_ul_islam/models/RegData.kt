/*
 * Holds one integer result_id, which is non-null and has no default.
 */
package com.valvoto.bahar_ul_islam.models

data class RegData (
    val result_id: Int

)
