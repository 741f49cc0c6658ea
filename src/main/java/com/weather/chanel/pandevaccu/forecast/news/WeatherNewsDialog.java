/*
 * Builds and shows an overlay dialog with the current weather of the first saved address, read
 * back from storage, plus a turn-off hint and an optional banner ad. show inflates the layout and
 * binds the views through the generated binding. It then builds the hint text, sets up a
 * non-cancelable overlay window and fills it with updateContent, which dismisses the dialog when
 * data is missing. The owner passes its dismiss listener to show and calls unbind after dismissal.
 * The Got it and settings buttons close the dialog; More details, or a second tap on the
 * background, also opens the main screen.
 */
package com.weather.chanel.pandevaccu.forecast.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jrummyapps.android.util.HtmlBuilder;

import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.util.WidgetBackgrounds;
import com.weather.chanel.pandevaccu.forecast.weather.customview.TextViewIos;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {
    /**
     * View fields are filled by the binding in show and set back to null by unbind.
     */
    ImageView ivBackgroundWeatherNews;
    TextView tvAddressName;
    TextView tvDate;
    TextView tvHour;
    TextView tvHourType;
    TextViewIos tvTemperature;
    TextView tvTypeTemperature;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    TextView tvLinkToAppSettings;
    LinearLayout llAdsWeatherNews;
    LinearLayout llTurnOffFeature;
    LinearLayout llContentNews;
    CardView containerWeatherNews;

    /**
     * Set back to null by dismissDialog; isShowing and the check after updateContent rely on that.
     */
    private Dialog dialog;
    private Context context;
    private Unbinder unbinder;

    private WeatherEntity weatherEntity;
    private Currently currently;
    private Address address;
    /**
     * Offset from UTC in milliseconds for the displayed place, used to format its date and time.
     */
    private int timeOffset = 0;

    private void stopLockScreen() {
        // The service is stopped only when it is running; a failure to stop is logged and ignored.
        if (WeatherUtils.isServiceRunning(context, LockScreen.class))
            try {
                context.stopService(new Intent(context, LockScreen.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissing fires the listener passed to show on every path, including failures in
            // updateContent.
            dialog.dismiss();
            dialog = null;
        }
    }

    private void openMainActivity() {
        stopLockScreen();

        // Nothing is started while the app is already in front. NEW_TASK is needed because the
        // Context may be a service, and CLEAR_TOP brings an existing main screen forward.
        if (!BaseApplication.isForeground()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    private void adjustLayoutSize() {
        // 285 dp with the turn-off hint row, 255 dp without; adjustBackgroundHeight uses the same
        // two heights.
        int minHeightContent = WeatherNewsSettings.shouldShowTurnOffHint(context) ? 285 : 255;
        RelativeLayout.LayoutParams newsContentParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        newsContentParams.height = UtilsLib.convertDPtoPixel(context, minHeightContent);
        llContentNews.setLayoutParams(newsContentParams);

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        containerParams.width = UtilsLib.convertDPtoPixel(context, 326);
        containerWeatherNews.setLayoutParams(containerParams);
    }

    public void show(Context context, DialogInterface.OnDismissListener dismissListener) {
        // Any exception is only logged, so a failure can leave the dialog partly built or not
        // shown.
        try {
            this.context = context;
            final View view = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            unbinder = ButterKnife.bind(this, view);

            // Builds white description text, a space and a line break, then the settings label in
            // blue; the whole TextView acts as the settings link.
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            HtmlBuilder.Font styles = htmlBuilder.font();
            styles.color(Color.WHITE);
            styles.text(context.getString(R.string.lbl_turn_off_feature_description));
            styles.close().append(" ");
            htmlBuilder.br();

            styles = htmlBuilder.font();
            styles.color(Color.parseColor("#42A8D0"));
            styles.text(context.getString(R.string.lbl_app_settings));
            styles.close();

            // The flag overload of fromHtml exists from Android N on; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            else
                tvLinkToAppSettings.setText(Html.fromHtml(htmlBuilder.toString()));

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside taps don't close it; only the buttons and a second background tap
            // do.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // An overlay window lets it appear above other apps from a service context (from
            // Android 8 only as TYPE_APPLICATION_OVERLAY). This needs the overlay permission that
            // the receiver checks.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setOnDismissListener(dismissListener);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // Full screen width, height fitted to the content, centred.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // Content is filled once the dialog shows, so a failed read can dismiss it.
            dialog.show();
            updateContent();
            // updateContent sets dialog to null when it dismisses. The hint and counters are then
            // skipped, so a failed show is not counted.
            if (dialog == null)
                return;

            if (WeatherNewsSettings.shouldShowTurnOffHint(this.context))
                llTurnOffFeature.setVisibility(View.VISIBLE);
            else
                llTurnOffFeature.setVisibility(View.GONE);

            // The count is read before this increment. Shows with counts 0 to 9 display the hint,
            // so it appears on the first 10 dialogs only.
            WeatherNewsSettings.incrementTurnOffCount(this.context);
            WeatherNewsSettings.saveLastNewsDate(this.context);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void unbind() {
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * Never reset, so it counts every background tap on this dialog instance.
     */
    int tapCount = 0;

    void onClickContainer() {
        tapCount++;
        // The first tap does nothing visible; the second opens the main screen and closes the
        // dialog.
        if (tapCount >= 2) {
            openMainActivity();
            dismissDialog();
        }
    }

    void onGotIt() {
        dismissDialog();
    }

    void onMoreDetails() {
        openMainActivity();
        dismissDialog();
    }

    /**
     * Same as opening the main screen, but the intent carries the OPEN_APP_SETTINGS extra, and the
     * dialog is dismissed before the activity starts.
     */
    void onOpenAppSettings() {
        stopLockScreen();
        dismissDialog();

        if (!BaseApplication.isForeground()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public void showAd(AdView adView) {
        // A null banner is ignored. Otherwise 103 dp are added to the background for the ad row.
        if (adView != null) {
            AdHelper.showBanner(llAdsWeatherNews, adView);
            adjustBackgroundHeight(103);
        }
    }

    public void adjustBackgroundHeight(int adsPlaceHeight) {
        // The background height is the ad space plus the content height. With the hint it is 103 +
        // 285 = 388 dp with an ad, or 0 + 285 = 285 dp without one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        int originalHeight = WeatherNewsSettings.shouldShowTurnOffHint(context) ? 285 : 255;
        params.height = UtilsLib.convertDPtoPixel(context, adsPlaceHeight + originalHeight);
        ivBackgroundWeatherNews.setLayoutParams(params);
    }

    public void updateContent() {
        // The card stays hidden until the stored data has been read.
        containerWeatherNews.setVisibility(View.GONE);
        adjustLayoutSize();

        List<Address> addresses = ApplicationModules.getAddressList(context);

        // With no saved address there is nothing to show, so the dialog closes and the owner's
        // listener runs.
        if (addresses == null || addresses.isEmpty())
            dismissDialog();

        else {
            try {
                address = addresses.get(0);
                weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                // If nothing is stored, or the daily list is empty, these lines throw and the
                // catch dismisses the dialog.
                currently = weatherEntity.getCurrently();
                DataDay day = weatherEntity.getDaily().getData().get(0);

                containerWeatherNews.setVisibility(View.VISIBLE);

                try {
                    // The offset string is in hours. For example, "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms; an unparseable value leaves the previous offset.
                    timeOffset = (int) ((Float.parseFloat(weatherEntity.getOffset())) * 60 * 60 * 1000);
                } catch (NumberFormatException e) {
                }
                if (address.isCurrentAddress) {
                    // For the device's own location, the device time zone gives the offset. DST
                    // savings are added while it is in daylight time, so a raw +1 h plus 1 h DST
                    // gives 7,200,000 ms.
                    int timeZoneOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                        timeZoneOffset = timeZoneOffset + TimeZone.getDefault().getDSTSavings();

                    if (timeOffset != timeZoneOffset)
                        timeOffset = timeZoneOffset;
                } else {
                    // Other addresses use the stored time zone ID; Java's TimeZone.getTimeZone
                    // returns GMT for an ID it does not know.
                    TimeZone remoteTimeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());

                    int timeZoneOffset = remoteTimeZone.getRawOffset();
                    if (remoteTimeZone.inDaylightTime(Calendar.getInstance().getTime()))
                        timeZoneOffset = timeZoneOffset + remoteTimeZone.getDSTSavings();

                    if (timeOffset != timeZoneOffset)
                        timeOffset = timeZoneOffset;
                }

                int mResId = WeatherUtils.getIconResource(currently.getIcon());

                // A summary containing "Humid" overrides the icon mapping with the humidity icon.
                if (currently.getSummary().contains("Humid"))
                    mResId = R.drawable.humidity;

                ivBackgroundWeatherNews.setImageResource(WidgetBackgrounds.getWidgetBackground(currently.getIcon()));
                ivSummary.setImageResource(mResId);

                tvDate.setText(DateFormats.formatDayAndDate(context, timeOffset));
                tvHour.setText(DateFormats.formatCurrentTime(timeOffset, "HH:mm"));
                // Cleared for 24-hour display; in 12-hour mode it shows the AM/PM marker.
                tvHourType.setText("");

                if (WeatherUtils.isTwelveHourFormat(context)) {
                    tvHour.setText(DateFormats.formatCurrentTime(timeOffset, "hh:mm"));
                    tvHourType.setText(DateFormats.formatCurrentTime(timeOffset, "a"));
                }

                tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                tvAddressName.setText(address.getFormatted_address());

                // Stored temperatures are shown as they are for Fahrenheit and passed through
                // toCelsius otherwise, so they are treated as Fahrenheit. Math.round turns 71.6
                // into 72.
                if (WeatherUtils.isFahrenheit(context)) {
                    tvTemperature.setText("" + Math.round(currently.getTemperature()));
                    tvMinTemperature.setText("" + Math.round(day.getTemperatureMin()));
                    tvMaxTemperature.setText("" + Math.round(day.getTemperatureMax()));
                    tvTypeTemperature.setText("F");
                } else {
                    tvTemperature.setText(WeatherUtils.formatTemperatureText(Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                    tvMinTemperature.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
                    tvMaxTemperature.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
                    tvTypeTemperature.setText("C");
                }

                String windSpeed = WeatherUtils.formatWindSpeed(context, currently.getWindSpeed());
                String windDirection = WeatherUtils.getWindDirection(currently.getWindBearing(), context);
                // Displayed as speed, a comma, then direction.
                tvWind.setText(windSpeed + ", " + windDirection);

                // Without a precipitation type, only the chance remains, e.g. "40%".
                StringBuilder rainProbabilityText = new StringBuilder();
                if (!WeatherUtils.isNoPrecipType(context, currently.getPrecipType()))
                    rainProbabilityText.append("(" + WeatherUtils.formatPrecipType(context, currently.getPrecipType()) + ") ");

                // The probability runs from 0 to 1 and is shown as a whole percent: 0.4 becomes
                // 40%.
                rainProbabilityText.append(Math.round(currently.getPrecipProbability() * 100) + "%");
                tvRainProbability.setText((rainProbabilityText.toString()).trim());
            } catch (Exception e) {
                // Any error while filling closes the dialog, and the owner's dismiss listener then
                // ends its work.
                dismissDialog();
                e.printStackTrace();
            }
        }
    }
}
