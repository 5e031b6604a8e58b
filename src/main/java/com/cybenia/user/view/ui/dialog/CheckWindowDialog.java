/*
 * Shows a titled list of fixed check items with one image button, and passes the button's clicks
 * to a listener set later. CheckDialogAdapter builds the rows from mList and stateMap. The
 * constructor inflates "gowan_check_dialog", binds the title, button and list, and hands the list
 * and an empty map to the adapter. The dialog never dismisses itself on a button click; the
 * listener decides what happens.
 */
package com.cybenia.user.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenia.common.util.Utils;
import com.cybenia.user.view.adapter.CheckDialogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckWindowDialog extends Dialog implements View.OnClickListener{
	
	/**
	 *标题 
	 */
	private TextView titleView;
	/**
	 * 按钮
	 */
	public ImageView button;
	/**
	 * 需要显示的视图
	 */
	private View mView;
	
	private View.OnClickListener listener;

    public  List<String> mList;
    
    /**
     * Copied in this order into mList when the view is built, so the rows follow this order.
     */
    private String[] checkItem = { "初始化","登录","角色创建","角色登录","角色升级","切换账号","退出界面"};
    
    private ListView listView;

    public CheckDialogAdapter dialogAdapter;

  
    /**
     * Starts empty, and this same map object is handed to the adapter; it is public so callers can
     * reach it through this field.
     */
    public Map<Integer , Boolean> stateMap;
    
	
	public CheckWindowDialog(Context context, String title) {
        super(context); 
        initView(context,title); 
    }
	
	/**
     * 根据布局名称和类型，获取View
     * @param context
     * @param name
     * @param type
     * @return
     */
    public static View getFatherView(Context context,String name,String type)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// A null root means the inflated view has no parent yet; setContentView attaches it.
		return inflater.inflate(getId(context, name, type), null);
	}
    
	
	public static int getId(Context context, String name, String type)
	{
		// Returns 0 when this package has no resource with that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	private void initView(Context context,String title)
	{
		// A transparent window background, so only the layout's own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // No title. It must be requested before setContentView, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        mView = getFatherView(context, "gowan_check_dialog", "layout");
        setContentView(mView); 
        titleView = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_checkwindow_title"));
        button = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_checkwindow_ok")); 
        // Clicks go to onClick below, which forwards them to the listener set through
        // setBtOnclickListener.
        button.setOnClickListener(this); 
        titleView.setText(title);
        listView = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_check_lv"));
        mList = new ArrayList<String>();
        for (String item : checkItem) {
			mList.add(item);
		}
        stateMap = new HashMap<Integer, Boolean>(); 
        dialogAdapter = new CheckDialogAdapter(context,mList,stateMap);
        listView.setAdapter(dialogAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before any listener is set are ignored.
		if( listener != null )
			listener.onClick(v);
	
	}
	
	public  void setBtOnclickListener( View.OnClickListener listener )
	{
		// Replaces any earlier listener; passing null turns button clicks into no-ops.
		this.listener = listener;
	}
}
