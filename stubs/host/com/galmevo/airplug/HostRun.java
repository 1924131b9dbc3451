package com.galmevo.airplug;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in host: starts the app under Robolectric in place of a phone. The real CLibApplication
 * runs, the CLibService it starts is created, the devices listed as "sn:password,..." in the system
 * property host.devices are saved through UserManager, and the launcher opens. Prints the start
 * screen's texts and writes its screenshot to the file named by the system property host.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(HostRun.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1);
		for (String dev : System.getProperty("host.devices", "").split("[ ,]+")) {
			String[] sn_pwd = dev.split(":", 2);
			if (sn_pwd.length == 2) {
				int ret = UserManager.sharedUserManager().addDevice(app, Long.parseLong(sn_pwd[0]), sn_pwd[1], null);
				System.out.println("save device " + sn_pwd[0] + ": " + (ret > 0 ? "ok" : "refused " + ret));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		DevListActivity list = Robolectric.buildActivity(DevListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = list.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		System.out.println("---- start screen ----");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("host.png", "target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
