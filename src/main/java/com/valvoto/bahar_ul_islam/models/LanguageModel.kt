/*
 * Pairs a non-null langId with a nullable name; both default to "".
 */
package com.valvoto.bahar_ul_islam.models

data class LanguageModel(
    var langId: String = "",
    var name: String? = "",
)
