/*
 * Lets a caller pick an image through the system content picker, then fetch its bytes in a second
 * step. LoadImageFromAlbum starts the picker and registers an observer. When the result arrives,
 * the observer stores the chosen Uri and a byte size in static fields. Images over 640x640 pixels
 * are re-encoded as smaller PNG bytes held in memory. The observer then sends width, height and
 * size as JSON through UnityPlayer.UnitySendMessage. After that message, the caller allocates a
 * buffer of at least that size and calls CollectImageData to fill it.
 */
package com.renratia.tocacamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker
{
    /**
     * Matched in onActivityResult, so that results for other requests are ignored.
     */
    private static final int kPickPhotoRequestCode = 100;

    /**
     * Supplies the content resolver for both the result handler and CollectImageData; set by
     * LoadImageFromAlbum.
     */
    private static Activity ms_Activity = null;
    private static Uri ms_PickedFile = null;
    /**
     * Buffer size the caller must provide: the PNG length when downscaled, otherwise the file's
     * stat size, and 0 after a cancel or failure.
     */
    private static long ms_PickedFileSize = 0;
    /**
     * Non-null only when the picked image was re-encoded; CollectImageData prefers it over
     * rereading the Uri.
     */
    private static byte[] ms_PNGFileData = null;

    /**
     * Returns a power of two; for a 4000x3000 image and 640x640, the halves 2000 and 1500 give 1
     * -> 2 -> 4, then 1500/4 = 375 is not above 640, so 4 is returned (decoded 1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If neither dimension exceeds the request, the sample size stays 1.
        if (height > reqHeight || width > reqWidth) {

            // Half of the height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double inSampleSize while both halved dimensions, divided by it,
            // still exceed the requested height and width.
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies the picked image into pixels, which must hold at least ms_PickedFileSize bytes;
     * returns false if nothing is picked or the buffer is too small.
     */
    public static boolean CollectImageData(byte[] pixels)
    {
        boolean l_Success = true;

        if ((ms_PNGFileData != null) && (pixels.length >= (int)ms_PickedFileSize))
        {
            // copy the entire array from source to destination
            System.arraycopy(ms_PNGFileData, 0, pixels, 0, ms_PNGFileData.length);
        }
        else if ((ms_PickedFile != null) && (pixels.length >= (int)ms_PickedFileSize))
        {
            InputStream l_Stream = null;
            try
            {
                // The Uri is reopened on every call, so each call reads from the file's start.
                l_Stream = ms_Activity.getContentResolver().openInputStream(ms_PickedFile);
                // With a size of 0, the loop never runs and l_Result stays 0, so the call succeeds
                // with nothing copied.
                int l_Result = 0;
                int l_Read = 0;
                // One read may return only part of the file, so reading goes on until it is all in.
                while ((l_Read < (int)ms_PickedFileSize) && ((l_Result = l_Stream.read(pixels, l_Read, (int)ms_PickedFileSize - l_Read)) != -1))
                {
                    l_Read += l_Result;
                }
                // A stream that ends before the file's size yields false.
                if (l_Result == -1)
                {
                    l_Success = false;
                }
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                l_Success = false;
                // Clearing the Uri makes later calls fall to the final else and return false until
                // a new pick.
                ms_PickedFile = null;
            }
            finally
            {
                // Close the stream
                if (l_Stream != null)
                {
                    try
                    {
                        l_Stream.close();
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                        ms_PickedFile = null;
                    }
                }
            }
        }
        else
        {
            l_Success = false;
        }

        return l_Success;
    }

    /**
     * Returns true as soon as the picker is launched; the outcome arrives only later, through the
     * JSON message. The cast below requires activity to implement ObservableActivity.
     */
    public static boolean LoadImageFromAlbum(final Activity activity,
                                             final String GameObjectCallbackName,
                                             final String GameObjectCallbackMethodName)
    {
        ms_PickedFile = null;
        ms_Activity = activity;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, kPickPhotoRequestCode);

        ObservableActivity oa = (ObservableActivity)activity;
        oa.setActivityObserver(new ActivityObserver() {
            @Override
            public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
                if (requestCode == kPickPhotoRequestCode)
                {
                    // Resetting all three fields first means a cancelled pick reports size 0, and
                    // CollectImageData then returns false.
                    ms_PickedFile = null;
                    ms_PickedFileSize = 0;
                    ms_PNGFileData = null;
                    int width = 0;
                    int height = 0;
                    if (resultCode == Activity.RESULT_OK)
                    {
                        ms_PickedFile = data.getData();
                        BitmapFactory.Options l_Options = new BitmapFactory.Options();
                        // Reads only the dimensions, without allocating pixel memory.
                        l_Options.inJustDecodeBounds = true;
                        ParcelFileDescriptor l_ParcelFileDescriptor = null;
                        try
                        {
                            l_ParcelFileDescriptor = ms_Activity.getContentResolver().openFileDescriptor(ms_PickedFile, "r");
                            // Calculate inSampleSize
                            BitmapFactory.decodeFileDescriptor(l_ParcelFileDescriptor.getFileDescriptor(), null, l_Options);
                            width = l_Options.outWidth;
                            height = l_Options.outHeight;

                            // if the image has more than 640x640 pixels, scale the picture down
                            if (width * height > 640*640)
                            {
                                int sampleSize = calculateInSampleSize(l_Options, 640, 640);

                                // Decode bitmap with inSampleSize set
                                l_Options.inJustDecodeBounds = false;
                                l_Options.inSampleSize = sampleSize;
                                Bitmap l_Bitmap = BitmapFactory.decodeFileDescriptor(l_ParcelFileDescriptor.getFileDescriptor(), null, l_Options);
                                width = l_Bitmap.getWidth();
                                height = l_Bitmap.getHeight();
                                ByteArrayOutputStream l_PNGStream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value has no effect; the
                                // reported size becomes the PNG length.
                                l_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, l_PNGStream);
                                ms_PNGFileData = l_PNGStream.toByteArray();
                                l_PNGStream.close();
                                l_Bitmap.recycle();
                                ms_PickedFileSize = ms_PNGFileData.length;
                            }
                            else
                            {
                                // Smaller images are passed through in their original format,
                                // sized from the descriptor.
                                ms_PickedFileSize = l_ParcelFileDescriptor.getStatSize();
                            }
                        }
                        catch (IOException ioException)
                        {
                            // Width and height may already hold the bounds here; they are still
                            // sent below, alongside size 0.
                            ioException.printStackTrace();
                            ms_PickedFile = null;
                            ms_PickedFileSize = 0;
                            ms_PNGFileData = null;
                        }
                        finally
                        {
                            // Close the stream
                            if (l_ParcelFileDescriptor != null)
                            {
                                try
                                {
                                    l_ParcelFileDescriptor.close();
                                }
                                catch (IOException ioException)
                                {
                                    ioException.printStackTrace();
                                    ms_PickedFile = null;
                                    ms_PickedFileSize = 0;
                                    ms_PNGFileData = null;
                                }
                            }
                        }
                    }
                    // Sent on success, cancel and failure alike; the receiver tells them apart by
                    // size being 0, e.g. {"width":1000,"height":750,"size":N}.
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("width", width);
                        jsonObject.put("height", height);
                        jsonObject.put("size", ms_PickedFileSize);
                        String msg = jsonObject.toString();
                        UnityPlayer.UnitySendMessage(GameObjectCallbackName, GameObjectCallbackMethodName, msg);
                    }
                    catch (JSONException e)
                    {
                        // If building the JSON fails, no message reaches the receiver.
                        e.printStackTrace();
                        ms_PickedFile = null;
                        ms_PickedFileSize = 0;
                    }
                } // if (requestCode == kPickPhotoRequestCode)
            } // public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
        }); // oa.setActivityObserver(... new ActivityObserver() {
        return true;
    } // public static boolean LoadImageFromAlbum(final Activity activity, ... )
}
