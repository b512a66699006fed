/*
 * Models the task as a list of activity controllers, the last being the top, and keeps a map of
 * service controllers by class name. Every user action (type, tap, clickText, home, send, deliver)
 * ends in step. step drains the intents Robolectric recorded since the last step and turns them
 * into lifecycle calls. Timeouts are measured on the wall clock, while each step moves the
 * looper's clock only 20 ms, so the waiting loops pair a step with a 20 ms sleep.
 */
package com.seldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: runs the app under Robolectric as the system runs it on a device, so that tests
 * and the start command (AppStart) take the jobs from the program's start.
 *
 * start() makes sure the stand-in servers run (StandInProcess), then launches the activity that
 * the manifest names as MAIN/LAUNCHER. step() does what the system does between two frames:
 * services asked for with startService are created and started (the application starts QBService
 * and AssistService), activities asked for with startActivity(ForResult) are created on top of
 * the current one (FLAG_ACTIVITY_CLEAR_TOP brings an existing one back with onNewIntent),
 * finished activities are destroyed and hand their result to the one below, and the main looper
 * runs what is due, its clock kept in step with real time. Intents that no activity of the app
 * takes (album, camera, web) are kept in external() for the test to answer with deliver().
 */
public class AppDriver {

	/**
	 * The device's media store, as far as a camera intent with a file output asks it: the system
	 * has the file scanned and hands the camera app a content uri of it, content://media/<path>.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
					.path(arg).build());
			return out;
		}

		/**
		 * The other operations store nothing: queries give null, and deletes and updates report 0
		 * rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * An activity in the modelled task and the request code it was started with; in finish, a
	 * negative code means no result goes to the activity below.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Activities in start order; the last entry is the top, which gets user input and delivered
	 * results.
	 */
	private final List<Entry> mStack = new ArrayList<Entry>();
	/**
	 * Keyed by class name, so a second start of the same service reaches the running controller
	 * instead of creating another.
	 */
	private final Map<String, ServiceController<? extends Service>> mServices =
			new HashMap<String, ServiceController<? extends Service>>();
	private final List<IntentForResult> mExternal = new ArrayList<IntentForResult>();
	/**
	 * Incremented before each start, so the first start id is 1; it is shared by all services.
	 */
	private int mStartId = 0;
	/**
	 * Set by home and cleared when one of the app's activities is started next, which also
	 * restores foreground importance.
	 */
	private boolean mInBackground = false;
	/**
	 * Static, so every driver in the JVM shares it: System.out is replaced once, and the buffer
	 * keeps growing across tests.
	 */
	private static StringBuffer sLog = null;

