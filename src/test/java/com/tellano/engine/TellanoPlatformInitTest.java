/*
 * Exercises platform start-up and the update flow. A successful init builds the toolbar manager,
 * and release then makes both the platform and controller singletons throw. An unknown extra SDK
 * ends init with INIT_FAILED. A newer server version leads through the update dialog to
 * DownloadService saving and opening the package. A broken-off download stops the service without
 * an installer, and a failed version check shows a failure dialog. On the update and failure paths
 * the tests expect the game to finish and no init status to arrive, so the status keeps its
 * starting value of 1.
 */
package com.tellano.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.tellano.TestSupport;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.impl.ToolBarManagerImpl;
import com.tellano.service.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.GameServerEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TellanoPlatformInitTest {

	@After
	public void tearDown() {
		// latestVersionCode is static and shared by every test in the JVM, so a test that raised
		// it to 2 would otherwise make later inits show the update dialog.
		GameServerEndpoints.latestVersionCode = 1;
		TestSupport.release();
	}

	@Test
	public void initBuildsToolbarAndReleaseEndsThePlatform() {
		Activity game = TestSupport.startGame();
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(game));
		assertTrue(TellanoPlatform.getInstance().getToolbarManager() instanceof ToolBarManagerImpl);
		// tearDown still calls TestSupport.release, which catches any RuntimeException from
		// releasing a platform that is not running.
		TellanoPlatform.release();
		try {
			TellanoPlatform.getInstance();
			fail("getInstance after release");
		} catch (RuntimeException expected) {
		}
		try {
			TellanoController.getInstance();
			fail("controller after release");
		} catch (RuntimeException expected) {
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void unknownExtraSdkGivesInitFailed() throws Exception {
		Activity game = TestSupport.startGame();
		TellanoRunConfig config = TellanoRunConfig.initFromXML(game);
		// The config is read from the shipped XML, then its private extraMap is edited through
		// reflection so that extraSDK names a value init is expected to reject.
		Field extra = TellanoRunConfig.class.getDeclaredField("extraMap");
		extra.setAccessible(true);
		((Map<String, String>) extra.get(config)).put("extraSDK", "Nowhere");
		// 1 marks "no status yet"; the await below ends only when the callback stores some other
		// code.
		final AtomicInteger status = new AtomicInteger(1);
		TellanoPlatform.init(config, status::set);
		TestSupport.await("init status", () -> status.get() != 1);
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.INIT_FAILED, status.get());
	}

	@Test
	public void newerVersionDialogDownloadsTheUpdate() throws Exception {
		Activity game = TestSupport.startGame();
		// Raising the server's latest version above the default of 1 that tearDown restores makes
		// init show the update dialog instead of completing.
		GameServerEndpoints.latestVersionCode = 2;
		final AtomicInteger status = new AtomicInteger(1);
		TellanoPlatform.init(game, status::set);
		TestSupport.await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is expected to finish the game and start DownloadService; idling the
		// main looper runs what the click posted before isFinishing is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built from the
		// captured intent and its start command is driven by hand.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// When the file is complete the service opens the installer on it.
		TestSupport.await("installer", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The download is expected at Download/update.apk under external storage, byte for byte
		// equal to the package the server serves.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
		assertArrayEquals(GameServerEndpoints.updatePackage(), Files.readAllBytes(file.toPath()));
		assertEquals("no init status with a newer version", 1, status.get());
	}

	@Test
	public void cutDownloadOpensNoInstallerAndIsNotRestarted() throws Exception {
		// a server whose package answer breaks off
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// One accepted connection on an ephemeral loopback port: it reads headers up to the blank
		// line, sends a chunked 200 with one chunk of size a (hex 10, the ten digits) and closes
		// without the zero-length last chunk, so the body breaks off.
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes("US-ASCII"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("download_url", "http://127.0.0.1:" + server.getLocalPort() + "/cut.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		// START_NOT_STICKY means the system does not restart the service after it is killed, which
		// is the "not restarted" part of the test name.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		TestSupport.await("download stopped", () -> shadowOf(service).isStoppedBySelf());
		// After the service stops itself, no activity has been started, so the partial file never
		// reached an installer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.close();
	}

	@Test
	public void failedVersionCheckShowsFailureDialog() {
		Activity game = TestSupport.startGame();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the version check fail, so init takes the failure-dialog
		// path instead of reporting a status.
		shadowOf(cm).setActiveNetworkInfo(null);
		final AtomicInteger status = new AtomicInteger(1);
		TellanoPlatform.init(game, status::set);
		TestSupport.await("failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is compared as exact text.
		assertEquals("检查更新失败.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertEquals("no init status when the check fails", 1, status.get());
	}
}
