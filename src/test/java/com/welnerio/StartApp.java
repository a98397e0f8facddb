/*
 * Walks the app through its screens under Robolectric with native graphics, so real views can be
 * drawn into bitmaps. Before anything is built, launch gives the installed package a signature. It
 * then loops: build the activity the current intent names, wait for it to request the next start,
 * and draw its screen to a file. The loop ends when no start request comes, when the intent has no
 * component, or after ten screens.
 */
package com.welnerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here (run by ./start): launches the launcher
 * activity and, as Android would, builds each activity it starts from the started intent, until a
 * screen starts no other. Prints each screen and saves its picture as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Runs the launch and returns the activity reached. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Must run before the first activity is built, so the signature is already there when any
		// screen looks it up.
		installed();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// The cap of ten screens ends a chain of screens that keep starting one another.
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			// An implicit intent has no component, so there is no activity class here to build.
			if (intent.getComponent() == null) {
				System.out.println("Started outside the app: " + intent);
				break;
			}
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// The wait comes before the screenshot, so the screen's posted and background work has
			// had up to 5 s to finish before it is drawn.
			intent = nextStartedActivity(app);
			System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " -> " + screenshot(activity, screen));
		}
		System.out.println("Reached: " + activity.getClass().getName());
		return activity;
	}

	/** The app as installed: signed (Splash logs its signing key's hash). */
	public static PackageInfo installed() {
		Application app = RuntimeEnvironment.getApplication();
		// The signature is written into the record the shadow package manager holds for this app.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		return info;
	}

	/** Lets the main looper's clock and the background calls run until an activity is started, for at most 5 s. */
	private static Intent nextStartedActivity(Application app) throws InterruptedException {
		// Polls every 20 ms of real time and moves the looper clock 100 ms each round. Delayed
		// messages therefore pass faster than real time, while background threads still get real
		// time. Returns null once 5 s of real time pass with no start.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
		}
		return null;
	}

	private static File screenshot(Activity activity, int screen) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The screen number keeps the files in order and keeps repeated visits to one class apart.
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void start() throws Exception {
		launch();
	}
}
