/*
 * Reports a delete request's result for the manager's current blockData. A 200 status calls
 * onItemDeleted, while any other status or a transport message calls onItemFailed. Nothing is
 * called when the session is null.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

class ItemDeleteListener implements ApiCallback {

    final DptManager owner;

    ItemDeleteListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        // The body is ignored; only the status code picks the callback.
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
