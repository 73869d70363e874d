/*
 * Saves PNG bytes to the device gallery under an album name, as a suspending call.
 */
package com.renratia.tocacamera

import android.app.Activity

interface IMediaRepository {
    suspend fun saveImageToCameraRoll(context: Activity, pngData: ByteArray, albumName: String)
}
