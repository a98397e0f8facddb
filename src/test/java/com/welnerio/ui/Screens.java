/*
 * Opens activities with Robolectric and then waits, through settle, until the app's background
 * work and main-looper messages are done, so a test can check results straight after a call. open
 * installs an executor that counts each AsyncTask in running while the task runs. settle reads
 * that count together with AsyncTask's shared pool. next, service and follow read the intents the
 * shadow application recorded. network sets the device's connection, and pick makes a popup menu
 * choice.
 */
package com.welnerio.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: runs the app's screens as the device does, their backend calls on AsyncTask's threads. */
public final class Screens {
	private Screens() {
	}

	/** AsyncTasks handed to the thread pool and not yet finished, counted from the moment they are handed on. */
	private static final AtomicInteger running = new AtomicInteger();

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Read by reflection; once any override is in place, later calls leave it as it is.
		if (ReflectionHelpers.getStaticField(ShadowPausedAsyncTask.class, "executorOverride") == null) // a test's own stays
			ShadowPausedAsyncTask.overrideExecutor(task -> {
				// Counted before the task is queued, so settle never takes a queued task for a
				// finished one.
				running.incrementAndGet();
				// SERIAL_EXECUTOR runs the tasks one after another, off the main thread.
				AsyncTask.SERIAL_EXECUTOR.execute(() -> {
					try {
						task.run();
					} finally {
						running.decrementAndGet();
					}
				});
			});
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the app started last, from its intent. */
	public static Activity follow() throws Exception {
		Intent intent = next();
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The first service started since the last call that is of the given class, or null, once the main looper has run what is due. */
	public static Intent service(Class<?> service) {
		shadowOf(Looper.getMainLooper()).idle();
		// Intents of other classes are consumed during the search and are gone for later calls.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (intent.getComponent().getClassName().equals(service.getName()))
				return intent;
		return null;
	}

	/** The device's network: connected (Wi-Fi) or not. */
	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** Picks the item of the popup menu shown last, as the user's tap on it does. */
	public static void pick(int itemId) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Waits (at most 20 s) until no AsyncTask runs and the main looper has run all that is due. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// quiet counts consecutive polls with nothing busy. Three in a row, 10 ms apart, end the
		// wait, and 2000 polls of at least 10 ms give the 20 s bound.
		for (int quiet = 0, i = 0; quiet < 3; i++) {
			if (i == 2000)
				throw new AssertionError("the app's work never settled");
			boolean busy = running.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			// Idling runs the due messages, which may start new tasks that the next poll then
			// sees.
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
