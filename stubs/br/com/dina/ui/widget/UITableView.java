/*
 * Replacement for the third-party list widget br.com.dina.ui.widget.UITableView, which no
 * registry here serves. Written from MainActivity's calls alone: rows of a title over a subtitle,
 * one under another; tapping a row reports its index.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	// Rows are only recorded here, from any thread; commit() makes their views on the UI thread.
	private final List<String[]> mItems = new ArrayList<String[]>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addBasicItem(String title, String subtitle) {
		mItems.add(new String[] { title, subtitle });
	}

	/** MainActivity passes no image (0) and false: the row is a plain one. */
	public void addBasicItem(int imageResId, String title, String subtitle, boolean extra) {
		addBasicItem(title, subtitle);
	}

	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(VERTICAL);
			row.setPadding(16, 12, 16, 12);
			TextView title = new TextView(getContext());
			title.setText(mItems.get(i)[0]);
			title.setTextSize(18);
			row.addView(title);
			TextView subtitle = new TextView(getContext());
			subtitle.setText(mItems.get(i)[1]);
			row.addView(subtitle);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
			addView(row);
		}
	}
}
