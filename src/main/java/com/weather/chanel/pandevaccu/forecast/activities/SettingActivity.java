/*
 * Runs the unit and notification settings screen, or skips it. Unless opened in reset mode, a
 * launch whose remember flag is already saved goes straight to the main screen and closes. When
 * the screen is shown, each unit row opens a tooltip dropdown. Each option writes a numeric or
 * boolean code into a Settings object and updates the row label, and the toggles write their flags
 * there too. Nothing is persisted until Done, which saves that object and a set of individual
 * preference keys, schedules or cancels the daily and half-hourly alarms, notifies three listeners
 * and opens the main screen. The unit codes set by the dropdowns must match those decoded in
 * restoreSettings.
 */
package com.weather.chanel.pandevaccu.forecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.startup.helper.AppInitializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.base.BaseActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.DisplayUtils;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.LocationNetwork;
import com.weather.chanel.pandevaccu.forecast.models.Settings;
import com.weather.chanel.pandevaccu.forecast.network.LocationDetector;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.service.AlarmService;
import com.weather.chanel.pandevaccu.forecast.service.NotificationService;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

import java.util.Calendar;
import java.util.Random;

/**
 * Listens for taps on any of the five dropdown tooltips, so the tooltip fields stay correct when a
 * dropdown is closed by tapping it rather than its row.
 */
public class SettingActivity extends BaseActivity implements ToolTipView.OnToolTipViewClickedListener {
    /**
     * The five setting rows open the dropdowns, while mainView and statusBarOverlay are also sized
     * for the system bars in restoreSettings.
     */
    private LinearLayout statusBarOverlay, mainView, temperatureSettingLayout, timeSettingLayout, precipitationSettingLayout, windSpeedSettingLayout,
            pressureSettingLayout;
    /**
     * Bound in onCreate; when notifications are disabled they are made unclickable but still show
     * the restored state.
     */
    ToggleButton dailyNotificationToggle, ongoingNotificationToggle;
    private ToggleButton lockScreenToggle;
    private TextView temperatureText, timeText, precipitationText, windSpeedText, pressureText;
    private ScrollView settingScroll;
    /**
     * True when the launching intent carries key_resetting_unit. It bypasses the
     * remembered-settings forward, hides the lock-screen, notification and status bar rows, and
     * keeps Done from saving the first-settings flag.
     */
    private boolean isResetting = false;
    /**
     * Row handlers treat a non-null tooltip field as an open dropdown, so every path in this class
     * that removes a tooltip also nulls its field.
     */
    private ToolTipView temperatureTooltip, timeTooltip;
    private ToolTipView precipitationTooltip, windSpeedTooltip, pressureTooltip;
    private ToolTipRelativeLayout tooltipLayout;
    /**
     * This instance serves the boolean getters and setters; string, int and object preferences go
     * through static methods of the same class.
     */
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private Toolbar toolbar;
    private NotificationChecker notificationChecker;
    /**
     * Working copy of every choice on the screen: filled by restoreSettings, changed by the
     * dropdowns and toggles, and persisted only by the Done handler.
     */
    private Settings settings = new Settings();

    /**
     * Repeats every 24 hours (86400000 ms) from today's hour:minute:second. The request code keeps
     * the three daily alarms apart as separate PendingIntents; cancelDailyNotifications uses the
     * same codes. Milliseconds are left at the current value. A time already passed today is
     * moved to tomorrow. On API 19 and above, setRepeating is inexact.
     */
    private void scheduleDailyAlarm(int requestCode, int hour, int minute, int second) {
        // Intent.filterEquals ignores extras, so cancelDailyNotifications can match these alarms
        // by component and request code without repeating HOUR_OF_DAY.
        Intent intent = new Intent(getActivityContext(), AlarmService.class).putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example: at 14:00 the 6:08 slot has already passed, so its first run is 6:08 tomorrow,
        // while the 18:08 slot still fires today; a time exactly equal to now also moves to
        // tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void scheduleDailyNotifications() {
        // nextInt(5)+6 gives minutes 6 to 10 and nextInt(59) gives seconds 0 to 58. One pair is
        // shared by all three alarms, so a draw of 8 and 30 schedules 6:08:30, 12:08:30 and
        // 18:08:30.
        int minute = new Random().nextInt(5) + 6;
        int second = new Random().nextInt(59);
        // Request codes 111, 112 and 113 must stay in step with those recreated in
        // cancelDailyNotifications.
        scheduleDailyAlarm(111, 6, minute, second);
        scheduleDailyAlarm(112, 12, minute, second);
        scheduleDailyAlarm(113, 18, minute, second);
    }

