/*
 * Robolectric tests of the Main activity's lifecycle hooks: start-up wiring of the store and
 * analytics channels and of the document path, a confirm dialog on Back, and an analytics session
 * that follows resume and pause. setUp resets GameCore and sets the analytics key before the
 * activity is built, so the value is already there when setup runs its lifecycle.
 */
package com.lantenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.lantenor.bof.BOFHelper;
import com.lantenor.bof.Main;
import com.lantenor.bof.StoreHelper;
import com.lantenor.core.GameCore;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private ActivityController<Main> controller;

	@Before
	public void setUp() {
		GameCore.reset();
		GameCore.talkingDataAppKey = "talking-data-key";
		// setup() drives the activity through create, start and resume, so every test begins with
		// a resumed activity.
		controller = Robolectric.buildActivity(Main.class).setup();
	}

	@Test
	public void startJoinsManifestAndMMChannels() {
		// The store and the analytics service are expected to receive the same channel id.
		assertEquals("lantenor0000000000", StoreHelper.getChannelID());
		assertEquals("lantenor0000000000", TalkingDataGA.channelId);
		assertEquals("talking-data-key", TalkingDataGA.appKey);
		assertEquals(controller.get().getFilesDir().getAbsolutePath(),
				BOFHelper.getDocumentPath());
	}

	@Test
	public void backAsksBeforeQuitting() {
		controller.get().onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle());
		assertEquals("Do you want to quit the game?",
				shadowOf(dialog).getMessage());
		assertEquals("Cancel",
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// Cancel must close the dialog without killing the process; idling first lets any posted
		// work run before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// A second Back shows a new dialog, whose positive button quits by killing the process.
		controller.get().onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit",
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void resumeAndPauseRunTheAnalyticsSession() {
		// setup() has already resumed the activity, so a session runs before any explicit
		// lifecycle call.
		assertTrue(TalkingDataGA.sessionRunning);
		controller.pause();
		assertFalse(TalkingDataGA.sessionRunning);
		controller.resume();
		assertTrue(TalkingDataGA.sessionRunning);
	}
}
