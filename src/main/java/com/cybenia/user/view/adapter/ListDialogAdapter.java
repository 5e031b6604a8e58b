/*
 * Adapts a list of strings to rows of CheckedTextView, inflating each row from rowLayout and
 * reusing recycled rows, while the check mark of each row comes from isChecked. Subclasses such as
 * CheckDialogAdapter change only isChecked and the row layout; by default the single row at
 * selectPosition is checked.
 */
package com.cybenia.user.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice list of texts; the selected row is checked.
 */
public class ListDialogAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private int rowLayout;
    /**
     * -1 matches no position, so no row is checked until setSelectPosition is called.
     */
    private int selectPosition = -1;

    public ListDialogAdapter(Context context, List<String> list) {
        this(context, list, android.R.layout.simple_list_item_single_choice);
    }

    /**
     * The root of rowLayout must be a CheckedTextView, because getView casts the inflated view to
     * one.
     */
    protected ListDialogAdapter(Context context, List<String> list, int rowLayout) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
    }

    /**
     * Only stores the index: rows already drawn keep their old check mark until getView binds them
     * again.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    protected boolean isChecked(int position) {
        return position == selectPosition;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        // A recycled convertView gets both text and check state set here, so nothing from its
        // previous position carries over.
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(list.get(position));
        textView.setChecked(isChecked(position));
        return convertView;
    }
}
