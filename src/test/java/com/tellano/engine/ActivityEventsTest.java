/*
 * Checks that the platform turns activity start, stop and result calls into events for a
 * registered handler. The events arrive in call order, and the result event carries the request
 * code, result code and the same intent object. Once the handler is unregistered, the same three
 * calls no longer reach it. The platform must first init successfully, and tearDown releases it
 * after request threads end.
 */
package com.tellano.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tellano.TestSupport;
import com.tellano.event.Event;
import com.tellano.event.exevent.ActivityResultEvent;
import com.tellano.event.exevent.ActivityStartEvent;
import com.tellano.event.exevent.ActivityStopEvent;
import com.tellano.event.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {

	@After
	public void tearDown() {
		TestSupport.release();
	}

	@Test
	public void lifecycleEventsReachRegisteredHandlerUntilUnregistered() {
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(TestSupport.startGame()));
		final List<Event> events = new ArrayList<Event>();
		EventHandler handler = new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				events.add(event);
			}
		};
		TellanoPlatform platform = TellanoPlatform.getInstance();
		// Delivery is expected to be synchronous, because the sizes below are checked right after
		// the calls with no looper idling.
		platform.registerEventHandler(handler);
		Intent data = new Intent("result");
		platform.onActivityStart();
		platform.onActivityStop();
		platform.onActivityResult(7, -1, data);
		assertEquals(3, events.size());
		assertTrue(events.get(0) instanceof ActivityStartEvent);
		assertTrue(events.get(1) instanceof ActivityStopEvent);
		ActivityResultEvent result = (ActivityResultEvent) events.get(2);
		assertEquals(7, result.getRequestCode());
		assertEquals(-1, result.getResultCode());
		assertSame(data, result.getData());

		platform.unRegisterEventHandler(handler);
		platform.onActivityStart();
		platform.onActivityStop();
		platform.onActivityResult(7, -1, data);
		// The count stays at 3, so none of the second round of calls reached the removed handler.
		assertEquals(3, events.size());
	}
}
