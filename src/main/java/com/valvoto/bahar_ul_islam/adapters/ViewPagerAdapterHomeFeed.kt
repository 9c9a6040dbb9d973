/*
 * Feeds a ViewPager with one banner page per home-feed item. The pager calls getCount for the page
 * total and instantiateItem to build each page. instantiateItem inflates layout_banners, adds it
 * to the container and starts an asynchronous image load through the application's shared
 * imageLoader. destroyItem later removes that page. The inflated root view is returned as the page
 * key, which isViewFromObject compares by identity. While the image loads, each page swaps its
 * progress bar and image based on the loader's callbacks.
 */
package com.valvoto.bahar_ul_islam.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter

import com.valvoto.bahar_ul_islam.BaharUlIslam
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.BannerModel1
import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class ViewPagerAdapterHomeFeed(
    var context: Context?,
    val images: List<HomeFeedContentModel>
) : PagerAdapter() {

    /**
     * Resolved once at construction, so context must be non-null then; a null makes the cast to
     * the non-null LayoutInflater type fail.
     */
    var layoutInflater: LayoutInflater =
        context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key is the view returned by instantiateItem, so the root of layout_banners must be a
        // RelativeLayout for this cast to succeed.
        return view == `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = layoutInflater.inflate(R.layout.layout_banners, container, false)
        val imageViewBanner: ImageView = view.findViewById(R.id.banner_image)

        val adBannerProgress = view.findViewById<ProgressBar>(R.id.adBannerProgress)

        // Requires the application object to be BaharUlIslam, whose shared imageLoader serves
        // every page.
        val application = context?.applicationContext as BaharUlIslam
        val imageLoader = application.imageLoader

        // Every element of images must be a BannerModel1, although the list is typed as
        // HomeFeedContentModel.
        val bannerModel = images[position] as BannerModel1



        // A null imageURL falls back to a fixed placeholder URL, so a load is always started.
        val imageUrl: String = bannerModel.imageURL ?: "https://i.picsum.photos/id/962/1280/720.jpg"

        imageLoader.displayImage(
            imageUrl,
            imageViewBanner,
            object : ImageLoadingListener {
                override fun onLoadingStarted(uri: String?, view: View?) {
                    adBannerProgress.visibility = View.VISIBLE
                    imageViewBanner.visibility = View.GONE
                }

                override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {

                    // On failure the spinner stays visible and the image stays hidden, so a broken
                    // banner never shows an empty ImageView.
                    adBannerProgress.visibility = View.VISIBLE
                    imageViewBanner.visibility = View.GONE
                }

                override fun onLoadingComplete(uri: String?, view: View?, loadedImage: Bitmap?) {
                    adBannerProgress.visibility = View.GONE
                    imageViewBanner.visibility = View.VISIBLE
                }

                override fun onLoadingCancelled(uri: String?, view: View?) {
                    adBannerProgress.visibility = View.VISIBLE
                    imageViewBanner.visibility = View.GONE
                }


            })

        // PagerAdapter requires the page to be added to the container here; destroyItem removes it
        // again.
        container.addView(view)
        view.setOnClickListener {
        }

        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
