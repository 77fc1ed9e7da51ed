package com.tellano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellano.engine.TellanoPlatform;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** What the tests share: the stand-in server, a game activity, and waiting for request threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server (once per JVM) and a plain game activity. */
	public static Activity startGame() {
		StubServer.startShared();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Inits the platform from the shipped config as a game does, and returns the status it reports. */
	public static int initPlatform(Activity game) {
		final AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
		TellanoPlatform.init(game, new TellanoPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int code) {
				status.set(code);
			}
		});
		await("platform init", () -> status.get() != Integer.MIN_VALUE);
		return status.get();
	}

	/** Runs the main looper until the condition holds; request threads post their results to it. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no request thread runs, so that all it posts (toasts, a shake) is posted. */
	public static void awaitRequestThreads() {
		await("request threads", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.tellano.network.NetworkClient"))));
	}

	/**
	 * Waits until no request thread runs (what they post must not reach the next test's platform),
	 * then releases the platform if a test started it.
	 */
	public static void release() {
		awaitRequestThreads();
		try {
			TellanoPlatform.release();
		} catch (RuntimeException e) {
			// not started
		}
	}
}
