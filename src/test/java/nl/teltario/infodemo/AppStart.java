/*
 * Launches the activity that the package manager gives as the app's launch intent, runs the main
 * looper's queued work, then prints the title and the text of every visible, non-empty TextView in
 * view-tree order.
 */
package nl.teltario.infodemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: creates and shows the manifest's launcher activity and prints
 * what its screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name in the launch intent's component is loaded by reflection and narrowed to
		// Activity so that buildActivity accepts it; asSubclass throws ClassCastException if it is
		// not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Work posted to the main looper during setup runs here, so text set by posted tasks is in
		// the views before they are printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first: a view's own text is printed before its children's. Buttons are TextViews, so
	 * their labels print too.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
