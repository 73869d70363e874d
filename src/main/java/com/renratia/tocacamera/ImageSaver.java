/*
 * Saves PNG bytes as a timestamp-named file, then asks the media scanner to index it. It tries the
 * public Pictures folder's album subfolder first and falls back to the app's private files
 * directory. SavePngToAlbum returns true only when a file was written and the scan broadcast went
 * out without error.
 */
package com.renratia.tocacamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaver
{
    private static final String TAG = ImageSaver.class.getSimpleName();

    /**
     * Storage selection criteria.
     */
    enum Storage
    {
        /**
         * App files directory; the album name is not used.
         */
        INTERNAL,
        /**
         * Album subfolder of the shared Pictures directory.
         */
        EXTERNAL,
        ;
    }

    /**
     * Save a PNG to Android's "Pictures" library.
     */
    public static boolean SavePngToAlbum(byte[] pixels, String albumname)
    {
        Log.d(TAG, "SavePngToAlbum -> received " + pixels.length + " bytes of png. Will store in " + albumname);
        Activity unityActivity = UnityPlayer.currentActivity;
        // Millisecond timestamp names; a second save in the same millisecond reuses the name and
        // overwrites the first file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        Date date = new Date();
        String fileName = formatter.format(date) + ".png";

        String filename = save(unityActivity, pixels, fileName, albumname, Storage.EXTERNAL);

        if (filename == null)
        {
            // Internal storage is tried only when the external save returned null.
            filename = save(unityActivity, pixels, fileName, albumname, Storage.INTERNAL);
        }

        if (filename != null)
        {
            // The result reflects only whether the broadcast was sent, not whether the scan
            // finished.
            return alertAndroidMediaGallery(unityActivity, filename);
        }
        else
        {
            return false;
        }
    }

    /**
     * Save a PNG file in specified album.
     */
    private static String save(Context context, byte[] pixels, String fileName, String albumname, Storage storage)
    {
        FileOutputStream fileOutputStream = null;
        try
        {
            File directory = getDirectory(context, albumname, storage);
            // mkdirs results are ignored in getDirectory, so this exists check decides whether the
            // directory can be written to.
            if ((directory != null) && (directory.exists()))
            {
                File file = new File(directory, fileName);
                fileOutputStream = new FileOutputStream(file);

                fileOutputStream.write(pixels);
                fileOutputStream.flush();
                fileOutputStream.close();

                return file.getAbsolutePath();
            }
            return null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception while writing to file.", e);
            return null;
        }
        finally
        {
            // Covers the case where write or flush threw before the close in the try block.
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (Exception e)
                {
                    // Ignore
                }
            }
        }
    }

    private static boolean alertAndroidMediaGallery(Context context, String filePath)
    {
        try
        {
            // Ask the media scanner to index the new picture, so that it shows up in android's photo gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            // Sent through the application context, which does not depend on the activity's
            // lifetime.
            context.getApplicationContext().sendBroadcast(intent);
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, "Exception while alerting android media gallery.", e);
        }
        return false;
    }

    /**
     * Creates the external folders as a side effect; the default branch cannot be reached with the
     * two current enum values.
     */
    private static File getDirectory(Context context, String albumName, Storage storage)
    {
        switch (storage)
        {
            case INTERNAL:
                return context.getFilesDir();
            case EXTERNAL:
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                folder.mkdirs();

                File directory = new File(folder, albumName);
                directory.mkdirs();
                return directory;

            default:
                return null;
        }
    }
}