    private void scheduleOngoingNotification() {
        Intent intent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, then every 30 minutes. Request code 0 is the one
        // cancelOngoingNotification recreates, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with that code before registration.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, PendingIntent.getService(getActivityContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Builds a two-option list inside a tooltip anchored to the temperature arrow image. Picking
     * an option updates only the label and settings.isTemperatureF; saving is left to Done. The
     * row handler closes other dropdowns before calling this.
     */
    private void showTemperatureDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView celsiusView = new TextView(this);
        celsiusView.setText(getString(R.string.C));
        celsiusView.setTextColor(Color.parseColor("#E91E63"));
        // Padding values are in pixels, so the option spacing varies with screen density.
        celsiusView.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(celsiusView);

        celsiusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label copies the option's own text, so it matches what restoreSettings shows
                // for the same flag.
                temperatureText.setText(celsiusView.getText());
                settings.isTemperatureF = false;
                // The null check covers a tap that arrives after the tooltip was already dismissed
                // and its field cleared elsewhere.
                if (temperatureTooltip != null) {
                    temperatureTooltip.remove();
                    temperatureTooltip = null;
                }
            }
        });

        TextView fahrenheitView = new TextView(this);
        fahrenheitView.setText(getString(R.string.F));
        fahrenheitView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(fahrenheitView);

        fahrenheitView.setPadding(50, 10, 50, 10);
        fahrenheitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                temperatureText.setText(fahrenheitView.getText());
                settings.isTemperatureF = true;
                if (temperatureTooltip != null) {
                    temperatureTooltip.remove();
                    temperatureTooltip = null;
                }
            }
        });

        // The list becomes the tooltip content. showToolTipForView returns the live view, which is
        // stored so later taps can remove it.
        ToolTip temperatureTooltipBuilder = new ToolTip();
        temperatureTooltipBuilder.withContentView(dropdownLayout);

        temperatureTooltip = tooltipLayout.showToolTipForView(temperatureTooltipBuilder, findViewById(R.id.img_temp_dropdown));
        // A tap on the tooltip body reaches onToolTipViewClicked, which clears this field.
        temperatureTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Same scheme as showTemperatureDropdown for the clock format: the 12-hour option sets
     * settings.isTimeFormat12 to true, and the 24-hour option sets it to false.
     */
    private void showTimeFormatDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView twelveHourView = new TextView(this);
        twelveHourView.setText(getString(R.string.TwelveHour));
        twelveHourView.setTextColor(Color.parseColor("#E91E63"));
        twelveHourView.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(twelveHourView);

        twelveHourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(twelveHourView.getText());
                settings.isTimeFormat12 = true;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        TextView twentyFourHourView = new TextView(this);
        twentyFourHourView.setText(getString(R.string.TwentyFourHour));
        twentyFourHourView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(twentyFourHourView);

        twentyFourHourView.setPadding(50, 10, 50, 10);
        twentyFourHourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(twentyFourHourView.getText());
                settings.isTimeFormat12 = false;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        ToolTip timeTooltipBuilder = new ToolTip();
        timeTooltipBuilder.withContentView(dropdownLayout);

        timeTooltip = tooltipLayout.showToolTipForView(timeTooltipBuilder, findViewById(R.id.img_time_dropdown));
        timeTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Three options map to windSpeedUnit codes 0, 1 and 2 for the distance_km, distance_mi and
     * distance_mpers labels. The Done handler derives isDistanceKm from this code, and
     * restoreSettings decodes the same values.
     */
    private void showWindSpeedDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView kmView = new TextView(this);
        kmView.setText(getString(R.string.distance_km));
        kmView.setTextColor(Color.parseColor("#E91E63"));
        kmView.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(kmView);

        kmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(kmView.getText());
                settings.windSpeedUnit = 0;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        TextView miView = new TextView(this);
        miView.setText(getString(R.string.distance_mi));
        miView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(miView);

        miView.setPadding(50, 10, 50, 10);
        miView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(miView.getText());
                settings.windSpeedUnit = 1;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        TextView mpersView = new TextView(this);
        mpersView.setText(getString(R.string.distance_mpers));
        mpersView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(mpersView);

        mpersView.setPadding(50, 10, 50, 10);
        mpersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(mpersView.getText());
                settings.windSpeedUnit = 2;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        ToolTip windSpeedTooltipBuilder = new ToolTip();
        windSpeedTooltipBuilder.withContentView(dropdownLayout);

        windSpeedTooltip = tooltipLayout.showToolTipForView(windSpeedTooltipBuilder, findViewById(R.id.img_wind_speed_dropdown));
        windSpeedTooltip.setOnToolTipViewClickedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When a result for request code 1102 arrives and overlay permission is still missing,
        // unchecking the toggle fires its listener with false. That sets settings.isLockScreen to
        // false without asking for permission again.
        if (requestCode == 1102 && !WeatherUtils.hasOverlayPermission(this)) {
            lockScreenToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super, so leaving the screen plays this slide pair.
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Any exception from startup initialization is printed and ignored, so the screen
            // still builds.
            AppInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_setting);
        try {
            // getExtras() is null when the intent has no extras; the resulting exception is
            // swallowed and isResetting stays false.
            this.isResetting = getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception ignored) {
        }
        // Short-circuit order matters. In reset mode openMainIfRemembered is never called, so the
        // screen shows even when settings are remembered. Otherwise a true result means
        // MainActivity was started and this activity finished, and none of the views below are
        // bound.
        if (this.isResetting || !openMainIfRemembered()) {
            this.notificationChecker = new NotificationChecker(getActivityContext());
            TextView doneView = findViewById(R.id.tvDone);
            lockScreenToggle = findViewById(R.id.tgLock_settings);
            temperatureSettingLayout = findViewById(R.id.layout_temp_setting);
            timeSettingLayout = findViewById(R.id.layout_time_setting);
            precipitationSettingLayout = findViewById(R.id.layout_precipitation_setting_setting);
            windSpeedSettingLayout = findViewById(R.id.layout_wind_speed_setting_setting);
            pressureSettingLayout = findViewById(R.id.layout_pressure_setting);
            dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
            ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);
            temperatureText = findViewById(R.id.txt_temp_setting);
            timeText = findViewById(R.id.txt_time_setting);
            precipitationText = findViewById(R.id.txt_precipitation_setting);
            windSpeedText = findViewById(R.id.txt_wind_speed_setting);
            pressureText = findViewById(R.id.txt_pressure_setting);
            settingScroll = findViewById(R.id.setting_scroll);
            toolbar = findViewById(R.id.toolbar);
            mainView = findViewById(R.id.main_view);
            statusBarOverlay = findViewById(R.id.status_bar_overlay);
            // These listeners are attached before restoreSettings calls setChecked, so restoring a
            // checked lock-screen state also runs the overlay permission check. The request does
            // not hold back the flag: settings.isLockScreen follows the toggle at once, and
            // onActivityResult may undo it.
            lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked && !WeatherUtils.hasOverlayPermission(SettingActivity.this)) {
                        WeatherUtils.requestOverlayPermission(SettingActivity.this);
                    }
                    settings.isLockScreen = isChecked;
                }
            });
            // Toggling closes any open dropdown and records the flag; scheduling waits for Done.
            dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    dismissDropdowns();
                    settings.isDailyNotification = isChecked;
                }
            });
            ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    dismissDropdowns();
                    settings.isOngoingNotification = isChecked;
                }
            });
            // Checked once at creation. Unclickable toggles can still be set by setChecked, so
            // they show the restored state.
            if (notificationChecker.isNotificationEnabled()) {
                dailyNotificationToggle.setClickable(true);
                ongoingNotificationToggle.setClickable(true);
            } else {
                dailyNotificationToggle.setClickable(false);
                ongoingNotificationToggle.setClickable(false);
            }
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In reset mode this replaces the main screen that opened this one, which
                    // opens afresh in the new units.
                    Intent intent = new Intent(getActivityContext(), MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    // KEY_REMEMBER "true" makes later launches skip this screen in
                    // openMainIfRemembered. Only the first run asks the main screen for its GPS
                    // prompt.
                    if (!isResetting)
                        preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getApplicationContext());
                    // Distances follow the wind speed choice: miles only with mph.
                    settings.isDistanceKm = settings.windSpeedUnit != 1;
                    // Runs after isDistanceKm is set, so the stored object and KEY_KM_DISTANCE
                    // agree. Flags saved here as "true"/"false" strings must be read with
                    // getStringKey and Boolean.parseBoolean, and the boolean ones with
                    // getBooleanSPR, as restoreSettings does.
                    PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", getApplicationContext());
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", settings.isDistanceKm + "", getApplicationContext());
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", getApplicationContext());
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());
                    preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                    // KEY_CURRENT_LOCATION is written as true on every Done, whatever was chosen.
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    // Unit codes are saved as ints under the keys restoreSettings reads back,
                    // passing 0, 0 and 1 as the third argument.
                    PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, SettingActivity.this);
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, SettingActivity.this);
                    PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, SettingActivity.this);
                    // Alarms are touched only while notifications are enabled. Otherwise the saved
                    // flags stay as chosen but nothing is scheduled or cancelled, and one toast
                    // says so.
                    if (notificationChecker.isNotificationEnabled()) {
                        if (settings.isDailyNotification) {
                            scheduleDailyNotifications();
                        } else {
                            cancelDailyNotifications();
                        }
                    } else {
                        Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                    }
                    if (notificationChecker.isNotificationEnabled()) {
                        if (settings.isOngoingNotification) {
                            scheduleOngoingNotification();
                        } else {
                            cancelOngoingNotification();
                        }
                    }
                    // These three listeners fire after every preference above is written, whether
                    // or not the related value changed.
                    AdHolder.temperatureNotifier.onChanged();
                    AdHolder.distanceNotifier.onChanged();
                    AdHolder.timeFormatNotifier.onChanged();
                    // Finishing after startActivity takes the settings screen off the back stack,
                    // so Back from the main screen does not return here.
                    finish();
                    overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
                }
            });
            // Dropdowns are added to this container, which is made visible before any row can open
            // one.
            tooltipLayout = findViewById(R.id.popup_parrent);
            tooltipLayout.setVisibility(View.VISIBLE);
            // Each row toggles its own dropdown. A closed one first closes any other, so at most
            // one dropdown shows at a time; an open one is removed and its field cleared.
            temperatureSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (temperatureTooltip == null) {
                        dismissDropdowns();
                        showTemperatureDropdown();
                    } else {
                        temperatureTooltip.remove();
                        temperatureTooltip = null;
                    }
                }
            });
            timeSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (timeTooltip == null) {
                        dismissDropdowns();
                        showTimeFormatDropdown();
                    } else {
                        timeTooltip.remove();
                        timeTooltip = null;
                    }
                }
            });
            precipitationSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (precipitationTooltip == null) {
                        dismissDropdowns();
                        showPrecipitationDropdown();
                    } else {
                        precipitationTooltip.remove();
                        precipitationTooltip = null;
                    }
                }
            });
            windSpeedSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (windSpeedTooltip == null) {
                        dismissDropdowns();
                        showWindSpeedDropdown();
                    } else {
                        windSpeedTooltip.remove();
                        windSpeedTooltip = null;
                    }
                }
            });
            pressureSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pressureTooltip == null) {
                        dismissDropdowns();
                        showPressureDropdown();
                    } else {
                        pressureTooltip.remove();
                        pressureTooltip = null;
                    }
                }
            });
            // A tap on the main view or any scroll of the settings list closes the open dropdown.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDropdowns();
                }
            });
            settingScroll.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            dismissDropdowns();
                        }
                    });
            // Runs last so every view and listener is in place before saved values are pushed into
            // the labels, toggles and settings.
            restoreSettings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location detection restarts on every resume, including the return from the overlay
        // permission screen.
        new LocationDetector(this).detectLocation(this);
    }

    /**
     * Recreates the three PendingIntents with the request codes used in scheduleDailyNotifications
     * and cancels their alarms. Only Done calls this, and only with notifications enabled and the
     * daily toggle off.
     */
    private void cancelDailyNotifications() {
        Intent intent = new Intent(this, AlarmService.class);
        PendingIntent morningAlarm = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent noonAlarm = PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent eveningAlarm = PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(morningAlarm);
        alarmManager.cancel(noonAlarm);
        alarmManager.cancel(eveningAlarm);
    }

    private void cancelOngoingNotification() {
        // Request code 0 and NotificationService match those in scheduleOngoingNotification.
        PendingIntent pendingIntent = PendingIntent.getService(getActivityContext(), 0, new Intent(getActivityContext(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    /**
     * Removes every open dropdown and clears its field. It does nothing when none is open and runs
     * before any row opens its own dropdown.
     */
    private void dismissDropdowns() {
        if (temperatureTooltip != null) {
            temperatureTooltip.remove();
            temperatureTooltip = null;
        }
        if (timeTooltip != null) {
            timeTooltip.remove();
            timeTooltip = null;
        }
        if (precipitationTooltip != null) {
            precipitationTooltip.remove();
            precipitationTooltip = null;
        }
        if (windSpeedTooltip != null) {
            windSpeedTooltip.remove();
            windSpeedTooltip = null;
        }
        if (pressureTooltip != null) {
            pressureTooltip.remove();
            pressureTooltip = null;
        }
    }

    private boolean openMainIfRemembered() {
        // parseBoolean returns true only for "true", ignoring case; null or any other stored text
        // keeps the settings screen.
        boolean remembered = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remembered) {
            Intent intent = new Intent(this, MainActivity.class);
            // setFlags replaces any flags already on the intent. addFlags below adds to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A KEY_LOCATION_WIDGET extra is passed on to the main screen, together with
            // KEY_HAS_WIDGET set to true.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            // First-launch handling runs only when settings are not remembered; onCreate then
            // builds the screen.
            WeatherUtils.handleFirstLaunch(getActivityContext());
        }
        return remembered;
    }

    /**
     * Loads each saved choice into its label and into settings, using the same key and storage
     * type that Done writes.
     */
    private void restoreSettings() {
        Boolean isTemperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        temperatureText.setText(getString(isTemperatureF ? R.string.F : R.string.C));
        settings.isTemperatureF = isTemperatureF;

        Boolean isTimeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
        timeText.setText(getString(isTimeFormat12 ? R.string.TwelveHour : R.string.TwentyFourHour));
        settings.isTimeFormat12 = isTimeFormat12;

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0);
        // Any precipitation code other than 0 shows the inch label.
        precipitationText.setText(getString(precipitationUnit == 0 ? R.string.mm_str : R.string.inch_str));
        settings.precipitationUnit = precipitationUnit;

        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0);
        // Codes 1 and 2 select the mi and m/s labels. Code 0 or any other value shows km, while
        // settings keeps the raw code.
        windSpeedText.setText(getString(windSpeedUnit == 1 ? R.string.distance_mi :
                windSpeedUnit == 2 ? R.string.distance_mpers : R.string.distance_km));
        settings.windSpeedUnit = windSpeedUnit;

        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this, 1);
        // Codes 0 to 3 select the mmHg, hPa, atm and mbar labels. Any other code also shows hPa
        // but is kept as is in settings, so a stored 7 displays hPa and Done saves 7 again unless
        // a pressure is picked.
        pressureText.setText(getString(pressureUnit == 0 ? R.string.mmhg_str :
                pressureUnit == 1 ? R.string.hpa_str :
                        pressureUnit == 2 ? R.string.atm_str :
                                pressureUnit == 3 ? R.string.mbar_str :
                                        R.string.hpa_str));
        settings.pressureUnit = pressureUnit;

        Boolean notificationDaily = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        // setChecked fires the listeners attached in onCreate, which close dropdowns and write the
        // same flag into settings again.
        dailyNotificationToggle.setChecked(notificationDaily);
        settings.isDailyNotification = notificationDaily;

        Boolean notificationOngoing = preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        ongoingNotificationToggle.setChecked(notificationOngoing);
        settings.isOngoingNotification = notificationOngoing;

        Boolean lockScreen = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        lockScreenToggle.setChecked(lockScreen);
        settings.isLockScreen = lockScreen;

        // Do remaining processing for reset unit
        if (isResetting) {
            // Reset mode hides these three rows, and the toolbar shown below gives a back arrow
            // that runs onBackPressed.
            findViewById(R.id.ll_lockscreen).setVisibility(View.GONE);
            findViewById(R.id.ll_nottif_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_status_bar_setting).setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
            // The overlay height and the bottom padding come from the system bar heights, so
            // content clears the status and navigation bars.
            lp.height = DisplayUtils.getStatusBarHeight(this);
            statusBarOverlay.setLayoutParams(lp);
            mainView.setPadding(0, 0, 0, DisplayUtils.getNavigationBarHeight(this));
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            // Outside reset mode the status bar height becomes top padding on the main view
            // instead of sizing the overlay.
            mainView.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, DisplayUtils.getNavigationBarHeight(this));
        }
    }

    /**
     * Two options map to precipitationUnit 0 for mm and 1 for inch, the codes restoreSettings
     * decodes.
     */
    private void showPrecipitationDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mmView = new TextView(this);
        mmView.setText(getString(R.string.mm_str));
        mmView.setTextColor(Color.parseColor("#E91E63"));
        mmView.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mmView);

        mmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                precipitationText.setText(mmView.getText());
                settings.precipitationUnit = 0;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        TextView inchView = new TextView(this);
        inchView.setText(getString(R.string.inch_str));
        inchView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(inchView);

        inchView.setPadding(50, 10, 50, 10);
        inchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                precipitationText.setText(inchView.getText());
                settings.precipitationUnit = 1;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        ToolTip precipitationTooltipBuilder = new ToolTip();
        precipitationTooltipBuilder.withContentView(dropdownLayout);

        precipitationTooltip = tooltipLayout.showToolTipForView(precipitationTooltipBuilder, findViewById(R.id.img_precipitation_dropdown));
        precipitationTooltip.setOnToolTipViewClickedListener(this);

    }

    /**
     * Four options map to pressureUnit codes 0 mmHg, 1 hPa, 2 atm and 3 mbar, in the order
     * restoreSettings decodes.
     */
    private void showPressureDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mmhgView = new TextView(this);
        mmhgView.setText(getString(R.string.mmhg_str));
        mmhgView.setTextColor(Color.parseColor("#E91E63"));
        mmhgView.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mmhgView);

        mmhgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(mmhgView.getText());
                settings.pressureUnit = 0;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView hpaView = new TextView(this);
        hpaView.setText(getString(R.string.hpa_str));
        hpaView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(hpaView);

        hpaView.setPadding(50, 10, 50, 10);
        hpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(hpaView.getText());
                settings.pressureUnit = 1;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView atmView = new TextView(this);
        atmView.setText(getString(R.string.atm_str));
        atmView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(atmView);

        atmView.setPadding(50, 10, 50, 10);
        atmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(atmView.getText());
                settings.pressureUnit = 2;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        TextView mbarView = new TextView(this);
        mbarView.setText(getString(R.string.mbar_str));
        mbarView.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(mbarView);

        mbarView.setPadding(50, 10, 50, 10);
        mbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(mbarView.getText());
                settings.pressureUnit = 3;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        ToolTip pressureTooltipBuilder = new ToolTip();
        pressureTooltipBuilder.withContentView(dropdownLayout);

        pressureTooltip = tooltipLayout.showToolTipForView(pressureTooltipBuilder, findViewById(R.id.img_pressure_dropdown));
        pressureTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Runs the base finish handling, then finishes this activity with the same slide pair as Back.
     * The method is synchronized on the activity.
     */
    @Override
    protected synchronized void finishWithTransition() {
        super.finishWithTransition();
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    /**
     * The base class handles every result first. Only IP-based location replies containing
     * "country_code" are parsed here, and any parse exception is swallowed.
     */
    @Override
    public void onLocationResult(RequestType requestType, String response, String extra) {
        super.onLocationResult(requestType, response, extra);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject countryCodeObject = gson.fromJson(response, JsonObject.class);
                // The parsed JSON object is converted to LocationNetwork through a TypeToken to
                // read its country_code field.
                String countryCode = ((LocationNetwork) gson.fromJson(countryCodeObject,
                        new TypeToken<LocationNetwork>() {
                        }.getType())).country_code;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Clears whichever field holds the tapped tooltip, compared by identity; a tooltip matching
     * none of them changes nothing.
     */
    @Override
    public void onToolTipViewClicked(ToolTipView tooltip) {
        if (temperatureTooltip == tooltip)
            temperatureTooltip = null;
        else if (timeTooltip == tooltip)
            timeTooltip = null;
        else if (precipitationTooltip == tooltip)
            precipitationTooltip = null;
        else if (windSpeedTooltip == tooltip)
            windSpeedTooltip = null;
        else if (pressureTooltip == tooltip)
            pressureTooltip = null;
    }
}
