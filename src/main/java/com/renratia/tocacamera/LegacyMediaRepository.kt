/*
 * Checks the storage permission on every call, so a grant made later takes effect on the next
 * save. It then writes through ImageSaver and always reports once through sendCameraCallback, with
 * the album name as message: Denied without the permission, Success when the write returns true,
 * and Failed otherwise.
 */
package com.renratia.tocacamera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Before Android 10 the picture is written as a file, which needs the storage permission.
 */
class LegacyMediaRepository : IMediaRepository {
    override suspend fun saveImageToCameraRoll(context: Activity, pngData: ByteArray, albumName: String) {
        val status = when {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED -> SaveStatus.Denied
            ImageSaver.SavePngToAlbum(pngData, albumName) -> SaveStatus.Success
            else -> SaveStatus.Failed
        }
        sendCameraCallback(SaveCallback(status, albumName))
    }
}
