/*
 * Stand-in for the device and for Unity, the host programs this plug-in runs in: Robolectric runs
 * the app. It starts the stand-in servers, launches the test screen (or, given "unity", the Unity
 * main activity, or given an activity class of the manifest, that one), then does the host's part,
 * one line of standard input at a time:
 * - "<class> <method> <words...>" calls that public method as Unity's Java calls do, statically or
 *   on the class's getInstance(); an Activity or Context parameter gets the activity on top, an
 *   interface parameter gets a listener that prints each call it receives, and the others
 *   (String, boolean, int, enum) are read from the words ("" is an empty word);
 * - "broadcast <action> [name=value...]" sends that broadcast, with those string extras, to the app;
 * - any other line is a touch: the word of a view (its text or its id's name, "name/2" for the
 *   third child of the named view) taps it on the top-most window that shows it, and other text
 *   goes into the next empty text field showing; "back" is the back key, "home" pauses and stops
 *   the activity on top, and "return" restarts, starts and resumes it.
 * Log lines go to standard output, and so does each page or activity that the app opens.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevel.channel.MainActivity;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.CollectorServer;
import stubs.server.MemberServer;
import stubs.server.PcEndpoint;

@RunWith(RobolectricTestRunner.class)
public class Host {
	/** The port of the PC page that shows the QR code. */
	public static final int PC_PORT = 18082;
	private static final long STEP = 20;
	private static final String EOF = new String("EOF");

	public static MemberServer member;
	public static CollectorServer collector;
	public static PcEndpoint pc;
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	public static void main(String[] args) {
		System.setProperty("host.mode", args.length > 0 ? args[0] : "");
		org.junit.runner.Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		startServers();
		String mode = System.getProperty("host.mode", "");
		if ("unity".equals(mode)) {
			launch(OKUnityPlayerNativeActivity.class);
		} else if (!mode.isEmpty()) {
			launch(Class.forName(mode).asSubclass(Activity.class));
		} else {
			launch(MainActivity.class);
		}
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(EOF);
		});
		reader.setDaemon(true);
		reader.start();
		pump(1000);
		for (String line = lines.poll(); line != EOF; line = lines.poll(STEP, TimeUnit.MILLISECONDS)) {
			if (line == null) {
				step();
			} else if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				try {
					line(line);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	/** Starts the stand-in servers once, on the ports that the app's own settings name. */
	public static void startServers() throws IOException {
		// Robolectric empties the process list between tests; asking for the service again fills it,
		// for OnlineService, which keeps the first activity that it is given.
		RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		if (member != null) {
			return;
		}
		Application app = RuntimeEnvironment.getApplication();
		Properties settings = new Properties();
		settings.load(app.getAssets().open("symevo.properties"));
		member = new MemberServer(URI.create(settings.getProperty("HOST")).getPort(),
				Helper.getMeteDataByKey(app, "PrivateKey"));
		collector = new CollectorServer(URI.create(Helper.getMeteDataByKey(app, "LK_STATISTICS_URL")).getPort());
		pc = new PcEndpoint(PC_PORT, member);
	}

	/** Launches an activity as the only one on the stack, as the launcher would. */
	public static <T extends Activity> T launch(Class<T> cls) {
		activities.clear();
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		activities.add(controller);
		return controller.get();
	}

	public static Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	/** Runs one line of the REPL, then lets its work settle. */
	public static void line(String line) throws Exception {
		List<String> words = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(words.get(0));
		} catch (ClassNotFoundException e) {
			// not a class: a touch
		}
		if (cls != null && words.size() > 1) {
			Object result = call(cls, words.get(1), words.subList(2, words.size()));
			if (result != null) {
				System.out.println("= " + result);
			}
		} else if (!tap(line.trim())) {
			if ("back".equalsIgnoreCase(line.trim())) {
				top().onBackPressed();
			} else if ("home".equalsIgnoreCase(line.trim())) {
				activities.get(activities.size() - 1).pause().stop();
			} else if ("return".equalsIgnoreCase(line.trim())) {
				// On this SDK restart() runs onRestart and then onStart.
				activities.get(activities.size() - 1).restart().resume();
			} else if ("broadcast".equals(words.get(0)) && words.size() > 1) {
				broadcast(words.get(1), words.subList(2, words.size()));
			} else {
				type(line);
			}
		}
		pump(800);
	}

	private static Object call(Class<?> cls, String name, List<String> words) throws Exception {
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			List<Object> args = new ArrayList<>();
			int next = 0;
			for (Class<?> type : types) {
				if (Context.class.isAssignableFrom(type)) {
					args.add(top());
				} else if (type.isInterface()) {
					args.add(listener(type));
				} else if (next < words.size()
						&& (type == String.class || type == boolean.class || type == int.class || type.isEnum())) {
					String word = words.get(next++);
					args.add(type == boolean.class ? (Object) Boolean.valueOf(word)
							: type == int.class ? (Object) Integer.valueOf(word)
							: type.isEnum() ? enumOf(type, word) : word);
				}
			}
			if (args.size() == types.length && next == words.size()) {
				Object target = Modifier.isStatic(method.getModifiers()) ? null
						: cls.getMethod("getInstance").invoke(null);
				return method.invoke(target, args.toArray());
			}
		}
		System.out.println("no method " + cls.getName() + "." + name + " taking " + words.size() + " words");
		return null;
	}

	private static Object enumOf(Class<?> type, String word) {
		for (Object constant : type.getEnumConstants()) {
			if (((Enum<?>) constant).name().equals(word)) {
				return constant;
			}
		}
		throw new IllegalArgumentException("no " + type.getName() + " " + word);
	}

	/** A listener of that interface, as the game hands in: it prints each call with its arguments. */
	private static Object listener(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				}
				return method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy)
						: type.getSimpleName() + " listener";
			}
			System.out.println(type.getSimpleName() + "." + method.getName() + " "
					+ (args == null ? "[]" : Arrays.toString(args)));
			Class<?> result = method.getReturnType();
			return result.isPrimitive() && result != void.class
					? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(result, 1), 0) : null;
		});
	}

	/** Sends a broadcast with those string extras ("name=value") to the app, as the system would. */
	private static void broadcast(String action, List<String> extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		for (String extra : extras) {
			int equals = extra.indexOf('=');
			intent.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
		}
		System.out.println("broadcast " + intent + " " + intent.getExtras());
		app.sendBroadcast(intent);
	}

	/** Taps the view with that word on the top-most window that shows one. */
	public static boolean tap(String word) {
		for (View root : windows()) {
			View view = find(root, word);
			if (view != null) {
				click(view);
				return true;
			}
		}
		return false;
	}

	/** A row of a list is clicked as the list's item; any other view is clicked itself. */
	private static void click(View view) {
		for (View row = view; row.getParent() instanceof ViewGroup; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** Puts the text into the first empty text field of the top-most window that has one. */
	public static boolean type(String text) {
		for (View root : windows()) {
			EditText field = emptyField(root);
			if (field != null) {
				field.setText(text);
				return true;
			}
		}
		System.out.println("nothing to tap or type into: " + text);
		return false;
	}

	/** Runs the main looper, with its clock, for that long while background threads work. */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	public static boolean pumpUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/**
	 * Lets the app's background work finish and deliver its results here (a sign-in's requests, the
	 * floating button's fetch, the online-time countdown, the statistics requests), so that none of
	 * it lands in the next test's start.
	 */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		pumpUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && !appCodeRunning(), 5000);
		step();
	}

	/** Whether a thread other than this one is in the app's own code. */
	private static boolean appCodeRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().matches(
						"com\\.(solnonia|symevo|taldatec|taltevel|lk)\\..*")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void step() {
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		follow();
	}

	/** Starts the activities that the app asked for, and ends those that finished. */
	private static void follow() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent() == null) {
				System.out.println("opens " + started.getAction() + " " + started.getDataString());
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class);
				if (!activities.isEmpty()) {
					activities.get(activities.size() - 1).pause();
				}
				activities.add(Robolectric.buildActivity(cls, started).setup());
			} catch (ClassNotFoundException e) {
				System.out.println("no activity " + started.getComponent());
			}
		}
		if (activities.size() > 1 && top().isFinishing()) {
			activities.remove(activities.size() - 1).pause().stop().destroy();
			activities.get(activities.size() - 1).resume();
		}
	}

	private static List<View> windows() {
		List<View> roots = new ArrayList<>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.getVisibility() == View.VISIBLE) {
				roots.add(root);
			}
		}
		Collections.reverse(roots);
		return roots;
	}

	private static View find(View view, String word) {
		int slash = word.lastIndexOf('/');
		if (slash > 0) {
			View parent = find(view, word.substring(0, slash));
			int index = Integer.parseInt(word.substring(slash + 1));
			return parent instanceof ViewGroup ? ((ViewGroup) parent).getChildAt(index) : null;
		}
		if (!view.isShown()) {
			return null;
		}
		if (word.equalsIgnoreCase(wordOf(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String wordOf(View view) {
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		if (view.getId() > 0) {
			try {
				return view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	private static EditText emptyField(View view) {
		if (view instanceof EditText && view.isShown() && ((EditText) view).getText().length() == 0) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = emptyField(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
