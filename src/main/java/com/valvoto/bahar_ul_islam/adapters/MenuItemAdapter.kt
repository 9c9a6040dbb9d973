/*
 * Shows menu entries as rows of a name and an image fetched by Universal Image Loader, with a
 * placeholder when the fetch fails. A tap on a row passes that entry's Menu object to the
 * MenuCallback.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.Menu
import com.valvoto.bahar_ul_islam.utils.MenuCallback
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class MenuItemAdapter(
    private val context: Context?,
    private val menuList: List<Menu>?,
    private val listener: MenuCallback
) : RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>() {

    /**
     * Finds the name and image views once per holder, so binding only has to set values.
     */
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMenuName: TextView
        var ivMenuImage: ImageView

        init {
            // binding view
            tvMenuName = itemView.findViewById(R.id.tvMenuName)
            ivMenuImage = itemView.findViewById(R.id.ivMenuImage)
        }
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_menu_item, null)
        return MenuItemViewHolder(view)
    }

    /**
     * menuList must not be null here; a null list throws NullPointerException.
     */
    override fun getItemCount(): Int {
        return menuList!!.size
    }

    override fun onBindViewHolder(@NonNull holder: MenuItemViewHolder, position: Int) {

        // The null check on this private val lets the smart cast allow indexing menuList below.
        if (menuList != null) {
            // binding view value
            holder.tvMenuName.text = menuList[position].menuName
            // The loader sets the image itself on success, so only the failure callback does any
            // work.
            ImageLoader.getInstance().displayImage(
                menuList[position].pictureUrl,
                holder.ivMenuImage,
                object : ImageLoadingListener {
                    override fun onLoadingStarted(imageUri: String?, view: View?) {}
                    override fun onLoadingCancelled(imageUri: String?, view: View?) {}
                    override fun onLoadingFailed(s: String?, view: View?, failReason: FailReason?) {
                        // On failure the row shows the bundled placeholder drawable instead of an
                        // empty or stale image.
                        holder.ivMenuImage.setImageResource(R.drawable.app_icon_placeholder)
                    }

                    override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {}
                })

            // The listener captures position as it was at bind time and passes the Menu at that
            // index.
            holder.itemView.setOnClickListener {
                listener.onMenuClick(menuList[position])
            }
        }
    }

}
