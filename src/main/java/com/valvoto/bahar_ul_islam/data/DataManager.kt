/*
 * Routes the app's server requests through one shared instance and keeps the logged-in user in
 * memory. Every request method builds an APIInterface service with ApiClient.createService and
 * enqueues one Retrofit call. The caller's Callback receives the result later, off the calling
 * code's path, so these methods return before any response arrives. The session user is stored
 * only in a field, so it exists only while this instance lives and is null until
 * setUserDataInSession runs.
 */
package com.valvoto.bahar_ul_islam.data

import com.valvoto.bahar_ul_islam.models.AlbumDataModel
import com.valvoto.bahar_ul_islam.models.AllAlbumResponseModel
import com.valvoto.bahar_ul_islam.models.AllArtistResponseModel
import com.valvoto.bahar_ul_islam.models.ArtistDataModel
import com.valvoto.bahar_ul_islam.models.AudioGenericResponseModel
import com.valvoto.bahar_ul_islam.models.ForgetPasswordModel
import com.valvoto.bahar_ul_islam.models.HomeFeedDataModel
import com.valvoto.bahar_ul_islam.models.LoginResponseModel
import com.valvoto.bahar_ul_islam.models.LoginUserData
import com.valvoto.bahar_ul_islam.models.MenuAlbumsModel
import com.valvoto.bahar_ul_islam.models.MenuModel
import com.valvoto.bahar_ul_islam.models.OTPResponseModel
import com.valvoto.bahar_ul_islam.models.PhoneCountryModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel2
import com.valvoto.bahar_ul_islam.models.RegisterResponseModel
import com.valvoto.bahar_ul_islam.models.ResetPasswordResponse

import okhttp3.MultipartBody

import retrofit2.Callback

class DataManager private constructor() {

    /**
     * Holds the last user passed to setUserDataInSession; a later call replaces it, and
     * getUserDataFromSession returns whatever is held, including null.
     */
    private var userData: LoginUserData? = null

    companion object Singleton {
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread creates the
         * single DataManager and later accesses reuse it.
         */
        val instance: DataManager by lazy {
            DataManager()
        }
        /**
         * The property above already compiles to a JVM getter named getInstance, so this function
         * is renamed to instanceOf to avoid a signature clash for Java callers.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    fun setUserDataInSession(userData: LoginUserData){
        this.userData = userData
    }

    fun getUserDataFromSession(): LoginUserData? {
        return userData
    }

    /**
     * The language argument is fixed to "en" here and in getAudioListOfAlbum; callers cannot
     * choose another.
     */
    fun getAudioListOfArtist(artistId: String, callback: Callback<ArtistDataModel>) {
        val api = ApiClient.createService(APIInterface::class.java)
        api.getAudioListOfArtist(artistId, "en").enqueue(callback)
    }

    fun getAudioListOfAlbum(albumId: String, callback: Callback<AlbumDataModel>) {
        val api = ApiClient.createService(APIInterface::class.java)
        api.getAudioListOfAlbum(albumId, "en").enqueue(callback)
    }

    fun getProfile(appuid: String, token: String, callback: Callback<LoginResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.getProfile(appuid, token).enqueue(callback)
    }

    /**
     * Each null text argument is sent as an empty string, while photo is passed through unchanged,
     * null included.
     */
    fun updateProfile(appuid : String?, token : String?, fname : String?, lname : String?, photo: MultipartBody.Part?, callback: Callback<LoginResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.editProfile(appuid ?: "", token ?: "", fname ?: "", lname ?: "", photo).enqueue(callback)
    }

    /**
     * The Callback type is nullable here, unlike the other methods, so the handler must allow a
     * null body type.
     */
    fun getHomeFeed(callback: Callback<HomeFeedDataModel?>) {
        val api = ApiClient.createService(APIInterface::class.java)
        api.getHomeFeed().enqueue(callback)
    }

    fun  verifyOTP(mobile : String,otp : String, callback: Callback<OTPResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.verifyOTP(mobile, otp).enqueue(callback)
    }

    /**
     * Any null argument becomes "" before the call, so the request always carries all six fields.
     */
    fun doSignUp(fName : String?, lName : String?, mobile : String?, email : String?, password: String?, countryId : String?, callback: Callback<RegisterResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.doSignUp(fName ?: "", lName ?: "", mobile ?: "", email ?: "", password ?: "", countryId ?: "").enqueue(callback)
    }

    fun doLogin(loginKey : String,password: String,keyType : String, callback: Callback<LoginResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        if(keyType=="email")
            api.doLogin(loginKey, "",password,keyType).enqueue(callback)
        else
            api.doLogin("", loginKey ,password,keyType).enqueue(callback)
    }

    fun doSearchItem(searchKey : String, callback: Callback<AudioGenericResponseModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.doSearch(searchKey).enqueue(callback)
    }

    fun getAllArtist(callback: Callback<AllArtistResponseModel>) {
        val api = ApiClient.createService(APIInterface::class.java)

        api.getAllArtist().enqueue(callback)
    }

    fun getAllAlbums(homeFeedItemId: String, callback: Callback<AllAlbumResponseModel>) {
        val api = ApiClient.createService(APIInterface::class.java)

        api.getAllAlbums(homeFeedItemId).enqueue(callback)
    }

    fun getAllAudios(callback: Callback<AudioGenericResponseModel>) {
        val api = ApiClient.createService(APIInterface::class.java)

        api.getAllAudios().enqueue(callback)
    }

    fun getAllPlaylists(appuid : String, token: String, callback: Callback<PlaylistGenericResponseModel>) {
        val api = ApiClient.createService(APIInterface::class.java)

        api.getAllPlaylists(appuid, token).enqueue(callback)
    }

    /**
     * audioId comes after callback and defaults to "", so callers can leave it out and still pass
     * the callback by position.
     */
    fun createNewPlaylist(appuid: String, token: String, playlistName: String, callback: Callback<PlaylistGenericResponseModel2>,audioId : String = "") {
        val api = ApiClient.createService(APIInterface::class.java)

        api.createNewPlaylist(appuid,token,playlistName, audioId).enqueue(callback)
    }

    /**
     * audioId sits before callback here, so leaving out audioId means the callback must be passed
     * as a named argument. The same holds for removeFromPlaylist.
     */
    fun addToPlaylist(appuid: String, token: String, playlistId: String,audioId : String = "", callback: Callback<PlaylistGenericResponseModel2>) {
        val api = ApiClient.createService(APIInterface::class.java)

        api.addToPlaylist(appuid,token,playlistId, audioId).enqueue(callback)
    }

    fun removeFromPlaylist(appuid: String, token: String, playlistId: String,audioId : String = "", callback: Callback<PlaylistGenericResponseModel2>) {
        val api = ApiClient.createService(APIInterface::class.java)
        api.removeFromPlaylist(appuid,token,playlistId, audioId).enqueue(callback)
    }

    fun resetPassword(appuid : String,token : String,password : String, callback: Callback<ResetPasswordResponse>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.resetPassword(appuid,token,password).enqueue(callback)
    }

    fun getCountries(callback: Callback<PhoneCountryModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.getCountries().enqueue(callback)
    }

    fun getAllMenus(callback: Callback<MenuModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.getAllMenus().enqueue(callback)
    }

    fun getAlbumsByMenu(menuId: String, callback: Callback<MenuAlbumsModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.getAlbumsByMenu(menuId).enqueue(callback)
    }

    fun forgotPassword(mobile: String, callback: Callback<ForgetPasswordModel>){
        val api = ApiClient.createService(APIInterface::class.java)
        api.forgotPassword(mobile).enqueue(callback)
    }

}
