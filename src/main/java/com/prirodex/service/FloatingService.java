/*
 * Shows a floating overlay window with a handle icon, a search field and a result list, and keeps
 * it while the service runs. Touches on the layout move the window vertically, and a short tap on
 * the handle opens or closes the search panel. Each text change runs ExamModel.readIds and hands
 * the ids to TextAdapter, which renders the matching questions and answers. onCreate builds the
 * model before the view, so the static arrays are loaded before any row is drawn.
 */
package com.prirodex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prirodex.luandouxiyouexam.R;
import com.prirodex.model.ExamModel;
import com.prirodex.widget.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.List;

public class FloatingService extends Service {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private RelativeLayout mLayout;
	private LinearLayout mLayoutEdit;
	private ImageView mImageView;
	private EditText mEditText;
	private ListView mListView;

	private TextAdapter mAdapter;
	private ExamModel model;

	private static final String TAG = "floatingService";
	/**
	 * isTouch is true from an ACTION_DOWN inside the icon until the next ACTION_UP. isShow tells
	 * whether the panel is expanded. mLastX and mLastY hold the last such press point, in layout
	 * coordinates.
	 */
	private boolean isTouch = false;
	private boolean isShow = false;
	private int mLastX, mLastY;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only works as a started
		// service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "create the floatView");
		model = new ExamModel(getApplication());
		createFloatView();
	}

	@SuppressLint("InflateParams")
	private void createFloatView() {

		mParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);

		// TYPE_PHONE draws the window above other apps, which needs the overlay permission on the
		// platform.
		mParams.type = LayoutParams.TYPE_PHONE;

		mParams.format = PixelFormat.RGBA_8888;

		// With top-left gravity, x and y are offsets from the screen's top-left corner. The window
		// therefore starts at the left edge, halfway down.
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starting not focusable lets keyboard input reach the app underneath while the panel is
		// collapsed.
		mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		mParams.x = 0;
		mParams.y = mWindowManager.getDefaultDisplay().getHeight() / 2;

		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;

		mLayout = (RelativeLayout) RelativeLayout.inflate(
				getApplicationContext(), R.layout.layout_float, null);

		mWindowManager.addView(mLayout, mParams);

		mLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		mLayoutEdit = mLayout.
				findViewById(R.id.layout_edit);
		mEditText = mLayout.
				findViewById(R.id.edit_text);
		mEditText.addTextChangedListener(newChangeListener);
		mImageView = mLayout.findViewById(R.id.imagelock);

		mListView = mLayout.findViewById(R.id.list_text);
		mAdapter = new TextAdapter(getApplication(), new ArrayList<Integer>());
		mListView.setAdapter(mAdapter);

		// The panel starts hidden, matching isShow = false.
		mLayoutEdit.setVisibility(View.GONE);

		mLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both the icon bounds and the event coordinates are relative to mLayout, so they
				// can be compared. The strict comparisons leave the edge pixels outside the icon.
				int left = (int) mImageView.getX();
				int top = (int) mImageView.getY();

				int width = mImageView.getWidth();
				int height = mImageView.getHeight();

				int x = (int) event.getX();
				int y = (int) event.getY();

				if (x > left && x < left + width && y > top && y < top + height
						&& event.getAction() == MotionEvent.ACTION_DOWN) {
					mLastX = x;
					mLastY = y;
					isTouch = true;
				}

				if (isTouch
						|| (x > left && x < left + width && y > top && y < top
								+ height)) {
					// The window moves by half the vertical distance from the press point, with
					// integer division. For example, a press at y=50 and an event at y=90 add 20
					// to mParams.y.
					mParams.y = mParams.y + (y - mLastY) / 2;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					// A short tap toggles the panel, a drag closes it
					if (Math.abs(mLastX - x) + Math.abs(mLastY - y) < 200) {
						isShow = !isShow;
					} else {
						isShow = false;
					}
					isTouch = false;
				}
				// Expanded, the window switches to FLAG_NOT_TOUCH_MODAL without NOT_FOCUSABLE, so
				// the field can take keyboard focus while outside touches still pass through.
				// Collapsed, it goes back to not focusable.
				updateView();

				// Without this call, the new y and flags would never reach the window manager.
				mWindowManager.updateViewLayout(mLayout, mParams);

				// Returning false leaves the event to the layout's own handling.
				return false;
			}

			private void updateView() {
				if (isShow) {
					mLayoutEdit.setVisibility(View.VISIBLE);
					mEditText.setText("");
					mImageView
							.setImageResource(R.drawable.bmp_float);
					mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				} else {
					mImageView.setImageResource(
							R.drawable.bmp_float_lock);
					mLayoutEdit.setVisibility(View.GONE);
					mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				}

			}
		});
	}

	/**
	 * This field is initialized with the instance, before onCreate, and createFloatView registers
	 * it.
	 */
	TextWatcher newChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			List<Integer> array = new ArrayList<Integer>();

			// Empty text clears the list instead of calling readIds(""), which would match every
			// entry.
			if (!(mEditText.getText().toString().equals(""))) {
				array = model.readIds(s.toString());
				mAdapter.setIds(array);
			} else {
				mAdapter.setIds(array);
			}
		}
	};

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the view keeps the overlay from outliving the service.
		if (mLayout != null) {
			mWindowManager.removeView(mLayout);
		}
		mWindowManager = null;
	}
}
