/*
 * Presents a bottom-sheet chooser that lets the user take a photo with the camera app or pick an
 * image from the gallery, and returns the resulting Uri to the caller. Each choice first checks
 * its runtime permission list; when something is missing it requests that list with code 0, and
 * onRequestPermissionsResult replays the same action once every permission is granted, matching
 * the list by array equality. The camera result arrives with request code 1 and the gallery result
 * with code 2, and both end in finishActivity, which sets result code
 * CAMERA_AND_PHOTO_SELECTOR_CODE with the Uri under the extra ALD_Uri.
 */
package com.cybenia.user.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择相机，或者相册
 */
public class CameraAndPhotoSelector extends BaseActivity {

    /**
     * Used as the resultCode passed to setResult, not as a request code; callers compare the
     * result code against 143 instead of RESULT_OK.
     */
    public static final int CAMERA_AND_PHOTO_SELECTOR_CODE=143;
    private TextView cancel,camera,photo;
    /**
     * Filled in onCreate from the two static getters; the permission result handler compares the
     * returned array with these fields, so the lists requested and the lists compared are the same
     * arrays.
     */
    private String []cameraPermissions,photoPermissions;

    /**
     * From API 33, this is READ_MEDIA_IMAGES plus CAMERA. Below 33 it is the storage pair plus
     * CAMERA.
     */
    public static String[] getCameraSdkDangerousPermissions() {
        int version=Build.VERSION.SDK_INT;
        if(version>=Build.VERSION_CODES.TIRAMISU){
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.CAMERA};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    }

