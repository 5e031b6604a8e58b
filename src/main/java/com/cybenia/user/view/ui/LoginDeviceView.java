/*
 * Shows the current device's type with a phone icon and lists other login devices fetched from the
 * server. Each constructor calls init. init inflates the layout into this view, finds its parts by
 * resource name, sets the icon and text for the current device, and immediately requests the
 * device list. The callback decrypts and parses the response into name/time pairs. It then appends
 * one inflated row per device to the parent layout, or hides the "more" section when no list comes
 * back.
 */
package com.cybenia.user.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClientAccount;
import com.cybenia.common.util.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDeviceView extends RelativeLayout {

    Context mContext;
    // 归属布局
    private LinearLayout layout,llMore;

    // 设备图标
    private Drawable drApple,drAndroid;

    TextView currentDeviceView;
    LayoutInflater layoutInflater ;
    int color = 0;


    /**
     * Holds one device name and login time, as read by parseJson.
     */
    class MyDevice{
        String  name;
        String  time;
    }

    public LoginDeviceView(Context context) {
        super(context);
        init(context);
    }

    public LoginDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context) ;
    }

    public LoginDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Every resource is looked up by name in the app's package with getIdentifier, which returns 0
     * for a missing name.
     */
    private void init(Context context) {
        this.mContext = context;
        layoutInflater=LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(getResources().getIdentifier("gowan_login_device","layout",getContext().getPackageName()), this);
        currentDeviceView = findViewById(getResources().getIdentifier("gowan_current_device","id",getContext().getPackageName()));
        layout= findViewById(getResources().getIdentifier("gowan_parent","id",getContext().getPackageName()));
        llMore = findViewById(getResources().getIdentifier("gowan_ll_more","id",getContext().getPackageName()));
        // Both icons are loaded once and reused for the current device and for every row.
        drApple = context.getResources().getDrawable(getResources().getIdentifier("gowan_login_device_iphone","drawable",getContext().getPackageName()));
        drAndroid = context.getResources().getDrawable(getResources().getIdentifier("gowan_login_device_android","drawable",getContext().getPackageName()));
        ImageView imgDeviceIcon = findViewById(getResources().getIdentifier("gowan_drvice_icon","id",getContext().getPackageName()));

        String type = DeviceUtils.getPhoneType();

        if (isAppleDevice(type)){
            imgDeviceIcon.setImageDrawable(drApple);
        }else{
            imgDeviceIcon.setImageDrawable(drAndroid);
        }

        currentDeviceView.setText(type);

        // Runs from every constructor, so each instance makes one request when created. A later
        // call appends another set of rows, because the parent layout is not cleared first.
        loadLoginDeviceData();


    }
    /**
     * Case-sensitive: only "iphone" or "iPhone" match, so a name containing "IPHONE" gets the
     * Android icon.
     */
    private boolean isAppleDevice(String type){
        return type.contains("iphone") || type.contains("iPhone");
    }

    /**
     * 加载登陆设备数据
     */
    public void loadLoginDeviceData(){
        ApiClientAccount.getInstance().loginDevice(new ApiCallBack() {
            @Override
            public void onFinish(String response) {

                List<MyDevice> devices = parseJson(response);

                // A response that gives no device list hides both the "more" section and its separator line.
                if (devices == null){
                    llMore.setVisibility(GONE);
                    findViewById(getResources().getIdentifier("ald_line_more","id",getContext().getPackageName())).setVisibility(GONE);
                    return;
                }

                // Rows are added in the order of the array. An empty array adds no rows but leaves
                // the "more" section visible.
                for (int i=0;i<devices.size();i++){
                    // 加载xml 生成一个 view
                    View view = layoutInflater.inflate(getResources().getIdentifier("gowan_login_device_item","layout",getContext().getPackageName()),null);
                    TextView textView =   view.findViewById(getResources().getIdentifier("gowan_hint_device","id",getContext().getPackageName()));
                    TextView textViewTime =  view.findViewById(getResources().getIdentifier("gowan_hint_time","id",getContext().getPackageName()));
                    ImageView imageView =   view.findViewById(getResources().getIdentifier("gowan_icon","id",getContext().getPackageName()));
                    textView.setText(devices.get(i).name);
                    textViewTime.setText(devices.get(i).time);

                    // The row icon is chosen from the device name with the same test used for the
                    // current device.
                    if (isAppleDevice(devices.get(i).name)){
                        imageView.setImageDrawable(drApple);
                    }else{
                        imageView.setImageDrawable(drAndroid);
                    }

                    layout.addView(view);
                }
            }
        });
    }

    /**
     * 解析json
     */
    public List<MyDevice> parseJson(String jsonStr){
        // A null response yields null, which the caller treats the same as a parse failure.
        if (jsonStr == null){
            return null;
        }
        try{
            List<MyDevice> devices = new ArrayList<MyDevice>();
            // The body is decrypted first and must then be a top-level JSON array. For example,
            // [{"name":"iPhone 12","time":"t1"}] gives one device. Any failure, such as a
            // non-array body or an entry missing "name" or "time", returns null for the whole
            // list, even if earlier entries parsed.
            JSONArray jsonArray = new JSONArray(ApiClientAccount.getInstance().decryptResponseResult(jsonStr));
            for (int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                MyDevice device = new MyDevice();
                device.name = object.getString("name");
                device.time = object.getString("time");
                devices.add(device);
            }
            return devices;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
