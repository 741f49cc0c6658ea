/*
 * Runs the app's side navigation drawer: drawer rows trigger navigation, sharing and feedback, and
 * settings toggles are tied to stored preferences and background work. initViews restores each
 * toggle's state before attaching its listener; the listeners then save changes, schedule or
 * cancel AlarmManager alarms for the daily and ongoing notifications, start the lock-screen
 * service and fire the AdHolder notifiers. onResume, the unlock broadcast receiver and
 * onLockScreenChanged resync toggles from preferences, and the suppressListener flag keeps a
 * lock-toggle resync from reopening its dialog. The host must be a MainActivity implementing
 * NavigationDrawerCallbacks, and it must call setUp to create the drawer toggle.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.chanel.lib.FeedbackHelper;
import com.google.gson.reflect.TypeToken;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppConfig;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.activities.NotificationSetting;
import com.weather.chanel.pandevaccu.forecast.activities.SettingActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.news.WeatherNewsSettings;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;
import com.weather.chanel.pandevaccu.forecast.util.PermissionHelper;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.Settings;
import com.weather.chanel.pandevaccu.forecast.service.AlarmService;
import com.weather.chanel.pandevaccu.forecast.service.NotificationService;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.LockStateListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the click listener for the drawer rows and as a LockStateListener, so the activity can
 * push lock-screen state back into the toggle.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener {
    /**
     * Bundle key under which onSaveInstanceState stores selectedPosition and onCreate reads it
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default SharedPreferences key set to true the first time the drawer is opened; onCreate
     * reads it into drawerLearned and nothing here clears it.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks callbacks;
    /**
     * Static, so it is shared by every instance of this fragment; only setUp assigns it, so setUp
     * must have run before onOptionsItemSelected uses it.
     */
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Public static and assigned only in setUp; closeDrawer and selectItem skip their work while
     * it is null, but the location row uses it directly.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View rootView;
    private boolean drawerLearned;
    /**
     * Index last passed to selectItem; the home row selects 1 and the location row 0. It survives
     * recreation through the saved-state bundle.
     */
    private int selectedPosition = 1;
    private ToggleButton toggleLockScreen, toggleDailyNotification, toggleOngoingNotification,
            toggleTemperature, toggleDistance, toggleTimeFormat, toggleWeatherNews;
    private TextView tvWeatherNews;
    private LinearLayout llWeatherNews, llNotification, llUnitSettings;
	private TextView tvChangeBg;
	private ToggleButton toggleAutoChangeBg;
	private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private NotificationChecker notificationChecker;
    private LockStateListener lockStateListener;
    /**
     * Host activity cast in onCreate and kept so that onDestroy unregisters the receiver on the
     * same object that registered it.
     */
    private MainActivity activity;

    /**
     * Implemented by the host activity, which onAttach enforces; it receives the position chosen
     * in selectItem.
     */
    public static interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    /**
     * Resyncs toggles when the unlock broadcast arrives. The flag around the lock toggle stops its
     * listener from opening the off dialog or starting the service. The daily toggle is set
     * without such a guard, so if the stored value differs its listener runs and, with
     * notifications enabled, reschedules or cancels the daily alarms and writes the value again.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressListener = true;

            toggleLockScreen.setChecked(preferenceHelper
                    .getBooleanSPR("KEY_LOCK_SCREEN",
                            getActivity()));
            suppressListener = false;
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_DAILY_NOTIFICATION",
                            getActivity())));
        }
    };

	/**
	 * Read only by the lock-screen toggle listener. Callers set it true, call setChecked and then
	 * set it false; setChecked fires the listener only when the state actually changes, so the
	 * trailing reset covers the case where no event consumed the flag.
	 */
	private boolean suppressListener = false;

	/**
	 * Stores false for the auto background preference, then sets the toggle from the stored value
	 * so the UI and the preference agree, and lets MainActivity update the background. When the
	 * toggle's own listener calls this, the toggle is already unchecked, so this setChecked fires
	 * no second event.
	 */
	private void disableAutoChangeBg(){
		preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());

		toggleAutoChangeBg.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));

        ((MainActivity) getActivity()).updateBackgroundToggle();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onCreate runs before onCreateView, and initViews asks this checker
        // whether notifications are enabled.
        notificationChecker = new NotificationChecker(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Only a recreated fragment has saved state; a fresh one keeps the default position 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        activity = (MainActivity) getActivity();
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // fragment's whole created lifetime, not just while it is visible.
        activity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.chanel.pandevaccu.forecast.unlock"));

        setHasOptionsMenu(true);
    }

    /**
     * Confirmation shown when the user unchecks the lock-screen toggle. Turn off stops the
     * LockScreen service, stores false and informs lockStateListener. Keep re-checks the toggle
     * under suppressListener, so the listener neither reopens this dialog nor restarts the
     * service. Because the dialog is not cancelable, the user must pick one of the two buttons.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().stopService(new Intent(getActivity(), LockScreen.class));
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());

                lockStateListener.onLockScreenChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                suppressListener = true;   // <--- IMPORTANT: no vuelve a entrar al if
                toggleLockScreen.setChecked(true);  // reactivar
                // A resync while the dialog showed may have checked it already, so no event fired.
                suppressListener = false;
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // initViews looks up every view through rootView, so rootView must be assigned first.
        initViews();

        // Hands this fragment to MainActivity as a LockStateListener, so the activity can call
        // onLockScreenChanged below.
        activity.setLockListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resyncs the toggles from preferences each time the fragment resumes, for example after
        // returning from NotificationSetting or SettingActivity. Only the lock toggle listener
        // honours this flag; the daily and ongoing toggles' listeners still run when the stored
        // value differs from what is shown.
        suppressListener = true;

        toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION",
                        getActivity())));
        toggleOngoingNotification.setChecked(preferenceHelper
                .getBooleanSPR("KEY_NOTIFICATION_ONGOING",
                        getActivity()));
        toggleLockScreen.setChecked(preferenceHelper
                .getBooleanSPR("KEY_LOCK_SCREEN",
                        getActivity()));

        // sync real state:
        toggleWeatherNews.setChecked(WeatherNewsSettings.isNewsEnabled(getContext()));

		// Swaps out the auto background listener while syncing, so this sync neither writes the
		// preference nor calls updateBackgroundToggle.
		refreshAutoChangeBg();

        suppressListener = false;
    }

	@Override
    public void onDestroy() {
        activity.unregisterReceiver(unlockReceiver);
	    super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails the attach at once when the host does not implement NavigationDrawerCallbacks,
        // rather than later in selectItem.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem, which checks for null, does not call into an activity that
        // is no longer attached.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the toolbar's navigation item before normal menu
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reschedules the three daily alarms at hours 6, 12 and 18, all with one shared random offset:
     * the minute is 6 to 10 and the second 0 to 58. For example, minute 8 and second 30 give
     * 06:08:30, 12:08:30 and 18:08:30, each repeating daily. Existing alarms are cancelled first.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        Random random = new Random();
        int minute = random.nextInt(5) + 6;
        int second = random.nextInt(59) + 0;
        scheduleAlarm(111, 6, minute, second);
        scheduleAlarm(112, 12, minute, second);
        scheduleAlarm(113, 18, minute, second);
    }

    /**
     * Schedules one repeating alarm that starts AlarmService, with the hour passed in HOUR_OF_DAY.
     * The request code (111, 112 or 113) keeps the three PendingIntents distinct, because their
     * intents differ only in extras, which PendingIntent matching ignores. FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with the same code.
     */
    private void scheduleAlarm(int code, int hourOfDay, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), code, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The date is today, or tomorrow if that time has already passed; then every
        // 86,400,000 ms.
        Calendar calendarAlert = Calendar.getInstance();
        calendarAlert.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarAlert.set(Calendar.MINUTE, minute);
        calendarAlert.set(Calendar.SECOND, second);
        // Example: at 13:00 the 12-hour alarm computed for today is already past, so it moves to
        // tomorrow, while the 18-hour alarm stays today. The milliseconds are left at those of the
        // current time.
        if (calendarAlert.getTimeInMillis() <= System.currentTimeMillis())
            calendarAlert.add(Calendar.DAY_OF_MONTH, 1);
        // 1 day:
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlert.getTimeInMillis(),
                24 * 60 * 60 * 1000, pendingIntent);
    }

    /**
     * Rebuilds PendingIntents with the same service component and request codes as scheduleAlarm
     * so that AlarmManager.cancel matches those alarms; the missing HOUR_OF_DAY extra does not
     * affect matching.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Starts the LockScreen service and, if the phone-state permission is missing, requests it;
     * the service is started whether or not that permission is granted.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent serviceIntent = new Intent(getActivity(), LockScreen.class);
        getActivity().startService(serviceIntent);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Schedules NotificationService every 1,800,000 ms (30 minutes) from now under request code 0.
     * It also starts the service directly, so the notification appears without waiting for the
     * first alarm. Calling it again replaces the earlier alarm, because setRepeating replaces any
     * alarm with a matching PendingIntent.
     */
    private void startOngoingNotification() {
        Intent notificationIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        notificationIntent.putExtra("pos", "5");

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                30 * 60 * 1000, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Cancels the 30-minute alarm with a PendingIntent that matches startOngoingNotification's
     * (same service, request code 0), then removes the notification with id 1122.
     */
    private void cancelOngoingNotification() {
        Intent notificationIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntent);
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Tells each of the four widget providers to redraw with the new settings.
     */
    private void updateWidgets() {
        WeatherUtils.updateWidgets(getContext());
    }

    /**
     * Guards against the case where setUp has not yet set drawerLayout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row except home closes the drawer before acting; home closes it after selectItem.
        // The navigation container is registered with this listener but has no case, so clicks on
        // it do nothing.
        switch (v.getId()) {
            case R.id.llMoreApp:
                closeDrawer();
                ShareIntents.openDeveloperPage(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer shut while position 0 is shown; nothing in this class unlocks
                // it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                // selectItem with refresh true already calls drawerLayout.closeDrawer(drawerView) itself.
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if(getContext() instanceof MainActivity){
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llShare:
                closeDrawer();
                ShareIntents.shareApp(getActivity());
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The subject joins the feedback string, " bggraph" and the version_code string
                // resource; the report row builds its subject the same way from its own strings.
                String feedbackTitle = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String feedbackText = getString(R.string.feedback_hint_str);
                FeedbackHelper.sendFeedback(this.getContext(), AdHolder.feedbackAddress, feedbackTitle, feedbackText);
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                removeAds();
                break;
            case R.id.llRate:
                closeDrawer();
                ShareIntents.openFreeAppPage(getContext());
                break;
            case R.id.llReportProblem:
                closeDrawer();
                String reportTitle = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String reportText = getString(R.string.report_hint_str);
                FeedbackHelper.sendFeedback(this.getContext(), AdHolder.feedbackAddress, reportTitle, reportText);
                break;
        }
    }

    /**
     * Must be called by the host with the id of the view holding this fragment, the DrawerLayout
     * and the Toolbar. It stores the drawer references in static fields and creates the toggle
     * that keeps the toolbar in step with the drawer's state.
     */
    public void setUp(int fragmentId, DrawerLayout layout, final Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }
                // Writes the learned flag only on the first opening; later openings skip the
                // write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Hides the built-in drawer indicator, then syncs the toggle once the layout has
                // restored whether the drawer is open.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Records the position, closes the drawer only when refresh is true and setUp has run, and
     * forwards the position to the host. The callback fires even when refresh is false.
     */
    public void selectItem(int position, boolean refresh) {
        selectedPosition = position;
        if (drawerLayout != null && refresh) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    /**
     * Each refresh method sets its toggle from the stored string, which parses so that only "true"
     * (in any case) checks it. If that changes the toggle, its listener runs and, when
     * rememberSettings was true, writes the same value back and fires the matching notifier; the
     * time format listener also updates the widgets and restarts the ongoing notification.
     */
    public void refreshTimeFormat() {
        toggleTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H",
                        getActivity())));
    }

    public void refreshTemperature() {
        toggleTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FAHRENHEIT_TEMPERATURE",
                        getActivity())));
    }

    public void refreshDistance() {
        toggleDistance.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_KM_DISTANCE",
                        getActivity())));
    }

    /**
     * Looks up the views, restores each toggle's state and only then attaches most listeners. The
     * order matters: setChecked before a listener is attached changes only the UI, so restoring
     * state does not schedule alarms or write preferences.
     */
    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);

        // If the package lookup throws, the version text keeps its layout value.
        try {
            PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);

            tvVersion.setText(this.getResources().getString(R.string.app_version) + " "
                    + pInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llFeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWebsite = rootView.findViewById(R.id.ll_website);

        toggleTemperature = rootView.findViewById(R.id.tgTemperature);
        toggleDistance = rootView.findViewById(R.id.tgDistance);
        toggleTimeFormat = rootView.findViewById(R.id.tg_time_format_menu);
        toggleLockScreen = rootView.findViewById(R.id.tg_lock_screen);
        toggleDailyNotification = rootView.findViewById(R.id.tg_alarm);
        toggleOngoingNotification = rootView.findViewById(R.id.tg_notifi_ongoing);
        tvWeatherNews = rootView.findViewById(R.id.tv_weather_news);
        llWeatherNews = rootView.findViewById(R.id.ll_daily_weather_news);
        // The weather news label and row are hidden, yet their toggle is still wired below and
        // synced in onResume.
        tvWeatherNews.setVisibility(View.GONE);
        llWeatherNews.setVisibility(View.GONE);

	    tvChangeBg = rootView.findViewById(R.id.tv_change_bg);
	    tvChangeBg.setSelected(true);
		toggleWeatherNews = rootView.findViewById(R.id.tg_daily_weather_news);
		toggleAutoChangeBg = rootView.findViewById(R.id.tg_backround_by_weather);
		// First listener for the auto background toggle; refreshAutoChangeBg replaces it on every
		// resume with an equivalent listener that has no null check or exception guard.
		toggleAutoChangeBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (isChecked) {
					MainActivity mainActivity = null;
					try {
						mainActivity = (MainActivity) getActivity();
						if (mainActivity == null) {
							return;
						}
						preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, mainActivity);
                        mainActivity.updateBackgroundToggle();
					} catch (Exception e) {
					}

				} else {
					disableAutoChangeBg();
				}
			}
		});

	    llNotification = rootView.findViewById(R.id.ll_notifi);
        llNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        llUnitSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the default locale's language code, for example "fr", to the help page
                // path and opens the page in a browser.
                String language = Locale.getDefault().getLanguage();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/help/" + language));
                startActivity(browserIntent);
            }
        });

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // The remove-ads row keeps its click listener but is hidden when ads are already removed.
        if(AppConfig.adsRemoved){
            llRemoveAds.setVisibility(View.GONE);
        }
        llWeatherRadar.setOnClickListener(this);

        // Falls back to a default Settings object when nothing is stored under KEY_SETTINGS, so
        // the branch below that uses stored Settings can always read its fields.
        Settings setting = (Settings) PreferenceHelper.getObjectSPR(
                "KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), getContext());
        if (setting == null) {
            setting = new Settings();
        }

	    // Read once: the unit toggle listeners below save changes only if KEY_REMEMBER held "true"
	    // when the views were built. A missing value parses as false.
	    final boolean rememberSettings = Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // With system notifications off, the daily toggle cannot be clicked and the ongoing toggle
        // shows unchecked. In the remembered branch below, the ongoing toggle is then overwritten
        // by its stored value.
        if (notificationChecker.isNotificationEnabled()) {
            toggleDailyNotification.setClickable(true);
            toggleOngoingNotification.setChecked(true);
        } else {
            toggleDailyNotification.setClickable(false);
            toggleOngoingNotification.setChecked(false);
        }

        // The unit, notification and lock toggles get their listeners only further down, so these
        // setChecked calls fire nothing for them. The auto background toggle already has its
        // listener, which runs if the stored value differs from the layout state.
        if (rememberSettings) {
            toggleTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H",
                            getActivity())));
            toggleTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FAHRENHEIT_TEMPERATURE",
                            getActivity())));
            toggleDistance.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_KM_DISTANCE",
                            getActivity())));
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_DAILY_NOTIFICATION",
                            getActivity())));
            toggleOngoingNotification.setChecked(preferenceHelper
                    .getBooleanSPR("KEY_NOTIFICATION_ONGOING",
                            getActivity()));
            toggleLockScreen.setChecked(preferenceHelper
                    .getBooleanSPR("KEY_LOCK_SCREEN",
                            getActivity()));
		    toggleAutoChangeBg.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg",
				    getActivity(), true));
        } else {
            // Without remembered settings the stored Settings object supplies the states, and the
            // auto background toggle keeps its layout state.
            toggleTimeFormat.setChecked(setting.isTimeFormat12);
            toggleTemperature.setChecked(setting.isTemperatureF);
            toggleDistance.setChecked(setting.isDistanceKm);
            toggleDailyNotification.setChecked(setting.isDailyNotification);
            toggleOngoingNotification.setChecked(setting.isOngoingNotification);
            toggleLockScreen.setChecked(setting.isLockScreen);
        }

        toggleTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                                "false", getActivity());
                    }
                    // Cancelling first also removes notification 1122, so it is rebuilt in the new
                    // unit when the service starts again.
                    if (toggleOngoingNotification.isChecked()) {
                        //cancel ongoing weather notification and start again
                        cancelOngoingNotification();
                        startOngoingNotification();
                    }
                    AdHolder.temperatureNotifier.onChanged();
                }
            }
        });
        toggleDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE",
                                "false", getActivity());
                    }
                    // The wind speed unit follows the distance toggle: 0 when km is checked, 1
                    // otherwise.
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", isChecked ? 0 : 1, getActivity());
                    AdHolder.distanceNotifier.onChanged();
                }
            }
        });

        toggleTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
                                "false", getActivity());
                    }
                    AdHolder.timeFormatNotifier.onChanged();
                    updateWidgets();
                    // Unlike the temperature toggle, this restarts without cancelling first;
                    // startOngoingNotification replaces the existing alarm and starts the service
                    // again.
                    if (toggleOngoingNotification.isChecked()) {
                        //restart notification if it is ongoing mode
                        startOngoingNotification();
                    }
                }
            }
        });
            toggleLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (suppressListener) {  // ignora evento si es reseteo
                        suppressListener = false; // reseteamos la flag
                        return;
                    }

                    // Unchecking stops nothing by itself: the dialog decides, and choosing Keep
                    // restores the check.
                    if (!isChecked) {
                        showLockScreenOffDialog();
                    } else {
                        // Without overlay permission nothing is saved and no service is started.
                        // The toggle stays checked while permission is requested, and the next
                        // onResume resets it from the stored value.
                        if (WeatherUtils.hasOverlayPermission(getActivity())) {
                            preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                            lockStateListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                            startLockScreen();
                        } else {
                            WeatherUtils.requestOverlayPermission(getActivity());
                        }
                    }
                }
            });

        toggleDailyNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When system notifications are disabled, only a toast is shown: nothing is saved
                // or scheduled, and the next onResume restores the toggle from the stored value.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        // The alarms are scheduled before the preference is written; both steps
                        // run on every change event, including events caused by resync calls.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR(
                                "KEY_DAILY_NOTIFICATION",
                                "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR(
                                "KEY_DAILY_NOTIFICATION",
                                "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.txt_enable_notification, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        toggleOngoingNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same gate as the daily toggle. Checking starts the 30-minute alarm and the
                // service, unchecking cancels the alarm and clears the notification, and the
                // stored boolean is updated to match.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        startOngoingNotification();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",
                                true, getActivity());
                    } else {
                        cancelOngoingNotification();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",
                                false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.txt_enable_notification, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });


        // Turning on enables news and asks MainActivity for its permission dialog, but only if
        // news was off. Turning off takes effect at once when MainActivity.openSettingsRequested
        // is set, clearing that flag; otherwise showWeatherNewsDialog asks for confirmation.
        // Unchecking while news is already disabled does nothing, which also keeps the dialog's
        // own setChecked calls from looping.
        toggleWeatherNews.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsSettings.isNewsEnabled(getContext())) {
                    WeatherNewsSettings.setNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                // Usuario intenta desactivar: confirmar
                if (WeatherNewsSettings.isNewsEnabled(getContext())) {
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        WeatherNewsSettings.setNewsEnabled(getContext(), false);
                        toggleWeatherNews.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        // Usuario desactiva: volvemos a encender y mostramos confirmación
                        showWeatherNewsDialog();
                    }
                }
            }
        });

    }

    /**
     * Re-checking the toggle fires the listener, which finds news still enabled and does nothing.
     * Turn off disables news before unchecking, so that event also finds nothing to do. Keep needs
     * no handler because the toggle is already checked.
     */
    public void showWeatherNewsDialog() {
        toggleWeatherNews.setChecked(true); // Mantener activo mientras decide
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext());

        builder.title(R.string.lbl_daily_weather_news);
        builder.content(R.string.lbl_confirm_turn_off_weather_news);
        builder.negativeText(R.string.txt_turn_off);
        builder.onNegative((dialog, which) -> {
            // Desactivar
            WeatherNewsSettings.setNewsEnabled(getContext(), false);
            toggleWeatherNews.setChecked(false);
        });

        builder.positiveText(R.string.txt_keep);
        builder.build().show();
    }

    public void removeAds() {
    }

	/**
	 * Returns early when the fragment has no context, for example before it is attached. The
	 * listener is removed around setChecked, so syncing from the preference (default true) neither
	 * saves it nor updates the background, and is then attached again.
	 */
	public void refreshAutoChangeBg() {
		Context context = getContext();
		if (context == null) return;

		toggleAutoChangeBg.setOnCheckedChangeListener(null);

		toggleAutoChangeBg.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg",
				context, true));

		toggleAutoChangeBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (isChecked) {
					preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
					((MainActivity) getActivity()).updateBackgroundToggle();

				} else {
					disableAutoChangeBg();
				}
			}
		});

	}

    /**
     * Must be called before the lock toggle is used, because its listener and the off dialog call
     * this listener with no null check.
     */
    public void setLockScreenListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    @Override
    public void onLockScreenChanged(boolean isLocked, String source) {
        suppressListener = true;
        toggleLockScreen.setChecked(isLocked);
        suppressListener = false;
    }
}
