/*
 * Drives the app's Robolectric runtime the way Android and the page would. start builds
 * MainActivity and opens the Cordova bridge, and exec sends plugin calls through the bridge's
 * JavaScript interface. pump then does the system's work that the app queued: it creates and
 * destroys the services the app starts or stops, builds the activities it starts or records
 * outside intents, hands a finished activity's result to the one below, runs the main looper, and
 * decodes the messages waiting for the page into Results. The activity stack, the service map and
 * the results list are the state these methods share. start must come first, and tap, dialog,
 * back, broadcast, wifi and keyboard each end with a pump.
 */
package com.samsung.etabauthor.application.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.PopupWindow;

import com.samsung.etabauthor.application.MainActivity;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Android host under Robolectric: creates MainActivity as Android does, calls the plugins
 * through Cordova's prompt bridge as the page's cordova.exec does, and does the system's part
 * for the activities and services that the app starts.
 */
public class Host {

	/** One PluginResult as the page receives it. */
	public static class Result {
		public final String callbackId;
		/**
		 * The status number as the bridge wrote it, between the keep flag and the first space.
		 */
		public final int status;
		/**
		 * True where the page keeps the callback open for more results.
		 */
		public final boolean keepCallback;
		/**
		 * The payload with a leading s or n type letter removed; payloads of other types keep
		 * their letter.
		 */
		public final String message;

		Result(String callbackId, int status, boolean keepCallback, String message) {
			this.callbackId = callbackId;
			this.status = status;
			this.keepCallback = keepCallback;
			this.message = message;
		}

		@Override
		public String toString() {
			return callbackId + " status=" + status + " keep=" + keepCallback + " " + message;
		}
	}

	/**
	 * The page's address, handed to the chrome client's prompt handler with each prompt.
	 */
	private static final String ORIGIN = "file:///android_asset/www/index.html";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The bottom entry is MainActivity and the last entry is the newest activity; top() reads the
	 * end.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keyed by service class name, so there is one controller per class.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<Result> results = new ArrayList<Result>();
	private final List<Intent> otherIntents = new ArrayList<Intent>();
	private CordovaWebView webView;
	/**
	 * The number that gap_init answers; every call to the JavaScript interface passes it.
	 */
	private int secret;
	private Object jsApi;
	/**
	 * A handler on the JavaBridge thread, where exec makes its calls as the web view's bridge
	 * thread would.
	 */
	private Handler javaBridge;
	/**
	 * Counts up across all services, so every callback id is unique: Camera1, then Files2.
	 */
	private int nextCallback = 1;

	/** Starts the app: MainActivity created as Android does, its start page loaded. */
	@SuppressWarnings("unchecked")
	public MainActivity start() {
		try {
			// The media provider is the host's: its stand-in from stubs/.
			Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName("stubs.MediaStoreStub"), MediaStore.AUTHORITY);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The app sees a connected Wi-Fi network from the start.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Done before MainActivity is built, so a bind in its onCreate already finds its service's
		// binder.
		registerServiceBinders();
		// The tablet's storage reports the free space of the folder that stands for it.
		File sdcard = Environment.getExternalStorageDirectory();
		// Sizes are counted in 4096-byte blocks and capped at Integer.MAX_VALUE to fit the int
		// arguments: 100 GiB in total gives 26214400 blocks.
		long blocks = Math.min(Integer.MAX_VALUE, sdcard.getTotalSpace() / 4096);
		long free = Math.min(Integer.MAX_VALUE, sdcard.getUsableSpace() / 4096);
		ShadowStatFs.registerStats(sdcard, (int) blocks, (int) free, (int) free);
		// setup runs create, start, post-create, resume and visible, so the activity is laid out.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		activities.add(main);
		// The view with id 100 is taken as the CordovaWebView.
		webView = (CordovaWebView) main.get().findViewById(100);
		String url = shadowOf(webView).getLastLoadedUrl();
		// Robolectric loads no page, so the client's page start and finish are called by hand for
		// the last loaded url.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// The gap_init prompt opens the bridge and answers with the secret as text.
		secret = Integer.parseInt(prompt("", "gap_init:0"));
		jsApi = shadowOf(webView).getJavascriptInterface("_cordovaNative");
		// The bridge gets a thread of its own, so a plugin call that blocks there leaves the main
		// thread free to run.
		HandlerThread thread = new HandlerThread("JavaBridge");
		thread.start();
		javaBridge = new Handler(thread.getLooper());
		pump();
		return main.get();
	}