	public static AppDriver start() throws Exception {
		// the app's log is kept from its first start on (log())
		log();
		StandInProcess.start();
		AppDriver driver = new AppDriver();
		// Registered before the launcher activity runs, so even the first screen's camera flow can
		// reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(driver.mApp.getPackageName());
		// Takes the first MAIN/LAUNCHER match; with none declared, get(0) throws
		// IndexOutOfBoundsException.
		List<ResolveInfo> found = driver.mApp.getPackageManager().queryIntentActivities(launcher, 0);
		launcher.setClassName(driver.mApp, found.get(0).activityInfo.name);
		// The start is only recorded here; the step that follows builds and sets up the activity.
		driver.mApp.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		driver.step();
		return driver;
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/**
	 * What the app has logged (Logger prints "I/<Class>: message" to System.out) since its first
	 * start (or the first call), as Latin-1 text; the console still gets everything.
	 */
	public static synchronized String log() {
		if (sLog == null) {
			final StringBuffer log = new StringBuffer();
			final PrintStream console = System.out;
			// Each byte is copied to the console and appended as one char, so UTF-8 output such as
			// Chinese comes back as several Latin-1 characters per glyph; e.g. the two bytes of
			// 'é' read as 'Ã©'.
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					console.write(b);
					log.append((char) (b & 0xff));
				}

				@Override
				public void write(byte[] b, int off, int len) {
					console.write(b, off, len);
					log.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
				}
			}, true));
			sLog = log;
		}
		return sLog.toString();
	}

	/** The running instance of one of the app's services, or null when it is not running. */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> sc = mServices.get(cls.getName());
		// Also null after step has processed a stopService or stopSelf, since that removes the
		// entry.
		return sc == null ? null : sc.get();
	}

	/**
	 * The user leaves the app with the Home key: the top screen is paused and stopped and the
	 * process goes to the background (ActivityManager's importance). Starting one of the app's
	 * screens (a notification's intent) brings it back to the front.
	 */
	public void home() {
		// Only the top gets pause and stop, because the activities below were already stopped when
		// the next one started. Throws if the stack is empty.
		mStack.get(mStack.size() - 1).controller.pause().stop();
		setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
		mInBackground = true;
		step();
	}

	private void setImportance(int importance) {
		// Replaces the shadow's whole process list with this one process, named after the package,
		// so Utility.isRunningForeground sees this importance.
		RunningAppProcessInfo info = new RunningAppProcessInfo(mApp.getPackageName(), Process.myPid(), null);
		info.importance = importance;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	/** The user taps a notification: the system starts its intent in the app's task. */
	public void send(PendingIntent pi) {
		mApp.startActivity(new Intent(shadowOf(pi).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		step();
	}

	/**
	 * The user leaves every screen of this run, top first, as backing out of each does, with a step
	 * after each (for a test's end; the process goes on with its foreground service).
	 */
	public void finishAll() {
		// Each step runs finish on the finishing top, which resumes the activity below; the loop
		// ends when the stack is empty.
		while (top() != null) {
			top().finish();
			step();
		}
	}

	/** Intents to outside apps (album, camera, browser), oldest first. */
	public List<IntentForResult> external() {
		return mExternal;
	}

	/** Answers an outside app's intent as that app would: the result goes to the top activity. */
	public void deliver(IntentForResult request, int resultCode, Intent data) {
		// Removed before the result is delivered, so external() no longer lists it even if
		// onActivityResult starts another outside intent.
		mExternal.remove(request);
		onActivityResult(top(), request.requestCode, resultCode, data);
		step();
	}

	public void step() {
		ShadowApplication app = shadowOf(mApp);
		Intent intent;
		// Service starts are handled before stops, so a service started and stopped between two
		// steps is created and then destroyed. Both come before activities, so a screen a service
		// starts in its command is built in this same step.
		while ((intent = app.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> sc = mServices.remove(intent.getComponent().getClassName());
			if (sc != null) {
				sc.destroy();
			}
		}
		// a service that stopped itself is destroyed too
		mServices.values().removeIf(sc -> {
			if (shadowOf(sc.get()).isStoppedBySelf()) {
				sc.destroy();
				return true;
			}
			return false;
		});
		IntentForResult started;
		while ((started = shadowOf(mApp).getNextStartedActivityForResult()) != null) {
			// The same start also sits in Robolectric's plain started-activity queue; polling it
			// here keeps the two queues in step.
			app.getNextStartedActivity();
			startActivity(started);
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Entry e = mStack.get(i);
			if (e.controller.get().isFinishing()) {
				finish(i);
			}
		}
		// Moves the main looper's clock on by 20 ms and runs what is due, so postDelayed work
		// fires as the wall-clock loops in waitFor and idle go on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Steps (about 20 ms of real time each) until the condition holds; fails after timeoutMs (30 s at least). */
	public void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		// a slow machine (two cores running the app, its services and the stand-in) gets 30 s at least
		long end = System.currentTimeMillis() + Math.max(timeoutMs, 30000);
		while (true) {
			step();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screen());
			}
			Thread.sleep(20);
		}
	}

	/** Steps until the latest toast shows the text; fails after timeoutMs (30 s at least). */
	public void waitForToast(final String text, long timeoutMs) throws Exception {
		waitFor("toast " + text, timeoutMs, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForScreen(final Class<T> cls, long timeoutMs) throws Exception {
		waitFor(cls.getSimpleName(), timeoutMs, () -> cls.isInstance(top()));
		return (T) top();
	}

	public void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(20);
		}
	}

	/** Types into an EditText of the top screen, or of the dialog shown over it. */
	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
		step();
	}

	private void click(int id) {
		// Clicks with no idle first, so Utility.isFastClick may drop it if another click came
		// within half a second.
		view(id).performClick();
		step();
	}

	/** A user's tap: the app drops a click within half a second of the one before. */
	public void tap(int id) throws Exception {
		// 600 ms is past the 500 ms guard in Utility.isFastClick, so this click is never dropped
		// as fast.
		idle(600);
		click(id);
	}

	/**
	 * Taps a text shown on the top screen or its dialog as a finger does: the nearest view around
	 * it that takes clicks gets the click, or else the list row that holds it.
	 */
	public void clickText(String text) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// A dialog that is showing is searched first, as it covers the activity; a latest dialog
		// already dismissed is passed over.
		View v = dlg != null && dlg.isShowing() ? find(dlg.getWindow().getDecorView(), text) : null;
		if (v == null) {
			v = find(top().getWindow().getDecorView(), text);
		}
		if (v == null) {
			throw new AssertionError("no text " + text + " on\n" + screen());
		}
		// Climbs from the matched text view towards the root. The first view with a click listener
		// gets the click. Otherwise the first view whose parent is an AdapterView is clicked as a
		// list row.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				clickRow(v);
				return;
			}
		}
		// Also reached when no ancestor took the click; nothing was clicked, but the step still
		// runs.
		step();
	}

	/** The list row that holds the view (the view itself when it is a row). */
	public static View row(View v) {
		// With no AdapterView among the ancestors this ends in a ClassCastException or
		// NullPointerException, so pass only views inside a list.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Clicks the list row that holds the view, as the list does for a finger on the row. */
	public void clickRow(View v) {
		v = row(v);
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		// The position comes from the list itself, so it is right for recycled rows;
		// performItemClick passes it to the app's OnItemClickListener.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		step();
	}

	/** A user's tap on the list row that holds the view: after the app's fast-click guard, as tap(). */
	public void tapRow(View v) throws Exception {
		idle(600);
		clickRow(v);
	}

	private static View find(View v, String text) {
		// Hidden and gone subtrees are skipped, and the first exact match in depth-first order is
		// returned.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public View view(int id) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		View v = dlg != null && dlg.isShowing() ? dlg.findViewById(id) : null;
		if (v == null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + mApp.getResources().getResourceEntryName(id) + " on\n" + screen());
		}
		return v;
	}

	/** The top screen's name and its visible text, a dialog shown over it included. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("[").append(top == null ? "no screen" : top.getClass().getSimpleName()).append("]\n");
		if (top != null) {
			text(top.getWindow().getDecorView(), sb);
		}
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing() && dlg.getWindow() != null) {
			sb.append("[dialog]\n");
			text(dlg.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s == null || s.length() == 0) {
				s = ((TextView) v).getHint();
			}
			if (s != null && s.length() > 0) {
				sb.append(s).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				text(g.getChildAt(i), sb);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		// A service that is already running gets the new intent and another startCommand, with no
		// second create.
		ServiceController<? extends Service> sc = mServices.get(name);
		if (sc == null) {
			try {
				sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			mServices.put(name, sc);
		} else {
			sc.withIntent(intent);
		}
		sc.startCommand(0, ++mStartId);
	}

	@SuppressWarnings("unchecked")
	private void startActivity(IntentForResult started) {
		Intent intent = started.intent;
		// An intent with no component, or a component in another package, counts as outside the
		// app and waits in external() without being run.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
			mExternal.add(started);
			return;
		}
		String name = intent.getComponent().getClassName();
		// Coming back after home, importance returns to foreground before the activity is created,
		// so its onCreate already sees the app in front.
		boolean back = mInBackground;
		if (back) {
			setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			mInBackground = false;
		}
		// The nearest instance of the class from the top is kept. Everything above it is finished
		// and destroyed, top first, and the kept instance gets onNewIntent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).controller.get().getClass().getName().equals(name)) {
					for (int j = mStack.size() - 1; j > i; j--) {
						mStack.get(j).controller.get().finish();
						finish(j);
					}
					mStack.get(i).controller.newIntent(intent);
					// After home, the kept activity is still stopped when it was the top, so it is
					// restarted and resumed here; with nothing above it, no finish does that.
					if (back && i == mStack.size() - 1) {
						mStack.get(i).controller.restart().resume();
					}
					return;
				}
			}
		}
		// A normal start pauses the activity below before the new one is created and stops it
		// after the new one is set up, the order a device uses. After home, the one below is
		// already stopped and is left alone.
		Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null && !back) {
			below.controller.pause();
		}
		Entry e = new Entry();
		e.requestCode = started.requestCode;
		try {
			e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		mStack.add(e);
		// setup runs create, start, postCreate, resume and visible, so the new activity is shown
		// and in front when this returns.
		e.controller.setup();
		if (below != null && !back) {
			below.controller.stop();
		}
	}

	private void finish(int index) {
		Entry e = mStack.remove(index);
		boolean wasTop = index == mStack.size();
		Activity a = e.controller.get();
		// one below the top is stopped already: it only gets onDestroy, as on a device
		if (wasTop) {
			e.controller.pause().stop();
		}
		e.controller.destroy();
		if (wasTop && !mStack.isEmpty()) {
			Entry below = mStack.get(mStack.size() - 1);
			// Only an activity started with a request code hands its result down; the code and
			// data it set with setResult are read from its shadow.
			if (e.requestCode >= 0) {
				onActivityResult(below.controller.get(), e.requestCode, shadowOf(a).getResultCode(),
						shadowOf(a).getResultIntent());
			}
			// The activity below was stopped when the removed one started, so it is restarted and
			// resumed as the new top.
			below.controller.restart().resume();
		}
	}

	private static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onActivityResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data));
	}
}
