/*
 * Drives the SDK against a local KastleServer to check that saving office-hour settings schedules
 * alarms through AlarmManager, as seen by Robolectric's ShadowAlarmManager. Each test saves a
 * KSAdvanceSettingModel through the service interactor, waits for the result callback, then
 * inspects the scheduled alarms. The first test finds the alarm at 6:45, half an hour before the
 * 7:15 start, fires it and expects KSBLEService to be started. The second checks that mode 4
 * clears every alarm and that saving mode 2 again restores them.
 */
package com.dallanex.kastlesdk.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLEService;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Working-hours alarms: saving the user's office hours (advance preferences) schedules alarms
 * half an hour before the start and an hour after the end; the start alarm switches BLE on.
 */
@RunWith(RobolectricTestRunner.class)
public class KSWorkingHoursAlarmJobTest {
    private static final String EMAIL = "alex.morgan@example.com";

    private KastleServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(server.url());
        app = RuntimeEnvironment.getApplication();
        KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
        KastleHost.registerUser(server, EMAIL);
    }

    @After
    public void tearDown() {
        // Clearing the base URL keeps later tests from reaching this test's stopped server.
        KSConfigurationManager.setServerBaseUrl(null);
        server.stop();
    }

    @Test
    public void officeHoursScheduleTheAlarmThatStartsBle() throws Exception {
        KSAdvanceSettingModel hours = new KSAdvanceSettingModel();
        hours.setModeOfOperation(2);
        hours.setWorkingDaysList(Arrays.asList(1, 2, 4, 8, 16, 32, 64));
        hours.setOfficeStartHours(7);
        hours.setOfficeStartMinutes(15);
        hours.setOfficeEndHours(19);
        hours.setOfficeEndMinutes(45);
        AtomicReference<KSServiceResponse> saved = new AtomicReference<>();
        // The result arrives asynchronously, so the callback stores it in an AtomicReference and
        // waitFor polls until it is set; a null error is required for the test to go on.
        DallanexManager.getInstance().fetchServiceManagerInteractor().saveAdvanceSetting(hours, saved::set);
        KastleHost.waitFor(() -> saved.get() != null);
        assertNull(saved.get().getError());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Polls until at least six alarms exist, since scheduling may finish after the save
        // callback has run.
        KastleHost.waitFor(() -> alarms.getScheduledAlarms().size() >= 6);
        ShadowAlarmManager.ScheduledAlarm start = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Each trigger time is read back as hour and minute in the default time zone; 7:15
            // minus thirty minutes gives 6:45. If several alarms match, the last one found is
            // kept.
            if (at.get(Calendar.HOUR_OF_DAY) == 6 && at.get(Calendar.MINUTE) == 45) {
                start = alarm;
            }
        }
        assertTrue("start alarm at 6:45", start != null);
        // The server holds the start time in minutes under preference key 5: 7 * 60 + 15 = 435.
        assertEquals(Integer.valueOf(7 * 60 + 15), server.state().user(EMAIL).preferences().get(5));

        // getNextStartedService removes each queued service start, so starts left over from init
        // or registration cannot satisfy the check after the alarm fires.
        while (shadowOf(app).getNextStartedService() != null) {
            // only the alarm's start counts
        }
        alarms.fireAlarm(start);
        // peekNextStartedService looks without removing; the wait ends once the next recorded
        // start targets KSBLEService.
        KastleHost.waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && KSBLEService.class.getName().equals(started.getComponent().getClassName());
        });
    }

    @Test
    public void leavingAutoModeSchedulesTheAlarmsAgain() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        save(2);
        KastleHost.waitFor(() -> alarms.getScheduledAlarms().size() >= 6);
        save(4);
        // Checked without waiting, so the alarms must already be cancelled by the time the mode 4
        // save has reported back.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Back from auto mode with the same office hours.
        save(2);
        assertTrue(alarms.getScheduledAlarms().size() >= 6);
    }

    /**
     * Saves the fixed office hours 7:15 to 19:45 with the given mode and fails the test if the
     * server reports an error.
     */
    private void save(int mode) throws Exception {
        KSAdvanceSettingModel settings = new KSAdvanceSettingModel();
        settings.setModeOfOperation(mode);
        settings.setWorkingDaysList(Arrays.asList(1, 2, 4, 8, 16, 32, 64));
        settings.setOfficeStartHours(7);
        settings.setOfficeStartMinutes(15);
        settings.setOfficeEndHours(19);
        settings.setOfficeEndMinutes(45);
        AtomicReference<KSServiceResponse> saved = new AtomicReference<>();
        DallanexManager.getInstance().fetchServiceManagerInteractor().saveAdvanceSetting(settings, saved::set);
        KastleHost.waitFor(() -> saved.get() != null);
        assertNull(saved.get().getError());
    }
}
