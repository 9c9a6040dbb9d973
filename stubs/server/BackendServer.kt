// Backend stand-in (the real REST backend can't be had here): a small HTTP server on this machine
// that answers every APIInterface call from catalogue.json and its own in-memory accounts and
// playlists. Failures are answered with HTTP 200 and a JSON code other than 200, as the app reads
// the code and message from the body.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

class BackendServer(private val port: Int = 0) {

    private class Account(
        val appuid: String, var fname: String, var lname: String, val mobile: String,
        val email: String, var password: String
    ) {
        var active = false
        var token = ""
        var image: String? = null
        val playlists = mutableListOf<Playlist>()
    }

    private class Playlist(val playlistId: String, val playlistName: String, val playlistColor: String) {
        val audioIds = mutableListOf<String>()
    }

    private class Otp(val code: String, val expiresAt: Long) {
        var used = false
    }

    private class Upload(val fileName: String, val bytes: ByteArray)

    private val gson = Gson()
    private val catalogue = Catalogue.load()
    private val tone by lazy { toneWav() }
    private lateinit var server: HttpServer

    private val accounts = mutableListOf<Account>()
    /** Last OTP sent per mobile, keyed by the mobile's digits. */
    private val otps = mutableMapOf<String, Otp>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var lastId = 0

    val baseUrl: String get() = "http://localhost:${server.address.port}/"

