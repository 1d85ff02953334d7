/*
 * Reads an image from a content Uri, shrinks it proportionally when its longer side exceeds
 * maxDim, and re-encodes it as JPEG bytes with their MIME type; any failure yields null.
 */
package com.example.lonleyai.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/**
 * Loads a picked image for upload, scaled down so its longer side is at most maxDim.
 */
object ImageUtil {

    class Encoded(val bytes: ByteArray, val mimeType: String)

    // Null when the image cannot be read or decoded.
    fun loadDownscaled(context: Context, uri: Uri, maxDim: Int): Encoded? = runCatching {
        /**
         * This return null leaves loadDownscaled itself when the stream cannot open or decoding
         * gives null; exceptions thrown anywhere in the block become null through runCatching.
         */
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: return null
        /**
         * 4000x3000 with maxDim 1024 gives scale 0.256 and 1024x768; a scale of 1 or more keeps
         * the bitmap as is, so small images are never enlarged.
         */
        val scale = maxDim.toFloat() / maxOf(bitmap.width, bitmap.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true,
            )
        } else bitmap
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        Encoded(out.toByteArray(), "image/jpeg")
    }.getOrNull()
}
