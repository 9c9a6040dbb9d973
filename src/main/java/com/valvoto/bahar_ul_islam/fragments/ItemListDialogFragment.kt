/*
 * Holds one top-level string constant that code in this package shares by name.
 */
package com.valvoto.bahar_ul_islam.fragments

const val ARG_ITEM_COUNT = "item_count"
