package com.evbevo.briantracy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as Android does: the manifest's MAIN/LAUNCHER activity, under
 * Robolectric; then lets ten seconds pass and prints each activity the app started meanwhile.
 * Not a test (surefire does not pick it up by name): README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("started " + main.getComponentName().getClassName());
		for (int i = 0; i < 20; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;)
			System.out.println("then started " + next);
	}
}
