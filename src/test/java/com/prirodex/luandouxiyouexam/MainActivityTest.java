/*
 * Launches MainActivity under Robolectric and drives it as a user would: it taps tableView rows,
 * types into editText1 and sends key events, then reads row texts back. Lists load on a ReadThread
 * whose message reaches the main looper only when the test idles it, so waitForList polls until
 * the handler has cleared the textView2 status line. The tests cover the 11-row menu, each
 * category list, back navigation, search, overlapping searches and the options item that starts or
 * stops FloatingService.
 */
package com.prirodex.luandouxiyouexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirodex.model.ExamModel;
import com.prirodex.service.FloatingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Resolves the package's launcher intent first, so a manifest that names another launcher
	 * activity fails here, before MainActivity is built with that intent.
	 */
	private MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start and resume and makes the window visible, so the menu rows
		// already exist when this returns.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private static ViewGroup table(MainActivity activity) {
		return activity.findViewById(R.id.tableView);
	}

	private static String text(MainActivity activity, int row, int line) {
		ViewGroup item = (ViewGroup) table(activity).getChildAt(row);
		return ((TextView) item.getChildAt(line)).getText().toString();
	}

	/** Waits for ReadThread's message: the handler clears the status line once the rows are in. */
	private static void waitForList(MainActivity activity) throws InterruptedException {
		TextView status = activity.findViewById(R.id.textView2);
		// Polls at most 500 times with 10 ms sleeps, about 5 s, and stops as soon as the status
		// line is empty; the assertion below fails if it never empties.
		for (int i = 0; i < 500 && status.length() > 0; i++) {
			Thread.sleep(10);
			// The loading thread's message waits on the main looper until it is idled, so sleeping
			// alone would never clear the status.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", status.getText().toString());
	}

	private static void tap(MainActivity activity, int row) {
		table(activity).getChildAt(row).performClick();
	}

	private static void search(MainActivity activity, String text) {
		((EditText) activity.findViewById(R.id.editText1)).setText(text);
	}

	@Test
	public void launchShowsMenuAndEmptyBanner() {
		MainActivity activity = launch();
		String[] titles = activity.getResources().getStringArray(R.array.array_menu);
		assertEquals(11, table(activity).getChildCount());
		assertEquals(titles[0], text(activity, 0, 0));
		assertEquals("共299题", text(activity, 0, 1));
		assertEquals(titles[10], text(activity, 10, 0));
		// The Mvad stub adds no view, so the banner container stays empty.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_adcontainer)).getChildCount());
	}

	@Test
	public void eachMenuRowListsItsCategory() throws InterruptedException {
		MainActivity activity = launch();
		// Indexed like the menu rows; row 0 is null because it lists every question, ids 1 to 299
		// in order.
		int[][] categories = { null, ExamModel.tangsengId, ExamModel.dragonId, ExamModel.xiyourenwuId,
				ExamModel.xiyoushijianId, ExamModel.historyId, ExamModel.fengshengbangId,
				ExamModel.shijucaiId, ExamModel.shijuNextId, ExamModel.elseId, ExamModel.shenghuaId };
		for (int row = 0; row < categories.length; row++) {
			// Read before the tap, since the tap replaces the menu rows.
			String introduce = text(activity, row, 1);
			tap(activity, row);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// While a list loads, a dialog shows and the status line holds str_waitting; both go
			// away when the rows arrive.
			assertEquals(activity.getString(R.string.str_waitting),
					((TextView) activity.findViewById(R.id.textView2)).getText().toString());
			waitForList(activity);
			assertFalse(dialog.isShowing());

			int count = row == 0 ? 299 : categories[row].length;
			assertEquals("共" + count + "题", introduce);
			// One extra row on top, the str_return row, so the list for menu row 0 has 300 rows.
			assertEquals(count + 1, table(activity).getChildCount());
			assertEquals(activity.getString(R.string.str_return), text(activity, 0, 0));
			for (int i = 0; i < count; i++) {
				int id = row == 0 ? i + 1 : categories[row][i];
				// Each question row shows 第{id}题 over 第{id}题答案, in the category array's order.
				assertEquals("第" + id + "题", text(activity, i + 1, 0));
				assertEquals("第" + id + "题答案", text(activity, i + 1, 1));
			}
			// Tapping the return row rebuilds the 11-row menu at once, with no load to wait for.
			tap(activity, 0);
			assertEquals(11, table(activity).getChildCount());
		}
	}

	@Test
	public void backReturnsToMenuThenCloses() throws InterruptedException {
		MainActivity activity = launch();
		// 第7 matches questions 7 and 70 to 79, eleven rows under the return row; tapping row 3
		// then leaves that list of 12 as it is.
		search(activity, "第7");
		waitForList(activity);
		tap(activity, 3);
		assertEquals(12, table(activity).getChildCount());

		// The first back on a list clears the search box and restores the menu without finishing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		assertEquals(11, table(activity).getChildCount());
		assertEquals(activity.getResources().getStringArray(R.array.array_menu)[0], text(activity, 0, 0));
		assertFalse(activity.isFinishing());

		// Keys other than back are not consumed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.isFinishing());

		// Back on the menu itself finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchListsMatchesAfterReturnRow() throws InterruptedException {
		MainActivity activity = launch();
		// 第10 matches questions 10 and 100 to 109 in id order, so after the return row the rows
		// run 10, 100, 101 and on to 109.
		search(activity, "第10");
		waitForList(activity);
		assertEquals(12, table(activity).getChildCount());
		assertEquals(activity.getString(R.string.str_return), text(activity, 0, 0));
		assertEquals("第10题", text(activity, 1, 0));
		assertEquals("第10题答案", text(activity, 1, 1));
		assertEquals("第100题", text(activity, 2, 0));
		assertEquals("第109题", text(activity, 11, 0));

		// Ids stop at 299, so nothing matches and only the return row is left.
		search(activity, "第300题");
		waitForList(activity);
		assertEquals(1, table(activity).getChildCount());

		search(activity, "");
		assertEquals(11, table(activity).getChildCount());
	}

	@Test
	public void quickTypingListsOnlyTheLastSearchAndClosesEachDialog() throws InterruptedException {
		MainActivity activity = launch();
		// Holding what a ReadThread waits on keeps the first keystroke's load from adding its rows
		// before the second keystroke clears the table.
		synchronized (table(activity)) {
			synchronized (activity.getAssets()) {
				search(activity, "第");
				search(activity, "第1");
			}
		}
		// Joining every ReadThread, found by class name, makes sure both loads have posted their
		// messages before the looper is idled.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$ReadThread")) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// 第1 matches 1, 10 to 19 and 100 to 199, which is 111 rows plus the return row; only the
		// second search's rows remain.
		assertEquals(112, table(activity).getChildCount());
		assertEquals(activity.getString(R.string.str_return), text(activity, 0, 0));
		assertEquals("第1题", text(activity, 1, 0));
		assertEquals("第199题", text(activity, 111, 0));
		// Each keystroke showed its own waiting dialog, and both must be dismissed.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void floatingMenuItemTogglesService() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(R.id.action_settings);
		// With no FloatingService running the item shows bmp_setting; selecting it starts the
		// service and swaps the icon to bmp_float.
		assertEquals(R.drawable.bmp_setting, shadowOf(item.getIcon()).getCreatedFromResId());

		assertTrue(activity.onOptionsItemSelected(item));
		assertEquals(FloatingService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.bmp_float, shadowOf(item.getIcon()).getCreatedFromResId());

		// Reports FloatingService as running through the shadowed ActivityManager; the bmp_float
		// icon on a fresh menu shows that the activity's check sees it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, FloatingService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		// A fresh menu is needed because the icon is chosen when the menu is created.
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		item = menu.findItem(R.id.action_settings);
		assertEquals(R.drawable.bmp_float, shadowOf(item.getIcon()).getCreatedFromResId());
		assertTrue(activity.onOptionsItemSelected(item));
		assertEquals(FloatingService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.bmp_setting, shadowOf(item.getIcon()).getCreatedFromResId());
	}
}
