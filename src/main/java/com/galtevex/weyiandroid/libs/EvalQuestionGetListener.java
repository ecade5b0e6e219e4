/*
 * Parses the response to the evaluation-question GET for EvaluationManager and turns it into
 * EvalQuestion objects appended to the owner's questions list. The owner's onApiResult sees every
 * response first. A null body opens a network-error alert; any other body is parsed as an array, a
 * single object or neither, and then the owner's stored callback is completed. Progress reaching
 * 100 hides the owner's spinner. The listener reads and writes the owner's package-private fields
 * directly, so it relies on fetchEvalQuestions having set callback before the request was sent.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.EvalQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EvalQuestionGetListener implements ApiCallback {

    final EvaluationManager owner;

    EvalQuestionGetListener(EvaluationManager evaluationManager) {
        owner = evaluationManager;
    }

    @Override
    public void onPositionChanged(int position) {
        if (position >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onPositionValue(int status, String result) {
        owner.onApiResult(status, result, "Provider/Task/EvalQuestion", HttpMethod.GET);

        // A null body means no response arrived. This branch shows the alert but never calls
        // owner.callback.onComplete, so the caller of fetchEvalQuestions is not notified.
        if (result == null) {

            if (owner.verbose) {
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Demo-DemoRatingSumma", false);
            }

            Intent intent = new Intent(owner.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));

            owner.activity.startActivity(intent);

        } else {

            // One array of five localized level texts is built per response and shared by every
            // EvalQuestion created from it.
            String[] levelHints = {
                    Localizer.getInstance().localize(owner.context.getResources().getString(R.string.evaluation_level_1)),
                    Localizer.getInstance().localize(owner.context.getResources().getString(R.string.evaluation_level_2)),
                    Localizer.getInstance().localize(owner.context.getResources().getString(R.string.evaluation_level_3)),
                    Localizer.getInstance().localize(owner.context.getResources().getString(R.string.evaluation_level_4)),
                    Localizer.getInstance().localize(owner.context.getResources().getString(R.string.evaluation_level_5))
            };

            JsonBuilder jsonBuilder = new JsonBuilder(owner.context);
            Object jsonCtrl = jsonBuilder.buildJson(result);

            if (jsonBuilder.isJsonArray()) {
                owner.questionArray = (JSONArray) jsonCtrl;
                try {
                    // check the first array element for EvalQuestionId and if present, make EvalQuestion objects
                    if (!owner.questionArray.getJSONObject(0).isNull("EvalQuestionId")) {

                        // The first element decides whether any parsing happens: if it lacks
                        // EvalQuestionId, no element is read. An empty array makes
                        // getJSONObject(0) throw, which the outer catch reports. Each element then
                        // needs EvalQuestionId, Question and Score; a missing or mistyped field
                        // skips just that element.
                        for (int i = 0; i < owner.questionArray.length(); i++) {
                            try {
                                EvalQuestion tempQObj = new EvalQuestion(
                                        owner.questionArray.getJSONObject(i).getInt("EvalQuestionId"),
                                        owner.questionArray.getJSONObject(i).getString("Question"),
                                        owner.questionArray.getJSONObject(i).getInt("Score"),
                                        levelHints
                                );

                                // Questions are appended and the list is not cleared here, so a
                                // second fetch adds to the questions from the first.
                                owner.questions.add(tempQObj);

                            } catch (JSONException e) {
                                owner.reportException(e, null, false, false);
                            }
                        }
                    } else {
                        if (owner.verbose) {
                            Logger2.getInstance().log("No EvalQuestionId found...", 'i', "Demo-DemoRatingSumma", false);
                        }
                    }
                } catch (JSONException e) {
                    owner.reportException(e, null, false, false);
                }
            } else if (jsonBuilder.isJsonObject()) {

                // A single object is kept in questionObject and yields at most one question. An
                // object with neither EvalQuestionId nor Description is dropped without a log.
                owner.questionObject = (JSONObject) jsonCtrl;
                if (!owner.questionObject.isNull("EvalQuestionId")) {
                    try {
                        EvalQuestion tempQObj = new EvalQuestion(
                                owner.questionObject.getInt("EvalQuestionId"),
                                owner.questionObject.getString("Question"),
                                owner.questionObject.getInt("Score"),
                                levelHints
                        );

                        owner.questions.add(tempQObj);

                    } catch (JSONException e) {
                        owner.reportException(e, null, false, false);
                    }
                } else if (!owner.questionObject.isNull("Description")) {
                    if (owner.verbose) {
                        Logger2.getInstance().log("No EvalQuestionId found...", 'i', "Demo-DemoRatingSumma", false);
                    }
                }
            } else {
                if (owner.verbose) {
                    Logger2.getInstance().log("No JSON response was retrieved.", 'i', "Demo-DemoRatingSumma", false);
                }
            }

            // Reached for every non-null body, whether or not any question was added, so the
            // caller must check questions rather than assume it grew.
            owner.callback.onComplete();

        }

    }

    /**
     * Transport failures are only logged; neither the progress spinner nor the callback is touched
     * here.
     */
    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Demo-DemoRatingSumma", true);
    }
}
