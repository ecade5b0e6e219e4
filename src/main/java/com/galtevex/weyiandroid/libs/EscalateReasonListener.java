/*
 * Receives the reply for the escalation reason list and tells the manager's session whether it
 * loaded. A 200 reply that parses to a JSON array replaces owner.secondaryCodes before
 * onEscalateReasonsLoaded fires. A non-200 status or a transport message fires
 * onEscalateReasonsFailed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;

import org.json.JSONArray;

/**
 * Loads the list that is stored in owner.secondaryCodes.
 */
class EscalateReasonListener implements ApiCallback {

    final DptManager owner;

    EscalateReasonListener(DptManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        if (statusCode==200){
            //success
            JsonBuilder jb = new JsonBuilder(owner.context);
            Object parsed = jb.buildJson(value);
            // Any parse result that isn't a JSONArray, such as an object or null, becomes null
            // here rather than being cast.
            JSONArray obj = parsed instanceof JSONArray ? (JSONArray) parsed : null;

            // A null parse keeps the previous list, but onEscalateReasonsLoaded still fires.
            if (obj !=null){
                owner.secondaryCodes = obj;
            }
            if (owner.session != null){
                owner.session.onEscalateReasonsLoaded();
            }
        }else{
            if (owner.session != null){
                owner.session.onEscalateReasonsFailed();
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {

    }

    @Override
    public void onMessage(String message) {
        if (owner.session != null){
            owner.session.onEscalateReasonsFailed();
        }
    }

}
