/*
 * Handles each reply to a next-action request and turns it into actions on the connection. The
 * nextActionSent flag is cleared on every reply and on progress value 10000, so the connection can
 * send its next request. A 403 body whose Id is 2 means the call is connected and ends the
 * handling; other failures are reported as onNextActionFailed. A 200 body is read for the other
 * party's online state, a pending text session, and a NextAction string that starts listening,
 * starts video listening or runs an end-of-session sequence.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class NextActionHandler implements ApiCallback {

    final WeyiConnection connection;

    NextActionHandler(WeyiConnection owner)
    {
        this.connection=owner;
    }


    @Override
    public void onPositionValue(int statusCode, String response) {
        // The flag is cleared before any checks, so an error or early return still frees the next
        // request.
        connection.nextActionSent=false;
        boolean failed=false;
        if(response!=null && statusCode!=200) {

            // Only a 403 body is checked for the connected marker; other error bodies go straight
            // to the failure report.
            if(statusCode==403) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.appContext);
                JSONObject obj = (JSONObject) jsonBuilder.buildJson(response);
                if (!obj.isNull("Id")) {

                    try {
                        int _id = obj.getInt("Id");
                        // Returning on Id 2 comes before onNextActionFailed, so a connected call
                        // is not reported as a failed poll.
                        if (_id == 2) {
                            connection.notifyCallConnected();
                            return;
                        }
                    } catch (JSONException ex) {
                        connection.logError(ex, null, false, false);
                    }

                }
            }
        }
        if(statusCode!=200) {
            if(connection.serviceListener!=null)
                connection.serviceListener.onNextActionFailed();
        }
        else{
            // The listener hears onNextActionReceived before the body is checked, so a 200 reply
            // with no body still counts as received.
            if(connection.serviceListener!=null)
                connection.serviceListener.onNextActionReceived();

            // A 200 reply with a null body stops here because there is nothing to parse.
            if(response == null){
                failed=true;
            }

            if(failed) return;

            JsonBuilder builder = new JsonBuilder(connection.appContext);
            JSONObject obj = (JSONObject)builder.buildJson(response);
            //check if there is an other party offline field.
            if(!obj.isNull("OtherPartyOffline")){
                try {
                    if(connection.serviceListener!=null) {
                        boolean bret = obj.getBoolean("OtherPartyOffline");
                        if (bret)
                            connection.serviceListener.onOtherPartyOffline();
                        else
                            connection.serviceListener.onOtherPartyOnline();
                    }
                }catch(JSONException ex){
                    connection.logError(ex, null, false, false);
                }
            }
            else{
                if(connection.serviceListener!=null){
                    connection.serviceListener.onOtherPartyOnline();
                }
            }

            //check if there is a segment of textstats to sync.
            if(!obj.isNull("TextSession")){
                try {
                    String _value = obj.getString("TextSession");
                    if(_value.equalsIgnoreCase("Y"))
                    {
                        // TextSession matches "Y" in any letter case. Both ids are then required;
                        // a missing or non-numeric id throws, the exception is logged, and no
                        // pending session is reported.
                        int _textSessionId = obj.getInt("TextSessionId");
                        int _textBlockId = obj.getInt("TextBlockId");

                        // only notify when no stats reporter is available
                        if(connection.statsReporter==null) {
                            if(connection.serviceListener!=null)
                                connection.serviceListener.onTextSessionPending(_textSessionId, _textBlockId);

                        }
                    }

                }catch(JSONException ex){
                    connection.logError(ex, null, false, false);
                }
            }

            //check if the call should be dropped.
            if(!obj.isNull("CallDisconnected")){

            }

            //Take the NextAction and do what it says
            if(!(obj.isNull("NextAction"))) {
                try {

                    String _nextAction =  obj.getString("NextAction");
                    // Call and Listen both start listening on the AccountNumber of the Listener
                    // under CallEngineAccounts, but only Listen also clears the listen timer;
                    // VideoListen uses VideoEngineAccounts and clears the timer too. A missing
                    // nested object or field throws, the exception is logged, and the action is
                    // skipped. Confirmed, P and any unlisted value do nothing.
                    switch(_nextAction) {
                        case "Call":
                            String callAccount =  obj.getJSONObject("CallEngineAccounts").getJSONObject("Listener").getString("AccountNumber");

                            connection.startListening(callAccount);
                            break;
                        case "Listen":
                            String listenAccount =  obj.getJSONObject("CallEngineAccounts").getJSONObject("Listener").getString("AccountNumber");
                            connection.startListening(listenAccount);
                            if(connection.listenTimer !=null){
                                connection.listenTimer.cancel();
                                connection.listenTimer =null;
                            }
                            break;

                        case "VideoListen":
                            String videoListenAccount =  obj.getJSONObject("VideoEngineAccounts").getJSONObject("Listener").getString("AccountNumber");
                            connection.startVideoListening(videoListenAccount);
                            if(connection.listenTimer !=null){
                                connection.listenTimer.cancel();
                                connection.listenTimer =null;
                            }
                            break;

                        case "Confirmed":

                            break;
                        // OpenTask and Cancelled finish with their own name as the reason, while
                        // RequestFinished and Killed end the session instead. In every case the
                        // code then stops media stats, finishes the session and marks the session
                        // store inactive, in that order.
                        case "OpenTask":
                            connection.finishWithReason("OpenTask");
                            connection.stopMediaStats();
                            connection.finishSession();
                            connection.sessionStore.setActive(false);
                            break;
                        case "RequestFinished":
                            //end the session
                            connection.endSession();
                            connection.stopMediaStats();
                            connection.finishSession();
                            connection.sessionStore.setActive(false);
                            break;
                        case "Killed":
                            connection.endSession();
                            connection.stopMediaStats();
                            connection.finishSession();
                            connection.sessionStore.setActive(false);
                            break;
                        case "Cancelled":
                            connection.finishWithReason("Cancelled");
                            connection.stopMediaStats();
                            connection.finishSession();
                            connection.sessionStore.setActive(false);
                            break;

                        case "P":

                            break;
                    }
                }catch(JSONException ex){
                    connection.logError(ex, null, false, false);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int i) {
        // Only progress value 10000 clears the flag; other progress values leave it set.
        if(i==10000)
            connection.nextActionSent=false;
    }

    @Override
    public void onMessage(String error) {
        // A transport error is logged and is also reported as a failed next action, the same as a
        // non-200 reply.
        Logger2.getInstance().log("getNextAction onError Return: " + error, 'e', "Weyi-WeyiConnection.",true);
        if(connection.serviceListener!=null)
            connection.serviceListener.onNextActionFailed();
    }

}
