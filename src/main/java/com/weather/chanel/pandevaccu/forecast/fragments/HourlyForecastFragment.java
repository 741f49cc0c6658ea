/*
 * Shows the hourly forecast for one place and time as a list of hourly rows whose header holds a
 * horizontal strip of hour items above a temperature line chart. Arguments packed by newInstance
 * are read in onCreate into coordinates, a time and a cache key. onCreateView then builds the
 * views, and loadHourlyData either shows cached data, starts a request through WeatherRequester or
 * reports that there is no network. A successful response arrives in onSuccess, is parsed, shown
 * by showWeather and then cached under the same key. The chart plots temperatures shifted so their
 * minimum sits at zero, with a flat baseline line at that minimum.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.charts.LineChart;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.HourlyAdapter;
import com.weather.chanel.pandevaccu.forecast.adapters.HourlyListAdapter;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyForecastFragment extends BaseWeatherFragment {
    private String addressName;
    private WeatherRequester weatherRequest;
    private View rootView;
    private RelativeLayout rootLayout;

    private View progressBar;
    private Toolbar toolbar;
    private TextView addressNameView;
    private TextView timeView;
    private ListView hourlyListView;
    private LinearLayout bannerLayout;

    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * Zone offset in milliseconds, taken from the response's hour offset in showWeather; it stays
     * 0 until a parsable offset arrives.
     */
    private int timeZoneOffset = 0;
    /**
     * Forecast time in seconds; showWeather multiplies it by 1000 before formatting.
     */
    private long time;
    private String cacheKey;

    private double latitude, longitude;

    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Ensures the header date is written only on the first showWeather call for this fragment
     * instance.
     */
    private boolean timeShown = false;
    private HourlyAdapter hourlyItemsAdapter;
    private HourlyListAdapter hourlyListAdapter;

    public HourlyForecastFragment() {
    }

    /**
     * The argument keys written here must match the ones read in onCreate; the time zone is stored
     * but onCreate reads it without using it.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires a non-empty array, because data[0] is read first; the callers are guarded so that
     * an empty hour list never reaches the chart code.
     */
    private float findMin(float[] data) {
        float min = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] <= min) {
                min = data[i];
            }
        }
        return min;
    }

    private float findMax(float[] data) {
        float max = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= max) {
                max = data[i];
            }
        }
        return max;
    }


    /**
     * Returns a new array with the given value subtracted from every element and leaves the input
     * unchanged; despite the parameter name, callers pass the minimum temperature here.
     */
    private float[] subtractValue(float[] data, float max) {
        float[] result = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i] - max;
        }
        return result;
    }


    /**
     * Inflated with no parent, so the view is not attached and is used only to measure the natural
     * size of one hour item.
     */
    private View inflateView(Context context, int id) {
        return ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(id, null);
    }

    private int measureWidth(View v) {
        // Passing UNSPECIFIED as the whole spec gives size 0 with no constraint, so the result is
        // the width the view wants for its content.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredWidth();
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);

        // The views must be looked up before setBanner and the text setters below use them.
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        setBanner();

        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);
        // Placeholder title, replaced by the formatted forecast date the first time showWeather
        // runs.
        timeView.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadHourlyData() {
        // The cache key joins latitude, longitude and time, so each place and time pair has its
        // own cached entry.
        WeatherEntity data = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), cacheKey);

        if (data != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(data);
        } else if (UtilsLib.isNetworkConnect(getContext())) {
            // The response comes back through onSuccess or onError on this fragment, which was
            // passed to the requester in onCreate.
            weatherRequest.requestWeatherHourly(latitude, longitude, time);
        } else {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setBanner() {
        AdHelper.showBanner(bannerLayout, AdHolder.bannerAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without an address the fields stay unset and onCreateView falls back to the default
        // view, so no request is made.
        if (bundle == null || !bundle.containsKey("address_name")) {
            return;
        }

        addressName = bundle.getString("address_name");
        String timeZone = bundle.getString("timeZone");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        time = bundle.getLong("time");
        // For latitude 10.5, longitude 106.7 and time 1000 the key is "10.5,106.7,1000";
        // saveHourlyWeatherData in onSuccess uses this same key, so a later visit finds the cached
        // data.
        cacheKey = latitude + "," + longitude + "," + time;
        weatherRequest = new WeatherRequester(this);

        DebugLog.loge("address_name: " + addressName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            rootLayout = rootView.findViewById(R.id.relHourly);
            if (getActivity() != null) {
                // The activity's background is copied only when the auto-change preference, which
                // defaults to true, is on and the activity reports a non-zero resource; the cast
                // assumes the host is MainActivity.
                if (preferences.getBooleanSPR("key_auto_change_bg", getActivity(), true)
                        && ((MainActivity) getActivity()).getBackgroundRes() != 0) {
                    rootLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundRes());
                }
            }
            initViews();
            loadHourlyData();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }


    /**
     * realTempData holds the rounded hourly temperatures and tempData holds the array filled with
     * their minimum. For [20, 23, 18]: baseline is 18, shiftedBaseline is [0, 0, 0] and
     * shiftedTemps is [2, 5, 0].
     */
    private void setupChartData(Context context, LineChart chart, float[] realTempData, float[] tempData) {

        ArrayList<com.github.mikephil.charting.data.Entry> tempValues = new ArrayList<>();
        float baseline = findMax(tempData);
        float[] shiftedBaseline = subtractValue(tempData, baseline);
        float[] shiftedTemps = subtractValue(realTempData, baseline);

        final Map<Float, Float> realTemps = new HashMap<>();
        final Map<Float, Float> temps = new HashMap<>();

        for (int i = 0; i < shiftedBaseline.length; i++) {
            // Maps the shifted value 0 back to the minimum temperature, so a value label on the
            // baseline would show the real minimum.
            realTemps.put(shiftedBaseline[i], tempData[i]);
            tempValues.add(new com.github.mikephil.charting.data.Entry(i, shiftedBaseline[i]));
        }

        ArrayList<com.github.mikephil.charting.data.Entry> realValues = new ArrayList<>();
        for (int i = 0; i < shiftedTemps.length; i++) {
            // Keys are shifted values, which map one-to-one to rounded temperatures, so repeated
            // temperatures overwrite the same key with the same value.
            temps.put(shiftedTemps[i], realTempData[i]);
            realValues.add(new com.github.mikephil.charting.data.Entry(i, shiftedTemps[i]));
        }

        // If the chart already has data, the two existing data sets at index 0 and 1 get the new
        // points, and their styling and formatters are kept.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            DataSet set1 = (com.github.mikephil.charting.data.LineDataSet) chart.getData().getDataSetByIndex(0);
            DataSet set2 = (com.github.mikephil.charting.data.LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(tempValues);
            set2.setValues(realValues);

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            com.github.mikephil.charting.data.LineDataSet set1;
            set1 = new com.github.mikephil.charting.data.LineDataSet(tempValues, "DataSet 1");
            set1.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
            set1.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            // Baseline values are never drawn, so this set's formatter below only matters if
            // drawing values is turned on again.
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);

            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {

                    try {
                        // A value missing from the map makes get return null, and unboxing it
                        // throws; the exception is caught and an empty label is shown.
                        return ((int) ((float) realTemps.get(value))) + "°";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return "";
                }
            });

            com.github.mikephil.charting.data.LineDataSet set2;
            set2 = new com.github.mikephil.charting.data.LineDataSet(realValues, "DataSet 2");
            set2.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(Color.WHITE);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {

                    try {
                        // Looks up the real rounded temperature for the plotted shifted value; for
                        // the points 2, 5 and 0 from [20, 23, 18], the labels read 20°, 23° and
                        // 18°.
                        return ((int) ((float) temps.get(value))) + "°";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return "";
                }
            });

            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));
            chart.setData(data);
        }
    }

    private void setHourlyData(List<DataHour> list) {
        if (list != null) {
            // A null list leaves the previous hours in place; otherwise the same list object,
            // which the adapters also hold, is refilled.
            hourlyData.clear();
            hourlyData.addAll(list);
        }
    }

    public void showWeather(WeatherEntity data) {
        if (data == null)
            return;
        try {

            float offset = Float.parseFloat(data.getOffset());
            // The offset is given in hours and converted to milliseconds, so "5.5" becomes 5.5 ×
            // 3,600,000 = 19,800,000.
            timeZoneOffset = (int) (offset * 60 * 60 * 1000);
        } catch (NumberFormatException ex) {
            // keep the previous offset
        }

        if (!timeShown) {

            timeView.setText(DateFormats.formatLongDate(time * 1000, timeZoneOffset, getContext()));
            timeShown = true;
        }

        List<DataHour> dataHours = data.getHourly().getData();
        setHourlyData(data.getHourly().getData());
        String timeZone = data.getTimezone();
        // The adapter gets the shared hourlyData list and the current unit and time-format flags,
        // so it renders with the settings in force when the data arrives.
        hourlyListAdapter = new HourlyListAdapter(getActivity(), hourlyData, data.getTimezone(), timeZoneOffset, isFahrenheit(), isKmDistance(), isTimeFormat12h());
        hourlyListView.setAdapter(hourlyListAdapter);


        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
        // Every call adds another header view to the list, and that header holds both the
        // horizontal hour strip and the chart.
        hourlyListView.addHeaderView(header);

        RecyclerView recyclerView = header.findViewById(R.id.rvHour);
        LineChart chart = header.findViewById(R.id.chart_hour);
        LinearLayout linearLayout = header.findViewById(R.id.chart_hour_wrapper);

        ArrayList<DataHour> hourlyDataChart = new ArrayList<>();

        for (int i = 0; i < 24 && i < hourlyData.size(); i++) {
            hourlyDataChart.add(hourlyData.get(i));
        }

        // The chart needs at least one hour; with none, the list is hidden below.
        if (!hourlyData.isEmpty()) {
            // The chart and strip receive the full hour list, not only the first 24 hours.
            setupHourlyViews(getActivity(), chart, linearLayout, recyclerView,hourlyData, timeZoneOffset, isFahrenheit(), isTimeFormat12h());
        }

        hourlyListAdapter.notifyDataSetChanged();

        if (hourlyData.size() == 0) {
            hourlyListView.setVisibility(View.GONE);
            // With no hours, the list is hidden and the activity switches to the search-location
            // background.
            mainActivity.applyBackground(R.drawable.bg_search_location);
        } else {
            hourlyListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String locationName) {
        super.onSuccess(requestType, response, locationName);
        // The progress bar is hidden for any request type, but the requester's flag is cleared
        // only for hourly requests.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setRequesting(false);
            WeatherEntity data = WeatherUtils.parseWeather(response);
            if (data != null) {
                try {
                    if (data.getCurrently() != null) {
                        showWeather(data);
                        // The data is cached only after showWeather returns normally; if it
                        // throws, the catch below skips the save.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), cacheKey, data);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        super.onError(requestType, errorCode, errorMessage);
        progressBar.setVisibility(View.GONE);
    }





    private void setupHourlyViews(final Activity activity, final LineChart chart, final LinearLayout chartWrapper, final RecyclerView scroller, final ArrayList<DataHour> hourlyData, int timeZoneOffset, boolean isFahrenheit, boolean isTimeFormat12h) {
        // The strip is set up before the chart, because setupChart measures the strip's
        // RecyclerView to size the chart.
        setupHourlyList(activity, scroller, hourlyData, timeZoneOffset, isFahrenheit, isTimeFormat12h);
        setupChart(activity, chart, scroller, chartWrapper, hourlyData, isFahrenheit);
    }

    private void setupHourlyList(Context context, RecyclerView scroller, ArrayList<DataHour> hourlyData, int timeZoneOffset, boolean isFahrenheit, boolean isTimeFormat12) {
        hourlyItemsAdapter = new HourlyAdapter(context, hourlyData, timeZoneOffset, isFahrenheit, isTimeFormat12, null, null, true);

        // A horizontal linear layout makes the hour items scroll sideways above the chart.
        scroller.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        scroller.setItemAnimator(new DefaultItemAnimator());
        scroller.setAdapter(hourlyItemsAdapter);
        hourlyItemsAdapter.notifyDataSetChanged();
    }

    private void setupChart(Activity activity, final LineChart chart, RecyclerView scroller, LinearLayout chartWrapper, ArrayList<DataHour> hourlyData, boolean isFahrenheit) {

        float[] realTempData = new float[hourlyData.size()];
        float[] tempData = new float[hourlyData.size()];

        //get temperature from DataHour object and put into float array
        if (isFahrenheit) {
            for (int i = 0; i < hourlyData.size(); i++) {
                // In this branch the raw temperatures are used as they are, while the other branch
                // converts them with toCelsius, so the source values are in Fahrenheit; both
                // branches round to whole degrees.
                realTempData[i] = Math.round(hourlyData.get(i).getTemperature());
            }
            for (int i = 0; i < realTempData.length; i++) {
                // Every slot of tempData gets the same minimum, recomputed on each pass; this flat
                // array becomes the baseline line.
                tempData[i] = findMin(realTempData);
            }
        } else {
            for (int i = 0; i < hourlyData.size(); i++) {
                realTempData[i] = Math.round(WeatherUtils.toCelsius(hourlyData.get(i).getTemperature()));
            }
            for (int i = 0; i < realTempData.length; i++) {
                tempData[i] = findMin(realTempData);
            }
        }

        configureChart(activity, chart, scroller, chartWrapper, realTempData, tempData);
        chart.setVisibility(View.VISIBLE);
    }

    private void configureChart(Activity activity, final LineChart chart, RecyclerView scroller, LinearLayout chartWrapper, float[] realTempData, float[] tempData) {
        {   // // Chart Style // //
            chart.getDescription().setEnabled(false);

            // enable touch gestures
            chart.setTouchEnabled(true);

            chart.setDragDecelerationFrictionCoef(0.9f);

            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setDrawGridBackground(false);
            chart.setHighlightPerDragEnabled(true);

            chart.setPinchZoom(true);


            com.github.mikephil.charting.components.Legend l = chart.getLegend();

            // modify the legend ...
            l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.CIRCLE);
            l.setTextSize(11f);
            l.setTextColor(Color.WHITE);
            l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setEnabled(false);
        }
        {   // // X-Axis Style // //
            com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setEnabled(false);
        }
        {   // // Y-Axis Style // //
            com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setTextColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
            // Continuing the [20, 23, 18] example: the top is max(2, 5, 0) + 1 = 6 and the bottom
            // is 0 − 1 = −1, so both lines keep one unit of space at each edge.
            leftAxis.setAxisMaximum(findMax(subtractValue(realTempData, findMax(tempData))) + 1);
            leftAxis.setAxisMinimum(findMin(subtractValue(tempData, findMax(tempData))) - 1);
            leftAxis.setDrawGridLines(false);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setEnabled(false);
        }
        {   // // Right Y-Axis Style // //
            com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();
            rightAxis.setTextColor(Color.RED);
            // The right axis is disabled, and no data set depends on it, so these limits do not
            // affect the drawn lines.
            rightAxis.setAxisMaximum(50f);
            rightAxis.setAxisMinimum(-10f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawZeroLine(false);
            rightAxis.setGranularityEnabled(false);
            rightAxis.setEnabled(false);
        }
        {   // // Create 'dangling' chart // //
            // Set the chart's right edge to end in the middle of the itemHourView item
            View itemHourView = inflateView(activity, R.layout.item_hour_view);

            // hourlyList padding
            int delta = 0;
            try {
                // If the dimension lookup fails, delta stays 0 and the padding below becomes
                // symmetric.
                delta = (int) activity.getResources().getDimension(com.intuit.sdp.R.dimen._13sdp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Left padding is half an item width minus delta and right padding is half an item
            // width; for a 100 px item and a 20 px delta, that gives 30 px and 50 px.
            chartWrapper.setPadding(measureWidth(itemHourView) / 2 - delta, 0, (measureWidth(itemHourView) / 2), 0);

            // Make the actual chart wider so that the end of it goes off-screen (creating a dangling chart)
            int minimumWidth = measureWidth(scroller) - measureWidth(itemHourView) + (delta * 2);
            chart.setMinimumWidth(minimumWidth);


            try {
                chart.setMinimumHeight((int) activity.getResources().getDimension(com.intuit.sdp.R.dimen._60sdp));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        {
            chart.setDrawBorders(false);

            // Sets whether the chart is allowed to scale both axes or not
            chart.setPinchZoom(false);

            // When a chart has double tap zoom enabled and you double tap on the chart, it zooms to the desired scale
            chart.setDoubleTapToZoomEnabled(false);

            chart.setScaleEnabled(true);

            // This property enables/disables scaling for the y-axis
            chart.setScaleYEnabled(false);

            // This property enables/disables scaling for the x-axis
            chart.setScaleXEnabled(false);
        }
        {   // // Reset the chart to take into account changes // //
            chart.invalidate();
        }
        // Apply data to chart
        applyChartData(activity, chart, realTempData, tempData);
    }

    private void applyChartData(Context context, final LineChart chart, float[] realTempData, float[] tempData) {
        setupChartData(context, chart, realTempData, tempData);

        LineData data = chart.getData();
        // The data sets also have highlighting off, and this turns it off for the whole chart
        // data.
        data.setHighlightEnabled(false);

        //prepare graph style
        for (Object dataSet : data.getDataSets()) {
            // Relies on setupChartData building every set as LineDataSet.
            com.github.mikephil.charting.data.LineDataSet lineDataSet = (com.github.mikephil.charting.data.LineDataSet) dataSet;
            lineDataSet.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            // Filling under both lines, with straight segments between hourly points, is applied
            // here rather than in setupChartData, so it also covers the path that refills existing
            // sets.
            lineDataSet.setDrawFilled(true);
        }
    }

}