    fun start(): BackendServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    fun lastOtp(mobile: String): String? = synchronized(this) { otps[digits(mobile)]?.code }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path.startsWith("/img/") -> send(exchange, 200, "image/png", placeholderPng(path))
            path.startsWith("/audio/") && path.endsWith(".wav") -> send(exchange, 200, "audio/wav", tone)
            path.startsWith("/uploads/") -> {
                val name = path.removePrefix("/uploads/")
                val bytes = synchronized(this) { uploads[name] }
                if (bytes == null) send(exchange, 404, "text/plain", "Not found".toByteArray())
                else send(exchange, 200, URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream", bytes)
            }
            else -> {
                val (fields, upload) = readFields(exchange)
                val answer = synchronized(this) { answer(path.removePrefix("/"), fields, upload) }
                val status = if (answer == null) 404 else 200
                send(exchange, status, "application/json", gson.toJson(answer ?: fail(404, "Unknown endpoint")).toByteArray())
            }
        }
    }

    private fun answer(endpoint: String, f: Map<String, String>, upload: Upload?): Map<String, Any?>? {
        val field = { name: String -> f[name].orEmpty() }
        val denied = fail(401, "Invalid or missing token")
        return when (endpoint) {
            "get_country" -> ok(catalogue.countries.map { it.copy(flag = it.flag?.let(::url)) })
            "get_home_feed" -> ok(catalogue.homeFeed.map { row ->
                mapOf("homeFeedItemId" to row.homeFeedItemId, "type" to row.type, "title" to row.title, "contentList" to rowContent(row))
            })
            "get_all_albums" -> catalogue.homeFeed.find { it.homeFeedItemId == field("homeFeedItemId") && it.type == "ALBUM" }
                ?.let { row -> ok(list(rowContent(row))) } ?: fail(404, "Unknown home feed item")
            "get_all_artists" -> ok(list(catalogue.artists.map { artistJson(it) }))
            "get_all_audios" -> ok(list(catalogue.audios.map { audioJson(it) }))
            "get_all_menus" -> ok(list(catalogue.menus.map { menuJson(it) }))
            "get_search_result" -> {
                val key = field("searchKey").trim()
                ok(list(catalogue.audios.filter {
                    it.audioTitle.contains(key, true) || catalogue.artist(it.artistId)!!.artistName.contains(key, true)
                }.map { audioJson(it) }))
            }
            "get_albums_by_menu" -> catalogue.menus.find { it.menuId == field("menu_id") }
                ?.let { menu -> ok(list(menu.albumIds.map { albumJson(catalogue.album(it)!!) })) } ?: fail(404, "Unknown menu")
            "get_audio_list_of_artist" -> catalogue.artist(field("artistId"))
                ?.let { ok(artistJson(it, withAudios = true)) } ?: fail(404, "Unknown artist")
            "get_audio_list_of_album" -> catalogue.album(field("albumId"))
                ?.let { ok(albumJson(it, withAudios = true)) } ?: fail(404, "Unknown album")
            "Register" -> register(f)
            "VerifyOtp" -> verifyOtp(field("mobile"), field("otp"))
            "login" -> login(f)
            "forgot_password" -> accounts.find { it.active && sameMobile(it.mobile, field("mobile")) }
                ?.let { ok(mapOf("otp" to sendOtp(it.mobile), "result_id" to it.appuid.toInt()), "OTP sent to ${it.mobile}") }
                ?: fail(404, "No account with this mobile number")
            "change_password" -> auth(f)?.let {
                if (field("password").isEmpty()) return@let fail(400, "Password required")
                it.password = field("password")
                ok(null, "Password changed")
            } ?: denied
            "get_profile" -> auth(f)?.let { ok(userJson(it)) } ?: denied
            "edit_profile" -> auth(f)?.let { editProfile(it, f, upload) } ?: denied
            // A user without playlists gets no list, which the app reads as none
            "get_all_playlist" -> auth(f)?.let { account -> ok(account.playlists.map { playlistJson(it) }.ifEmpty { null }) } ?: denied
            "create_new_playlist" -> auth(f)?.let { createPlaylist(it, field("playlistName").trim(), field("audioId")) } ?: denied
            "add_to_playlist", "remove_from_playlist" -> auth(f)?.let { account ->
                val playlist = account.playlists.find { it.playlistId == field("playlistId") }
                val audioId = field("audioId")
                when {
                    playlist == null -> fail(404, "Unknown playlist")
                    catalogue.audio(audioId) == null -> fail(404, "Unknown track")
                    endpoint == "add_to_playlist" -> {
                        if (audioId !in playlist.audioIds) playlist.audioIds += audioId
                        ok(playlistJson(playlist), "Track added to ${playlist.playlistName}")
                    }
                    playlist.audioIds.remove(audioId) -> ok(playlistJson(playlist), "Track removed from ${playlist.playlistName}")
                    else -> fail(404, "Track is not in ${playlist.playlistName}")
                }
            } ?: denied
            else -> null
        }
    }

    private fun register(f: Map<String, String>): Map<String, Any?> {
        val mobile = f["mobile"].orEmpty()
        val email = f["email"].orEmpty().trim()
        return when {
            digits(mobile).isEmpty() || f["password"].isNullOrEmpty() -> fail(400, "Mobile number and password are required")
            accounts.any { it.active && sameMobile(it.mobile, mobile) } -> fail(409, "Mobile number already registered")
            accounts.any { it.active && it.email.equals(email, true) } -> fail(409, "Email already registered")
            else -> {
                // A repeated sign-up of a number not yet verified replaces the pending account
                accounts.removeAll { !it.active && sameMobile(it.mobile, mobile) }
                val account = Account(newId(), f["fname"].orEmpty(), f["lname"].orEmpty(), mobile, email, f["password"]!!)
                accounts += account
                sendOtp(mobile)
                ok(mapOf("result_id" to account.appuid.toInt()), "OTP sent to $mobile")
            }
        }
    }

    private fun verifyOtp(mobile: String, code: String): Map<String, Any?> {
        val otp = otps[digits(mobile)]
        val account = accounts.find { sameMobile(it.mobile, mobile) }
        return when {
            otp == null || otp.used || otp.code != code || account == null -> fail(400, "Invalid OTP")
            System.currentTimeMillis() > otp.expiresAt -> fail(400, "OTP expired")
            else -> {
                otp.used = true
                account.active = true
                if (account.token.isEmpty()) account.token = UUID.randomUUID().toString().replace("-", "")
                ok(userJson(account), "Verified")
            }
        }
    }

    private fun login(f: Map<String, String>): Map<String, Any?> {
        val account = if (f["type"] == "email") accounts.find { it.active && it.email.equals(f["email"].orEmpty().trim(), true) }
        else accounts.find { it.active && sameMobile(it.mobile, f["mobile"].orEmpty()) }
        return when {
            account == null -> fail(404, "No account found")
            account.password != f["password"] -> fail(401, "Wrong password")
            else -> ok(userJson(account), "Login successful")
        }
    }

    private fun editProfile(account: Account, f: Map<String, String>, upload: Upload?): Map<String, Any?> {
        f["fname"]?.takeIf { it.isNotBlank() }?.let { account.fname = it }
        f["lname"]?.takeIf { it.isNotBlank() }?.let { account.lname = it }
        if (upload != null) {
            val name = "${account.appuid}-${newId()}.${upload.fileName.substringAfterLast('.', "jpg")}"
            uploads[name] = upload.bytes
            account.image = "uploads/$name"
        }
        return ok(userJson(account), "Profile updated")
    }

    private fun createPlaylist(account: Account, name: String, audioId: String): Map<String, Any?> {
        if (name.isEmpty()) return fail(400, "Playlist name required")
        if (audioId.isNotEmpty() && catalogue.audio(audioId) == null) return fail(404, "Unknown track")
        val id = newId()
        val playlist = Playlist(id, name, PLAYLIST_COLOURS[id.toInt() % PLAYLIST_COLOURS.size])
        if (audioId.isNotEmpty()) playlist.audioIds += audioId
        account.playlists += playlist
        return ok(playlistJson(playlist), "Playlist $name created")
    }

    private fun sendOtp(mobile: String): String {
        val code = Random.nextInt(1000, 10000).toString()
        otps[digits(mobile)] = Otp(code, System.currentTimeMillis() + OTP_VALID_MS)
        println("SMS to $mobile: $code")
        return code
    }

    private fun auth(f: Map<String, String>) =
        accounts.find { it.active && it.appuid == f["appuid"] && it.token.isNotEmpty() && it.token == f["token"] }

    private fun newId() = (++lastId).toString()

    private fun url(path: String) = baseUrl + path

    private fun rowContent(row: FeedRow): List<Map<String, Any?>> = when (row.type) {
        "BANNERS" -> row.banners.orEmpty().map {
            mapOf("homeFeedItemId" to row.homeFeedItemId, "type" to row.type, "title" to it.title,
                "imageURL" to url(it.image), "thumbnailURL" to url(it.image), "actionString" to it.actionString)
        }
        "ARTIST" -> row.ids.orEmpty().map { artistJson(catalogue.artist(it)!!, row.homeFeedItemId) }
        "ALBUM" -> row.ids.orEmpty().map { albumJson(catalogue.album(it)!!, row.homeFeedItemId) }
        "AUDIO" -> row.ids.orEmpty().map { audioJson(catalogue.audio(it)!!, row.homeFeedItemId) }
        else -> emptyList()
    }

    private fun artistJson(artist: Artist, rowId: String = "", withAudios: Boolean = false): Map<String, Any?> = mapOf(
        "itemId" to artist.artistId, "homeFeedItemId" to rowId, "type" to "ARTIST", "thumbnailURL" to url(artist.picture),
        "artistId" to artist.artistId, "artistName" to artist.artistName, "languageName" to artist.languageName,
        "pictureUrl" to url(artist.picture),
        "audioList" to if (withAudios) catalogue.audios.filter { it.artistId == artist.artistId }.map { audioJson(it) } else null
    )

    private fun albumJson(album: Album, rowId: String = "", withAudios: Boolean = false): Map<String, Any?> {
        val artist = catalogue.artist(album.artistId)!!
        return mapOf(
            "itemId" to album.albumId, "homeFeedItemId" to rowId, "type" to "ALBUM", "thumbnailURL" to url(album.art),
            "albumId" to album.albumId, "albumName" to album.albumName, "artistName" to artist.artistName,
            "albumArtURL" to url(album.art), "artist" to artistJson(artist), "releaseYear" to album.releaseYear,
            "audioList" to if (withAudios) catalogue.audios.filter { it.albumId == album.albumId }.map { audioJson(it) } else null
        )
    }

    private fun audioJson(audio: Audio, rowId: String = ""): Map<String, Any?> {
        val artist = catalogue.artist(audio.artistId)!!
        val album = catalogue.album(audio.albumId)!!
        return mapOf(
            "itemId" to audio.audioTrackId, "homeFeedItemId" to rowId, "type" to "AUDIO", "thumbnailURL" to url(audio.art),
            "audioTrackId" to audio.audioTrackId, "audioTitle" to audio.audioTitle, "artistName" to artist.artistName,
            "artist" to artistJson(artist), "audioArtURL" to url(audio.art), "albumId" to album.albumId,
            "album" to albumJson(album), "albumName" to album.albumName,
            "playTime" to "0:%02d".format(TONE_SECONDS), "audioURL" to url(audio.file)
        )
    }

    private fun menuJson(menu: Menu): Map<String, Any?> = mapOf(
        "itemId" to menu.menuId, "type" to "MENU", "thumbnailURL" to url(menu.picture), "menuId" to menu.menuId,
        "menuName" to menu.menuName, "languageName" to menu.languageName, "pictureUrl" to url(menu.picture)
    )

    private fun playlistJson(playlist: Playlist): Map<String, Any?> = mapOf(
        "playlistId" to playlist.playlistId, "playlistName" to playlist.playlistName, "playlistColor" to playlist.playlistColor,
        "audioList" to playlist.audioIds.map { audioJson(catalogue.audio(it)!!) }
    )

    private fun userJson(account: Account): Map<String, Any?> = mapOf(
        "appuid" to account.appuid, "token" to account.token, "fname" to account.fname, "lname" to account.lname,
        "email" to account.email, "mobile" to account.mobile, "profile_image" to account.image?.let(::url)
    )

    private fun list(items: List<Any?>) = mapOf("audioList" to items)

    private fun ok(data: Any?, message: String = "Success") = mapOf("code" to 200, "message" to message, "data" to data)

    private fun fail(code: Int, message: String): Map<String, Any?> = mapOf("code" to code, "message" to message)

    /** Form fields of a url-encoded or multipart body; multipart text parts come JSON-encoded. */
    private fun readFields(exchange: HttpExchange): Pair<Map<String, String>, Upload?> {
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        if (!contentType.startsWith("multipart/")) {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val fields = body.split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            return fields to null
        }
        val fields = mutableMapOf<String, String>()
        var upload: Upload? = null
        val boundary = contentType.toMediaType().parameter("boundary")!!
        MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val bytes = part.body.readByteArray()
                if (name == "upload_file") {
                    upload = Upload(Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty(), bytes)
                } else {
                    val text = bytes.toString(Charsets.UTF_8)
                    fields[name] = if (text.startsWith("\"")) gson.fromJson(text, String::class.java) else text
                }
            }
        }
        return fields to upload
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private companion object {
        const val OTP_VALID_MS = 10 * 60 * 1000L
        val PLAYLIST_COLOURS = listOf("#E57373", "#64B5F6", "#81C784", "#FFB74D")

        fun digits(mobile: String) = mobile.filter { it.isDigit() }

        /**
         * The app sends "<phonecode>-<number without its leading 0>" at sign-up; a login may type the
         * number with or without the code, so digits are compared in full or after the code.
         */
        fun sameMobile(stored: String, given: String) = digits(given).isNotEmpty() &&
            (digits(given) == digits(stored) || digits(given).trimStart('0') == digits(stored.substringAfter('-')))
    }
}
