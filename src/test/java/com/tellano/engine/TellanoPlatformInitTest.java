package com.tellano.engine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tellano.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TellanoPlatformInitTest {

	@After
	public void tearDown() {
		TestSupport.release();
	}

	@Test
	public void initFromShippedConfigReachesSuccessThroughVersionCheck() {
		Activity game = TestSupport.startGame();
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(game));
	}
}
