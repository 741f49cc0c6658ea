/*
 * Shows a full-screen weather panel from a background service as an overlay window on top of other
 * apps, and removes it when the user swipes it open or taps certain page buttons. onCreate
 * inflates the layout and calls checkOverlayPermission, which adds the windows when drawing over
 * apps is allowed. Only then are the views wired, the weather cached in preferences bound, and a
 * network refresh started for the first saved address. onSuccess parses the reply, saves it under
 * a "lat,lng" key and binds it again, which rebuilds the pager adapter. The allowed swipe edge
 * follows the pager page, and a fully opened swipe ends the service.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.LockScreenPagerAdapter;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.weather.CirclePageIndicatorLockScreen;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.UnlockCallback;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.lang.reflect.Type;
import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener, RequestCallback, ClickListener, LockScreenPagerAdapter.ScreenListener, UnlockCallback {
    private View rootView;
    private WindowManager windowManager;
    /**
     * Zero-sized view that addOverlayViews places in its own overlay window; onDestroy removes it
     * after rootView.
     */
    private View blockerView;
    private ViewPager viewPager;
    /**
     * Stays null until the first bindWeather call, which is why onDestroy guards the unregister
     * call with a try.
     */
    private LockScreenPagerAdapter adapter;
    private KenBurnsView backgroundView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private NotificationChecker notificationChecker;
    private WeatherEntity weather;
    /**
     * Starts as a blank Address. refreshWeather sends no request while its geometry or location is
     * null, and onSuccess catches the failure if it builds a key from such an address.
     */
    private Address address = new Address();
    private PreferenceHelper preferences = new PreferenceHelper();
    private CirclePageIndicatorLockScreen indicator;
    private SwipeLayout swLayout;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs on each page selection. Page 0 allows a left swipe and page 1 a right swipe; any other
     * page keeps the previous drag setup.
     */
    private void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * Must run after rootView is inflated and after the windows are added. It looks up the child
     * views, sets the indicator dot radius to 5 dp in pixels (density 2.0 gives 10 px) and starts
     * with the left swipe enabled.
     */
    private void initViews() {
        swLayout = rootView.findViewById(R.id.view_main_lock_screen);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        indicator = rootView.findViewById(R.id.indicator_lock);
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // The pull gesture is switched off, so the listener below fires only if a refresh is
        // triggered some other way; onCreate calls refreshWeather directly.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });
        // Consumes every touch on the indicator, so tapping the dots never changes the page.
        indicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The pager opens on page 0, which matches the left swipe.
        enableLeftSwipe();
    }

    /**
     * Takes the first address from ApplicationModules. A null or empty list keeps the previous
     * address, and a request is sent only when that address has a location. The reply arrives in
     * onSuccess, or in onError or onErrorResponse, and each of them clears the spinner.
     */
    private void refreshWeather() {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }

        if (address != null && address.getGeometry() != null
                && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // Being offline only adds a toast; the spinner starts and the request is still sent.
            if (!WeatherUtils.isNetworkConnected(LockScreen.this))
                Toast.makeText(LockScreen.this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(true);
            new WeatherRequester(RequestType.LOCK_WEATHER, this).getWeatherData(lat, lng, 0);
        }

    }


    private void enableLeftSwipe() {
        swLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Registers img_background as the view dragged from the left edge; every other edge is
        // disabled.
        swLayout.addDrag(SwipeLayout.DragEdge.Left, swLayout.findViewById(R.id.img_background));
        swLayout.setLeftSwipeEnabled(true);
        swLayout.setRightSwipeEnabled(false);
        swLayout.setBottomSwipeEnabled(false);
        swLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        swLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Mirrors enableLeftSwipe for the right edge, used while page 1 is shown.
        swLayout.addDrag(SwipeLayout.DragEdge.Right, swLayout.findViewById(R.id.img_background));
        swLayout.setLeftSwipeEnabled(false);
        swLayout.setRightSwipeEnabled(true);
        swLayout.setTopSwipeEnabled(false);
        swLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Both overlay windows need the draw-over-apps permission on API 23 and up. That is why
     * this is reached only through checkOverlayPermission. Android 8 and later accept only
     * TYPE_APPLICATION_OVERLAY for them.
     */
    public void addOverlayViews() {
        boolean api26 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        // Zero by zero, not focusable and not touch modal, so touches outside it go to the windows
        // below.
        WindowManager.LayoutParams blockerParams = new WindowManager.LayoutParams(0, 0,
                api26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Zero-sized view added as its own overlay before the lock screen view.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(blockerView, blockerParams);

        // Full screen and not touch modal, with outside touches reported. FLAG_NOT_FOCUSABLE is
        // left out, so this window can take focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                api26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Uses the windowManager field, so onCreate must set that field before it calls
        // checkOverlayPermission.
        windowManager.addView(rootView, params);
    }

    /**
     * Order matters: blockerView and rootView must exist before checkOverlayPermission adds them,
     * and views are looked up only once the windows are in place. Cached weather is bound first,
     * and refreshWeather later replaces it with fresh data.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored so that the listeners and callbacks below can pass the service as a Context.
        context = this;
        notificationChecker = new NotificationChecker(context);
        blockerView = new View(this);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because it becomes the root of its own window.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
        if (checkOverlayPermission()) {
            initViews();
            Type wfType = new TypeToken<WeatherEntity>() {
            }.getType();
            // May be null when nothing is cached; bindWeather then builds an adapter with no
            // weather.
            weather = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", wfType, context);
            bindWeather(weather);
            refreshWeather();
            // API 11 to 13 only dims the system bars. API 14 and later lay the panel out full
            // screen and hide the navigation bar in sticky immersive mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else

        {
            // The permission screen has already been opened by checkOverlayPermission, so the
            // service just ends without adding any window.
            stopSelf();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When permission was missing, the views were never added and removeView throws. The
            // catch absorbs that.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(blockerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter.unregisterTimeReceiver();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onItemClick(View view, boolean header) {
        switch (view.getId()) {

            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;

            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareIntents.openFreeAppPage(context);
                break;

            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareIntents.shareApp(context);
                break;
            case R.id.iv_camera_lock:
                // If the app is not running, its launch intent is started as a new task. If it is
                // running but not in the foreground, the current MainActivity is finished and a
                // fresh one starts in a cleared task. If it is in the foreground, nothing is
                // started. The overlay closes in every case.
                boolean appRunning = WeatherUtils.isAppRunning(context, getPackageName());
                if (!appRunning) {
                    PackageManager manager = getPackageManager();
                    Intent i = manager.getLaunchIntentForPackage(getPackageName());
                    if (i != null) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    if (!BaseApplication.isForeground()) {
                        MainActivity.getInstance().finish();
                        Intent in = new Intent(LockScreen.this, MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }
                }
                stopSelf();
                onDestroy();
                break;

            case R.id.tvDoneLock:
                // The overlay closes only when KEY_LOCK_SCREEN is false. The adapter sends the
                // unlock broadcast after this in either case.
                boolean lockScreenEnabled = preferences.getBooleanSPR("KEY_LOCK_SCREEN", LockScreen.this);
                if (!lockScreenEnabled) {
                    stopSelf();
                    onDestroy();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        stopSelf();
        onDestroy();
    }

    /**
     * On API 23 and later, if drawing over apps is not allowed, it opens the system settings
     * screen for this package and returns false without adding any window. Otherwise, and on every
     * older API, it adds both windows and returns true.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (!canDrawOverlays) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // A service is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;

        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String requestData) {
        if (type.equals(RequestType.LOCK_WEATHER)) {
            swipeRefreshLayout.setRefreshing(false);

            weather = WeatherUtils.parseWeather(response);
            if (weather != null) {
                // Stamped with the receive time, which the notification service later compares
                // against its 15-minute age check.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        // Same "lat,lng" key format that NotificationService reads, for example
                        // lat 21.5 and lng 105.8 give "21.5,105.8".
                        String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(LockScreen.this, key, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bindWeather(weather);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * The adapter is built from the first weather passed in, even a null one, and built again
     * for each later weather; a later null only refreshes its pages. Each call attaches another
     * page listener and swipe listener.
     */
    private void bindWeather(WeatherEntity weather) {
        if (weather != null) {
            // The background image is picked from the current-conditions icon.
            backgroundView.setImageResource(WeatherUtils.getBackgroundResource(weather.getCurrently().getIcon()));
            String address = weather.getAddressFormatted();
            if (adapter != null) {
                // The old adapter's time receiver is unregistered before the adapter is replaced,
                // so it is not left registered.
                adapter.unregisterTimeReceiver();
            }
            adapter = new LockScreenPagerAdapter(this, weather,
                    address, this, this, this, notificationChecker, viewPager);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);

        } else {//EMPTY WEATHER
            if (adapter == null) {
                adapter = new LockScreenPagerAdapter(this, null,
                        null, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
            }
        }
        // Runs on every path, including a null weather with an adapter already in place.
        adapter.refreshPages();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeMode();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        swLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Opacity falls linearly with the horizontal drag: an offset of 150 px gives 0.5
                // and 300 px gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300.0f);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftDragFraction,
                                      float topDragFraction) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe ends the overlay through the same path as the unlock
                // callback.
                dismiss();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A swipe that springs back restores full opacity.
                viewPager.setAlpha(1);
            }
        });
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void disallowPageInterception() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }




}
