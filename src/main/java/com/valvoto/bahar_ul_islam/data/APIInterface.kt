/*
 * Declares the Retrofit endpoints the app calls. Each one is a POST that returns an unexecuted
 * Call, which the caller must enqueue or execute. Every endpoint except editProfile sends
 * form-encoded fields; editProfile sends multipart parts so it can carry an optional file. Account
 * calls come first (login, register, OTP, passwords), then per-user calls identified by the appuid
 * and token fields, then catalogue reads for artists, menus, albums and the home feed. Every call
 * sends a language field, which defaults to "en" everywhere except getAudioListOfArtist and
 * getAudioListOfAlbum, where callers must pass it.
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
import com.valvoto.bahar_ul_islam.models.MenuAlbumsModel
import com.valvoto.bahar_ul_islam.models.MenuModel
import com.valvoto.bahar_ul_islam.models.OTPResponseModel
import com.valvoto.bahar_ul_islam.models.PhoneCountryModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel
import com.valvoto.bahar_ul_islam.models.PlaylistGenericResponseModel2
import com.valvoto.bahar_ul_islam.models.RegisterResponseModel
import com.valvoto.bahar_ul_islam.models.ResetPasswordResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface APIInterface {



    /**
     * Both email and mobile are required here, so a caller must supply a string for each even if
     * only one identifies the user. keyType goes out as "type". This is the only endpoint that
     * adds an explicit Accept: application/json header.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("login")
    fun doLogin(
        @Field("email") email: String,
        @Field("mobile") mobileNumber: String,
        @Field("password") password: String,
        @Field("type") keyType: String,
        @Field("device_id") deviceId: String = "",
        @Field("language") language: String = "en"
    ): Call<LoginResponseModel>


    /**
     * Every field defaults to an empty string, so omitted values are still sent as empty fields
     * rather than dropped from the form.
     */
    @FormUrlEncoded
    @POST("Register")
    fun doSignUp(
        @Field("fname") fname: String = "",
        @Field("lname") lname: String = "",
        @Field("mobile") mobile: String = "",
        @Field("email") email: String = "",
        @Field("password") password: String = "",
        @Field("country_id") countryId: String = "",
        @Field("language") language: String = "en"
    ): Call<RegisterResponseModel>

    /**
     * Defaults are empty strings, so a call without arguments still posts mobile and otp fields.
     */
    @FormUrlEncoded
    @POST("VerifyOtp")
    fun verifyOTP(
        @Field("mobile") mobileNumber: String = "",
        @Field("otp") otp: String = "",
        @Field("language") language: String = "en"
    ): Call<OTPResponseModel>


    @FormUrlEncoded
    @POST("forgot_password")
    fun forgotPassword(
        @Field("mobile") mobile: String,
        @Field("language") language: String = "en"
    ): Call<ForgetPasswordModel>

    /**
     * Authenticated by appuid and token and posted to change_password, unlike forgotPassword,
     * which needs only the mobile number.
     */
    @FormUrlEncoded
    @POST("change_password")
    fun resetPassword(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("password") password: String,
        @Field("language") language: String = "en"
    ): Call<ResetPasswordResponse>


    /**
     * Unlike the other appuid/token calls, both fields default to the string "-1", so callers may
     * omit them.
     */
    @FormUrlEncoded
    @POST("get_country")
    fun getCountries(
        @Field("appuid") appuid: String = "-1",
        @Field("token") token: String = "-1",
        @Field("language") language: String = "en"
    ): Call<PhoneCountryModel>

    /**
     * Returns the same LoginResponseModel as doLogin and editProfile, so one parser handles all
     * three profile shapes.
     */
    @FormUrlEncoded
    @POST("get_profile")
    fun getProfile(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("language") language: String = "en"
    ): Call<LoginResponseModel>


    /**
     * An omitted searchKey is sent as an empty string.
     */
    @POST("get_search_result")
    @FormUrlEncoded
    fun doSearch(
        @Field("searchKey") searchKey: String = "",
        @Field("language") language: String = "en"
    ): Call<AudioGenericResponseModel>

    /**
     * The unnamed upload_file part must be a MultipartBody.Part that carries its own name.
     * Retrofit skips a null part, so names can be edited without sending an image.
     */
    @Multipart
    @POST("edit_profile")
    fun editProfile(
        @Part("appuid") appuid: String,
        @Part("token") token: String,
        @Part("fname") fname: String = "",
        @Part("lname") lname: String = "",
        @Part upload_file: MultipartBody.Part?,
        @Part("language") language: String = "en"
    ): Call<LoginResponseModel>



    /**
     * Takes no appuid or token, only language.
     */
    @POST("get_all_audios")
    @FormUrlEncoded
    fun getAllAudios(
        @Field("language") language: String = "en"
    ): Call<AudioGenericResponseModel>

    /**
     * Lists use PlaylistGenericResponseModel, while create, add and remove all return
     * PlaylistGenericResponseModel2.
     */
    @FormUrlEncoded
    @POST("get_all_playlist")
    fun getAllPlaylists(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("language") language: String = "en"
    ): Call<PlaylistGenericResponseModel>

    /**
     * audioId defaults to empty, so a playlist can be created with or without a first track.
     */
    @FormUrlEncoded
    @POST("create_new_playlist")
    fun createNewPlaylist(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("playlistName") playlistName: String,
        @Field("audioId") audioId: String = "",
        @Field("language") language: String = "en"
    ): Call<PlaylistGenericResponseModel2>

    /**
     * Sends the same fields as removeFromPlaylist; only the endpoint path differs.
     */
    @FormUrlEncoded
    @POST("add_to_playlist")
    fun addToPlaylist(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("playlistId") playlistId: String,
        @Field("audioId") audioId: String = "",
        @Field("language") language: String = "en"
    ): Call<PlaylistGenericResponseModel2>

    @FormUrlEncoded
    @POST("remove_from_playlist")
    fun removeFromPlaylist(
        @Field("appuid") appuid: String,
        @Field("token") token: String,
        @Field("playlistId") playlistId: String,
        @Field("audioId") audioId: String = "",
        @Field("language") language: String = "en"
    ): Call<PlaylistGenericResponseModel2>



    /********************************App Home APIs********************************/

    @FormUrlEncoded
    @POST("get_all_artists")
    fun getAllArtist(
        @Field("language") language: String = "en"
    ): Call<AllArtistResponseModel>


    /**
     * language has no default here, so Kotlin callers must pass it.
     */
    @FormUrlEncoded
    @POST("get_audio_list_of_artist")
    fun getAudioListOfArtist(
        @Field("artistId") artistId: String,
        @Field("language") language: String
    ): Call<ArtistDataModel>

    @FormUrlEncoded
    @POST("get_home_feed")
    fun getHomeFeed(
        @Field("language") language: String = "en"
    ): Call<HomeFeedDataModel>

    @FormUrlEncoded
    @POST("get_all_menus")
    fun getAllMenus(
        @Field("language") language: String = "en"
    ): Call<MenuModel>

    /**
     * The id field is sent as snake_case menu_id, unlike the camelCase ids used by the other
     * catalogue calls.
     */
    @FormUrlEncoded
    @POST("get_albums_by_menu")
    fun getAlbumsByMenu(
        @Field("menu_id") menuId: String,
        @Field("language") language: String = "en"
    ): Call<MenuAlbumsModel>


    /**
     * Albums are selected by the id of a home-feed item.
     */
    @FormUrlEncoded
    @POST("get_all_albums")
    fun getAllAlbums(
        @Field("homeFeedItemId") homeFeedItemId: String,
        @Field("language") language: String = "en"
    ): Call<AllAlbumResponseModel>

    /**
     * Like getAudioListOfArtist, language must be passed explicitly.
     */
    @FormUrlEncoded
    @POST("get_audio_list_of_album")
    fun getAudioListOfAlbum(
        @Field("albumId") albumId: String,
        @Field("language") language: String
    ): Call<AlbumDataModel>
}
