/*
 * Represents a photo message in a chat. savePhoto records the photo's orientation and writes it as
 * a JPEG under weyi_saved_images on external storage, named by the date string given at
 * construction. addToView then inflates a row chosen by orientation: a blinking placeholder while
 * no orientation is set, otherwise a button holding a downsampled thumbnail that is read back and
 * kept in cachedBitmap. A click goes through PhotoClickListener to onPhotoClicked, which decodes
 * the full-size file again and passes it to whichever chat fragment was supplied.
 */
package com.galtevex.weyiandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.provider.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ChatPhotoItem extends ValueHolder {

	private Activity activity;
	/**
	 * Downsampled thumbnail, kept after the first successful load; it stays null while the file is
	 * missing or unreadable, so later calls retry.
	 */
	private Bitmap cachedBitmap;
	/**
	 * Null until savePhoto runs, then "portrait" or "landscape"; addToView uses it to pick the
	 * layout.
	 */
	private String orientation;
	private ImageButton imageButton;
	private TextChatFragment sender;
	private TextChatDialogFragment session;
	private String fileName;
	public int sequence;
	
	
	public ChatPhotoItem(String dateStr, Activity h, TextChatFragment f, TextChatDialogFragment s) {
		setValue("photo");
		activity = h;
		cachedBitmap = null;
		imageButton = null;
		sender = f; 
		session = s;
		// The date string is the file name, so two items built with the same string share one file
		// on disk.
		fileName = dateStr;
	}
		
	public void setOrientation(String ori) {
		orientation = ori;
	}
	
	public String getOrientation() {
		return orientation;
	}
	
	
	// Halves both sides while each half stays at least thumbSize pixels, then scales the bitmap to that size.
	private Bitmap downsample(Bitmap src) {
		
		if(src == null)
			return src;
		
		int dstWidth = src.getWidth();
		int dstHeight = src.getHeight();
		int thumbSize = 30;
		Bitmap dst;
	
		float scaleWidth;
		float scaleHeight;
		Matrix matrix;
		
		int factor = 1;
		
		// Example: 640x480 halves to 320x240, 160x120, 80x60 and then 40x30; halving again gives
		// 20x15, which is below 30, so 40x30 is kept.
		while(dstWidth / 2 >= thumbSize && dstHeight / 2 >= thumbSize) {
			dstWidth /= 2;
			dstHeight /= 2;
			factor *= 2;
			Log.i("WeyiImage", "downsize...");
		}
	
		scaleWidth = ((float) dstWidth) / (float) src.getWidth();
		scaleHeight = ((float) dstHeight) / (float) src.getHeight();
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		

		// The matrix scales the whole source down to dstWidth by dstHeight; false turns off
		// filtering, so pixels are sampled without smoothing.
		dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
		
		return dst;
	}
	
	public void savePhoto(Bitmap photo) {
		
		if(photo != null) {
			// A square photo is counted as portrait.
			if(photo.getWidth() > photo.getHeight()) {
				setOrientation("landscape");
			} else {
				setOrientation("portrait");
			}
			
			writeToFile(photo);
		}
	}
	
	private void writeToFile(Bitmap photo) {
		String externalStorage = Environment.getExternalStorageDirectory().toString();
		File path = new File(externalStorage + "/weyi_saved_images");
		path.mkdirs();
		File imageFile = new File(path, fileName);
		// Deleting the old file first means a new photo replaces any earlier one with the same
		// name.
		if(imageFile.exists())
			imageFile.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A write failure is only logged, so callers cannot tell that the file was not saved.
			e.printStackTrace();;
		}
		
		// The bitmap is recycled even if the write failed, so the caller must not draw the bitmap
		// it passed to savePhoto.
		photo.recycle();
	}
	
	
	public Bitmap loadCachedBitmap() {
		
		String externalStorage;
		File imageFile;
		Bitmap ret = null;
		
		if(cachedBitmap != null) {
			return cachedBitmap;
		}
		
		externalStorage = Environment.getExternalStorageDirectory().toString();
		imageFile = new File(externalStorage, "/weyi_saved_images/" + fileName);
		
		if(imageFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(imageFile);
				try {
					cachedBitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}catch(Exception e) {
				return ret;
			}
			// Only the decoded copy is shrunk; if decodeStream returned null, downsample passes
			// that null through.
			cachedBitmap = downsample(cachedBitmap);
			ret = cachedBitmap;
		}
		
		return ret;
	}
	
	/**
	 * Decodes the full-size image on every call with no caching; it returns null if the file is
	 * absent or reading throws.
	 */
	public Bitmap loadBitmapFromFile() {
		
		String externalStorage;
		File imageFile;
		Bitmap ret = null;

		externalStorage = Environment.getExternalStorageDirectory().toString();
		imageFile = new File(externalStorage, "/weyi_saved_images/" + fileName);
		
		if(imageFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(imageFile);
				try {
					ret = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch(Exception e) {
				return ret;
			}
		}
		return ret;
	}
	
	
	public void bindButton(View view) {
		// The button is stored so that a later addToView can detach its listener.
		imageButton = (ImageButton) view;
		view.setOnClickListener(new PhotoClickListener(this));
	}
	
	
	public void onPhotoClicked() { 
		// Uses the fragment passed as f when present, otherwise the dialog fragment passed as s.
		if (sender != null) {
			sender.showImageDialog(loadBitmapFromFile());
		} else {
			session.showImageDialog(loadBitmapFromFile());
		}
	}
	
	public void addToView(ViewGroup layout, Context context) {
		
		View view;
		ImageView img;
		ImageButton btn;
		LayoutInflater inflater;
		
		// A layout hidden with GONE is made visible, even if no context is given and so nothing is
		// added.
		if(layout.getVisibility() == View.GONE)
			layout.setVisibility(View.VISIBLE);

		if(context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(getOrientation() == null) {
				view = inflater.inflate(R.layout.chat_photo_layout, null);
			} else {
				view = null;
				if(getOrientation().equals("portrait")) {
					view = inflater.inflate(R.layout.chat_photo_p_layout, null);
				}
				if(getOrientation().equals("landscape")) {
					view = inflater.inflate(R.layout.chat_photo_ls_layout, null);
				}
			}
			if(imageButton != null) {
				// Detaching the earlier button's listener means only the most recently added row
				// opens the dialog.
				imageButton.setOnClickListener(null);
			}
			if(getOrientation() == null) {
				// No photo saved yet: show a blinking placeholder
				img = (ImageView) view.findViewById(R.id.photo);
				cachedBitmap = loadCachedBitmap();
				layout.addView(view);
				// Fades from opaque to transparent over 500 ms, then back again because of
				// REVERSE, and repeats without end.
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(500);
				alpha.setInterpolator(new LinearInterpolator());
				alpha.setRepeatCount(Animation.INFINITE);
				alpha.setRepeatMode(Animation.REVERSE);
				img.startAnimation(alpha);
			} else {
				btn = (ImageButton) view.findViewById(R.id.photo);
				bindButton(btn);
				cachedBitmap = loadCachedBitmap();
				if (cachedBitmap != null) {
					btn.setImageBitmap(loadCachedBitmap());
					// FIT_XY stretches the thumbnail to fill the button without keeping its aspect
					// ratio.
					btn.setScaleType(ImageView.ScaleType.FIT_XY);
					layout.addView(view);
				} else {
					// With no thumbnail, the row is still added and shows whatever image the
					// layout itself defines.
					layout.addView(view);
				}
			}
		}
	}

}
