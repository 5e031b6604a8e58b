/*
 * Shows a list of strings from the "gowan_dialog_list" layout with one highlighted position,
 * driven by ListDialogAdapter. setData fills a list owned by this dialog and creates the adapter
 * on its first call. setSelectPosition and notifyDataSetChanged then act through that adapter, so
 * setData must be called first.
 */
package com.cybenia.user.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cybenia.user.view.adapter.ListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    private ListView listView;
    private ListDialogAdapter adapter;
    private List<String> datas = null;
    /**
     * Holds the last value given to setSelectPosition; starts at -1.
     */
    private int selectPosition = -1;
    private Context mContext;

    public ListDialog(Context context) {
        super(context, context.getResources().getIdentifier("ald_gift_dialog", "style",
                context.getPackageName()));
        init(context);
    }

    private void init(Context context) {

        // Kept so that setData can build the adapter after the constructor returns.
        mContext = context;
        setContentView(context.getResources().getIdentifier("gowan_dialog_list", "layout",
                context.getPackageName()));

        listView = findViewById(context.getResources().getIdentifier("listview", "id",
                getContext().getPackageName()));
    }

    public void notifyDataSetChanged() {
        // Does nothing until the first setData call has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls accumulate items.
     * The adapter is created once, on the first call, even when items is null. Later calls need
     * notifyDataSetChanged for the new items to show.
     */
    public void setData(List<String> items) {
        if (datas == null) {
            datas = new ArrayList<String>();
        }
        if (items != null) {
            datas.addAll(items);
        }

        if (adapter == null) {
            adapter = new ListDialogAdapter(mContext, datas);
            listView.setAdapter(adapter);
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Requires that setData has already run, because the adapter is only created there; the
        // refresh below makes the new highlight show at once.
        adapter.setSelectPosition(selectPosition);
        adapter.notifyDataSetChanged();
    }

}
