/*
 * Shows up to four saved user accounts in a list, with each row holding a name label and a clear
 * icon. The first row's name gets a suffix read from the ald_always_login string resource. Tapping
 * the clear icon opens a confirmation dialog. Confirming deletes that account from stored user
 * data, removes it from the shared list and refreshes the rows. The adapter reads and changes the
 * same list object the caller passed in and gets back from getData.
 */
package com.cybenia.user.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.UserInfo;
import com.cybenia.user.view.ui.dialog.TipsDialog;

import java.util.List;

public class SelectItemAdapter extends BaseAdapter {
    private Activity context;
    private List<UserInfo> list;

    public SelectItemAdapter(Activity context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        if(list==null) {
            return 0;
        }
        // The row count is capped at four. With six saved accounts only indices 0 to 3 are shown,
        // and the other two stay in the list.
        return list.size()>4?4:list.size();
    }

    /**
     * Returns the same list object the adapter removes from, so the caller sees deletions made
     * here.
     */
    public List<UserInfo> getData() {
        return list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo=list.get(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered, and its holder is kept in
        // the tag so reused rows skip the view lookups.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(Utils.ResUtil.getResId(context,"layout","ald_login_select_item"),null);
            holder=new ViewHolder();
            holder.clearAccount=convertView.findViewById(Utils.ResUtil.getResId(context,"id","gowan_login_select_account_clear"));
            holder.username=convertView.findViewById(Utils.ResUtil.getResId(context,"id","gowan_login_select_account_username"));
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }


        // The label is resolved through the SDK singleton's application context, not the activity
        // passed to the constructor.
        String alwaysLoginLabel=GameSdkImpl.getInstance().
                mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().
                mApplicationContext,"string","ald_always_login"));
        if(position==0){
            holder.username.setText(userInfo.getUserName()+" ("+alwaysLoginLabel+")");
        }else {
            holder.username.setText(userInfo.getUserName());
        }
        // The listener is replaced on every bind, so a recycled row acts on the position it
        // currently shows.
        holder.clearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TipsDialog dialog = DialogHelper.showTipsOnlyNoClose(context,context.getString(Utils.ResUtil.getResId(context,"string","ald_tip")),context.getString(Utils.ResUtil.getResId(context,"string","ald_delete_account_tip")),context.getString(Utils.ResUtil.getResId(context,"string","ald_delete")),context.getString(Utils.ResUtil.getResId(context,"string","ald_cancel")));
                dialog.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is deleted from storage before it leaves the list.
                        // notifyDataSetChanged then rebinds the rows. With five accounts, deleting
                        // row 1 leaves four, and the former fifth entry becomes visible as row 3.
                        Utils.UserFileUtil.getInstance(context).deleteUser(list.get(position),context);
                        list.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    class ViewHolder{
        ImageView clearAccount;
        TextView username;
    }
}
