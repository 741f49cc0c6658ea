package com.weather.chanel.pandevaccu.forecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.service.AlarmService;
import com.weather.chanel.pandevaccu.forecast.service.NotificationService;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;

import java.util.Calendar;
import java.util.Random;

/**
 * Notification settings, opened from the drawer: the daily notification (AlarmService at about
 * 06, 12 and 18 h, request codes 111 to 113) and the ongoing notification (NotificationService
 * every 30 minutes, request code 0, notification 1122), stored under the keys and types that the
 * settings screen and the drawer use.
 */
public class NotificationSetting extends AppCompatActivity {
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    private final PreferenceHelper preferenceHelper = new PreferenceHelper();
    private ToggleButton toggleDaily, toggleOngoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        toggleDaily = findViewById(R.id.tg_alarm);
        toggleOngoing = findViewById(R.id.tg_notifi_ongoing);
        showSettings();
    }

    /**
     * Shows the stored choices, then acts on the user's. The preference is saved before the
     * services run, since they read it.
     */
    private void showSettings() {
        toggleDaily.setOnCheckedChangeListener(null);
        toggleOngoing.setOnCheckedChangeListener(null);
        toggleDaily.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this)));
        toggleOngoing.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));

        toggleDaily.setOnCheckedChangeListener((button, isChecked) -> {
            if (refused())
                return;
            PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", isChecked + "", this);
            setDailyAlarms(isChecked);
        });
        toggleOngoing.setOnCheckedChangeListener((button, isChecked) -> {
            if (refused())
                return;
            preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", isChecked, this);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), FLAGS);
            if (isChecked) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
                startService(new Intent(this, NotificationService.class));
            } else {
                alarmManager.cancel(pendingIntent);
                NotificationManagerCompat.from(this).cancel(1122);
            }
        });
    }

    /**
     * While the app may not post notifications, a change is refused with the app's toast and the
     * toggles go back to the stored choices.
     */
    private boolean refused() {
        if (new NotificationChecker(this).isNotificationEnabled())
            return false;
        Toast.makeText(this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        showSettings();
        return true;
    }

    /**
     * One daily alarm each at 06, 12 and 18 h with a random minute 6 to 10 and second, the next of
     * each in the future, carrying the HOUR_OF_DAY extra that AlarmService reads; or their cancel.
     */
    private void setDailyAlarms(boolean on) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Random random = new Random();
        int minute = random.nextInt(5) + 6;
        int second = random.nextInt(59);
        for (int i = 0; i < 3; i++) {
            int hour = 6 + 6 * i;
            Intent intent = new Intent(this, AlarmService.class).putExtra("HOUR_OF_DAY", hour);
            PendingIntent pendingIntent = PendingIntent.getService(this, 111 + i, intent, FLAGS);
            if (!on) {
                alarmManager.cancel(pendingIntent);
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
