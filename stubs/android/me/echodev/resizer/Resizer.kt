/*
 * Stand-in for the Resizer library (stubs/, see README), which no registry here serves: scales an
 * image so that its longer side is at most the target length and writes it in the given format
 * and quality to the app's cache folder.
 */
package me.echodev.resizer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class Resizer(private val context: Context) {
    private var targetLength = 1080
    private var quality = 80
    private var format = Bitmap.CompressFormat.JPEG
    private var source: File? = null

    fun setTargetLength(targetLength: Int) = apply { this.targetLength = targetLength }

    fun setQuality(quality: Int) = apply { this.quality = quality }

    fun setOutputFormat(format: String) = apply { this.format = Bitmap.CompressFormat.valueOf(format) }

    fun setSourceImage(source: File) = apply { this.source = source }

    val resizedFile: File
        get() {
            val image = source ?: throw IOException("no source image")
            val bitmap = BitmapFactory.decodeFile(image.path) ?: throw IOException("not an image: $image")
            val scale = minOf(1f, targetLength.toFloat() / maxOf(bitmap.width, bitmap.height))
            val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            val out = File(context.cacheDir, image.nameWithoutExtension + "." + format.name.lowercase())
            out.outputStream().use { scaled.compress(format, quality, it) }
            return out
        }
}
