/*
 * Robolectric tests for the three alert-editing screens and for the seva info tab, run against the
 * Firebase database. Each test signs a user in, seeds dates under that user's profile with store,
 * then opens a screen. It drives the screen's rows, date pickers and spinners and reads the
 * database back. Dates are stored as yyyyMMdd strings and shown in a long form such as 05th Jan
 * 2027. The list's last row is the add row, which has no date view.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.telvania.garuda.accomodation.AccomodationAlertsActivity;
import org.telvania.garuda.edarshan.SpecialDarshanAlertsActivity;
import org.telvania.garuda.seva.SevaActivity;
import org.telvania.garuda.seva.SevaAlertsActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertsScreensTest {

    /**
     * Formatted with Locale.US so its digits stay ASCII even when a test switches the default
     * locale, as the Arabic-locale test does.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    @Before
    public void setUp() {
        // Each test relies on this reset; the registration test, for one, signs no user in and
        // expects the unregistered dialog.
        TestSupport.reset();
    }

    private static void store(String path, Object value) {
        // child accepts a slash-separated path, so one call can write a whole list or a single
        // seva's list.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    private static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // setup drives create, start and resume, so the screen is showing and listening before
        // settle runs.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs pending callbacks and frames, so lists and spinners are laid out. */
    private static void settle() {
        // Idles the main looper for one second of simulated time, so delayed posts run as well.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static RecyclerView list(Activity activity) {
        // Settles first, so the RecyclerView's children reflect the latest data.
        settle();
        return (RecyclerView) activity.findViewById(R.id.alert_list);
    }

    private static View row(Activity activity, int index) {
        // The index counts laid-out children, which matches adapter positions only while every row
        // fits on screen.
        return list(activity).getChildAt(index);
    }

    /** The shown dates, with "+" for the add row. */
    private static List<String> shownRows(Activity activity) {
        RecyclerView list = list(activity);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            TextView date = (TextView) list.getChildAt(i).findViewById(R.id.alert_date);
            // Only the add row lacks an alert_date view, which is how it is told apart.
            rows[i] = date == null ? "+" : date.getText().toString();
        }
        return Arrays.asList(rows);
    }

    /** Picks a new date for a row in its date picker, checking the date it opens at. */
    private static void pickDate(Activity activity, int index, String opensAt, int year, int month, int day) {
        row(activity, index).findViewById(R.id.alert_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker datePicker = picker.getDatePicker();
        // DatePicker months are zero-based, so one is added for the yyyyMMdd check. updateDate
        // below takes the month as passed, so month 2 means March.
        assertEquals(opensAt, String.format(Locale.US, "%04d%02d%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
        picker.updateDate(year, month, day);
        // The positive button fires the dialog's date-set listener, which hands the new date to
        // the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.submit).performClick();
        settle();
        // The latest dialog must be the save confirmation, and its title view carries the message.
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alerts saved successfully.",
                ((TextView) saved.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void accomodationAlertsEditAndSaveTheDates() {
        TestSupport.signIn("u1");
        String path = "user_profile/u1/accomodation_alert_definitions";
        // The middle entry is not a date; the test expects it hidden and, after Save, not written
        // back.
        store(path, Arrays.asList("20270105", "not a date", "20270210"));
        Activity activity = open(AccomodationAlertsActivity.class);
        assertEquals(Arrays.asList("05th Jan 2027", "10th Feb 2027", "+"), shownRows(activity));

        // Tapping the add row at index 2 adds today, giving 05 Jan, 10 Feb, today and the add row;
        // removing row 0 then leaves 10 Feb first.
        row(activity, 2).performClick();
        row(activity, 0).findViewById(R.id.remove_alert).performClick();
        // Row 0 now opens at 20270210; month 2 is March, so it becomes 20270315 and the rows are
        // 15 Mar, today and the add row.
        pickDate(activity, 0, "20270210", 2027, 2, 15);
        assertEquals(3, shownRows(activity).size());
        // Nothing is stored before Save.
        assertEquals(Arrays.asList("20270105", "not a date", "20270210"), TestSupport.read(path));

        save(activity);
        // Save writes only the dates now in the rows, so the unreadable entry stored earlier is
        // gone.
        assertEquals(Arrays.asList("20270315", TODAY), TestSupport.read(path));
    }

    @Test
    public void specialDarshanAlertsSaveOnEveryChange() {
        TestSupport.signIn("u2");
        String path = "user_profile/u2/special_darshan_alert_definitions";
        store(path, Collections.singletonList("20270105"));
        Activity activity = open(SpecialDarshanAlertsActivity.class);
        assertEquals(Arrays.asList("05th Jan 2027", "+"), shownRows(activity));

        // This screen writes at once: today appears in the database without any Save.
        row(activity, 1).performClick();
        assertEquals(Arrays.asList("20270105", TODAY), TestSupport.read(path));
        // Month 11 is December, so 05 Jan becomes 20271231 in storage straight away.
        pickDate(activity, 0, "20270105", 2027, 11, 31);
        assertEquals(Arrays.asList("20271231", TODAY), TestSupport.read(path));
        // Row 1 is today's alert, so only the December date is left.
        row(activity, 1).findViewById(R.id.remove_alert).performClick();
        assertEquals(Collections.singletonList("20271231"), TestSupport.read(path));
        assertEquals(Arrays.asList("31st Dec 2027", "+"), shownRows(activity));
    }

    @Test
    public void sevaAlertsSaveEachSevasDatesAndDropEmptySevas() {
        TestSupport.signIn("u3");
        String path = "user_profile/u3/seva_alert_definitions";
        Map<String, List<String>> stored = new LinkedHashMap<>();
        stored.put("UnjalSeva", Arrays.asList("20270301", "20270302"));
        stored.put("Archana", Collections.singletonList("20270105"));
        store(path, stored);
        Activity activity = open(SevaAlertsActivity.class);
        // Archana's date is listed before UnjalSeva's although UnjalSeva was stored first, so the
        // order does not come from the map's insertion order.
        assertEquals(Arrays.asList("05th Jan 2027", "01st Mar 2027", "02nd Mar 2027", "+"), shownRows(activity));
        // Spinner positions identify the seva type: the test expects Archana at 3 and UnjalSeva at
        // 8.
        assertEquals(3, ((Spinner) row(activity, 0).findViewById(R.id.seva_type)).getSelectedItemPosition());
        assertEquals(8, ((Spinner) row(activity, 1).findViewById(R.id.seva_type)).getSelectedItemPosition());

        ((Spinner) row(activity, 0).findViewById(R.id.seva_type)).setSelection(7);
        // Lets the spinner's selection callback run, moving the 05 Jan alert to the seva at
        // position 7, which is stored below as Vasanthotsavam.
        settle();
        // Removes 01 Mar from UnjalSeva; Archana now has no dates left and is missing from what
        // Save writes.
        row(activity, 1).findViewById(R.id.remove_alert).performClick();
        save(activity);

        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("UnjalSeva", Collections.singletonList("20270302"));
        expected.put("Vasanthotsavam", Collections.singletonList("20270105"));
        // Map equals ignores entry order, so the order is checked only through the shown rows.
        assertEquals(expected, TestSupport.read(path));
        // The list is rebuilt from what was stored, in key order.
        assertEquals(Arrays.asList("02nd Mar 2027", "05th Jan 2027", "+"), shownRows(activity));
    }

    @Test
    public void newAlertDatesAreStoredInAsciiDigitsInAnyLocale() {
        Locale locale = Locale.getDefault();
        // This locale formats numbers with Arabic-Indic digits by default, so the stored value
        // matches TODAY only if it was written in ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            TestSupport.signIn("u6");
            Activity accomodation = open(AccomodationAlertsActivity.class);
            // With nothing stored, row 0 is the add row.
            row(accomodation, 0).performClick();
            save(accomodation);
            assertEquals(Collections.singletonList(TODAY),
                    TestSupport.read("user_profile/u6/accomodation_alert_definitions"));
            // No Save here, since this screen writes on every change.
            row(open(SpecialDarshanAlertsActivity.class), 0).performClick();
            assertEquals(Collections.singletonList(TODAY),
                    TestSupport.read("user_profile/u6/special_darshan_alert_definitions"));
        } finally {
            // Restored in finally, so a failing assertion cannot leave the Arabic locale in place
            // for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void datePickersOpenAtTodayForUnreadableStoredDates() {
        TestSupport.signIn("u7");
        // Accepted by the lenient date check, but its first four characters are no number.
        List<String> unreadable = Collections.singletonList(" 20270105");
        store("user_profile/u7/accomodation_alert_definitions", unreadable);
        store("user_profile/u7/special_darshan_alert_definitions", unreadable);
        // Seva alerts are keyed by seva name, so the unreadable date sits in one seva's list.
        store("user_profile/u7/seva_alert_definitions/Archana", unreadable);
        for (Class<? extends Activity> screen : Arrays.asList(AccomodationAlertsActivity.class,
                SpecialDarshanAlertsActivity.class, SevaAlertsActivity.class)) {
            // Each picker must open at today; month 0, day 5 then picks 5 January 2027 for the
            // row.
            pickDate(open(screen), 0, TODAY, 2027, 0, 5);
        }
    }

    @Test
    public void alertsScreensListenToTheDatabaseOnlyWhileOpen() {
        TestSupport.signIn("u8");
        Map<Class<? extends Activity>, String> screens = new LinkedHashMap<>();
        screens.put(AccomodationAlertsActivity.class, "accomodation_alert_definitions");
        screens.put(SpecialDarshanAlertsActivity.class, "special_darshan_alert_definitions");
        for (Map.Entry<Class<? extends Activity>, String> screen : screens.entrySet()) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.getKey()).setup();
            // The adapter is kept so that its count can still be read after the screen is torn
            // down.
            RecyclerView.Adapter<?> adapter = list(controller.get()).getAdapter();
            // After destroy, the write below must not reach the adapter, so its count stays at 1,
            // the add row alone.
            controller.pause().stop().destroy();
            store("user_profile/u8/" + screen.getValue(), Collections.singletonList("20270105"));
            settle();
            assertEquals(1, adapter.getItemCount());
        }

        ActivityController<SevaAlertsActivity> seva = Robolectric.buildActivity(SevaAlertsActivity.class).setup();
        RecyclerView.Adapter<?> adapter = list(seva.get()).getAdapter();
        // The seva screen is only paused, not destroyed, to show that it stops listening on pause.
        seva.pause();
        store("user_profile/u8/seva_alert_definitions/Archana", Collections.singletonList("20270105"));
        settle();
        assertEquals(1, adapter.getItemCount());
        seva.resume();
        settle();
        // Resuming picks up the write made while paused: one date plus the add row.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void withoutUserAlertsAskToRegister() {
        // No signIn here, so the screen has no user.
        Activity activity = open(SevaAlertsActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected title keeps its trailing space and must match character for character.
        assertEquals("You are not registered, please register to use alerts. ",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // The test expects the splash screen to be started with this action, not by a plain
        // launch.
        assertEquals("registerFromAlerts", splash.getAction());
        // Nothing may be written under user_profile when no user is signed in.
        assertNull(TestSupport.read("user_profile"));
    }

    @Test
    public void sevaInfoShowsDatabaseTextElseDefault() {
        // The stored info holds HTML tags, and the shown text is expected without them.
        store("global/seva_specific_info/ThomalaSeva", "<b>Garlands</b> of flowers");
        Activity activity = open(SevaActivity.class);
        TextView info = (TextView) activity.findViewById(R.id.info_text);
        // info_text holds the fixed introduction, whatever the spinner shows.
        assertTrue(info.getText().toString().startsWith("Arjitha sevas are the paid sevas"));
        Spinner spinner = (Spinner) activity.findViewById(R.id.seva_type_spinner);
        TextView sevaInfo = (TextView) activity.findViewById(R.id.seva_specific_info);

        // Position 2 is ThomalaSeva, whose stored text replaces the default.
        spinner.setSelection(2);
        settle();
        assertEquals("Garlands of flowers", sevaInfo.getText().toString());
        // Position 3 has nothing stored, so the text falls back to the same index of the
        // seva_specific_info string array.
        spinner.setSelection(3);
        settle();
        assertEquals(activity.getResources().getStringArray(R.array.seva_specific_info)[3],
                sevaInfo.getText().toString());
    }

    @Test
    public void sevaInfoFollowsTheDatabaseWhileShown() {
        ActivityController<SevaActivity> controller = Robolectric.buildActivity(SevaActivity.class).setup();
        // The writes below target Suprabhatam, the seva the test expects to be selected when the
        // screen opens.
        settle();
        TextView sevaInfo = (TextView) controller.get().findViewById(R.id.seva_specific_info);
        // Text that arrives after the first selection replaces the default at once.
        store("global/seva_specific_info/Suprabhatam", "Before <i>dawn</i>");
        settle();
        assertEquals("Before dawn", sevaInfo.getText().toString());

        // Once destroyed, the screen must ignore later writes, so the text stays at the earlier
        // value.
        controller.pause().stop().destroy();
        store("global/seva_specific_info/Suprabhatam", "At dawn");
        settle();
        assertEquals("Before dawn", sevaInfo.getText().toString());
    }
}
