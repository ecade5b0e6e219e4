package com.twilio.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twilio.common.internal.Logger;
import com.twilio.common.internal.ReLinker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages an access token and notifies registered listeners of its changes.
 */
public class AccessManager {

    /**
     * Shared by all instances so the native library is loaded at most once per process instead of
     * on every create.
     */
    private static volatile boolean libraryIsLoaded = false;

    final static Logger logger = Logger.getLogger(AccessManager.class);

    /**
     * Encapsulates the callback interfaces when using an access manager
     */
    public static interface Listener {

        /**
         * Called when the AccessManager token has been updated.
         */
        void onTokenUpdated(AccessManager accessManager);

        /**
         * Called when the AccessManager token has expired.
         */
        void onTokenExpired(AccessManager accessManager);

        /**
         * Called when the AccessManager has encountered an error.
         */
        void onError(AccessManager accessManager, String error);
    }

    private long nativeContextHandle;
    private ConcurrentHashMap listenerMap;
    private boolean disposed;

    /**
     * Creates an AccessManager instance.
     * @return AccessManager
     */
    public static AccessManager create(Context context, String token, Listener listener) {
        return new AccessManager(context, token, listener);
    }

    /**
     * Update the Access Manager token.
     * @param token token to update
     */
    public void updateToken(String token) {
        checkDisposed("updateToken");

        if (token == null) {
            logger.e("Token is passed null");
            token = "";
        }
        logger.d("Token length is " + token.length());
        nativeUpdateToken(nativeContextHandle, token);
    }

    /**
     * Gets the current Access Manager token.
     * @return the encoded token as a String
     */
    public String getToken() {
        checkDisposed("getToken");
        return nativeGetToken(nativeContextHandle);
    }

    /**
     * Gets the Identity associated with the Access Manager token
     * @return identity The identity string associated with the token
     */
    public String getIdentity() {
        checkDisposed("getIdentity");
        return nativeGetIdentity(nativeContextHandle);
    }

    /**
     * Checks if AccessManager is expired
     * @return false if the token is valid, true if token has expired
     */
    public boolean isExpired() {
        checkDisposed("isExpired");
        return nativeIsExpired(nativeContextHandle);
    }

    /**
     * Gets the expiration date for the AccessManager.
     * @return Date object with the expiration timestamp
     */
    public Date getExpirationDate() {
        checkDisposed("getExpirationDate");
        Double retValue = nativeGetTokenExpTime(nativeContextHandle);
        // The native expiry is in seconds as a double, while Date takes milliseconds, so
        // 1500000000.5 becomes 1500000000500.
        long expiration = (long) (retValue * 1000);
        return new Date(expiration);
    }

    /**
     * Gets currently registered listeners
     * @return A list with all the registered listeners
     */
    public ArrayList getListeners() {
        checkDisposed("getListeners");
        // Returns a copy, so changes made by the caller do not affect registration.
        return (listenerMap.keySet() != null)? new ArrayList(listenerMap.keySet()) : new ArrayList();
    }

    /**
     * Adds a listener to the AccessManager object.
     * @param listener Listener to be added
     */
    public void addListener(Listener listener) {
        checkDisposed("addListener");
        // Callbacks for this listener are posted to the looper of the thread calling addListener,
        // or the main looper if that thread has none. Adding the same listener again replaces its
        // handler.
        Handler handler = setupListenerHandler();
        logger.d("addListener");
        listenerMap.put(listener, handler);
    }

    /**
     * Removes a listener from the AccessManager object
     * @param listener Listener to be removed
     */
    public void removeListener(Listener listener) {
        checkDisposed("removeListener");
        logger.d("removeListener");
        listenerMap.remove(listener);
    }

