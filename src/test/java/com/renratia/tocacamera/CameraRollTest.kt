/*
 * Exercises the camera plug-in on a real game activity under Robolectric with native graphics, so
 * bitmaps really encode and decode. With testclient on, callbacks arrive over the event bus. The
 * test subscribes and queues every SaveCallback. It polls with a timeout for saves on the bridge's
 * IO coroutine, and at once for saves run inside runBlocking. Messages to the game are read back
 * as log lines tagged UnityPlayer.
 */
package com.renratia.tocacamera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup

import com.renratia.activity.RenraTiaGameActivity
import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilterInputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraRollTest {
    private lateinit var activity: RenraTiaGameActivity
    /**
     * A thread-safe queue, because saves on the IO coroutine post their callback from another
     * thread, and the subscriber runs on that thread.
     */
    private val saves = LinkedBlockingQueue<SaveCallback>()

    @Before
    fun setUp() {
        ShadowLog.clear()
        // Building the activity creates the player view, which makes this activity the current one
        // that the bridge saves through.
        activity = Robolectric.buildActivity(RenraTiaGameActivity::class.java).setup().get()
        TocaCameraNativeBridge.testclient = true
        // Clears sticky callbacks left by earlier tests, so the getStickyEvent checks see only
        // this test's events.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Reset so other tests see callbacks go to the game object.
        TocaCameraNativeBridge.testclient = false
    }

    @Subscribe
    fun onSave(callback: SaveCallback) {
        saves.add(callback)
    }

    /**
     * A transparent ARGB bitmap of the given size, compressed losslessly into PNG bytes.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun gameMessages() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    @Test
    fun gameActivityShowsThePlayerAndBecomesCurrent() {
        assertSame(activity, UnityPlayer.currentActivity)
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is UnityPlayer)
    }

    @Test
    fun gameSavesToTheCameraRollThroughMediaStore() {
        TocaCameraNativeBridge.SaveImageToCameraRoll(png(4, 4), "Album")
        // Waits up to ten seconds because the save runs on an IO coroutine; a null poll fails at
        // the !! operator.
        val callback = saves.poll(10, TimeUnit.SECONDS)!!

        assertEquals(SaveStatus.Success, callback.status)
        // The message is the inserted content URI, so it starts with the URI of the images
        // collection.
        assertTrue(callback.msg.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
    }

    /**
     * Replaces the media provider: its insert gives no URI, and its queries and changes do
     * nothing.
     */
    open class NoUriProvider : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    class UnwritableProvider : NoUriProvider() {
        /**
         * Insert now gives a URI, but ContentProvider's default openFile throws
         * FileNotFoundException, so no output stream can be opened.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = Uri.withAppendedPath(uri, "1")
    }

    @Test
    fun mediaStoreWithoutUriOrStreamReportsFailed() {
        for (provider in listOf(NoUriProvider::class.java, UnwritableProvider::class.java)) {
            // Registers the provider under the media authority, so MediaRepository writes to it.
            Robolectric.setupContentProvider(provider, MediaStore.AUTHORITY)
            // runBlocking makes the save finish before the poll, so no timeout is needed.
            runBlocking { MediaRepository().saveImageToCameraRoll(activity, png(4, 4), "Album") }

            // The provider's class name is the failure message, which shows which case broke.
            assertEquals(provider.simpleName, SaveStatus.Failed, saves.poll()!!.status)
        }
    }

    @Test
    fun legacySaveNeedsTheStoragePermission() {
        // The storage permission is not granted yet, so the save must report Denied before
        // anything is written.
        runBlocking { LegacyMediaRepository().saveImageToCameraRoll(activity, png(4, 4), "Album") }
        assertEquals(SaveStatus.Denied, saves.poll()!!.status)

        // Granting the permission lets the same call write the file and report Success.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        runBlocking { LegacyMediaRepository().saveImageToCameraRoll(activity, png(4, 4), "Album") }
        assertEquals(SaveStatus.Success, saves.poll()!!.status)
    }

    @Test
    fun callbacksGoToTheGameObject() {
        // Turned off, so the callback goes to the game as a message, which the player class here
        // logs.
        TocaCameraNativeBridge.testclient = false
        sendCameraCallback(SaveCallback(SaveStatus.Denied, ""))

        // The message goes to object TocaCameraNative, method DidSaveImageToCameraRollCallback,
        // with JSON that holds the status name.
        assertEquals(listOf("TocaCameraNative.DidSaveImageToCameraRollCallback({ \"status\": \"Denied\" })"), gameMessages())
    }

    @Test
    fun testClientGetsLoadAndPreparedStickyAndSaveNot() {
        sendCameraCallback(LoadCallback(LoadStatus.Success, "load"))
        sendCameraCallback(PreparedCallback(LoadStatus.Failed, "prepared"))
        sendCameraCallback(SaveCallback(SaveStatus.Success, "save"))

        val bus = EventBus.getDefault()
        // Load and prepared callbacks are posted sticky and stay on the bus; a save callback is
        // posted plainly, so none is kept and only the subscriber gets it. Nothing goes to the
        // game.
        assertEquals("load", bus.getStickyEvent(LoadCallback::class.java).msg)
        assertEquals("prepared", bus.getStickyEvent(PreparedCallback::class.java).msg)
        assertNull(bus.getStickyEvent(SaveCallback::class.java))
        assertEquals("save", saves.poll()!!.msg)
        assertTrue(gameMessages().isEmpty())
    }

    @Test
    fun savePngToAlbumWritesThePictureAndAsksTheMediaScanner() {
        val bytes = png(4, 4)
        // Returns true and writes the bytes unchanged into Pictures/Album on external storage.
        assertTrue(ImageSaver.SavePngToAlbum(bytes, "Album"))

        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album").listFiles()!!.single()
        assertArrayEquals(bytes, saved.readBytes())
        // The saved file is announced with a media-scanner broadcast that carries its file URI.
        val scan = shadowOf(activity.application).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(saved), scan.data)
    }

    private fun pick(resultCode: Int, data: Intent?) {
        // Picks for game object Gallery and method OnPicked, then answers the get-content request
        // with the given result.
        ImagePicker.LoadImageFromAlbum(activity, "Gallery", "OnPicked")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    @Test
    fun largePickIsReencodedAsPngAndCollected() {
        // The 1400-pixel square comes back as 700 by 700, half of each side.
        val file = File(activity.cacheDir, "big.png").apply { writeBytes(png(1400, 1400)) }
        pick(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val message = gameMessages().single()
        // The size field tells how large a buffer CollectImageData needs.
        val size = Regex("\"size\":(\\d+)").find(message)!!.groupValues[1].toInt()
        assertTrue(message, message.startsWith("Gallery.OnPicked({\"width\":700,\"height\":700,"))
        val pixels = ByteArray(size)
        // A buffer of exactly that size is filled, and the bytes decode as a PNG 700 pixels wide.
        assertTrue(ImagePicker.CollectImageData(pixels))
        val collected = BitmapFactory.decodeByteArray(pixels, 0, size)
        assertEquals(700, collected.width)
        // A buffer one byte short is refused.
        assertFalse(ImagePicker.CollectImageData(ByteArray(size - 1)))
    }

    @Test
    fun smallPickIsCollectedWholeWhenItsStreamGivesItInParts() {
        val bytes = png(64, 64)
        val uri = Uri.fromFile(File(activity.cacheDir, "small.png").apply { writeBytes(bytes) })
        // This stream gives at most 8 bytes per read, so the picker must keep reading until the
        // whole file is in.
        shadowOf(activity.contentResolver).registerInputStream(uri, object : FilterInputStream(bytes.inputStream()) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 8))
        })
        pick(Activity.RESULT_OK, Intent().setData(uri))

        // A 64-pixel image keeps its size and bytes, so size equals the length of the original
        // PNG.
        assertEquals(listOf("Gallery.OnPicked({\"width\":64,\"height\":64,\"size\":${bytes.size}})"), gameMessages())
        val pixels = ByteArray(bytes.size)
        assertTrue(ImagePicker.CollectImageData(pixels))
        assertArrayEquals(bytes, pixels)
    }

    @Test
    fun cancelledPickReportsZerosAndCollectsNothing() {
        // Cancelling reports zero width, height and size, and the 16-byte buffer is then refused
        // because nothing is held.
        pick(Activity.RESULT_CANCELED, null)

        assertEquals(listOf("Gallery.OnPicked({\"width\":0,\"height\":0,\"size\":0})"), gameMessages())
        assertFalse(ImagePicker.CollectImageData(ByteArray(16)))
    }

    @Test
    fun sampleSizeIsThePowerOfTwoThatKeepsBothSidesAboveTheRequest() {
        val options = BitmapFactory.Options()
        options.outWidth = 4000
        options.outHeight = 3000
        // 4000 by 3000 against 640: sample 4 gives 1000 by 750, with both sides still above 640,
        // while 8 would give 500 by 375; so 4.
        assertEquals(4, ImagePicker.calculateInSampleSize(options, 640, 640))
        options.outWidth = 600
        options.outHeight = 600
        // 600 by 600 is already below 640 on both sides, so it is not sampled down.
        assertEquals(1, ImagePicker.calculateInSampleSize(options, 640, 640))
    }
}
