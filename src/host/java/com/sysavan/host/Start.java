/*
 * Runs as a single JUnit test under HostRunner, so the app runs on the Robolectric phone; main
 * runs that test and exits with its outcome. Robolectric starts nothing by itself, so the test
 * keeps its own back stack of activity controllers. After each action, settle drains started
 * services and activities, closes finished ones and redraws until the layout is steady. Actions
 * find views by resource id name, or by shown text when there is none. print walks the visible
 * views of the top activity and any open dialog, and counters make sure each toast and web dialog
 * is reported only once.
 */
package com.sysavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: boots the app at its launcher activity (or, given "example", the library's example) and plays a
 * phone for a person: reads actions from stdin, one a line, and prints the screen after each.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		// Passed as a system property because JUnit creates the test itself and passes it no
		// arguments. With no argument it is empty, and the launcher activity starts.
		System.setProperty("start", args.length > 0 ? args[0] : "");
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		// Exits with 1 if the test failed, for example when the first launch threw; quit or the
		// end of input gives 0.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** An activity on the back stack, who started it and the request code. */
	static class Screen {
		/**
		 * Drives the activity's lifecycle; get() returns the activity.
		 */
		ActivityController<? extends Activity> c;
		/**
		 * Receives the result: the tab's current activity if the caller was a tab host, else the
		 * activity on top, or null for the first screen.
		 */
		Activity from;
		/**
		 * The request code, or -1 when no result was asked for.
		 */
		int code;
	}

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last entry is on top; only close removes entries.
	 */
	final List<Screen> stack = new ArrayList<>();
	/**
	 * Keyed by service class name. One controller per class is reused, like a running service, so
	 * the service's create runs once.
	 */
	final Map<String, ServiceController<?>> services = new HashMap<>();
	/**
	 * Counts the starts of each class, so startCommand gets start ids 1, 2, 3 and so on.
	 */
	final Map<String, Integer> startIds = new HashMap<>();
	/**
	 * How many toasts and shown dialogs print has already reported.
	 */
	int toasts, dialogs;

	@Test
	public void run() throws Exception {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (System.getProperty("start", "").equals("example")) {
			try {
				// Loaded by name, so the example class is needed only at run time. If it isn't
				// there, the test returns and counts as passed.
				i = new Intent(app, Class.forName("com.sysavan.example.ExampleActivity"));
			} catch (ClassNotFoundException e) {
				System.out.println("The library example (com.sysavan.example.ExampleActivity) is not there.");
				return;
			}
		}
		// -1 means a plain start with no result expected.
		launch(i, -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop ends when the stack is empty (the last activity finished), when stdin ends, or
		// when quit is read.
		for (String l; !stack.isEmpty() && (l = in.readLine()) != null;) {
			l = l.trim();
			if (l.equals("quit"))
				break;
			if (l.isEmpty())
				continue;
			System.out.println("> " + l);
			try {
				// Splits on runs of spaces into at most three parts, so the last part keeps its
				// spaces: "type name hello world" gives type, name, "hello world", and "touch v 3
				// 4" gives touch, v, "3 4".
				act(l.split(" +", 3));
				settle();
			} catch (IllegalArgumentException e) {
				System.out.println("! " + e.getMessage());
			} catch (Throwable e) {
				e.printStackTrace();
				System.out.println("! " + e);
			}
			// The screen is printed after every action, failed ones too.
			print();
		}
	}

	void act(String[] a) throws Exception {
		Activity t = top(), c = child(t);
		Dialog d = dialog();
		// button and type dialog need an open dialog, so this is checked before the switch. A
		// missing second word throws ArrayIndexOutOfBoundsException, which is printed in full.
		if (d == null && (a[0].equals("button") || a[0].equals("type") && a[1].equals("dialog")))
			throw new IllegalArgumentException("no dialog is open");
		switch (a[0]) {
		case "tap":
			find(a[1]).performClick();
			break;
		case "item":
			AdapterView<?> av = (AdapterView<?>) find(a[1]);
			int n = Integer.parseInt(a[2]);
			// n is an absolute position; subtracting the first visible row gives the child index,
			// so with row 10 first, n 12 is child 2. A row that isn't on screen passes a null
			// view.
			av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getItemIdAtPosition(n));
			break;
		case "type":
			// With the word dialog, the first visible EditText in the dialog gets the text; with
			// no text given, the field is cleared.
			View e = a[1].equals("dialog") ? find(d.getWindow().getDecorView(), v -> v instanceof EditText) : find(a[1]);
			((EditText) e).setText(a.length > 2 ? a[2] : "");
			break;
		case "button":
			((AlertDialog) d).getButton(a[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			break;
		case "tab":
			((TabActivity) t).getTabHost().setCurrentTab(Integer.parseInt(a[1]));
			break;
		case "menu":
			// The menu belongs to the tab's activity if there is one. It is built again by
			// onCreateOptionsMenu for every action, and the item is found by its id name in the
			// activity's package.
			Activity m = c != null ? c : t;
			RoboMenu menu = new RoboMenu(m);
			m.onCreateOptionsMenu(menu);
			MenuItem it = menu.findItem(m.getResources().getIdentifier(a[1], "id", m.getPackageName()));
			if (it == null)
				throw new IllegalArgumentException("no menu item " + a[1]);
			m.onOptionsItemSelected(it);
			break;
		case "back":
			// Back goes to the dialog first, then the tab's activity, then the top activity. Key
			// down and key up are both sent, as a real key press does.
			Window.Callback w = d != null ? d : c != null ? c : t;
			KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			w.dispatchKeyEvent(k);
			w.dispatchKeyEvent(KeyEvent.changeAction(k, KeyEvent.ACTION_UP));
			break;
		case "touch":
			View v = find(a[1]);
			String[] xy = a[2].split(" ");
			// The coordinates are in the view's own pixels; the up event comes 100 ms after the
			// down, a short tap.
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			long now = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
			break;
		case "wait":
			// Waits in real time while the main looper's clock moves 100 ms each step, so work
			// posted by worker threads, such as page loads, and delayed messages both run. "wait
			// 1.5" takes about 15 steps.
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(a[1]) * 1000); System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				settle();
			}
			break;
		case "shot":
			try (FileOutputStream o = new FileOutputStream(a[1])) {
				// render draws from the current layout; PNG is lossless, so the quality value has
				// no effect.
				render().compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("(saved " + a[1] + ")");
			break;
		default:
			throw new IllegalArgumentException("actions: tap ID, item ID N, type ID TEXT, button positive|negative, tab N, "
					+ "menu ID, back, touch ID X Y, wait SECONDS, shot FILE.png, quit");
		}
	}

	/**
	 * Runs what is due on the main thread, follows started services and activities and finished activities, and
	 * draws the screen as a phone does each frame (ExpandedGridView sizes itself in onDraw).
	 */
	void settle() throws Exception {
		boolean again = true;
		// At most 50 passes of one 16 ms frame each, so a screen that keeps asking for layout
		// can't hang the session.
		for (int frames = 0; again && frames < 50; frames++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			again = false;
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				again = true;
				String n = i.getComponent().getClassName();
				ServiceController<?> s = services.get(n);
				if (s == null)
					services.put(n, s = Robolectric.buildService(Class.forName(n).asSubclass(Service.class), i).create());
				// merge stores 1 on a class's first start and adds one on each later start.
				s.withIntent(i).startCommand(0, startIds.merge(n, 1, Integer::sum));
			}
			for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; again = true)
				launch(r.intent, r.requestCode);
			// Clears Robolectric's list of started activities so it doesn't grow.
			shadowOf(app).clearNextStartedActivities();
			// Walks a copy because close removes entries from stack. A tab host is also closed
			// when its current tab's activity is finishing.
			for (Screen s : new ArrayList<>(stack)) {
				Activity a = s.c.get(), c = child(a);
				if (a.isFinishing() || c != null && c.isFinishing()) {
					close(s);
					again = true;
				}
			}
			// The screen is drawn only on a pass with nothing else to do. If the draw left a
			// layout request, one more pass follows, which is how views that size themselves while
			// drawing settle.
			if (!again && !stack.isEmpty()) {
				render();
				again = top().getWindow().getDecorView().isLayoutRequested();
			}
		}
	}

	/** Starts the intent's activity above the current one (or hands a singleTop activity on top the intent). */
	void launch(Intent i, int code) throws Exception {
		// An intent with no component doesn't resolve here, so it is only reported.
		if (i.getComponent() == null) {
			System.out.println("(outside the app: " + i + ")");
			return;
		}
		Class<? extends Activity> k = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		Activity t = stack.isEmpty() ? null : top();
		// If the same class is on top and its entry is singleTop, the top gets the intent through
		// onNewIntent instead of a second copy being made. A class with no activity entry makes
		// getActivityInfo throw NameNotFoundException.
		if (t != null && t.getClass() == k
				&& app.getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
			last().c.newIntent(i);
			return;
		}
		Screen s = new Screen();
		// When a tab host is on top, the call came from its current tab's activity, so the result
		// goes there.
		s.from = t != null && child(t) != null ? child(t) : t;
		s.code = code;
		if (t != null)
			last().c.pause();
		s.c = Robolectric.buildActivity(k, i);
		if (code >= 0) // the phone tells an activity started for a result who called it
			shadowOf(s.c.get()).setCallingPackage(app.getPackageName());
		// setup takes the new activity through create, start, postCreate, resume and visible.
		s.c.setup();
		stack.add(s);
		// A floating activity leaves the one below it started; otherwise the old top, now second
		// from the end, is stopped once the new one is up.
		if (t != null && !s.c.get().getWindow().isFloating())
			stack.get(stack.size() - 2).c.stop();
	}

	/** Ends a finished activity; if it was on top, its result goes to the one that started it and the one below resumes. */
	void close(Screen s) {
		// Only the top entry passes on a result and resumes the one below; a finished activity
		// lower down is just stopped and destroyed.
		boolean wasTop = s == last();
		stack.remove(s);
		if (wasTop) {
			s.c.pause();
			if (s.code >= 0 && s.from != null) {
				ShadowActivity r = shadowOf(s.c.get());
				// onActivityResult is protected, so it is called by reflection, with the result
				// code and intent that the finished activity set.
				ReflectionHelpers.callInstanceMethod(s.from, "onActivityResult", ClassParameter.from(int.class, s.code),
						ClassParameter.from(int.class, r.getResultCode()), ClassParameter.from(Intent.class, r.getResultIntent()));
			}
			if (!stack.isEmpty())
				last().c.restart().resume();
		}
		// Runs last, so the caller has its result before this activity is destroyed.
		s.c.stop().destroy();
	}

	Screen last() {
		return stack.get(stack.size() - 1);
	}

	Activity top() {
		return last().c.get();
	}

	static Activity child(Activity a) {
		// The current tab's activity for a tab host; null for any other activity.
		return a instanceof ActivityGroup ? ((ActivityGroup) a).getCurrentActivity() : null;
	}

	static Dialog dialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Dismissed dialogs stay in Robolectric's list, so the list is read from the end to get
		// the latest one still showing.
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).isShowing())
				return l.get(i);
		return null;
	}

	/** The visible view with that id name, in the open dialog or else the current activity (with its tab). */
	View find(String name) {
		// A view made in code has no id name (the library example's buttons): its text names it.
		Predicate<View> p = v -> name.equals(id(v)) || id(v) == null && v.isClickable() && text(v).equals("\"" + name + "\"");
		// The open dialog is searched first, so a view with the same name on the activity behind
		// it isn't reached.
		Dialog d = dialog();
		View v = d != null ? find(d.getWindow().getDecorView(), p) : null;
		if (v == null)
			v = find(top().getWindow().getDecorView(), p);
		if (v == null)
			throw new IllegalArgumentException("no view " + name + " on the screen");
		return v;
	}

	/**
	 * Searches depth first in child order, and the first match wins. A hidden view is skipped
	 * together with everything under it.
	 */
	static View find(View v, Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	static String id(View v) {
		try {
			// Only positive ids with a bit of 0xff0000 set are looked up. For any other id, or one
			// the resources don't know, it returns null, so the view counts as unnamed.
			return v.getId() > 0 && (v.getId() & 0xff0000) != 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** A view's text as shown: "text", [edit text], [x]/[ ] for a checked state. */
	static String text(View v) {
		// The checked state comes first, so a checked box labelled Sound prints [x] "Sound"; the
		// trim drops the trailing space when there is no text.
		String s = v instanceof Checkable ? ((Checkable) v).isChecked() ? "[x] " : "[ ] " : "";
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An EditText shows its content in brackets, even when empty. Other text is quoted
			// with newlines turned into spaces, and empty text adds nothing.
			s += v instanceof EditText ? "[" + t + "]" : t.length() > 0 ? "\"" + t.toString().replace('\n', ' ') + "\"" : "";
		}
		return s.trim();
	}

	void print() {
		if (stack.isEmpty()) {
			System.out.println("(the app is closed)");
			return;
		}
		Activity t = top(), c = child(t);
		// The header names the top activity and, for a tab host, the current tab's index and
		// activity.
		System.out.println("== " + t.getClass().getSimpleName()
				+ (c != null ? " / tab " + ((TabActivity) t).getTabHost().getCurrentTab() + ": " + c.getClass().getSimpleName() : ""));
		walk(t.getWindow().getDecorView());
		Dialog d = dialog();
		// The web dialogs shown since the last print, with their pages: one that its page redirected at once is gone.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// dialogs holds the list's size at the last print, so each web dialog is reported once.
		// min covers a list shorter than that count.
		for (Dialog s : shown.subList(Math.min(dialogs, shown.size()), shown.size())) {
			String page = page(s.getWindow().getDecorView());
			if (!page.isEmpty())
				System.out.println("(" + s.getClass().getSimpleName() + page + (s.isShowing() ? "" : ", closed") + ")");
		}
		dialogs = shown.size();
		if (d != null) {
			System.out.println("-- dialog");
			walk(d.getWindow().getDecorView());
		}
		// Only the latest toast is printed, even if several were shown since the last print.
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
	}

	/** The page that a WebView in v loaded, without its query: " https://host/path", or "". */
	static String page(View v) {
		// Everything from the first ? or # on is dropped, so a query or fragment is never printed.
		if (v instanceof WebView && ((WebView) v).getUrl() != null)
			return " " + ((WebView) v).getUrl().replaceFirst("[?#].*", "");
		String p = "";
		// Searches depth first and stops at the first WebView that has a URL.
		for (int i = 0; p.isEmpty() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			p = page(((ViewGroup) v).getChildAt(i));
		return p;
	}

	static void walk(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = id(v), t = text(v);
		// An adapter view prints its row count and the rows laid out now, then returns, so its
		// rows aren't walked again below.
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			System.out.println(id + ": " + av.getCount() + " rows");
			for (int i = 0; i < av.getChildCount(); i++)
				System.out.println("  row " + (av.getFirstVisiblePosition() + i) + ":" + row(av.getChildAt(i)));
			return;
		}
		// Text is printed after the view's id name when it has one. A clickable view with an id
		// but no text prints the id in brackets. Any other view prints nothing, but its children
		// are still walked.
		if (!t.isEmpty())
			System.out.println(id == null ? t : id + " " + t);
		else if (id != null && v.isClickable())
			System.out.println("[" + id + "]");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			walk(((ViewGroup) v).getChildAt(i));
	}

	static String row(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Joins the texts of a row's visible views, each after a space.
		String t = text(v), s = t.isEmpty() ? "" : " " + t;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += row(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Draws the screen: the topmost full-screen activity, floating activities above it and an open dialog. */
	Bitmap render() {
		// Moves down from the top past floating activities to the first full-screen one, or to the
		// bottom entry; that one sets the bitmap size.
		int first = stack.size() - 1;
		while (first > 0 && stack.get(first).c.get().getWindow().isFloating())
			first--;
		List<View> layers = new ArrayList<>();
		for (Screen s : stack.subList(first, stack.size()))
			layers.add(s.c.get().getWindow().getDecorView());
		if (dialog() != null)
			layers.add(dialog().getWindow().getDecorView());
		View base = layers.get(0);
		// At least 1 by 1, because createBitmap rejects a zero size, which a view has before its
		// first layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		for (View v : layers) {
			canvas.save();
			// Each layer is centred on the base; save and restore undo the shift before the next
			// layer.
			canvas.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		return b;
	}
}
