/*
 * Runs one launch through ScreenTestBase with a local user signed in first. It then lays the
 * window out at a fixed 480 by 800 pixels, draws it into a bitmap and writes that bitmap as a PNG.
 */
package com.zalvador.ovulation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android starts it, from the manifest's launcher activity, with Robolectric as
 * the host and the promotion-server stand-in on a loopback port, and saves the first screen as
 * target/start-screen.png. Left out of the test run; README.md gives the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ScreenTestBase {
	@Test
	public void start() throws Exception {
		Session.setLocalUser("1", "local.user@example.com");
		launch();

		View screen = activity.getWindow().getDecorView();
		// measure and layout must both come before draw, or the views draw at zero size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist, or
		// FileOutputStream throws.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Start screen saved to " + png.getAbsolutePath());
	}
}