	/** Ends the app as Android does: its activities destroyed, top first, then its services. */
	public void stop() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.remove(i).pause().stop().destroy();
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		if (javaBridge != null) {
			// Ends the JavaBridge thread; the handler is null where start never ran.
			javaBridge.getLooper().quit();
		}
	}

	public Activity top() {
		// Throws where no activity is left, as after stop.
		return activities.get(activities.size() - 1).get();
	}

	/**
	 * Calls the plugin as the page's cordova.exec does: through the web view's JavaScript
	 * interface, on the web view's JavaBridge thread, while the main thread runs on. Returns the
	 * callback id.
	 */
	public String exec(final String service, final String action, final String rawArgs) {
		// The id is the service name and the counter: if the first exec of the run goes to Camera,
		// its id is Camera1.
		final String callbackId = service + nextCallback++;
		// A one-slot array, so the Runnable on the bridge thread can hand back the packed
		// messages.
		final String[] packed = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		javaBridge.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Returns the messages queued for the page, packed as collect reads them.
					packed[0] = (String) js("exec", secret, service, action, callbackId, rawArgs);
				} finally {
					done.countDown();
				}
			}
		});
		// Until the bridge call ends, the main thread starts services and runs its looper in 5 ms
		// steps. This lets work that the plugin queues on the main thread, or a service that it
		// starts, run meanwhile.
		while (done.getCount() > 0) {
			serveServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				done.await(5, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is set again and the wait ends; packed may then still be
				// null, which collect passes over.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// The messages returned by exec are decoded first; pump then takes what the main thread
		// produced meanwhile.
		collect(packed[0]);
		pump();
		return callbackId;
	}

	/** Calls a method of the web view's JavaScript interface, "_cordovaNative". */
	private Object js(String name, Object... args) {
		// The first public method with that name is called, so overloads are not told apart.
		for (Method method : jsApi.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				try {
					method.setAccessible(true);
					return method.invoke(jsApi, args);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private String prompt(String message, String defaultValue) {
		final String[] answer = new String[1];
		// Cordova answers the prompt through confirm. The value is caught here, and answer stays
		// null where confirm is never called.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		}) {
			@Override
			public void confirm(String value) {
				answer[0] = value;
			}
		};
		CordovaChromeClient client = webView.getWebChromeClient();
		client.onJsPrompt(webView, ORIGIN, message, defaultValue, result);
		return answer[0];
	}

	/** Decodes the bridge's packed messages: "length message" each, '*' where more wait. */
	private void collect(String packed) {
		// Worked case: "12 S01 Svc1 shi" holds one 12-character message. Its keep flag is '0', so
		// false; its status is "1"; the callback id is Svc1; and the payload "shi" becomes "hi".
		int i = 0;
		// Decoding stops at the end of packed, at a '*', or where packed is null.
		while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
			int space = packed.indexOf(' ', i);
			int length = Integer.parseInt(packed.substring(i, space));
			String message = packed.substring(space + 1, space + 1 + length);
			i = space + 1 + length;
			// Only messages that start with S or F become Results; other messages are passed over.
			if (message.charAt(0) == 'S' || message.charAt(0) == 'F') {
				int first = message.indexOf(' ');
				int second = message.indexOf(' ', first + 1);
				String payload = message.substring(second + 1);
				if (payload.startsWith("s") || payload.startsWith("n")) {
					payload = payload.substring(1);
				}
				Result result = new Result(message.substring(first + 1, second),
						Integer.parseInt(message.substring(2, first)), message.charAt(1) == '1', payload);
				results.add(result);
				onResult(result);
			}
		}
	}

	/** Called for each result as it arrives. */
	protected void onResult(Result result) {
	}

	/** Every result that has arrived for the callback. */
	public List<Result> results(String callbackId) {
		// Scans every result in arrival order; an unknown id gives an empty list.
		List<Result> list = new ArrayList<Result>();
		for (Result result : results) {
			if (result.callbackId.equals(callbackId)) {
				list.add(result);
			}
		}
		return list;
	}

	/** Intents started by the app that no activity of the app handles. */
	public List<Intent> otherIntents() {
		return otherIntents;
	}

	/** Does the system's part once, then runs what is due on the main looper. */
	public void pump() {
		// At most 20 rounds; the loop ends after the first round in which no service or activity
		// was started, stopped or finished.
		for (int round = 0; round < 20; round++) {
			// The single | evaluates both sides, so activities are served even when services were.
			boolean busy = serveServices() | serveActivities();
			// A frame's worth of time, so that layout passes run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Each round takes the messages the page would fetch, after the looper has run.
			collect((String) js("retrieveJsMessages", secret, false));
			if (!busy) {
				break;
			}
		}
	}

	/** Lets time pass, for the main looper and the app's own threads alike. */
	public void waitFor(long ms) {
		// Real time passes, not only looper time, so the app's own threads run. waitFor(120)
		// sleeps 50 ms a round and ends after about three rounds, each also running 50 ms of
		// looper time and a pump.
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				// A ms of 0 still makes one round, with a sleep of 0.
				Thread.sleep(Math.min(50, ms));
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pump();
		} while (System.currentTimeMillis() < end);
	}

	/** Waits, up to a limit, until the callback has received count results. */
	public List<Result> await(String callbackId, int count, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		// Checks about every 50 ms; after maxMs it returns whatever has come, which may be fewer
		// than count.
		while (results(callbackId).size() < count && System.currentTimeMillis() < end) {
			waitFor(50);
		}
		return results(callbackId);
	}

	private boolean serveServices() {
		boolean busy = false;
		Intent intent;
		// Drains the starts that the app made; createService makes each service only once, so a
		// second start of a live service changes nothing here.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			busy = true;
			createService(intent.getComponent());
		}
		// A stop of a service that is not running finds no controller and is ignored.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			busy = true;
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		return busy;
	}

	/** Creates the service as Android does when it is started or bound, once. */
	private Service createService(ComponentName component) {
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		if (controller == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
				// The service is built with an intent naming its own component.
				controller = Robolectric.buildService(cls, new Intent().setComponent(component));
				// Known before its onCreate, which may run what is queued, a bind among it.
				services.put(component.getClassName(), controller);
				controller.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return controller.get();
	}

	/**
	 * What bindService hands the app for each of its services: the binder of the service, which is
	 * created when the connection is first used, as a bind creates it.
	 */
	private void registerServiceBinders() {
		try {
			// Reads the services in the app's own manifest. Each one gets a binder that
			// bindService returns for an intent naming that service.
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			for (ServiceInfo service : info.services) {
				final ComponentName component = new ComponentName(app.getPackageName(), service.name);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component),
						component, new Binder() {
							// Each use creates the service where it does not exist yet, then asks
							// its onBind for the real binder.
							private IBinder binder() {
								Service created = createService(component);
								return created.onBind(new Intent().setComponent(component));
							}

							@Override
							public IInterface queryLocalInterface(String descriptor) {
								// Turning the binder into an interface calls this. That creates
								// the service on first use and returns the interface of the
								// service's own binder.
								return binder().queryLocalInterface(descriptor);
							}
						});
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A service that the app started and has not stopped, or null. */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : controller.get();
	}

	private boolean serveActivities() {
		boolean busy = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			busy = true;
			ComponentName component = intent.getComponent();
			// Only intents naming a component of the app's own package become activities here;
			// implicit intents and intents for other packages are recorded as outside intents.
			if (component != null && component.getPackageName().equals(app.getPackageName())) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
					ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
					// It opens over the app's task, so back finishes it.
					shadowOf(controller.get()).setIsTaskRoot(false);
					activities.add(controller);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else {
				otherIntents.add(intent);
				onOtherIntent(intent);
			}
		}
		// Walks from the top down to index 1, so MainActivity at the bottom is never removed here.
		for (int i = activities.size() - 1; i > 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				busy = true;
				activities.remove(i);
				Activity starter = activities.get(i - 1).get();
				// The activity just below gets the finished one's intent, result code and result
				// intent, before the finished one is destroyed.
				shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
				controller.pause().stop().destroy();
			}
		}
		return busy;
	}

	/** Called for each intent that the app starts and none of its activities handles. */
	protected void onOtherIntent(Intent intent) {
	}

	/** Clicks the n-th view with that id in the showing popup, dialog or top activity. */
	public boolean tap(String idName, int n) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		// Roots are searched in the order popup, dialog, top activity, and only the first root
		// with a visible match is used. With two visible views named ok in a dialog, n of 1 clicks
		// the second.
		for (View root : roots()) {
			find(root, id, found);
			if (!found.isEmpty()) {
				break;
			}
		}
		// Returns false where fewer than n+1 views matched; nothing is clicked or pumped then.
		if (found.size() <= n) {
			return false;
		}
		boolean clicked = found.get(n).performClick();
		pump();
		return clicked;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The latest popup counts only while it shows.
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		Dialog dialog = topDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		// The top activity's window is always the last root.
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The latest dialog, where it is showing over the top activity. */
	private Dialog topDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context context = dialog.getContext();
		// Unwraps context wrappers until it reaches an Activity or a plain context, so a dialog
		// built on a wrapper of the activity still counts as that activity's.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// A dialog belonging to an activity below the top is treated as not showing.
		return context == top() ? dialog : null;
	}

	private static void find(View view, int id, List<View> found) {
		// Searches depth first, in child order. isShown leaves out hidden views and views under a
		// hidden parent.
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), id, found);
			}
		}
	}

	/** Presses the showing dialog's positive button. */
	public boolean dialog() {
		Dialog dialog = topDialog();
		// Other kinds of dialog, and no dialog at all, give false.
		if (!(dialog instanceof AlertDialog)) {
			return false;
		}
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		return true;
	}

	/** The message of the showing dialog, or null. */
	public String dialogMessage() {
		Dialog dialog = topDialog();
		if (dialog instanceof AlertDialog) {
			// A null message becomes the text "null".
			return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
		}
		return null;
	}

	public void back() {
		Activity activity = top();
		activity.onBackPressed();
		if (activity.isFinishing() && activities.size() > 1) {
			// Android ends an activity above the task's root through its finish()
			// (finishAfterTransition); Robolectric's shadow skips it, so the host calls it.
			shadowOf(activity).resetIsFinishing();
			activity.finish();
		}
		pump();
	}

	/** Sends a broadcast as the system would. */
	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		pump();
	}

	/** Sets the Wi-Fi state that the system reports and broadcasts its change. */
	public void wifi(boolean on) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The broadcast carries WIFI_STATE_ENABLED or WIFI_STATE_DISABLED under EXTRA_WIFI_STATE,
		// then broadcast pumps.
		wifi.setWifiEnabled(on);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
	}

	/** Resizes the top activity's content as the window does when the soft keyboard opens or closes. */
	public void keyboard(boolean shown) {
		View content = top().findViewById(android.R.id.content);
		View root = content.getRootView();
		// Showing halves the root's height. On an 800-pixel root the content is laid out 400
		// pixels high, which KeyboardManager reads as a keyboard; hiding gives back the full 800.
		int height = shown ? root.getHeight() / 2 : root.getHeight();
		content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getTop() + height);
		// layout alone does not notify the global layout listeners, so the dispatch is made by
		// hand.
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		pump();
	}

	/** Saves a picture of the top window: the showing popup or dialog, else the activity. */
	public void shot(File file) throws IOException {
		// The first root is the popup, the dialog or the activity, in that order; the root view
		// above it is the one drawn.
		View view = roots().get(0).getRootView();
		// A view that was never laid out has width 0, so the activity's window is drawn instead.
		if (view.getWidth() == 0) {
			view = top().getWindow().getDecorView();
		}
		// The bitmap is at least 1 by 1 pixel, since a bitmap side cannot be 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
