/*
 * Reports a remove request's result for the manager's blockData with the same callbacks as
 * ItemDeleteListener. A 200 calls onItemDeleted, and any other status or a transport message calls
 * onItemFailed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

class ItemRemoveListener implements ApiCallback {

    final DptManager owner;

    ItemRemoveListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        // Only the status is read; the response body is never used.
        if (statusCode==200){
            if (owner.session != null){
                owner.session.onItemDeleted(owner.blockData);
            }
        }else {
            if (owner.session != null){
                owner.session.onItemFailed(owner.blockData);
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        if (owner.session != null){
            owner.session.onItemFailed(owner.blockData);
        }
    }

}