    /**
     * The camera list without CAMERA, so Arrays.equals tells the two requests apart.
     */
    public static String[] getSdkDangerousPermissions() {
        int version=Build.VERSION.SDK_INT;
        if(version>=Build.VERSION_CODES.TIRAMISU){
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Wraps arr in a fixed-size list view and tests membership with equals.
     */
    public static boolean contains(String[] arr, String targetValue) {

        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * 检查权限
     * @return 有相应权限为true，没有这权限则返回false。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkPermission(Activity act,boolean isCamera) {
        // When any is missing, requests the whole list with request code 0, so the result names
        // the list. A false return means a request is in flight and onRequestPermissionsResult
        // replays the action. An empty missing list returns true.
        String []permission;
        if(isCamera){
            permission=cameraPermissions;
        }else {
            permission=photoPermissions;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String perm : permission) {
            if (act.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(perm);
            }

        }
        if (!deniedPermissions.isEmpty()) {//未授予的权限为空，表示都授予了
            ActivityCompat.requestPermissions(act, permission, 0);
            return false;
        }
        return true;
    }

    @Override
    public int setOrientation() {
        return GameSdkImpl.getInstance().screenOrientation;
    }

    /**
     * Launches the camera app with request code 1 once permissions are granted; when they are
     * missing the request is made and the action replays later, and when no app resolves
     * ACTION_IMAGE_CAPTURE nothing starts and the sheet stays open.
     */
    private void camera(){
        if (checkPermission(CameraAndPhotoSelector.this,true)){
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);;
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 打开系统相册
     */
    public void openPhoto(Activity activity) {
        int version= Build.VERSION.SDK_INT;
        if (checkPermission(CameraAndPhotoSelector.this,false)){
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // From API 33 the ACTION_PICK intent is replaced by the system photo picker action
            // with an image MIME type; below that, ACTION_PICK browses external images.
            if (version>=Build.VERSION_CODES.TIRAMISU){
                intent=new Intent("android.provider.action.PICK_IMAGES");
                intent.setType("image/*");
            }
            // The result comes back to the activity passed in, which is this selector in both
            // shown calls, under request code 2.
            activity.startActivityForResult(intent, 2);
        }
    }
    /**
     * uri may be null or a Uri parsed from an empty string; both are passed through in the extra
     * rather than turned into a different result code.
     */
    private void finishActivity(Uri uri){
        Intent intent = new Intent();

        intent.putExtra("ALD_Uri", uri);
        setResult(CAMERA_AND_PHOTO_SELECTOR_CODE,intent);
        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A null camera result returns without finishing, leaving the sheet open; resultCode is
        // not consulted in either branch.
        if (requestCode == 1) {
            if(data==null){
                return;
            }
            // First tries the returned Uri as a file path. If that gives no bitmap, it stores the
            // thumbnail from the "data" extra in MediaStore to get a content Uri. When extras or the
            // thumbnail are missing, uri is passed on as it is, possibly null.
            if (data.getData() != null || data.getExtras() != null) {
                Uri uri = data.getData();
                Bitmap bm = null;
                if(uri!=null){
                    bm= BitmapFactory.decodeFile(uri.getPath());
                }
                if (bm == null) {
                    Bundle args = data.getExtras();
                    if (args != null && args.get("data") != null) {
                        bm = (Bitmap) (args.get("data"));
                        // insertImage adds the thumbnail as a new MediaStore image and returns its
                        // content URI as a string, which becomes the Uri handed back.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                getContentResolver(),
                                bm,
                                null, null));
                    } else {
                        Utils.ToastUtil.show(this, Utils.ResUtil.getResId(this, "string", "ald_no_found_image"));
                    }
                }
                finishActivity(uri);
                return;
            }
            // With neither a data Uri nor extras, the caller receives a Uri parsed from an empty
            // string instead of null.
            finishActivity(Uri.parse(""));
        }
        if (requestCode == 2) {
            // A null Intent, as when the picker is cancelled, gives the same empty-string Uri;
            // otherwise data.getData() is returned, which may itself be null.
            if(data!=null){
                Uri uri = data.getData();
                finishActivity(uri);
            }else{
                finishActivity(Uri.parse(""));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cameraPermissions is set before super.onCreate and photoPermissions after it, but both
        // are ready before the click listeners that read them are attached.
        this.cameraPermissions=getCameraSdkDangerousPermissions();
        // Bottom gravity with full width and wrapped height turns the window into a sheet along
        // the bottom edge, and the transition slides it in.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(Utils.ResUtil.getResId(this,"anim","ald_bottom_in"),Utils.ResUtil.getResId(this,"anim","ald_bottom_out"));
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(Utils.ResUtil.getResId(this,"layout","ald_selector"), null, false));
        this.photoPermissions=getSdkDangerousPermissions();
        cancel=findViewById(Utils.ResUtil.getResId(this,"id","ald_selector_cancel"));
        camera=findViewById(Utils.ResUtil.getResId(this,"id","ald_selector_camera"));
        photo=findViewById(Utils.ResUtil.getResId(this,"id","ald_selector_photo"));
        cancel.setOnClickListener(v->{
            finish();
        });
        camera.setOnClickListener(v->{
            camera();
        } );
        photo.setOnClickListener(v->{
            openPhoto(this);
        } );



    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Overriding the transition right after super.finish() applies the slide animation to the
        // exit as well.
        super.finish();
        //设置动画
        overridePendingTransition(Utils.ResUtil.getResId(this,"anim","ald_bottom_in"),Utils.ResUtil.getResId(this,"anim","ald_bottom_out"));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Example: a gallery request on API 33 returns permissions {READ_MEDIA_IMAGES} with
            // one GRANTED result, so 1 equals 1 and the gallery reopens; a camera request below
            // API 33 with results GRANTED, GRANTED, DENIED counts 2 of 3 and falls to the denial
            // branch. An empty grantResults array counts 0 of 0 and takes the granted branch.
            int grantedCount = 0;//是否全选为授权
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            if (grantedCount == grantResults.length) {
                // Camera replays only when the request held CAMERA and equals cameraPermissions;
                // the gallery when it equals photoPermissions.
                if(contains(permissions,Manifest.permission.CAMERA)&&Arrays.equals(permissions ,cameraPermissions) )
                    camera();
                if(Arrays.equals(permissions,photoPermissions)){
                    openPhoto(CameraAndPhotoSelector.this);

                }
            } else {
                // Checks CAMERA after a camera request and the first photo permission otherwise.
                // With no rationale to show and that permission not granted, it offers the
                // settings dialog; otherwise it shows a toast.
                String asked = contains(permissions, Manifest.permission.CAMERA) ? Manifest.permission.CAMERA : permissions[0];
                // No rationale with the permission still missing right after a request is the
                // state left when the user declined further prompts, so only system settings can
                // grant it.
                if (!shouldShowRequestPermissionRationale(asked) && checkSelfPermission(asked)!=PackageManager.PERMISSION_GRANTED) {
                    tipDialog();
                    FLogger.d("TAG", "onRequestPermissionsResult ");
                }else {
                    Utils.ToastUtil.show(this, Utils.ResUtil.getResId(this,"string","ald_permission_tip"));
                }
            }
        }
    }

    /**
     * Loads the title, message and button labels by resource name and shows them through
     * DialogHelper; the action button opens this app's details page in system settings and
     * finishes the selector without setting a result, so the caller gets no Uri from this flow.
     */
    public void tipDialog() {
        final String tip = getResources().getString(Utils.ResUtil.getResId(this,"string","ald_tip"));
        final String openSettingTip = getResources().getString(Utils.ResUtil.getResId(this,"string","ald_permission_open_setting_tip"));
        String setting = getResources().getString(Utils.ResUtil.getResId(this,"string","ald_setting"));
        String cancel = getResources().getString(Utils.ResUtil.getResId(this,"string","ald_cancel"));
        getWindow().setWindowAnimations(Utils.ResUtil.getResId(this,"style","AnimBottom"));
        DialogHelper.showTipsOnlyNoClose(this, tip, openSettingTip, setting, cancel)
                .setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", CameraAndPhotoSelector.this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });
    }
}
