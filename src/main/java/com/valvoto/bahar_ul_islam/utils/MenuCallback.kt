/*
 * Implemented by whatever reacts when a Menu is tapped.
 */
package com.valvoto.bahar_ul_islam.utils

import com.valvoto.bahar_ul_islam.models.Menu

interface MenuCallback {
    fun onMenuClick(menu: Menu)
}
