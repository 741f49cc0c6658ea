package com.weather.chanel.pandevaccu.forecast.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

/**
 * Started by ScreenStateReceiver when the news alarm fires: hands the work to GetDataService,
 * which loads the first saved place's weather and shows the news dialog over other apps.
 */
public class DailyNewsDIalogActivity extends Activity {
    private static final int JOB_ID = 103500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JobIntentService.enqueueWork(this, GetDataService.class, JOB_ID, new Intent());
        finish();
    }
}
