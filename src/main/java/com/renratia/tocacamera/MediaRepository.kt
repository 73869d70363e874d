/*
 * Saves PNG bytes into the shared image collection through MediaStore. It builds a row of metadata
 * named after the current time, inserts it to get a content URI, writes the bytes into that URI,
 * and reports the outcome with sendCameraCallback: Success carries the URI string, Failed the
 * exception message. Errors raised while inserting or writing become a Failed callback instead of
 * being thrown to the caller.
 */
package com.renratia.tocacamera

import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore

import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

class MediaRepository: IMediaRepository {
    companion object {
        private val TAG = MediaRepository::class.java.simpleName
    }

    override suspend fun saveImageToCameraRoll(
        context: Activity, pngData: ByteArray, albumName: String
    ) {
        // file name from the current time, the title is the part before the extension
        val fileName = "${SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Date())}.png"
        var outputStream: OutputStream? = null
        val title: String = fileName.substringBefore(".")
        // The album name is appended to the description only when one is given.
        val description = if (albumName.isNotEmpty()) "Toca Boca - $albumName" else "Toca Boca"
        val timestamp = System.currentTimeMillis()

        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, title)
            put(MediaStore.Images.Media.DISPLAY_NAME, title)
            put(MediaStore.Images.Media.DESCRIPTION, description)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // DATE_ADDED and DATE_MODIFIED are in seconds, so the millisecond timestamp is divided
            // by 1000, e.g. 1234567 ms gives 1234, while DATE_TAKEN keeps milliseconds.
            put(MediaStore.Images.Media.DATE_ADDED, timestamp / 1000)
            put(MediaStore.Images.Media.DATE_MODIFIED, timestamp / 1000)
            put(MediaStore.Images.Media.DATE_TAKEN, timestamp)

            // With an empty album name no bucket name is written.
            if (albumName.isNotEmpty()) {
                cameraLogDebug(TAG, "BUCKET_DISPLAY_NAME set to $albumName")
                put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, albumName)
            }
        }

        try {
            // insert returns null when the row cannot be created; the elvis below turns that into
            // an exception for the outer catch.
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let {
                // a failed write is logged and passed on, so the outer catch reports Failed
                try {
                    // openOutputStream may return null; that case is raised as an exception so it
                    // reports Failed like a write error.
                    outputStream = context.contentResolver.openOutputStream(it)
                        ?: throw Exception("Failed to open an output stream to $it")
                    outputStream?.write(pngData)
                } catch (e: Exception) {
                    cameraLogException(TAG, "Dammit: ${e.message}", e)
                    throw e
                } finally {
                    outputStream?.flush()
                    outputStream?.close()
                }

                // Reached only after the write succeeded; the payload is the content URI as a
                // string.
                sendCameraCallback(SaveCallback(SaveStatus.Success, it.toString()))
            } ?: throw Exception("Failed to get uri to EXTERNAL_CONTENT_URI")
        } catch (e: Exception) {
            cameraLogException(TAG, "Exception while writing to MediaStore", e)
            // When the exception has no message, a fixed text is sent instead.
            sendCameraCallback(SaveCallback(SaveStatus.Failed, e.message ?: "Exception saving to media store"))
        } finally {
            outputStream?.close()
        }
    }
}
