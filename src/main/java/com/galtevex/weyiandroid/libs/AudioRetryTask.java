/*
 * Posted after a failed audio reply, it asks the manager to fetch the same summary and audio id
 * again.
 */
package com.galtevex.weyiandroid.libs;

class AudioRetryTask implements Runnable {

    final AudioFetchListener owner;

    AudioRetryTask(AudioFetchListener parent){
        owner = parent;
    }

    @Override
    public void run() {
        owner.owner.owner.fetchAudio(owner.owner.block, owner.owner.position);
    }

}
