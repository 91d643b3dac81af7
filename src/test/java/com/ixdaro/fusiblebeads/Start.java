/*
 * Boots the app's launcher activity under Robolectric in a 360x640dp portrait configuration, waits
 * until the board view exists, then lays out and draws the whole window into a PNG. The steps must
 * run in order: launch, pump the main looper, measure and lay out, draw, write.
 */
package com.ixdaro.fusiblebeads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start, not a test: Robolectric stands in for Android and launches the manifest's launcher
 * activity, as the host would, then writes what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent rather than being named here, so it follows
		// whatever activity the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// The loader thread hands the board to the main looper when it is done.
		while (activity.findViewById(R.id.pegBoard) == null) {
			Thread.sleep(10);
			// Idling runs the tasks posted to the main looper, which is how the board hand-off
			// reaches the activity.
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Exact specs force the decor view to the full display size, since no real window sizes
		// it.
		screen.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		// Runs anything posted during layout before drawing.
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png").getAbsoluteFile();
		FileOutputStream output = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(CompressFormat.PNG, 100, output);
		} finally {
			// Closing in finally releases the file even if compression throws.
			output.close();
		}
		System.out.println("The screen is in " + file);
	}
}
