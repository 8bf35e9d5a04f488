/*
 * Tests the update check that runs when the fone starts. Each test writes a project folder whose
 * update.tsv lists a build number and a file name per line, separated by a tab, and can copy the
 * built resources in as that file. The folder is served with FoneServer, named in the
 * foneclay.server property. After launching, the test waits for a notification with a content
 * intent, and Tap replays that intent into FoneclayInstallFone. StopServer clears the property and
 * stops the server after each test, and also between the two starts of one test.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import foneserver.FoneServer;

public class UpdateTest extends FoneTestCase
{
	private FoneServer m_oServer;

	@After
	public void StopServer() throws Exception
	{
		System.clearProperty("foneclay.server");
		m_oServer.Stop();
	}

	/**
	 * Starts the fone against a server whose project has update.tsv's line, and the file when given.
	 */
	private Notification StartWithUpdate(String n_strUpdate, String n_strFile) throws Exception
	{
		// The folder is named 40990 inside a fresh temp directory, and that directory is handed to
		// the server as its root.
		File oProject = Files.createTempDirectory("fone-data").resolve("40990").toFile();
		oProject.mkdirs();
		Files.write(oProject.toPath().resolve("update.tsv"), n_strUpdate.getBytes("UTF-8"));
		if(n_strFile != null)
			Files.copy(Paths.get("target/resources.ap_"), oProject.toPath().resolve(n_strFile));
		// Port 0 lets the server pick a free port, which GetPort then reports for the property.
		m_oServer = new FoneServer(0, oProject.getParent());
		System.setProperty("foneclay.server", "localhost:" + m_oServer.GetPort());

		StartFone.Launch();
		NotificationManager oManager = (NotificationManager)m_oApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls with real sleeps, up to 100 tries of 20 ms, about 2 s. It returns null if no
		// notification with a content intent shows up in that time.
		for(int iTry = 0; iTry < 100; iTry++)
		{
			List<Notification> oShown = shadowOf(oManager).getAllNotifications();
			if(!oShown.isEmpty() && oShown.get(0).contentIntent != null)
				return oShown.get(0);
			Thread.sleep(20);
		}
		return null;
	}

	private Intent Tap(Notification n_oNotification)
	{
		Intent oIntent = shadowOf(n_oNotification.contentIntent).getSavedIntent();
		// Creating the install activity with the saved intent is enough to start the installer.
		// The test returns the next started activity, or null if none was started.
		Robolectric.buildActivity(FoneclayInstallFone.class, oIntent).create();
		return shadowOf(m_oApp).getNextStartedActivity();
	}

	@Test
	public void aNewerBuildIsDownloadedAndItsNotificationInstallsIt() throws Exception
	{
		// Build 121 is older and 123 is newer, so 123 is downloaded and saved as
		// RamadanFone_123.apk.
		Notification oNotification = StartWithUpdate("121\told.apk\n123\tRamadanFone 123.apk\n", "RamadanFone 123.apk");
		assertEquals("Update for Ramadan Fone available", shadowOf(oNotification).getContentTitle().toString());
		assertTrue(new File(m_oApp.getFilesDir(), "RamadanFone_123.apk").length() > 0);

		Intent oInstall = Tap(oNotification);
		assertEquals(Intent.ACTION_VIEW, oInstall.getAction());
		assertEquals("file://" + m_oApp.getFilesDir() + "/RamadanFone_123.apk", oInstall.getDataString());
		assertEquals("application/vnd.android.package-archive", oInstall.getType());
	}

	@Test
	public void noNewerBuildShowsNothingAndAFailedDownloadInstallsNothing() throws Exception
	{
		// A list whose only line is build 122 shows no notification. The server and runtime are
		// reset so the second start begins afresh.
		assertNull(StartWithUpdate("122\tRamadanFone.apk\n", "RamadanFone.apk"));
		StopServer();
		ResetRuntime();

		// The listed file is never copied, so the download fails, and tapping that notification
		// must start nothing.
		Notification oFailed = StartWithUpdate("130\tmissing.apk\n", null);
		assertEquals("Download failed", shadowOf(oFailed).getContentText().toString());
		assertNull(Tap(oFailed));
	}
}
