/*
 * Posted when an image reply isn't a JSON object; refetches the same image id for the same
 * summary.
 */
package com.galtevex.weyiandroid.libs;

class ImageReloadTask implements Runnable {

    final ImageFetchListener owner;

    ImageReloadTask(ImageFetchListener parent){
        owner = parent;
    }

    @Override
    public void run() {
        owner.owner.owner.fetchImage(owner.owner.block, owner.owner.position);
    }

}
