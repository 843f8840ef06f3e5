/*
 * Runs the app screen by screen as a test, without asserting anything. It resolves the launcher
 * activity through the package manager, builds it with Robolectric, and lets it run for 5 s of
 * looper time spread over about 2 s of real time. It then renders its decor view to a 480x800 PNG
 * and prints the texts shown, and follows the next activity that screen started. The loop ends
 * when a screen starts no other activity.
 */
package com.altevel.naturapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part only. It opens the manifest's launcher activity
 * against the stub server, follows each screen the app starts, saves a screenshot of each under
 * target/screens and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the manifest declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// Setting the class name makes the intent explicit, so getComponent is set when the loop
		// reads the class to build.
		Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		new File("target/screens").mkdirs();
		// screen numbers the screenshot files from 1.
		for (int screen = 1; intent != null; screen++) {
			final Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Let the screen's requests answer and its timers run.
			for (int i = 0; i < 100; i++) {
				// Each pass advances the looper clock by 50 ms and runs the messages that are due;
				// the 20 ms sleep lets request threads answer.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				Thread.sleep(20);
			}
			show(activity, screen);
			// Only the first intent the activity started is followed; null ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measures and lays out at a fixed 480x800 px, so every screenshot has the size of the
		// bitmap below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, the first screen gives "target/screens/1-SplashActivity.png".
		String name = "target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png";
		FileOutputStream out = new FileOutputStream(name);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A shown, non-empty TextView is printed and not searched further; buttons are TextViews,
		// so their labels print too. ViewGroups are visited in child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
