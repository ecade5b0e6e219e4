/*
 * Runnable that GETs one audio item from "Provider/Text/Audio/{id}" and passes the reply to a new
 * AudioFetchListener. It keeps the manager, id and summary so that listener can retry.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;

class DptAudioFetchTask implements Runnable {

    final DptManager owner;
    final int position;
    final ProviderSummary block;

    DptAudioFetchTask(DptManager parent, int id, ProviderSummary summary){
        owner = parent;
        position = id;
        block = summary;
    }

    @Override
    public void run() {

        String address = "Provider/Text/Audio/" + String.valueOf(position);
        ApiRequestTask suppressTask = new ApiRequestTask(owner.context, owner.activity, new AudioFetchListener(this), HttpMethod.GET, address, false);
        // From Honeycomb on, the thread pool executor lets several fetches run in parallel instead
        // of queuing one after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            suppressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            suppressTask.execute();
        }

    }
}
