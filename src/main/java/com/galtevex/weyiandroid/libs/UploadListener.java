/*
 * Reports an upload reply to the manager's session. A non-200 status with a body calls
 * onItemRetry, a 200 calls onRequestSucceeded, and a non-200 with no body calls onRequestFailed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

class UploadListener implements ApiCallback {

    final DptManager owner;

    UploadListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode != 200 && value != null){
            if (owner.session != null){
                owner.session.onItemRetry(owner.blockData);
            }
        }else{
            if (statusCode==200){
                //success
                if (owner.session !=null){
                    owner.session.onRequestSucceeded();
                }
            }else{
                if (owner.session != null){
                    owner.session.onRequestFailed();
                }
            }
        }

    }

    @Override
    public void onPositionChanged(int step) {

    }

    /**
     * Transport messages are ignored here, so no session callback fires for them.
     */
    @Override
    public void onMessage(String message) {

    }

}
