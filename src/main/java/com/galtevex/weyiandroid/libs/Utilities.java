/*
 * Offers Base64 conversion of bitmaps, blank-string tests and saving of the user record. The
 * Context constructor also fetches the app's analytics tracker and installs a CrashReporter as the
 * default uncaught-exception handler. Failures are logged and, when a context exists, sent as
 * exception hits.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.io.ByteArrayOutputStream;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Bitmap, blank-string and record-saving helpers. The no-arg constructor leaves context null, so
 * saveUser returns false and logException sends no hit.
 */
public class Utilities {

	private Tracker tracker;
	private Context context;
	public Utilities(){
		
	}
	/**
	 * Casts the application context to AnalyticsApplication, so a context whose Application is of
	 * another class throws ClassCastException.
	 */
	public Utilities(Context context){
        // Get tracker.
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        // Set  tracker app exception.
        UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the current default handler once; later Utilities(Context) objects reuse the
        // installed CrashReporter.
        if(!(currentHandler instanceof CrashReporter)){
            UncaughtExceptionHandler myHandler = new CrashReporter(tracker,currentHandler,context.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
		this.context = context;
	}
	
	/**
	 * Compresses to PNG, which ignores the quality of 100 because it is lossless, and returns
	 * Base64 text with the line breaks that DEFAULT inserts. A null bitmap yields an empty string.
	 */
	public String encodeBitmap(Bitmap Image){
		String encodedImage = "";
		if(Image == null){
			return encodedImage;
		}
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		Image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
		byte[] b = byteArrayBitmapStream.toByteArray();
		encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
		return encodedImage;
	}
	
	/**
	 * Returns null when the text is not valid Base64, which is logged, and also when the bytes do
	 * not form an image, which is not logged.
	 */
	public Bitmap decodeBitmap(String input){
		Bitmap bitmap = null;
		try{
			byte[] decodedImage = Base64.decode(input, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
		}catch(Exception e){
			logException(e, null, false,false);
		}
		return bitmap;
	}
	
	/**
	 * Returns true only when a context exists and UserPreferences.saveUser throws nothing.
	 */
	public boolean saveUser(SessionState Value){
		boolean flag = true;
		if(this.context != null){
			UserPreferences UserStorage = new UserPreferences(this.context);
			try{
				UserStorage.saveUser(Value);
			}catch(Exception e){
				logException(e, null, false,false);
				flag = false;
			}
		}else{
			flag = false;
			Logger2.getInstance().log("Please set context to utilities class", 'e', "Weyi-Utilities......", true);
		}
		return flag;
	}
	
	/**
	 * Whitespace-only strings count as blank, so "  " gives isNotBlank false and isBlank true, and
	 * the two methods always return opposite results.
	 */
	public static boolean isNotBlank(String value){
		return value != null && value.trim().length() > 0 ? true : false;
	}
	
	public static boolean isBlank(String value){
		return value == null || value.trim().length() == 0 ? true : false;
	}
	
	/**
	 * A Message that is null, empty or one space is replaced by the exception's own message.
	 * Otherwise flag false logs Message alone and flag true logs both. A hit goes to the tracker
	 * only when context is set, with stack marking it fatal.
	 */
	private void logException(Exception e,String Message,boolean flag,boolean stack){
		if(Message == null || Message.equalsIgnoreCase("") || Message.equalsIgnoreCase(" ")){
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage(), 'e', "Weyi-Utilities......", true);
		}else{
			if(!flag){
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + Message, 'e', "Weyi-Utilities......", true);
			}else{
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage() + "\n(CONT): " + Message, 'e', "Weyi-Utilities......", true);
			}
		}
		if(this.context != null){
			// Build and send exception.
			tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(ExceptionFormatter.format(Thread.currentThread().getName(),e))
				.setFatal(stack)
				.build());
		}
    }
	
}
