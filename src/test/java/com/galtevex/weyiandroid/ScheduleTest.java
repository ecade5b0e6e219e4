package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class ScheduleTest extends AppTestBase {

    /**
     * The two-week list opens from today's schedule screen and shows one row per working day with
     * its date and hours.
     */
    @Test
    public void twoWeekScheduleShowsDaysAndHours() throws Exception {
        mainPage().findViewById(R.id.actionbar_rt_text_btn).performClick();
        follow(TodayScheduleActivity.class).findViewById(R.id.define_schedule_row).performClick();
        ListView list = (ListView) follow(DefineScheduleActivity.class).findViewById(R.id.lv_working_schedule);
        // Rows come from the server, so the count is polled until the adapter holds any.
        waitFor("the two weeks", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Ann works 09:00-17:00 Monday to Friday and 10:00-14:00 on Saturday: 12 days in two weeks.
        assertEquals(12, list.getAdapter().getCount());
        // The coming Saturday, today if it is one; its row shows the day, the ISO date and the
        // hours in 12-hour form.
        LocalDate saturday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
        assertTrue(rows(list), rows(list).contains("Saturday (" + saturday + " 10:00 AM - 02:00 PM)\nAvailable"));
    }

    /**
     * A saved period from today to tomorrow, 06:00 to 07:30, shows on today's panel, is posted
     * with a local from-date, and appears in the two-week list for both days.
     */
    @Test
    public void definedPeriodShowsOnMainPageAndInTwoWeeks() throws Exception {
        WorkingScheduleActivity form = openForm(mainPage());
        LocalDate today = LocalDate.now();
        pickDate(form, R.id.setwork_date_lin_from, today);
        pickDate(form, R.id.setwork_date_lin_to, today.plusDays(1));
        pickTime(form, R.id.setwork_time_lin_from, 6, 0);
        pickTime(form, R.id.setwork_time_lin_to, 7, 30);
        // Item 0 of the availability spinner is "Available", as openForm checks.
        form.spinnerAvailable.setSelection(0);
        form.saveButton.performClick();

        MainPageActivityLite main = follow(MainPageActivityLite.class);
        // Start and end are joined by one space on the first panel line.
        waitFor("today's panel", () -> main.scheduleLine1.getText().toString().equals("06:00 AM 07:30 AM"));
        JSONArray log = server.getRequestLog();
        JSONObject posted = new JSONObject();
        // The loop keeps the last POST to WorkingSchedule, so posted is the newest body.
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("Path").equals("Provider/WorkingSchedule") && log.getJSONObject(i).getString("Method").equals("POST"))
                posted = new JSONObject(log.getJSONObject(i).getString("Body"));
        // M/d/yyyy, months below 10 with a leading zero.
        assertEquals(String.format("%02d/%d/%d", today.getMonthValue(), today.getDayOfMonth(), today.getYear()), posted.getString("FromDate_Local"));
        main.findViewById(R.id.actionbar_lft_text_btn).performClick();
        follow(SettingActivity.class).findViewById(R.id.rel_schedule).performClick();
        ListView list = (ListView) follow(DefineScheduleActivity.class).findViewById(R.id.lv_working_schedule);
        waitFor("the two weeks", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The day name comes before " (", so only date and hours are matched.
        assertTrue(rows(list), rows(list).contains(" (" + today + " 06:00 AM - 07:30 AM)\nAvailable")
                && rows(list).contains(" (" + today.plusDays(1) + " 06:00 AM - 07:30 AM)\nAvailable"));
    }

    @Test
    public void periodOutOfOrderIsRefused() throws Exception {
        WorkingScheduleActivity form = openForm(mainPage());
        LocalDate today = LocalDate.now();
        // An empty form is refused before any field is set.
        form.saveButton.performClick();
        assertEquals("Please fill in all dates and times", alert());

        pickDate(form, R.id.setwork_date_lin_from, today.minusDays(1));
        assertEquals("The date cannot be in the past", alert());
        pickDate(form, R.id.setwork_date_lin_from, today.plusDays(3));
        pickDate(form, R.id.setwork_date_lin_to, today.plusDays(2));
        assertEquals("The end date must be after the start date", alert());
        // Both date fields are empty after the refusal, so they join to a single space.
        assertEquals(" ", fields(form, R.id.setwork_edt_date_from, R.id.setwork_edt_date_to));

        // An end time before the start asks whether the period runs overnight: No clears both times.
        pickTime(form, R.id.setwork_time_lin_from, 22, 0);
        pickTime(form, R.id.setwork_time_lin_to, 6, 0);
        // answer opens the question's screen and returns No to the form.
        answer(form, R.id.alert_confirm_no_btn);
        assertEquals(" ", fields(form, R.id.setwork_edt_time_from, R.id.setwork_edt_time_to));
        pickTime(form, R.id.setwork_time_lin_from, 22, 0);
        pickTime(form, R.id.setwork_time_lin_to, 6, 0);
        answer(form, R.id.alert_confirm_yes_btn);
        // Yes keeps both times: 22:00 and 06:00 show as 10:00 PM and 06:00 AM.
        assertEquals("10:00 PM 06:00 AM", fields(form, R.id.setwork_edt_time_from, R.id.setwork_edt_time_to));

        // The server refuses a period of more than a year; within it the overnight period is kept.
        pickDate(form, R.id.setwork_date_lin_from, today);
        pickDate(form, R.id.setwork_date_lin_to, today.plusDays(400));
        form.saveButton.performClick();
        // Each poll calls alert, which drains the queue of started screens, so the refusal is
        // caught on the first poll after it was started.
        waitFor("the refusal", () -> "Unknown error".equals(alert()));
        pickDate(form, R.id.setwork_date_lin_to, today);
        form.saveButton.performClick();
        MainPageActivityLite main = follow(MainPageActivityLite.class);
        // With the same start and end date, today's part of the overnight period ends at midnight:
        // 10:00 PM to 12:00 AM, on either panel line.
        waitFor("today's panel", () -> (main.scheduleLine1.getText() + "|" + main.scheduleLine2.getText()).contains("10:00 PM 12:00 AM"));
    }

    @Test
    public void sameDayPeriodPickedEndFirstIsKept() throws Exception {
        WorkingScheduleActivity form = openForm(mainPage());
        LocalDate day = LocalDate.now().plusDays(1);
        pickDate(form, R.id.setwork_date_lin_to, day);
        pickDate(form, R.id.setwork_date_lin_from, day);
        assertEquals(null, alert());
        String dates = fields(form, R.id.setwork_edt_date_from, R.id.setwork_edt_date_to);
        // Two empty fields join to " ", which trims to nothing and fails this check.
        assertTrue(dates, dates.trim().contains(" "));
    }

    @Test
    public void todaysOptionChangesMainPanel() throws Exception {
        MainPageActivityLite main = mainPage();
        main.findViewById(R.id.actionbar_rt_text_btn).performClick();
        TodayScheduleActivity today = follow(TodayScheduleActivity.class);
        ListView list = (ListView) today.findViewById(R.id.lv_schedule);
        // Five options; the first three are checked by text below.
        waitFor("the options", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertTrue(rows(list), rows(list).startsWith("Follow my working schedule\nAvailable all day\nAvailable this morning\n"));
        // Position 2 is "Available this morning"; the clicked view is built fresh from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The morning preset shows 08:00 AM to 12:00 PM on the first line, with the second line
        // empty and the switch on.
        waitFor("the change", () -> today.isFinishing() && main.scheduleLine1.getText().toString().equals("08:00 AM 12:00 PM"));
        assertEquals("", main.scheduleLine2.getText().toString());
        assertTrue(main.scheduleSwitch.isChecked());

        // The main page's switch turned off is "Not available today".
        main.scheduleSwitch.performClick();
        // Polled until the switch is enabled again and the first line is empty.
        waitFor("not available", () -> main.scheduleSwitch.isEnabled() && main.scheduleLine1.getText().length() == 0);
        assertTrue(!main.scheduleSwitch.isChecked());
    }

    private MainPageActivityLite mainPage() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        MainPageActivityLite main = follow(MainPageActivityLite.class);
        // The log is searched as JSON text, where the path's slash is written escaped.
        waitFor("today's schedule", () -> server.getRequestLog().toString().contains("WorkingSchedule\\/Today"));
        return main;
    }

    /** Settings, working schedule, set schedule manually: the form once its codes are in. */
    private WorkingScheduleActivity openForm(MainPageActivityLite main) {
        main.findViewById(R.id.actionbar_lft_text_btn).performClick();
        follow(SettingActivity.class).findViewById(R.id.rel_schedule).performClick();
        follow(DefineScheduleActivity.class).findViewById(R.id.btn_set_schedule).performClick();
        WorkingScheduleActivity form = follow(WorkingScheduleActivity.class);
        // The spinner gets its adapter once the availability codes load, so it is polled.
        waitFor("the availability codes", () -> form.spinnerAvailable.getAdapter() != null);
        assertEquals("Available", form.spinnerAvailable.getAdapter().getItem(0));
        return form;
    }

    /**
     * Opens the picker from the field's row and confirms with done; DatePicker months count from
     * 0, so March, 3, is passed as 2.
     */
    private static void pickDate(Activity form, int field, LocalDate date) {
        form.findViewById(field).performClick();
        ((DatePicker) form.findViewById(R.id.setwork_datepicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        form.findViewById(R.id.setwork_datepick_done_btn).performClick();
    }

    /**
     * Hours are 24-hour: 22 shows as 10:00 PM.
     */
    private static void pickTime(Activity form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        TimePicker picker = form.findViewById(R.id.setwork_timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        form.findViewById(R.id.setwork_timepick_done_btn).performClick();
    }

    /**
     * Joins the two texts with one space, so two empty fields give " ".
     */
    private static String fields(Activity form, int from, int to) {
        return form.<TextView>findViewById(from).getText() + " " + form.<TextView>findViewById(to).getText();
    }

    /** Answers the time-order question as the user would, and hands the form the dialog's result. */
    private void answer(Activity form, int button) {
        Intent question = startedIntent(ConfirmationDialogActivity.class);
        // Built from the intent the form started, so the result handed back matches the form's own
        // request.
        ConfirmationDialogActivity dialog = Robolectric.buildActivity(ConfirmationDialogActivity.class, question).setup().get();
        dialog.findViewById(button).performClick();
        shadowOf(form).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The message of the alert the app opened last, or null. */
    private String alert() {
        // Drains every started screen, keeping the last AlertDialogActivity; screens of other
        // kinds are dropped from the queue.
        Intent next, last = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(AlertDialogActivity.class.getName())) last = next;
        }
        // The message is read from the intent's extra, without opening the alert screen.
        return last == null ? null : last.getStringExtra("1001");
    }

    /** The rows a list shows, one per line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // getView with no recycled view builds every row, including those not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }
}
