/*
 * Applies a polled service list from the server to a WeyiConnection's four task lists and
 * settings. A reply is acted on only while the connection is Waiting. A non-200 reply first gets
 * the shared Id-2 check and then reports onPollRequested. A 200 reply may clear every list
 * (FullRefresh) or stop early when its OpenTaskQueryId repeats. Otherwise it merges or deletes
 * entries by id from PersonList, DPTList, InterviewerList and CandidateList, updates display URLs
 * and the API base URL, may send the app version, and finally reports onDataRefreshed with whether
 * anything changed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceListListener implements ApiCallback {
    final WeyiConnection connection;

    ServiceListListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int status, String body) {
        // Replies that arrive after the connection has left Waiting are dropped entirely, so no
        // callback fires for them, not even onPollRequested.
        if (this.connection.state != ConnectionState.Waiting)
            return;
        // This is the same Id-2 check as in the other reply handlers: a non-200 body whose Id is 2
        // means a call is connected and ends handling here. Otherwise the reply falls through to
        // onPollRequested below.
        if (body != null && status != 200) {
            JSONObject reply = (JSONObject) new JsonBuilder(connection.appContext).buildJson(body);
            if (!reply.isNull("Id")) {
                try {
                    if (reply.getInt("Id") == 2) {
                        connection.notifyCallConnected();
                        return;
                    }
                } catch (JSONException e) {
                    connection.logError(e, null, false, false);
                }
            }
        }
        if (status == 200) {
            if (this.connection.serviceListener != null) {
                // onServiceListStarted fires for every 200, even one whose body is missing or the
                // text null in any case, which then returns before onDataRefreshed.
                this.connection.serviceListener.onServiceListStarted();
            }
            if (body == null || body.equalsIgnoreCase("null"))
                return;
            // needsRefresh becomes true when a full refresh clears the lists or when any list
            // entry with a readable id is processed, and it is passed to onDataRefreshed at the
            // end.
            boolean needsRefresh = false;
            JSONObject reply = (JSONObject) new JsonBuilder(connection.appContext)
                    .buildJson(body);
            try {
                // Only the presence of FullRefresh matters, not its value. All four lists are
                // emptied before the entries below are merged, so the reply then rebuilds them
                // from scratch.
                if (!reply.isNull("FullRefresh")) {
                    needsRefresh = true;

                    this.connection.pendingTasks.clear();
                    this.connection.waitingList.clear();
                    this.connection.reservedList.clear();
                    this.connection.taskList.clear();
                }
                // Example: with a stored id of 17, a reply with id 17 and no FullRefresh returns
                // before any list, URL or version handling and also before onDataRefreshed. With
                // FullRefresh, the lists are already cleared and get rebuilt. A reply without
                // OpenTaskQueryId never takes this early return and leaves the stored id as it
                // was.
                if (!reply.isNull("OpenTaskQueryId")) {
                    // Same query id as last time and no full refresh: nothing to update
                    if (!needsRefresh && this.connection.openTaskQueryId == reply
                            .getInt("OpenTaskQueryId"))
                        return;
                    this.connection.openTaskQueryId = reply.getInt("OpenTaskQueryId");
                }
                // PersonList entries go into pendingTasks, keyed by RequestProviderId. An entry
                // without that id is skipped and does not set needsRefresh.
                if (!reply.isNull("PersonList")) {
                    JSONArray taskArray = reply.getJSONArray("PersonList");
                    for (int k = 0; k < taskArray.length(); k++) {
                        JSONObject task = taskArray.getJSONObject(k);
                        if (!task.isNull("RequestProviderId")) {
                            int requestProviderId = task
                                    .getInt("RequestProviderId");
                            // ToDelete is tested only for presence, so any non-null value deletes
                            // the entry.
                            if (!task.isNull("ToDelete")) {
                                this.connection.removeTaskById(
                                        this.connection.pendingTasks,
                                        requestProviderId);
                                needsRefresh = true;
                            } else {
                                // An unknown id gets a new ContactInfo added to the list, and a
                                // known one is updated in place, so fields missing from this reply
                                // keep their earlier values.
                                ContactInfo ci = this.connection.getTaskById(
                                        this.connection.pendingTasks,
                                        requestProviderId);
                                // Example: a reply that lists id 5 twice updates one entry,
                                // because the second lookup finds the entry that the first one
                                // added.
                                if (ci == null) {
                                    ci = new ContactInfo("", "",
                                            requestProviderId, "");
                                    this.connection.pendingTasks.add(ci);
                                }
                                // requestType is set only when Type is present, so a new entry
                                // without Type keeps the value it was constructed with.
                                if (!task.isNull("Type")) {
                                    ci.requestType = RequestType.InterpreterNeeded;
                                    ci.type = task.getString("Type");
                                }
                                if (!task.isNull("PersonName")) {
                                    ci.name = task.getString("PersonName");
                                }
                                if (!task.isNull("FromLanguage")) {
                                    ci.fromLanguage = task.getString("FromLanguage");
                                }
                                if (!task.isNull("ToLanguage")) {
                                    ci.toLanguage = task.getString("ToLanguage");
                                }
                                if (!task.isNull("Info")) {
                                    ci.info = task.getString("Info");
                                }
                                if (!task.isNull("PriceInfo")) {
                                    ci.priceInfo = task
                                            .getString("PriceInfo");
                                }
                                // A positive PersonId hands this entry to getInterpreterImage;
                                // zero or negative ids are skipped.
                                if (!task.isNull("PersonId")) {
                                    int personId = task.getInt("PersonId");
                                    if (personId > 0) {
                                        this.connection.getInterpreterImage(personId, ci);
                                    }
                                }
                                if (!task.isNull("APIUrl")) {
                                    ci.baseUrl = task.getString("APIUrl");
                                }
                                if (!task.isNull("ActionDisplay")) {
                                    ci.actionDisplay = task
                                            .getString("ActionDisplay");
                                }
                                // Only Y, in any case, enables the action. Any other value present
                                // disables it, and an absent field leaves the flag as it was.
                                if (!task.isNull("AllowAction")) {
                                    if (task.getString("AllowAction")
                                            .equalsIgnoreCase("Y")) {
                                        ci.allowAction = true;
                                    } else {
                                        ci.allowAction = false;
                                    }
                                }
                                // Every processed entry sets needsRefresh, even when no field
                                // changed.
                                needsRefresh = true;
                            }
                        }// RequestProviderId
                    }// for PersonList

                } // PersonList
                // DPTList entries go into taskList. Unlike in PersonList, DPTProviderId is read
                // without a null check, so an entry lacking it throws JSONException. The catch
                // below then skips every later section, but onDataRefreshed still fires.
                if (!reply.isNull("DPTList")) {
                    JSONArray taskArray = reply.getJSONArray("DPTList");
                    for (int k = 0; k < taskArray.length(); k++) {
                        JSONObject task = taskArray.getJSONObject(k);

                        int requestProviderId = task
                                .getInt("DPTProviderId");
                        // A deletion here also sets needsRefresh, through the assignment after the
                        // if-else.
                        if (!task.isNull("ToDelete")) {
                            this.connection
                                    .removeTaskById(
                                            this.connection.taskList,
                                            requestProviderId);
                        } else {
                            ContactInfo ci = this.connection.getTaskById(
                                    this.connection.taskList,
                                    requestProviderId);
                            if (ci == null) {
                                ci = new ContactInfo("", "",
                                        requestProviderId, "");
                                this.connection.taskList.add(ci);
                            }
                            // requestType is forced to DPTRequest on every update whatever Type
                            // says, unlike in the other lists.
                            ci.requestType = RequestType.DPTRequest;

                            if (!task.isNull("Type")) {
                                ci.type = task.getString("Type");
                            }
                            if (!task.isNull("FromLanguage")) {
                                ci.fromLanguage = task
                                        .getString("FromLanguage");
                            }
                            if (!task.isNull("ToLanguage")) {
                                ci.toLanguage = task.getString("ToLanguage");
                            }
                            if (!task.isNull("Info")) {
                                ci.info = task.getString("Info");
                            }
                            if (!task.isNull("PriceInfo")) {
                                ci.priceInfo = task.getString("PriceInfo");
                            }
                            if (!task.isNull("PersonId")) {
                                int interpreterId = task
                                        .getInt("PersonId");
                                // The same positive-id rule for the image request applies here as
                                // in PersonList.
                                if (interpreterId > 0) {
                                    this.connection
                                            .getInterpreterImage(
                                                    interpreterId,
                                                    ci);
                                }
                            }
                            if (!task.isNull("APIUrl")) {
                                ci.baseUrl = task.getString("APIUrl");
                            }
                            if (!task.isNull("ActionDisplay")) {
                                ci.actionDisplay = task
                                        .getString("ActionDisplay");
                            }
                            if (!task.isNull("AllowAction")) {
                                if (task.getString("AllowAction")
                                        .equalsIgnoreCase("Y")) {
                                    ci.allowAction = true;
                                } else {
                                    ci.allowAction = false;
                                }
                            }
                            // CreateTime is kept as the raw string from the reply; no parsing
                            // happens here.
                            if (!task.isNull("CreateTime")) {
                                ci.createTime = task
                                        .getString("CreateTime");
                            }
                        }
                        needsRefresh = true;
                    }// for DPTProviderId

                } // DPTList
                // InterviewerList entries go into reservedList, keyed by InterviewProviderId, and
                // are read with InterviewerName, LanguageFrom and LanguageTo instead of the
                // PersonList field names.
                if (!reply.isNull("InterviewerList")) {
                    JSONArray taskArray = reply
                            .getJSONArray("InterviewerList");
                    for (int k = 0; k < taskArray.length(); k++) {
                        JSONObject task = taskArray.getJSONObject(k);
                        // InterviewProviderId is read without a null check, so an entry lacking it
                        // throws and ends processing, as in DPTList.
                        int requestProviderId = task
                                .getInt("InterviewProviderId");
                        if (!task.isNull("ToDelete")) {
                            this.connection.removeTaskById(
                                    this.connection.reservedList,
                                    requestProviderId);
                        } else {
                            ContactInfo ci = this.connection.getTaskById(
                                    this.connection.reservedList,
                                    requestProviderId);
                            if (ci == null) {
                                ci = new ContactInfo("", "",
                                        requestProviderId, "");
                                this.connection.reservedList.add(ci);
                            }
                            // These entries get InterviewCall only when Type is present; otherwise
                            // their previous requestType stays.
                            if (!task.isNull("Type")) {
                                ci.requestType = RequestType.InterviewCall;
                                ci.type = task.getString("Type");
                            }
                            if (!task.isNull("InterviewerName")) {
                                ci.name = task.getString("InterviewerName");
                            }
                            if (!task.isNull("LanguageFrom")) {
                                ci.fromLanguage = task
                                        .getString("LanguageFrom");
                            }
                            if (!task.isNull("LanguageTo")) {
                                ci.toLanguage = task.getString("LanguageTo");
                            }
                            if (!task.isNull("Info")) {
                                ci.info = task.getString("Info");
                            }
                            if (!task.isNull("ProviderId")) {
                            }
                            if (!task.isNull("APIUrl")) {
                                ci.baseUrl = task.getString("APIUrl");
                            }
                            if (!task.isNull("ActionDisplay")) {
                                ci.actionDisplay = task
                                        .getString("ActionDisplay");
                            }
                            if (!task.isNull("AllowAction")) {
                                if (task.getString("AllowAction")
                                        .equalsIgnoreCase("Y")) {
                                    ci.allowAction = true;
                                } else {
                                    ci.allowAction = false;
                                }
                            }
                            if (!task.isNull("CreateTime")) {
                                ci.createTime = task
                                        .getString("CreateTime");
                            }
                        }
                        needsRefresh = true;
                    }

                }
                // CandidateList is parsed exactly like InterviewerList and is also keyed by
                // InterviewProviderId, but its entries go into waitingList.
                if (!reply.isNull("CandidateList")) {
                    JSONArray taskArray = reply
                            .getJSONArray("CandidateList");
                    for (int k = 0; k < taskArray.length(); k++) {
                        JSONObject task = taskArray.getJSONObject(k);
                        int requestProviderId = task
                                .getInt("InterviewProviderId");
                        if (!task.isNull("ToDelete")) {
                            this.connection.removeTaskById(
                                    this.connection.waitingList,
                                    requestProviderId);
                        } else {
                            ContactInfo ci = this.connection.getTaskById(
                                    this.connection.waitingList,
                                    requestProviderId);
                            if (ci == null) {
                                ci = new ContactInfo("", "",
                                        requestProviderId, "");
                                this.connection.waitingList.add(ci);
                            }
                            if (!task.isNull("Type")) {
                                ci.requestType = RequestType.InterviewCall;
                                ci.type = task.getString("Type");
                            }
                            if (!task.isNull("InterviewerName")) {
                                ci.name = task.getString("InterviewerName");
                            }
                            if (!task.isNull("LanguageFrom")) {
                                ci.fromLanguage = task
                                        .getString("LanguageFrom");
                            }
                            if (!task.isNull("LanguageTo")) {
                                ci.toLanguage = task.getString("LanguageTo");
                            }
                            if (!task.isNull("Info")) {
                                ci.info = task.getString("Info");
                            }
                            if (!task.isNull("ProviderId")) {
                            }
                            if (!task.isNull("APIUrl")) {
                                ci.baseUrl = task.getString("APIUrl");
                            }
                            if (!task.isNull("ActionDisplay")) {
                                ci.actionDisplay = task
                                        .getString("ActionDisplay");
                            }
                            if (!task.isNull("AllowAction")) {
                                if (task.getString("AllowAction")
                                        .equalsIgnoreCase("Y")) {
                                    ci.allowAction = true;
                                } else {
                                    ci.allowAction = false;
                                }
                            }
                            if (!task.isNull("CreateTime")) {
                                ci.createTime = task
                                        .getString("CreateTime");
                            }
                        }
                        needsRefresh = true;
                    }

                }

                // When DisplayURLId is present, DisplayURLs must hold a URLs array, or a
                // JSONException ends the section. The array is cached in displayUrls, the whole
                // object goes to onDisplayUrls, and the id is sent back through confirmURLs.
                // Without DisplayURLId, confirmURLs(0) is sent only while displayUrls is null, so
                // each such poll repeats it until a URL list is cached.
                if (!reply.isNull("DisplayURLId")) {
                    int urlId = reply.getInt("DisplayURLId");
                    JSONObject urlArray = reply.getJSONObject("DisplayURLs");
                    JSONArray displayUrls = urlArray.getJSONArray("URLs");
                    this.connection.displayUrls = displayUrls;
                    if (this.connection.serviceListener != null) {
                        this.connection.serviceListener.onDisplayUrls(urlArray);
                    }
                    this.connection.confirmURLs(urlId);
                } else if (this.connection.displayUrls == null)
                    this.connection.confirmURLs(0);

                // These two steps run after all list changes, so a failure in them leaves the
                // merged lists in place.
                if (!reply.isNull("NewHomeURL")) {
                    this.connection.updateApiUrl(reply.getString("NewHomeURL"));
                }
                if (!reply.isNull("CheckVersion")) {
                    String checkVersion = reply.getString("CheckVersion");
                    // Only the value Y, in any case, sends the app version.
                    if (checkVersion.equalsIgnoreCase("Y")) {
                        this.connection.sendAppVersion();
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops handling at the failing field. Changes already applied
                // stay, and onDataRefreshed below still fires with the needsRefresh gathered so
                // far.
                e.printStackTrace();
            }
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener.onDataRefreshed(needsRefresh);
            }
        } else {
            // onPollRequested is also reached by a non-200 reply whose Id is absent, unreadable or
            // not 2, and by a non-200 reply with no body.
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener.onPollRequested();
            }
        }
    }

    /**
     * Progress updates are not used.
     */
    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        // Transport errors are only logged. No listener callback fires, so the caller sees neither
        // onPollRequested nor onDataRefreshed.
        Logger2.getInstance().log("receiveServiceList onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
