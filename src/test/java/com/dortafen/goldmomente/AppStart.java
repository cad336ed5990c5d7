/*
 * Starts Shop and PaymentProvider, asks the package manager which activity in this package answers
 * the main launcher intent, and runs it through setup until it is visible. It then draws the
 * window's decor view into a bitmap of the same size and writes it as a PNG named after the
 * activity class into target/screens, printing the path.
 */
package com.dortafen.goldmomente;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PaymentProvider;
import standin.Shop;

/** The README's start: local servers, the manifest's launcher activity, its screen in target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Shop.start();
		PaymentProvider.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only the first match is used; with no launcher entry get(0) throws and the test fails.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// visible() attaches the window so the decor view is laid out with a size before it is
		// drawn into the bitmap below.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getName() + ", screen in " + new File(dir, type.getSimpleName() + ".png"));
	}
}
