/*
 * Feeds a ListView with one row per id, showing the question and answer at index id-1 of
 * ExamModel's static arrays. setIds swaps the whole list and triggers a redraw. A ViewHolder kept
 * in each row's tag lets recycled rows skip the lookup of their views.
 */
package com.prirodex.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirodex.luandouxiyouexam.R;
import com.prirodex.model.ExamModel;

import java.util.List;

public class TextAdapter extends BaseAdapter {

    private Context mContext;
    private List<Integer> mIds;
    private LayoutInflater mLayoutInflater;

    public TextAdapter(Context context, List<Integer> ids) {
        mContext = context;
        // The list is kept by reference, not copied.
        mIds = ids;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mIds.size();
    }

    @Override
    public Object getItem(int position) {
        return mIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // No stable ids are offered; every row reports 0.
        return 0;
    }

    public void setIds(List<Integer> ids) {
        mIds = ids;
        // Notifying makes the ListView query getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when none is recycled. The holder cached in the tag means
        // findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.layout_switchdialog_items, null);

            holder.mTextExam = convertView
                    .findViewById(R.id.textExam);
            holder.mTextResult = convertView
                    .findViewById(R.id.textResult);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Ids are 1-based, the string arrays are 0-based
        holder.mTextExam.setText(ExamModel.fileExams
                [mIds.get(position) - 1]);
        // Both arrays must already be loaded by an ExamModel constructor, and every id must be at
        // most their length.
        holder.mTextResult.setText(ExamModel.fileResult
                [mIds.get(position) - 1]);
        return convertView;
    }

    /**
     * Caches a row's two text views between recycles.
     */
    private final class ViewHolder {
        private TextView mTextExam, mTextResult;

    }
}
