/*
 * Passes the activity, PNG bytes and album name to mediaRepository, suspending until its save
 * returns.
 */
package com.renratia.tocacamera

import android.app.Activity

suspend fun saveImageToCameraRoll(
    context: Activity,
    pngData: ByteArray,
    albumName: String
) {
    mediaRepository.saveImageToCameraRoll(context, pngData, albumName)
}
