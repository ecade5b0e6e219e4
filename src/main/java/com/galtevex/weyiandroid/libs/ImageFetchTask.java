/*
 * Runnable that GETs one image from "Provider/Text/Image/{id}?Thumb=N" and passes the reply to a
 * new ImageFetchListener. It keeps the manager, id and summary for retries.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;

class ImageFetchTask implements Runnable {

    final DptManager owner;
    final int position;
    final ProviderSummary block;

    ImageFetchTask(DptManager parent, int id, ProviderSummary summary){
        owner = parent;
        position = id;
        block = summary;
    }

    @Override
    public void run() {

        String address = "Provider/Text/Image/" + String.valueOf(position) + "?Thumb=N";
        ApiRequestTask suppressTask = new ApiRequestTask(owner.context, owner.activity, new ImageFetchListener(this), HttpMethod.GET, address, false);
        // Before Honeycomb, execute() is the only choice; from Honeycomb on, the thread pool lets
        // image fetches run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            suppressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            suppressTask.execute();
        }

    }
}
