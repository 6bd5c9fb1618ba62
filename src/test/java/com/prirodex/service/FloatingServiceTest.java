/*
 * Creates FloatingService under Robolectric and checks the single overlay it adds through the
 * window manager: its start position, the icon tap that opens or closes the search panel and
 * toggles FLAG_NOT_FOCUSABLE, the search list in the panel, a drag that moves the window, and its
 * removal on destroy. Touches are fed to the overlay's dispatchTouchEvent at the icon's centre.
 */
package com.prirodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirodex.luandouxiyouexam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

	private static List<View> overlays(WindowManager windowManager) {
		// The shadow keeps the views currently added to the window manager, so a removed overlay
		// drops out of this list.
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	private static void touch(View overlay, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A short tap on the middle of the icon. */
	private static void tap(View overlay, ImageView icon) {
		float x = icon.getX() + icon.getWidth() / 2f;
		float y = icon.getY() + icon.getHeight() / 2f;
		touch(overlay, MotionEvent.ACTION_DOWN, x, y);
		touch(overlay, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void overlayOpensSearchesMovesAndGoes() {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		ServiceController<FloatingService> controller = Robolectric.buildService(FloatingService.class).create();
		// Runs anything the service posted to the main looper during creation before the overlay
		// is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> views = overlays(windowManager);
		assertEquals(1, views.size());
		View overlay = views.get(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		assertEquals(0, params.x);
		// Starts at the left edge, halfway down: on an 800 px tall display y is 400.
		assertEquals(windowManager.getDefaultDisplay().getHeight() / 2, params.y);
		View panel = overlay.findViewById(R.id.layout_edit);
		ImageView icon = overlay.findViewById(R.id.imagelock);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.bmp_float_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A laid-out icon is needed, or the tap coordinates would fall on its top-left corner.
		assertTrue(icon.getWidth() > 0);

		tap(overlay, icon);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.bmp_float, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Opening clears FLAG_NOT_FOCUSABLE so the panel's EditText can take key input.
		assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		EditText edit = overlay.findViewById(R.id.edit_text);
		ListView list = overlay.findViewById(R.id.list_text);
		edit.setText("第10");
		// 第10 matches questions 10 and 100 to 109: 11 rows with no return row, the second being
		// question 100.
		assertEquals(11, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("第100题", ((TextView) row.findViewById(R.id.textExam)).getText().toString());
		assertEquals("第100题答案", ((TextView) row.findViewById(R.id.textResult)).getText().toString());
		edit.setText("");
		assertEquals(0, list.getAdapter().getCount());

		tap(overlay, icon);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.bmp_float_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Reopens the panel so that the drag below can be seen closing it.
		tap(overlay, icon);
		int y = params.y;
		float x0 = icon.getX() + icon.getWidth() / 2f;
		float y0 = icon.getY() + icon.getHeight() / 2f;
		touch(overlay, MotionEvent.ACTION_DOWN, x0, y0);
		touch(overlay, MotionEvent.ACTION_MOVE, x0, y0 + 300);
		// A 300 px drag moves the window 150 px, half the finger's distance.
		assertEquals(y + 150, params.y);
		touch(overlay, MotionEvent.ACTION_UP, x0, y0 + 300);
		assertEquals(View.GONE, panel.getVisibility());
		// After the drag the panel is shut and the flags are exactly FLAG_NOT_FOCUSABLE again.
		assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, params.flags);

		controller.destroy();
		// Destroying the service removes its overlay.
		assertTrue(overlays(windowManager).isEmpty());
	}
}
