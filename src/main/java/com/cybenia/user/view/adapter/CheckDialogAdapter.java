package com.cybenia.user.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Map;

/**
 * Checklist of steps; a row is checked when stateMap holds true for its position.
 */
public class CheckDialogAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private Map<Integer, Boolean> stateMap;

    public CheckDialogAdapter(Context context, List<String> list, Map<Integer, Boolean> stateMap) {
        this.context = context;
        this.list = list;
        this.stateMap = stateMap;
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(list.get(position));
        textView.setChecked(Boolean.TRUE.equals(stateMap.get(position)));
        return convertView;
    }
}
