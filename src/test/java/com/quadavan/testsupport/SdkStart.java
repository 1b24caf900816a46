package com.quadavan.testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKAuthCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the SDK the way a host app does, against the stand-in server, for the SDK tests
 * (which run with @Config(application = TestApp.class)):
 * <pre>
 * SdkStart sdk = SdkStart.start("core/app.json");          // app "A1"/"O1" of that data file
 * assertEquals(SdkStart.SUCCESS, sdk.authResult);
 * ... QuadaVan.getBKInstance()...; SdkStart.idleUntil(() -> ..., 10000);
 * sdk.stop();                                              // in @After
 * </pre>
 * Robolectric keeps static fields from one test to the next, so start() first puts the SDK's
 * singletons back to a fresh process state (see resetStatics).
 */
public final class SdkStart {
	public static final String SUCCESS = "onAuthenticationSuccess";
	public static final long TIMEOUT_MS = 20000;

	public final StubServer server;
	public final Application app;
	/** The started host Activity (created after the init call, as in Activity.onCreate). */
	public final Activity activity;
	/** Its controller, to move the host through its lifecycle (e.g. host.pause().stop()). */
	public final ActivityController<Activity> host;
	/** SUCCESS, the error text given to onAuthenticationError, or null when nothing was reported. */
	public final String authResult;

	private SdkStart(StubServer server, Application app, ActivityController<Activity> host, String authResult) {
		this.server = server;
		this.app = app;
		this.host = host;
		this.activity = host.get();
		this.authResult = authResult;
	}

	/** Starts the server with the test resource dataResource, then the SDK for app A1/O1. */
	public static SdkStart start(String dataResource) throws Exception {
		return start(dataResource, "A1", "O1");
	}

	public static SdkStart start(String dataResource, String appId, String ownerId) throws Exception {
		resetStatics();
		StubServer server = StubServer.start(dataResource);
		Bundle bundle = bundle(server, appId, ownerId);
		Application app = RuntimeEnvironment.getApplication();
		String result = initialise(app, bundle);
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		idle();
		return new SdkStart(server, app, host, result);
	}

	/** The init bundle a host app passes: ids plus the server's endpoints. */
	public static Bundle bundle(StubServer server, String appId, String ownerId) {
		Bundle bundle = new Bundle();
		bundle.putString("bkApplicationID", appId);
		bundle.putString("bkApplicationOwnerID", ownerId);
		bundle.putString("api", server.apiEndPoint());
		bundle.putString("events", server.eventsEndPoint());
		return bundle;
	}

	/** Calls QuadaVan.initialiseQuadaVan and idles the main looper until the callback reports. */
	public static String initialise(Context context, Bundle bundle) {
		final String[] result = new String[1];
		QuadaVan.initialiseQuadaVan(context, bundle, new BKAuthCallback() {
			@Override
			public void onAuthenticationSuccess() {
				result[0] = SUCCESS;
			}

			@Override
			public void onAuthenticationError(String error) {
				result[0] = error;
			}
		});
		idleUntil(() -> result[0] != null, TIMEOUT_MS);
		return result[0];
	}

	/**
	 * base, seen through a host app whose assets/UpshotConfig.json holds configJson (for the
	 * QuadaVan.initialiseQuadaVan(context, callback) start).
	 */
	public static Context withConfig(Context base, String configJson) throws Exception {
		File apk = File.createTempFile("hostconfig", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/UpshotConfig.json"));
			out.write(configJson.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
		return new ContextWrapper(base) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/** Runs the main looper (network answers arrive there) until condition holds or time runs out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Lets the requests in flight answer: idles until, for half a second, no reply has arrived and
	 * no background thread runs SDK code (requests, downloads), however slow the machine.
	 */
	public static void idle() {
		long[] quietSince = {System.currentTimeMillis()};
		idleUntil(() -> {
			boolean busy = !ShadowLooper.shadowMainLooper().isIdle() || sdkThreadRunning();
			ShadowLooper.idleMainLooper();
			if (busy) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 500;
		}, TIMEOUT_MS);
	}

	/** A thread other than this one with SDK code on its stack (a GIF's endless frame loop aside). */
	private static boolean sdkThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			boolean sdk = false;
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.quadavan.push.internal.FrameAnimator")) {
					sdk = false;
					break;
				}
				String name = frame.getClassName().replaceAll("\\$.*", "");
				sdk |= name.startsWith("com.quadavan.") && !name.startsWith("com.quadavan.testsupport.") && !name.endsWith("Test");
			}
			if (sdk) {
				return true;
			}
		}
		return false;
	}

	/** Requests the server received under pathPrefix, after letting the SDK's requests finish. */
	public int requests(String pathPrefix) throws Exception {
		idle();
		return server.received(pathPrefix).length();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Puts the SDK's process-wide state back to that of a new process: the singletons, the
	 * static caches, WorkManager's instance (which is bound to the previous test's app) and the
	 * crash handler (the JVM's default handler goes back to the one it wrapped).
	 */
	public static void resetStatics() throws Exception {
		set("com.quadavan.QuadaVanCore", "quadaVanInstance", null);
		set("com.quadavan.QuadaVanCore", "isInboxLoaded", false);
		set("com.quadavan.QuadaVanCore", "lastPageViewEventId", null);
		set("com.quadavan.QuadaVanCore", "queuedRuleEvents", null);
		set("com.quadavan.analytics.AnalyticsDispatcher", "instance", null);
		for (String cache : new String[]{"userInfoJson", "dateOfBirthJson", "externalIdsJson", "othersJson"}) {
			set("com.quadavan.UserInfoManager", cache, null);
		}
		set("com.quadavan.push.PushNotifier", "pendingBundles", new java.util.HashMap<>());
		set("com.quadavan.activitymanager.ActivityPresenter", "pendingConfig", null);
		set("com.quadavan.BKBaseActivity", "skipped", false);
		set("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
		set("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
		resetFields(QuadaVan.getBKInstance(), QuadaVan.class);
		resetFields(QuadaVan.getBKInstance(), QuadaVan.class.getSuperclass());
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (crashHandler != null && crashHandler.getClass().getName().equals("com.quadavan.crash.CrashHandler")) {
			Field previous = crashHandler.getClass().getDeclaredField("previous");
			previous.setAccessible(true);
			Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(crashHandler));
		}
		Class<?> statusUtil = Class.forName("com.quadavan.utils.BKAppStatusUtil");
		resetFields(statusUtil.getMethod("getInstance").invoke(null), statusUtil);
	}

	/** Static field: a null value for a collection empties it instead. */
	private static void set(String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		Object current = field.get(null);
		if (value == null && current instanceof Collection) {
			((Collection<?>) current).clear();
		} else {
			field.set(null, value);
		}
	}

	/** Instance fields of one class: non-final ones to null/false/0, final collections emptied. */
	private static void resetFields(Object target, Class<?> type) throws Exception {
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object current = field.get(target);
			if (Modifier.isFinal(field.getModifiers())) {
				if (current instanceof Collection) {
					((Collection<?>) current).clear();
				} else if (current instanceof Map) {
					((Map<?, ?>) current).clear();
				}
			} else if (field.getType() == boolean.class) {
				field.setBoolean(target, false);
			} else if (field.getType().isPrimitive()) {
				field.set(target, field.getType() == long.class ? (Object) 0L : (Object) 0);
			} else {
				field.set(target, null);
			}
		}
	}
}
