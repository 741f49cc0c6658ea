package com.weather.chanel.pandevaccu.forecast;

import android.app.Activity;
import android.view.View;

import com.weather.chanel.accudev.forecast.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app for a person, under Robolectric as its Android host (see README). Its name matches
 * none of Surefire's default includes, so a plain 'mvn test' skips it: 'mvn test -Dtest=StartApp'.
 * -Dstart.steps=done presses Done on the first-run settings screen, which opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity activity = AppHost.follow(AppHost.launch());
            for (String step : System.getProperty("start.steps", "").split(",")) {
                if (step.equals("done")) {
                    activity.findViewById(R.id.tvDone).performClick();
                    activity = AppHost.follow(activity);
                }
            }
            AppHost.idleUntil(() -> false, 10_000);
            File png = AppHost.writePng(activity, new File("target/start-screen.png"));
            System.out.println("=== " + activity.getClass().getSimpleName() + ", screenshot: " + png.getAbsolutePath());
            System.out.println("=== visible texts:");
            View decor = activity.getWindow().getDecorView();
            for (String text : AppHost.visibleTexts(decor)) {
                System.out.println("  " + text);
            }
        }
    }
}
