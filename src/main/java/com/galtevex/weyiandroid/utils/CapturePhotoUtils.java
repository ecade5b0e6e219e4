package com.galtevex.weyiandroid.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.galtevex.weyiandroid.support.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap into the shared image gallery through MediaStore, along with a small thumbnail.
 */
public class CapturePhotoUtils {
	/**
	 *	Insert an image and create a thumbnail for it.
	 * 	@param cr The content resolver to use
	 * 	@param source The bitmap to use for the image
	 * 	@param title The name of the image
	 * 	@param description The description of the image
	 * 	@return The URL to the newly created image || null
	 *
	 */
	public static final String saveImageToGallery(ContentResolver cr, Bitmap source, String title,String description) {
		String stringUrl = null;  /* value to be returned */
		ContentValues cv = new ContentValues();
		cv.put(Images.Media.TITLE, title);
 		cv.put(Images.Media.DISPLAY_NAME, title);
		cv.put(Images.Media.DESCRIPTION, description);
		cv.put(Images.Media.MIME_TYPE, "image/jpeg");
		cv.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
		cv.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		
		
		Uri url = null;
		
		try {
			Logger2.getInstance().log("Attempting to insert copy of Image into gallery...", 'i', "Weyi-CapturePhotoUtl", false);
			// The insert creates an empty gallery row first. If any later step fails, the row is
			// deleted and null is returned, so no empty entry is left behind.
			url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, cv);

			if(source != null) {
				OutputStream thumbOut = cr.openOutputStream(url); /* write image to gallery */

                Logger2.getInstance().log("Image source size is " + source.getByteCount(), 'e', "Weyi-CapturePhotoUtl", false);

				try{
					// Quality 100 is the highest JPEG quality.
					source.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
				}finally{
					thumbOut.close();
				}
				
				/* create thumbnail for the image */
				long id = ContentUris.parseId(url);
				// MediaStore builds this MINI_KIND thumbnail from the stored image. If it returns
				// null, addThumbnail throws when reading its size, and the outer catch deletes the
				// image row.
				Bitmap miniThumb = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, null);
				/* add the thumbnail to the image */
				addThumbnail(cr, miniThumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
			}
			else
			{
				Logger2.getInstance().log("Image source is null. Unable to save image...", 'e', "Weyi-CapturePhotoUtl", false);
				// The row was already inserted before the null check, so it has to be removed
				// here.
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			Logger2.getInstance().log("Error occurred when adding image to gallery: " + e, 'e', "Weyi-CapturePhotoUtl", false);
			if(url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}
		if(url != null) stringUrl = url.toString();
		return stringUrl;
	}
	
	/**
	 *  Used with the insert method to add a thumbnail to the newly created image.
	 *  @param cr The content resolver to use
	 *  @param source The bitmap to use as the thumbnail
	 *  @param id The id of the image the thumbnail belongs to
	 *  @param width The width of the thumbnail
	 *  @param height The height of the thumbnail
	 *  @param kind Determines if it is a micro or mini thumbnail
	 *  @return The Thumbnail Bitmap || null
	 */
	private static final Bitmap addThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind) {

        Matrix matrix = new Matrix();    /* used to transform the bitmap to Thumbnail size */
        Bitmap thumb;                            /* The newly created temporary thumbnail */
		
		Logger2.getInstance().log("Preparing Thumbnail of Image...", 'i', "Weyi-CapturePhotoUtl", false);
		
		/* scale matrix */
        matrix.setScale(width/source.getWidth(), height/source.getHeight());                
        // Scales each axis to exactly 50 px without keeping the aspect ratio. For a 512x384 source
        // the factors are about 0.098 and 0.130, giving a 50x50 thumbnail.
        thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        /* create the values to insert them */
        ContentValues values = new ContentValues(4);
        values.put(Images.Thumbnails.KIND, kind);
        // The image id is stored as an int.
        values.put(Images.Thumbnails.IMAGE_ID, (int)id);
        values.put(Images.Thumbnails.HEIGHT, thumb.getHeight());
        values.put(Images.Thumbnails.WIDTH, thumb.getWidth());

        
        Uri url = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        
        try {
			Logger2.getInstance().log("Attempting to add image thumbnail...", 'i', "Weyi-CapturePhotoUtl", false);
            OutputStream thumbOut = cr.openOutputStream(url);
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
			
			return thumb;
		} catch (FileNotFoundException ex) {
			Logger2.getInstance().log("FileNotFound Error occurred when attempting to add thumbnail: " + ex, 'e', "Weyi-CapturePhotoUtl", false);
			return null;
		} catch (IOException ex) {
			Logger2.getInstance().log("IO Error occurred when attempting to add thumbnail: " + ex, 'e', "Weyi-CapturePhotoUtl", false);
			return null;
		}
	}
}
