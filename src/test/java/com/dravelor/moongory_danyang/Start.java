/*
 * Runs one app screen, or the map library's example, inside a JUnit test under Robolectric from a
 * plain main method and prints a text outline of what it shows. main passes its arguments to the
 * test through a system property, since JUnitCore starts the test by reflection and gives it none;
 * show reads them back, sets the screen up with its extras, lets it settle and walks its view tree
 * with print.
 */
package com.dravelor.moongory_danyang;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cysanix.Tmap.TMapData;
import com.cysanix.Tmap.TMapMarkerItem;
import com.cysanix.Tmap.TMapPOIItem;
import com.cysanix.Tmap.TMapPoint;
import com.cysanix.Tmap.TMapPolyLine;
import com.cysanix.Tmap.TMapView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * The start command: starts one screen under Robolectric as the host does (the launcher Moongory by default,
 * or a named screen with its intent extras as key=value) and prints what it shows; `TMap` runs the map library's
 * example instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Joined with newlines and split the same way in show; with no arguments the single empty
		// element selects the default screen.
		System.setProperty("start.args", String.join("\n", args));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		AppHost.start();
		String[] args = System.getProperty("start.args", "").split("\n");
		String screen = args[0].isEmpty() ? "Moongory" : args[0];
		if (screen.equals("TMap")) {
			library(Robolectric.buildActivity(Activity.class).setup().get());
			return;
		}
		Intent intent = new Intent();
		for (int i = 1; i < args.length; i++) {
			// The key ends at the first '=', so "a=b=c" gives key a and value b=c; every argument
			// after the screen name must contain '='.
			int eq = args[i].indexOf('=');
			intent.putExtra(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		// A name with a dot is taken as a full class name, any other is looked up in this class's
		// package; asSubclass rejects a class that is not an Activity.
		Class<? extends Activity> cls = Class.forName(screen.contains(".") ? screen
				: getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The condition is never true, so the wait cannot end early and runs as long as idleUntil
		// allows; its result is ignored.
		AppHost.idleUntil(() -> false);
		System.out.println("== " + cls.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started " + next);
		}
	}

	/* The map library's example from the README: its calls against the server stand-in, a marker on a TMapView. */
	private static void library(Activity activity) throws Exception {
		TMapData data = new TMapData();
		TMapPoint start = new TMapPoint(36.9845, 128.3655), goal = new TMapPoint(37.1326, 128.1910);
		TMapPolyLine route = data.findPathDataWithType(TMapData.TMapPathType.CAR_PATH, start, goal);
		System.out.println("route: " + Math.round(route.getDistance()) + " m");
		System.out.println("address: " + data.convertGpsToAddress(goal.getLatitude(), goal.getLongitude()));
		for (TMapPOIItem poi : data.findAllPOI("단양", 3)) {
			System.out.println("poi: " + poi.name + " " + poi.telNo);
		}
		TMapView view = new TMapView(activity);
		activity.setContentView(view);
		TMapMarkerItem marker = new TMapMarkerItem();
		marker.setTMapPoint(goal);
		view.setCenterPoint(goal.getLongitude(), goal.getLatitude());
		view.addMarkerItem("goal", marker);
		// The marker's screen position is read only after the view has a width, that is once it
		// has been laid out.
		AppHost.idleUntil(() -> view.getWidth() > 0);
		System.out.println("marker goal at " + view.getMapXForPoint(goal.getLongitude(), goal.getLatitude()) + ","
				+ view.getMapYForPoint(goal.getLongitude(), goal.getLatitude()));
	}

	private static void print(View v, String indent) {
		// An invisible or gone view ends the walk here, so nothing under it is printed either.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the application's own 0x7f resource package are turned into entry names;
		// framework, generated and unset ids print no name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String shown = null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getWidth() > 0) {	// a word sized to a hidden button has none
			shown = ((TextView) v).getText().toString().replace('\n', ' ');
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			shown = v.getContentDescription() != null ? "[" + v.getContentDescription() + "]" : "(image)";
		} else if (v instanceof WebView) {
			shown = "(page) " + shadowOf((WebView) v).getLastLoadedUrl();
		}
		if (shown != null) {
			System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + shown);
		}
		// Children of a named view are indented two more spaces; unnamed groups pass their indent
		// on unchanged, so layout wrappers add no depth.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), id.isEmpty() ? indent : indent + "  ");
			}
		}
	}
}
