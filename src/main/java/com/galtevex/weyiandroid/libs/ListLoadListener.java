package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONArray;

/**
 * Loads the list that is stored in owner.codes.
 */
class ListLoadListener implements ApiCallback {

    final DptManager owner;

    ListLoadListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode==200){
            //success
            JsonBuilder jb = new JsonBuilder(owner.context);
            JSONArray obj = (JSONArray) jb.buildJson(value);

            // A null parse keeps the previous list.
            if (obj!=null){
                owner.codes = obj;
            }
            if (owner.session != null){
                owner.session.onListLoaded();
            }
        }else{
            // onListLoaded fires on success, failure and transport error alike. On failure,
            // codes keeps its previous value.
            if (owner.session != null){
                owner.session.onListLoaded();
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        if (owner.session != null){
            owner.session.onListLoaded();
        }
    }

}
