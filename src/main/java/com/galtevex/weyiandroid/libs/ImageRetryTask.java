/*
 * Posted one second after a non-200 image reply; refetches the same image id for the same summary.
 */
package com.galtevex.weyiandroid.libs;

class ImageRetryTask implements Runnable {

    final ImageFetchListener owner;

    ImageRetryTask(ImageFetchListener parent){
        owner = parent;
    }

    @Override
    public void run() {
        owner.owner.owner.fetchImage(owner.owner.block, owner.owner.position);
    }

}
