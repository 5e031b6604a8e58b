package com.cybenia.user.view.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Checklist of steps; a row is checked when stateMap holds true for its position.
 */
public class CheckDialogAdapter extends ListDialogAdapter {
    private Map<Integer, Boolean> stateMap;

    public CheckDialogAdapter(Context context, List<String> list, Map<Integer, Boolean> stateMap) {
        super(context, list, android.R.layout.simple_list_item_checked);
        this.stateMap = stateMap;
    }

    @Override
    protected boolean isChecked(int position) {
        return Boolean.TRUE.equals(stateMap.get(position));
    }
}
