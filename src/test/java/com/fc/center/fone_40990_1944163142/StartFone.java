package com.fc.center.fone_40990_1944163142;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the fone the way Android does, Robolectric being the host: the launcher intent's
 * activity is created, every service it starts is run, then the shown screen's view tree is
 * printed and a screenshot saved to target/fone.png. README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartFone
{
	/**
	 * Builds the launcher activity with its services run, prints the view tree, then saves the
	 * decor view drawn at the w360dp-h640dp size.
	 */
	@Test
	public void start() throws Exception
	{
		View oRoot = Launch().getWindow().getDecorView();
		Print(oRoot, "");
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// 0.
		Bitmap oBitmap = Bitmap.createBitmap(oRoot.getWidth(), oRoot.getHeight(), Bitmap.Config.ARGB_8888);
		oRoot.draw(new Canvas(oBitmap));
		// FileOutputStream throws if the target directory does not exist.
		oBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/fone.png"));
		System.out.println("Screenshot: target/fone.png");
	}

	/**
	 * Creates the activity of the launcher intent, then runs what it starts.
	 */
	@SuppressWarnings("unchecked")
	static Activity Launch() throws Exception
	{
		Application oApp = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// the next line then throws.
		Intent oLaunch = oApp.getPackageManager().getLaunchIntentForPackage(oApp.getPackageName());
		// setup() runs create, start, resume and visible, with the launch intent as the activity's
		// own.
		Activity oActivity = Robolectric.buildActivity((Class<Activity>)Class.forName(oLaunch.getComponent().getClassName()), oLaunch).setup().get();
		// Services the activity started are only queued until Host runs them.
		Host(oApp);
		return oActivity;
	}

	/**
	 * The host's part: runs each service the app starts, ActivityManager listing it as running, and
	 * delivers what the main thread has.
	 */
	@SuppressWarnings("unchecked")
	static void Host(Application n_oApp) throws Exception
	{
		ActivityManager oManager = (ActivityManager)n_oApp.getSystemService(Context.ACTIVITY_SERVICE);
		// Copied so that each started service can be added to it, with no cap on the count.
		List<ActivityManager.RunningServiceInfo> oRunning = new ArrayList<ActivityManager.RunningServiceInfo>(oManager.getRunningServices(Integer.MAX_VALUE));
		Intent oService;
		// Drained until empty, so services started by a service that was just run are run too.
		while((oService = shadowOf(n_oApp).getNextStartedService()) != null)
		{
			ActivityManager.RunningServiceInfo oInfo = new ActivityManager.RunningServiceInfo();
			oInfo.service = oService.getComponent();
			oRunning.add(oInfo);
			// Listed before it is created, so the service already sees itself as running in
			// onCreate and onStartCommand.
			shadowOf(oManager).setServices(oRunning);
			// Flags 0 and start id 1, for every service.
			Robolectric.buildService((Class<Service>)Class.forName(oService.getComponent().getClassName()), oService).create().startCommand(0, 1);
			// Posted work runs before the next service starts, and may queue further services.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Covers the case where no service was started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One line per view: class, left,top relative to its parent, width x height, and text for a
	 * TextView. Each level adds two spaces of indent.
	 */
	private static void Print(View n_oView, String n_strIndent)
	{
		String strText = n_oView instanceof TextView ? " \"" + ((TextView)n_oView).getText() + "\"" : "";
		System.out.println(n_strIndent + n_oView.getClass().getName() + " " + n_oView.getLeft() + "," + n_oView.getTop() + " " + n_oView.getWidth() + "x" + n_oView.getHeight() + strText);
		if(n_oView instanceof ViewGroup)
		{
			for(int iChild = 0; iChild < ((ViewGroup)n_oView).getChildCount(); iChild++)
				Print(((ViewGroup)n_oView).getChildAt(iChild), n_strIndent + "  ");
		}
	}
}
