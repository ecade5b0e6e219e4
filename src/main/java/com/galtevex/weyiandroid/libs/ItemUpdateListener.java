/*
 * Reports an item submission's result for the manager's blockData in one of three ways. A 200
 * calls onItemSubmitted, and another status with a body calls onItemRetry. No body, or a transport
 * message, calls onItemCancelled.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

class ItemUpdateListener implements ApiCallback {

    final DptManager owner;

    ItemUpdateListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode==200){
            if (owner.session != null){
                owner.session.onItemSubmitted(owner.blockData);
            }
        }else if (statusCode!=200 && value != null){
            if (owner.session != null){
                owner.session.onItemRetry(owner.blockData);
            }
        }else {
            if (owner.session != null){
                owner.session.onItemCancelled(owner.blockData);
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        if (owner.session != null){
            owner.session.onItemCancelled(owner.blockData);
        }
    }

}
