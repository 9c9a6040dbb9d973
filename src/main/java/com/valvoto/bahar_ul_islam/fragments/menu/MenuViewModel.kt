/*
 * Loads all menus through DataManager and exposes the outcome as a pair of MenuModel and success
 * flag. It also exposes a status text that is cleared on success and set to a message when the
 * server reports a failure.
 */
package com.valvoto.bahar_ul_islam.fragments.menu

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.MenuModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply { value = "This is Menu Fragment" }

    val text: LiveData<String> = _text

    // Model is nullable because failed calls pass null data

    val menuItems = MutableLiveData<Pair<MenuModel?, Boolean>>()
    private val listener: (MenuModel?, Boolean) -> Unit = { data, status ->
        menuItems.value = Pair(data, status)
    }

    fun getMenuItems() {
        DataManager.getInstance().getAllMenus( object : Callback<MenuModel> {
            override fun onResponse(call: Call<MenuModel>, response: Response<MenuModel>) {

                // Success needs both a parsed body and a code of 200 inside it; an HTTP error
                // yields a null body, so observers get null data with false.
                if (response.body()!= null && response.body()?.code == 200) {
                    listener.invoke(response.body(), true)
                    _text.value = ""
                } else {
                    listener.invoke(response.body(), false)
                    _text.value = "No Menu Available"
                }
            }

            // The text is not updated on a network failure, so it keeps its previous value.
            override fun onFailure(call: Call<MenuModel>, t: Throwable) {
                Log.e("BAHAR_UL_ISLAM", t.toString())
                listener.invoke(null, false)
            }
        })
    }
}
