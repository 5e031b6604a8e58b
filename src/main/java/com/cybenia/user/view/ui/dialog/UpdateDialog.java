/*
 * Shows an update notice built from the "gowan_notice_action" layout, with a title, content text,
 * a progress bar and one image button. The constructor fills in the title and content once.
 * Afterwards, setProgress moves the bar, and clicks on the button go to the listener set by
 * setBtOnclickListener. Nothing here dismisses the dialog, so closing it is left to the listener
 * or the caller.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenia.common.util.Utils;

public class UpdateDialog extends Dialog implements View.OnClickListener{
	
	/**
	 *标题 
	 */
	private TextView titleView;
	/**
	 *内容 
	 */
	private TextView content;
	/**
	 * 按钮
	 */
	public ImageView button;
	
	/**
	 * Public so callers can reach the bar directly; setProgress is a wrapper for the common case.
	 */
	public ProgressBar progressBar;
	
	/**
	 * 需要显示的视图
	 */
	private View mView;
	
	private View.OnClickListener listener;
	
	public UpdateDialog(Context context, String title , String contentText) {
        super(context); 
        // Sets a transparent background and no title. The title request must precede
        // setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        mView = getFatherView(context, "gowan_notice_action", "layout");
        setContentView(mView); 
        titleView = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_notice_action_title"));
        content = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_notice_action_content")); 
        button = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_notice_action_ok")); 
        progressBar = mView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_notice_action_progress"));
        // Routes button clicks through onClick below.
        button.setOnClickListener(this); 
        titleView.setText(title);
        content.setText(contentText);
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
		// Inflated with no parent; setContentView in the constructor attaches the view.
		return inflater.inflate(getId(context, name, type), null);
	}
    
	
	public static int getId(Context context, String name, String type)
	{
		// Returns 0 when this package has no resource with that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set do nothing.
		if( listener != null )
			listener.onClick(v);
	}
	
	/**
	 * 设置确定按钮监听
	 * @param listener 
	 */
	public  void setBtOnclickListener( View.OnClickListener listener )
	{
		this.listener = listener;
	}

	public  void setProgress( int progress )
	{
		// ProgressBar clamps the value to its range, so for example 150 on a bar with max 100
		// shows as full.
		this.progressBar.setProgress(progress);
	}
}
