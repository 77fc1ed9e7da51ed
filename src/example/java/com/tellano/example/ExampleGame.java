package com.tellano.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the example game under Robolectric (the Android host) against the stand-in server:
 * {@code mvn -B test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void run() throws InterruptedException {
		StubServer.startShared();
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		// The game's main thread: run what the platform's request threads hand to it.
		while (!game.finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!game.finished) {
			throw new AssertionError("the example game got no answer in 30 s");
		}
	}
}
