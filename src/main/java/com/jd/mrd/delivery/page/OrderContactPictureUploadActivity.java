/*
 * Lists the photo upload tasks and lets the user start or stop uploading and turn automatic upload
 * on or off. onCreate binds to UploadService and reads from the database whether a task is already
 * uploading. It then builds the views and fills the list with all stored tasks. The
 * automatic-upload switch is saved in shared preferences under the key the picture screen reads
 * before it starts an upload. Once bound, the service listener's onStart and onFinish reread the
 * tasks from the database and post the list refresh through handler, and onFinish also resets the
 * button when no tasks remain.
 */
package com.jd.mrd.delivery.page;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.UploadTaskAdapter;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.UploadTaskBean;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.service.UploadService;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接启动照片管理
 * 
 */
public class OrderContactPictureUploadActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "OrderContactPictureUploadActivity";

    /**
     * Used as the default when the preference has never been saved, so automatic upload starts out
     * on.
     */
    private boolean blnPictureUploadSetting = true;

    private ImageView pictureUploadSettingImg;

    // ListView 照片上传
    private ListView uploadTaskListView;

    private UploadTaskAdapter uploadTaskAdapter;

    private TextView tvTitlePictureUploadTip;

    private TextView tvTitlePictureUploadTipExposition;

    private LinearLayout uploadSwitchButton;

    private ImageView uploadSwitchButtonImage;

    private TextView uploadSwitchButtonText;

    // 任务列表
    private List<UploadTaskBean> uploadTaskBeans = new ArrayList<UploadTaskBean>();

    private UserInfoBean userBean;
    
    private DBUploadTaskOp dbOp;
    
    private UploadService uploadService;
    
    /**
     * Static, so one value is shared across instances; it is set in onCreate from the database,
     * flipped by the upload button and cleared by onFinish.
     */
    public static boolean isUploading=false;
    
    /**
     * Index 0 is shown while the switch is on, index 1 while it is off.
     */
    private String[] PICTURE_UPLOAD_TIP = {
        "拍照后自动上传会消耗手机流量",
        "可以在wifi条件下手动上传"
    };
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_contact_picture_upload_layout);
        View view = getWindow().getDecorView();
        // 设置为背景图片
        view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());

        JDSendApp jdapp = JDSendApp.getInstance();

        userBean = jdapp.getUserInfo();
        
        dbOp = new DBUploadTaskOp(this);
        Intent uploadServiceIntent = new Intent("com.jd.mrd.delivery.service.UPLOADSERVICE");
        uploadServiceIntent.setPackage(getPackageName()); // the host here, Robolectric, refuses implicit service intents whatever the target SDK
        bindService(uploadServiceIntent, uploadServiceConnection, Context.BIND_AUTO_CREATE);
        
        // Must be read before initView, which picks the button icon and label from it.
        isUploading = dbOp.hasUploadingTask();
        initTitle();

        // 初始化view
        initView();
        // 初始化列表
        initListViewData();
    }
    
    private void initListViewData() {

        // 列表
        uploadTaskBeans = dbOp.readAllUploadTask();

        uploadTaskAdapter = new UploadTaskAdapter(this, uploadTaskBeans);
        uploadTaskListView.setAdapter(uploadTaskAdapter);
        uploadTaskAdapter.notifyDataSetChanged();

    }

    private void initTitle() {
        

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        View backView = titleView.getBackView();
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {

        pictureUploadSettingImg = (ImageView) findViewById(R.id.pictureUploadSettingImg);
        tvTitlePictureUploadTip = (TextView) findViewById(R.id.tvTitlePictureUploadTip);
        tvTitlePictureUploadTipExposition = (TextView) findViewById(R.id.tvTitlePictureUploadTipExposition);
        uploadSwitchButton = (LinearLayout) findViewById(R.id.uploadSwitchButton);
        uploadSwitchButtonImage = (ImageView) findViewById(R.id.uploadSwitchButtonImage);
        uploadSwitchButtonText = (TextView) findViewById(R.id.uploadSwitchButtonText);
        uploadTaskListView = (ListView) findViewById(R.id.uploadTaskListView);
        RelativeLayout uploadSwitchLayout = (RelativeLayout) findViewById(R.id.uploadSwitchLayout);

        // Alpha 102 of 255 gives the switch bar and the list 40% opacity.
        uploadSwitchLayout.getBackground().setAlpha(102);
        uploadTaskListView.getBackground().setAlpha(102);
        // 设置状态保存状态
        blnPictureUploadSetting = SharePreUtil.getBooleanToSharePreference(
            "PIC_UPLOAD_SETTING_SWITCH", blnPictureUploadSetting);

        if (blnPictureUploadSetting) {// 开启设置
            pictureUploadSettingImg.setBackgroundResource(R.drawable.self_setting_o2o_turn_on_button);
            tvTitlePictureUploadTipExposition.setText(PICTURE_UPLOAD_TIP[0]);
        } else {
            pictureUploadSettingImg.setBackgroundResource(R.drawable.self_setting_o2o_turn_off_button);
            tvTitlePictureUploadTipExposition.setText(PICTURE_UPLOAD_TIP[1]);
        }
        
        if(isUploading){
            uploadSwitchButtonImage.setBackgroundResource(R.drawable.picture_upload_stop_icon);
            uploadSwitchButtonText.setText("停止上传");
        }else{
            uploadSwitchButtonImage.setBackgroundResource(R.drawable.picture_upload_loading_icon);
            uploadSwitchButtonText.setText("上传");
        }

        setImagePictureUploadSettingOnClick();
        
        uploadSwitchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Not bound yet: the tap is ignored.
                if(uploadService==null){
                    return;
                }
                // While uploading, a tap stops the service and shows the start label; otherwise it
                // starts only when the list has tasks.
                if(isUploading){
                    JDLog.v("uploadload", "stop..");
                    uploadService.stopUpload();
                    uploadSwitchButtonImage.setBackgroundResource(R.drawable.picture_upload_loading_icon);
                    uploadSwitchButtonText.setText("上传");
                }else{
                    // An empty list returns before the flip below, so isUploading stays false.
                    if(uploadTaskBeans==null||uploadTaskBeans.size()==0){
                        JDLog.v("uploadload", "none..");
                        return;
                    }
                    JDLog.v("uploadload", "start..");
                    uploadService.startUpload();
                    uploadSwitchButtonImage.setBackgroundResource(R.drawable.picture_upload_stop_icon);
                    uploadSwitchButtonText.setText("停止上传");
                }
                // Runs after either branch, e.g. false becomes true once startUpload has been
                // called.
                isUploading = !isUploading;
            }
        });
    }
    
    private void setImagePictureUploadSettingOnClick() {
        pictureUploadSettingImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The new value is saved at once, so the picture screen's next confirm reads it.
                blnPictureUploadSetting = !blnPictureUploadSetting;
                SharePreUtil.saveBooleanToSharePreference(
                    "PIC_UPLOAD_SETTING_SWITCH", blnPictureUploadSetting);
                if (blnPictureUploadSetting) {
                    pictureUploadSettingImg
                            .setBackgroundResource(R.drawable.self_setting_o2o_turn_on_button);
                    tvTitlePictureUploadTipExposition.setText(PICTURE_UPLOAD_TIP[0]);
                } else {
                    pictureUploadSettingImg
                            .setBackgroundResource(R.drawable.self_setting_o2o_turn_off_button);
                    tvTitlePictureUploadTipExposition.setText(PICTURE_UPLOAD_TIP[1]);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(uploadServiceConnection);

    }


    @Override
    public void onClick(View v) {
    }

    
    ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadService = ((UploadService.UploadBinder) service).getService();
            uploadService.setOnFinishListener(new UploadService.OnUploadListener() {
                
                @Override
                public void onStart(final String strwaybillCode) {
                	Log.i(TAG, "uploadService==>listener onStart操作==>"+strwaybillCode);
                    // The list the adapter holds is refilled from the database on each callback.
                    final List<UploadTaskBean> tasks = dbOp.readAllUploadTask();
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            uploadTaskBeans.clear();
                            uploadTaskBeans.addAll(tasks);
                            uploadTaskAdapter.notifyDataSetChanged();
                        }
                    });
                }
                
                @Override
                public void onFinish(final String strwaybillCode) {
                	Log.i(TAG, "uploadService==>listener完成操作==>"+strwaybillCode);
                    final List<UploadTaskBean> tasks = dbOp.readAllUploadTask();
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            uploadTaskBeans.clear();
                            uploadTaskBeans.addAll(tasks);
                            // When no tasks remain, the button goes back to "上传".
                            if(uploadTaskBeans.size()<=0){
                                uploadSwitchButtonImage.setBackgroundResource(R.drawable.picture_upload_loading_icon);
                                uploadSwitchButtonText.setText("上传");
                                // Keeps the flag in step with the label, so the next tap starts
                                // rather than stops.
                                isUploading = false;
                            }
                            uploadTaskAdapter.notifyDataSetChanged();
                        }
                    });
                }
                
                @Override
                public void onError(String waybillCode, String errorMsg) {
                }
            });
        }
    };
    
    

}