    /**
     * Disposes the underlying native access manager.
     * AccessManager cannot be used again after this method is called.
     */
    public void dispose() {
        if (disposed) {
            logger.w("AccessManager has already been disposed.");
            return;
        }
        // Removing while iterating is allowed here because ConcurrentHashMap iterators never throw
        // ConcurrentModificationException.
        for (Object o : listenerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            removeListener((Listener) entry.getKey());
        }
        listenerMap.clear();
        // The flag is set only after the native release, and from then on every guarded method
        // throws IllegalStateException.
        nativeDispose(nativeContextHandle);
        disposed = true;
    }

    /**
     * Not guarded by checkDisposed; after dispose the map is empty, so nothing is posted.
     */
    public void onError(String error) {

        for (Object o : listenerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            final Listener key = (Listener) entry.getKey();
            Handler handler = (Handler) entry.getValue();
            final String err = error;
            if (handler != null) {
                logger.d("handleErrorEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (key != null) {
                            logger.d("handleErrorEvent calling listener");
                            key.onError(AccessManager.this, err);
                        }
                    }
                });
            }
        }

    }

    private AccessManager(
            Context context, String token, Listener listener) {

        // The library must be loaded before nativeCreate below and before any other native call.
        if(!libraryIsLoaded) {
            ReLinker.loadLibrary(context.getApplicationContext(), "twilio_common_android_so");
            libraryIsLoaded = true;
        }

        listenerMap = new ConcurrentHashMap();
        // The listener is registered before the native object exists, so its handler is bound to
        // the constructing thread's looper.
        if (listener != null) {
            addListener(listener);
        }
        // A null token is replaced with an empty string so the length log and nativeCreate never
        // receive null.
        if (token == null) {
            logger.e("Token argument is null.");
            token = "";
        }
        logger.d("Token length is " + token.length());
        nativeContextHandle = nativeCreate(token);
    }

    /**
     * Each listener is notified asynchronously on its own handler, so it sees the token state at
     * the time the runnable runs.
     */
    private void onTokenUpdated(String tokenRenewal) {

        for (Object o : listenerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            final Listener key = (Listener) entry.getKey();
            Handler handler = (Handler) entry.getValue();

            if (handler != null) {
                logger.d("handleUpdateTokenEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (key != null) {
                            logger.d("handleUpdateTokenEvent calling listener");
                            key.onTokenUpdated(AccessManager.this);
                        }
                    }
                });
            }
        }

    }

    /**
     * Same per-listener posting as onTokenUpdated; a listener removed after posting may still
     * receive this call.
     */
    private void onTokenExpired() {

        for (Object o : listenerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            final Listener key = (Listener) entry.getKey();
            Handler handler = (Handler) entry.getValue();

            if (handler != null) {
                logger.d("handleTokenExpiredEvent handler not null.");
                handler.post(new Runnable() {
                    public void run() {
                        if (key != null) {
                            logger.d("TwilioAccessManagerListener calling listener");
                            key.onTokenExpired(AccessManager.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Throws IllegalArgumentException when neither the current thread nor the process has a
     * looper, since callbacks could not be delivered.
     */
    private Handler setupListenerHandler() {
        Looper looper;
        Handler handler = null;
        if ((looper = Looper.myLooper()) != null) {
            handler = new Handler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new Handler(looper);
        }
        if (handler == null) {
            throw new IllegalArgumentException("TwilioAccessManagerListener must have a Looper.");
        }
        return handler;
    }


    private native long nativeCreate(String token);
    private native long nativeGetAccessManagerHandle(long nativeContextHandle);
    private static native void nativeDispose(long nativeContextHandle);
    private native String nativeGetToken(long nativeContextHandle);
    private native String nativeGetIdentity(long nativeContextHandle);
    private native boolean nativeIsExpired(long nativeContextHandle);
    private native double nativeGetTokenExpTime(long nativeContextHandle);
    private native void nativeUpdateToken(long nativeContextHandle, String token);

    private long getNativeHandle() {
        return nativeGetAccessManagerHandle(nativeContextHandle);
    }

    private void checkDisposed(String method) {
        if (disposed) {
            throw new IllegalStateException(
                    "The AccessManager has been destroyed. Calling " + method
                            + " is no longer valid.");
        }
    }
}
