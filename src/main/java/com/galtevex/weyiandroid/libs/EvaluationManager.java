/*
 * Drives the evaluation screen's network work: fetching evaluation questions, posting scored
 * answers and posting free-text feedback through a SettingsManager client. Each public request
 * method shows the indeterminate progress bar, stores the caller's callback in the shared callback
 * field and hands the client a listener holding this manager. EvalQuestionGetListener, for one,
 * later reads context, activity, verbose and callback, fills questionArray, questionObject and
 * questions, and calls hideProgress and reportException. Only one callback is held at a time, so a
 * later call replaces the callback that a still-waiting listener will find.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.Callback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.EvalQuestion;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EvaluationManager fetches evaluation questions, submits the scored answers and
 * sends feedback through the API client, showing a progress indicator while a request runs.
 */
public class EvaluationManager {

    private ProgressBar progressBar;
    private SettingsManager apiClient;
    private Utilities imageDecoder;

    Context context;
    Callback callback;
    Activity activity;

    boolean verbose;

    /**
     * These hold the last array or object body parsed by EvalQuestionGetListener.
     * submitEvalAnswers builds its own local array and leaves them untouched.
     */
    JSONArray questionArray = new JSONArray();
    JSONObject questionObject = new JSONObject();
    public ArrayList questions = new ArrayList();

    public String baseEndpoint;


    private com.google.android.gms.analytics.p tracker;

    /**
     * Construction installs a CrashReporter as the process-wide default uncaught exception
     * handler, wrapping whichever handler was set before it, unless a CrashReporter is already installed.
     */
    public EvaluationManager(
            Context context,
            Activity activity
    ) {

        // The application context must be an AnalyticsApplication, or this cast throws. The
        // tracker is fetched first because the CrashReporter installed next is built with it.
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(),
                    context.getApplicationContext()));
        }

        this.context = context;
        this.activity = activity;
        apiClient = new SettingsManager(this.context, this.activity);
        imageDecoder = new Utilities(this.context);

        // verbose stays false outside debug builds, which silences every informational log in this
        // class and in EvalQuestionGetListener.
        if (AppConfig.isDebugBuild(this.context)) {
            verbose = true;
        }

        // The activity's layout must contain custom_progress_circle. Otherwise findViewById
        // returns null, and the first showProgress or hideProgress call throws.
        progressBar = (ProgressBar) this.activity.findViewById(R.id.custom_progress_circle);
    }

    /**
     * Results arrive only through EvalQuestionGetListener, which appends to questions and then
     * completes the given callback unless the response body is null.
     */
    public void fetchEvalQuestions(Callback callback) {

        showProgress();
        this.callback = callback;

        Boolean includeSocialEval = true;


        apiClient.requestGet(new EvalQuestionGetListener(this), "Provider/Task/EvalQuestion");

    }

    /**
     * Each element of questions must be an EvalQuestion, since every read casts it and only
     * JSONException is caught. For ids 3 and 7 the posted body is
     * [{"EvalQuestionId":3,"Question":...,"Score":...},{"EvalQuestionId":7,...}], sent to the same
     * path the questions are fetched from.
     */
    public void submitEvalAnswers(ArrayList questions, Callback callback) {

        showProgress();

        this.callback = callback;

        Boolean includeSocialEval = true;

        // This local array shadows the questionArray field, so the parsed fetch response stays as
        // it was.
        JSONArray questionArray = new JSONArray();

        for (int i = 0; i < questions.size(); i++) {

            JSONObject questionObject = new JSONObject();
            try {
                questionObject.put("EvalQuestionId", ((EvalQuestion) questions.get(i)).getId());
                if (verbose) {
                    Logger2.getInstance().log("Added EvalQuestionId " + ((EvalQuestion) questions.get(i)).getId() + " to jsonObject...", 'i', "Demo-DemoRatingSumma", false);
                }
                questionObject.put("Question", ((EvalQuestion) questions.get(i)).getQuestion());
                if (verbose) {
                    Logger2.getInstance().log("Added Question " + ((EvalQuestion) questions.get(i)).getQuestion() + " to jsonObject...", 'i', "Demo-DemoRatingSumma", false);
                }
                questionObject.put("Score", ((EvalQuestion) questions.get(i)).getScore());
                if (verbose) {
                    Logger2.getInstance().log("Added Score " + ((EvalQuestion) questions.get(i)).getScore() + " to jsonObject...", 'i', "Demo-DemoRatingSumma", false);
                }
                questionArray.put(questionObject);
                if (verbose) {
                    Logger2.getInstance().log("Added jsonObject to jsonArray...", 'i', "Demo-DemoRatingSumma", false);
                }
            } catch (JSONException e) {
                // A failing element is reported and left out, and the loop goes on with the rest.
                reportException(e, null, false, false);
            }

        }

        if (verbose) {
            Logger2.getInstance().log("Completed jsonArray: " + questionArray.toString(), 'i', "Demo-DemoRatingSumma", false);
        }

        apiClient.requestPostArray(new EvalQuestionListener(this), "Provider/Task/EvalQuestion", questionArray);

    }

    /**
     * Posts {"Content": message} to Provider/Feedback. Because org.json removes a key put with
     * null, a null message sends an empty object, and the request is sent even if building the
     * object failed.
     */
    public void submit(
            String message,
            Callback callback
    ) {
        showProgress();
        this.callback = callback;

        JSONObject messageObject = new JSONObject();
        try {
            messageObject.put("Content", message);
        } catch (JSONException e) {
            reportException(e, null, false, false);
        }

        apiClient.requestPost(new FeedbackListener(this), "Provider/Feedback", messageObject);

    }

    /**
     * EvalQuestionGetListener passes every fetch response here before parsing it; the body is
     * empty, so the call leaves state unchanged.
     */
    void onApiResult(int status, String result, String endpoint, HttpMethod method) {
    }

    /**
     * The indeterminate spinner is shown at the start of each request; EvalQuestionGetListener
     * hides it once progress reaches 100.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.animate();

    }

    /**
     * INVISIBLE keeps the bar's layout space, so surrounding views do not shift when it hides.
     */
    final void hideProgress() {
        progressBar.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
    }

    /*
    * Logs an exception, with an optional message, and reports it to the analytics tracker.
    *
    * @param reportedException  the exception to report
    * @param reportedMessage    optional message associated with the exception
    * @param includeMessage     whether the exception's own message is logged along with reportedMessage
    * @param nonInteraction     flag passed with the exception hit sent to the tracker
    */
    void reportException(Exception reportedException, String reportedMessage, boolean includeMessage, boolean nonInteraction) {

        // A null, empty or single-space message counts as absent. The exception's own message is
        // then logged and includeMessage has no effect. Otherwise includeMessage picks between the
        // given message alone and the exception's message followed by a (CONT) line holding the
        // given one. Every call shown passes null, so it takes this first branch.
        if (reportedMessage == null || reportedMessage.equalsIgnoreCase("") || reportedMessage.equalsIgnoreCase(" ")) {
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), reportedException)+": "+reportedException.getMessage(), 'e', "Demo-DemoRatingSumma", true);
        } else {
            if (!includeMessage) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), reportedException)+": "+reportedMessage, 'e', "Demo-DemoRatingSumma", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), reportedException)+": "+reportedException.getMessage()+"\n(CONT): "+reportedMessage, 'e', "Demo-DemoRatingSumma", true);
            }
        }

        tracker.a(new com.google.android.gms.analytics.k()
                .a(ExceptionFormatter.format(Thread.currentThread().getName(), reportedException))
                .a(nonInteraction)
                .a());

    }

}
