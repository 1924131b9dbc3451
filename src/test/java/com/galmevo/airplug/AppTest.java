package com.galmevo.airplug;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.galmevo.chiffoWall.ChiffoWallControl;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the Application runs and starts the SDK service; the launcher lists a saved device
 * of the stand-in SDK with its state and a tap opens its control page. Also the shared steps the
 * other tests start from.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/** Sample devices of stubs/sdk/clib_sim.properties. */
	public static final long WALL_SN = 100000000001L, WATER_SN = 100000000002L, ZPOWER_SN = 100000000003L,
			WAITING_SN = 100000000004L;
	public static final String DEV_PWD = "123456";

	/** Creates the service CLibApplication started (Robolectric only records the start). */
	public static Application startApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("CLibApplication started no service", service);
		Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1);
		return app;
	}

	/** Starts the app and saves a device of the stand-in; returns its handle. */
	public static int startWithDevice(long sn) {
		int handle = UserManager.sharedUserManager().addDevice(startApp(), sn, DEV_PWD, null);
		assertTrue("login refused: " + handle, handle > 0);
		idle();
		return handle;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void advance(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void launcherListsSavedDeviceAndOpensItsControlPage() {
		startWithDevice(WALL_SN);
		DevListActivity list = Robolectric.buildActivity(DevListActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.dev_list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.measure(0, 0);
		lv.layout(0, 0, 720, 1280);
		android.view.View row = lv.getChildAt(0);
		assertEquals("Wall boiler", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(list.getString(R.string.dev_desc_on),
				((android.widget.TextView) row.findViewById(android.R.id.text2)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChiffoWallControl.class.getName(), next.getComponent().getClassName());
	}
}
