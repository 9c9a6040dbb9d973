// Backend stand-in (the real REST backend can't be had here): the catalogue read from
// catalogue.json, and the placeholder images and tones the server hands out for its URLs.
package stubs.server

import com.google.gson.Gson
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

internal data class Country(
    val country_id: String, val name: String, val code: String, val phonecode: String,
    val cell_length: String?, val flag: String?, val timezone: String?
)
internal class Artist(val artistId: String, val artistName: String, val languageName: String, val picture: String)
internal class Album(val albumId: String, val albumName: String, val artistId: String, val art: String, val releaseYear: Int)
internal class Audio(
    val audioTrackId: String, val audioTitle: String, val artistId: String, val albumId: String,
    val art: String, val file: String
)
internal class Menu(val menuId: String, val menuName: String, val languageName: String, val picture: String, val albumIds: List<String>)
internal class Banner(val title: String, val image: String, val actionString: String)
internal class FeedRow(val homeFeedItemId: String, val type: String, val title: String, val ids: List<String>?, val banners: List<Banner>?)

internal class Catalogue(
    val countries: List<Country>, val artists: List<Artist>, val albums: List<Album>,
    val audios: List<Audio>, val menus: List<Menu>, val homeFeed: List<FeedRow>
) {
    fun artist(id: String) = artists.find { it.artistId == id }
    fun album(id: String) = albums.find { it.albumId == id }
    fun audio(id: String) = audios.find { it.audioTrackId == id }

    companion object {
        fun load(): Catalogue = Catalogue::class.java.classLoader.getResourceAsStream("catalogue.json")!!
            .reader().use { Gson().fromJson(it, Catalogue::class.java) }
    }
}

internal const val TONE_SECONDS = 2

/** A small PNG of one solid colour; the colour follows the path, so different pictures look different. */
internal fun placeholderPng(path: String): ByteArray {
    val size = 96
    val rgb = java.awt.Color.HSBtoRGB((path.hashCode() and 0xff) / 255f, 0.45f, 0.8f)
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    image.setRGB(0, 0, size, size, IntArray(size * size) { rgb }, 0, size)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** TONE_SECONDS of a 440 Hz tone: 8 kHz, 16-bit mono PCM WAV. */
internal fun toneWav(): ByteArray {
    val rate = 8000
    val samples = rate * TONE_SECONDS
    val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
    buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
        .putShort(2).putShort(16)
    buffer.put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) buffer.putShort((sin(2 * PI * 440 * i / rate) * 8000).toInt().toShort())
    return buffer.array()
}
