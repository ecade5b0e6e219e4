package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class assists with image transformations.  It loads
 * a Bitmap from a Uri value; after loading, the Bitmap is
 * passed to an EXIF checker, if it contains orientation,
 * the proper transformations are applied to the Bitmap
 * to properly display the image.
 */
public class ImageUtility {
  /**
   * Set only by the constructor from AppConfig; it only gates the debug log lines.
   */
  private Context context;
  private Uri imageUri;
  private boolean debugMode;
  /** public constructor needs android Context */
  public ImageUtility(Context context) {
    this.context = context;
    if(AppConfig.isDebugBuild(this.context)) {
      this.debugMode = true;
    }
  }
  /** retrieves the file path from the passed uri */
  public String getPathFromUri(Uri uri) {
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
    try {
      cursor.moveToFirst();
      return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    } finally {
      cursor.close();
    }
  }
  /**
   * Loads - scales - rotates a Bitmap from uri.
   * @param uri - the uri in which images location needs to be identified
   * @param deleteOrigin - whether or not original image needs to be deleted.
   * @return Bitmap - instance of properly scaled and properly rotated bitmap.
   */
  public Bitmap loadBitmap(Uri uri, boolean deleteOrigin) throws FileNotFoundException {
    int inSampleSize = 1;
    this.imageUri = uri;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the image dimensions and allocates no pixels. The stream is opened
    // again for the real decode because this one is consumed.
    options.inJustDecodeBounds = true;
    InputStream boundsStream = context.getContentResolver().openInputStream(uri);
    try {
      BitmapFactory.decodeStream(boundsStream, null, options);
    } finally {
      closeQuietly(boundsStream);
    }
    int height = options.outHeight;
    int width = options.outWidth;
    // Halves both sides while each half stays at or above 400. For example, 4000x3000 becomes
    // 2000x1500 and then 1000x750, giving an inSampleSize of 4. It stops there because 375 is
    // under 400.
    while ((width / 2) >= 400 && (height / 2) >= 400) {
      if(debugMode) Log.e("Nimbo-ImageUtility...", "***DOWNSIZING BITMAP FROM IMAGE RETRIEVED...FILE TOO LARGE...***");
      width /= 2;
      height /= 2;
      inSampleSize *= 2;
    }
    BitmapFactory.Options o2 = new BitmapFactory.Options();
    o2.inSampleSize = inSampleSize;
    InputStream decodeStream = context.getContentResolver().openInputStream(uri);
    Bitmap bitmap;
    try {
      bitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
    } finally {
      closeQuietly(decodeStream);
    }
    // imageUri must be set before this call, because rotateByExif deletes through that field, not
    // through its filepath argument.
    return rotateByExif(bitmap, getPathFromUri(imageUri), deleteOrigin);
  }
  /** closes a stream, ignoring any error on close */
  private static void closeQuietly(InputStream stream) {
    if (stream == null) return;
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /** checks EXIF info for orientation and applies correct rotation */
  private Bitmap rotateByExif(Bitmap bitmap, String filepath, boolean delete) {
    ExifInterface ei = null;
    try {
      ei = new ExifInterface(filepath);
    } catch (IOException e) {
      if(debugMode) Log.e("Nimbo-ImageUtility...", "IOException occurred while attempting to gather ExifInterface on Bitmap: " + e);
      e.printStackTrace();
    }
    // If EXIF could not be read, the decoded bitmap is returned without rotation.
    if(ei != null) {
      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          if(debugMode) Log.e("Nimbo-ImageUtility...", "Orientation was: 90 Degrees");
          bitmap = rotateBitmap(bitmap, 90);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          if(debugMode) Log.e("Nimbo-ImageUtility...", "Orientation was: 180 Degrees");
          bitmap = rotateBitmap(bitmap, 180);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          if(debugMode) Log.e("Nimbo-ImageUtility...", "Orientation was: 270 Degrees");
          bitmap = rotateBitmap(bitmap, 270);
          break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
          if(debugMode) Log.e("Nimbo-ImageUtility...", "Orientation was: 0 Degrees");
          bitmap = rotateBitmap(bitmap, 0);
      }
    }
    // Deletion runs only after decoding and rotating, so the returned bitmap no longer needs the
    // source.
    if(delete){
      // now that we have the properly rotated bitmap, we delete the original
      context.getContentResolver().delete(imageUri, null, null);
    }
    return bitmap;
  }

  /** rotates a Bitmap, used to maintain image orientation */
  public static Bitmap rotateBitmap(Bitmap source, float angle)
  {
    // createBitmap applies the matrix to the full source, so a 90 or 270 degree turn swaps width
    // and height. Filtering smooths the result.
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }
}
