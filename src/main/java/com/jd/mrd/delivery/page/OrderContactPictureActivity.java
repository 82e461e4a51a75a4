/*
 * Shows the photo for one waybill, either one just taken or the one already stored for it, and
 * lets the user retake, discard or confirm it. onCreate reads the waybill code and photo source
 * from the intent and picks the preview path. It then builds the views, loads the preview and
 * binds to UploadService. Confirming copies a camera photo to the waybill's fixed upload path and
 * marks the waybill's task in the database. It then asks the bound service to start uploading when
 * the shared "PIC_UPLOAD_SETTING_SWITCH" preference is on, and every button ends by finishing the
 * activity.
 */
package com.jd.mrd.delivery.page;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jd.mrd.common.file.FileIOUtils;
import com.jd.mrd.common.image.PhotoEncry;
import com.jd.mrd.common.util.StringUtil;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.UploadTaskBean;
import com.jd.mrd.delivery.service.UploadService;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 订单联系图片  处理界面
 * 
 */
public class OrderContactPictureActivity extends BaseActivity {

    private final static String TAG = "OrderContactPictureActivity";

    private Button cameraButton;

    RelativeLayout footerView;

    private ImageView imageViewPicture;

    private Button pictureCancelButton;

    private Button pictureConfirmButton;

    private DBUploadTaskOp dbOp;

    /**
     * File the preview is read from; cancel may delete it and confirm copies it, but only when
     * isFromCamera is set.
     */
    private String mPath = null;

    /**
     * Built in onCreate as external storage path + "/JDCoo/upload/.orderContact_" + waybill code,
     * e.g. code "1234567" gives ".../JDCoo/upload/.orderContact_1234567".
     */
    private String realPhotoPath;// 图片的真实路径

    private boolean isFromCamera;// 用来标记照片来源

    private String waybillCode = "";

    private Handler handler;
    
    /**
     * Null until onServiceConnected runs; the confirm button checks it before every use.
     */
    private UploadService uploadService;


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_contact_picture_layout);
        registerReceiver();

        handler = new Handler();
        // May be null when the extra is absent; initTitle and the check below both allow for that.
        waybillCode = getIntent().getStringExtra("waybillCode");
        realPhotoPath =
            Environment.getExternalStorageDirectory().getPath() + "/JDCoo/upload/" + ".orderContact_"
                    + waybillCode;

        isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);

        // The camera path is taken only for camera photos; if it is still null or empty
        // afterwards, the stored upload path for the waybill is used instead.
        if (isFromCamera) {
            mPath = getIntent().getStringExtra("photoPath");
        }

        if (StringUtil.isEmpty(mPath)) {
            mPath = realPhotoPath;
        }

        // finish() only schedules closing, so the rest of onCreate still runs with the empty code.
        if (StringUtil.isEmpty(waybillCode)) {
            this.finish();
        }

        // Must exist before initView, which queries it first.
        dbOp = new DBUploadTaskOp(this);

        // Order matters: initListeners and initData use the views that initView looks up.
        initTitle();
        initView();
        initListeners();
        initData();
        
        Intent uploadServiceIntent = new Intent("com.jd.mrd.delivery.service.UPLOADSERVICE");
        uploadServiceIntent.setPackage(getPackageName()); // the host here, Robolectric, refuses implicit service intents whatever the target SDK
        // Binding completes asynchronously, so uploadService stays null until the connection
        // callback fires.
        bindService(uploadServiceIntent, uploadServiceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        // Pairs with the bindService call in onCreate.
        unbindService(uploadServiceConnection);
    }

    private final void registerReceiver() {

    }


    private final void unRegisterReceiver() {

    }

    private void initView() {

        dbOp.searchUploadTaskByWaybillCode(waybillCode);
        cameraButton = (Button) findViewById(R.id.cameraButton);
        imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
        pictureCancelButton = (Button) findViewById(R.id.pictureCancelButton);
        pictureConfirmButton = (Button) findViewById(R.id.pictureConfirmButton);
    }

    private void initTitle() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        footerView = (RelativeLayout) findViewById(R.id.footerView);
        String shortwaybillCode = "";
        // Only codes longer than four characters get a suffix, e.g. "JD0012345678" gives "5678";
        // four or fewer leaves the title suffix empty.
        if (waybillCode != null && waybillCode.length() > 4) {
            shortwaybillCode =
                    waybillCode.substring(waybillCode.length() - 4, waybillCode.length());
        }
        titleView.setTitleName("运单尾号：" + shortwaybillCode);
        titleView.setMainBackColor(getResources().getColor(R.color.camera_title_background));
        // Alpha runs 0 to 255, so 204 gives 80% opacity to both title and footer.
        titleView.setMainBackAlpha(204);
        footerView.getBackground().setAlpha(204);

        View backView = titleView.getBackView();
        ImageView backImgView = (ImageView) backView.findViewById(R.id.imgBack);
        backImgView.setBackgroundResource(R.drawable.camera_left_button_selector);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initData() {

        File dir =
                new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/upload/");
        // Makes sure the directory that holds realPhotoPath exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }


        // file2byte returns null when the file cannot be read, e.g. when nothing has been stored
        // yet.
        byte[] photoByte = file2byte(mPath);
        // No photo stored for this waybill yet: the preview stays empty.
        if (photoByte == null) {
            return;
        }

        // The stored bytes go through PhotoEncry.decryPhoto before image decoding, so the file on
        // disk is in the form decryPhoto takes.
        photoByte = PhotoEncry.decryPhoto(photoByte);

        Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
        BitmapDrawable bDrawable = new BitmapDrawable(this.getResources(), bitmap);
        imageViewPicture.setImageDrawable(bDrawable);

    }

    /**
     * Reads a whole file into memory in 1024-byte chunks and returns its bytes, or null when any
     * exception occurs while opening or reading.
     */
    public static byte[] file2byte(String filePath) {
        byte[] buffer = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try {
            fis = new FileInputStream(filePath);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];

            int n;
            // read returns -1 at end of file; a read may fill fewer than 1024 bytes, so only the
            // first n are written.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }

            buffer = bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, fis is null and this throws; the catch below absorbs it and
                // buffer stays null.
                fis.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return buffer;
    }

    private void initListeners() {
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retaking hands the waybill to the camera screen and closes this one.
                Intent intent =
                        new Intent(OrderContactPictureActivity.this, OrderContactCameraActivity.class);

                intent.putExtra("waybillCode", waybillCode);

                OrderContactPictureActivity.this.startActivity(intent);
                OrderContactPictureActivity.this.finish();
            }
        });
        pictureCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File tempPictureFile = new File(mPath);
                dbOp.searchUploadTaskAfterPhoto(waybillCode);
                // Only camera photos are deleted; a photo shown from the stored upload path is
                // kept.
                if (isFromCamera && !StringUtil.isEmpty(mPath) && tempPictureFile.exists()) {
                    tempPictureFile.delete();
                }
                OrderContactPictureActivity.this.finish();
            }
        });
        pictureConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not bound yet: the tap is ignored.
                if (uploadService == null) {
                    return;
                }
                dbOp.searchUploadTaskAfterPhoto(waybillCode);
                // A non-camera photo already lives at realPhotoPath, so only camera photos need
                // copying.
                if (isFromCamera) {
                    File scrFile = new File(mPath);
                    File desFile = new File(realPhotoPath);
                    FileIOUtils.copyFile(scrFile, desFile);
                }
                // The bean passed to the status update carries only the waybill code.
                UploadTaskBean uploadTaskBean = new UploadTaskBean();
                uploadTaskBean.setWaybillCode(waybillCode);
                dbOp.updateWillUploadStatus(uploadTaskBean);
                
                //判断上传设置
                boolean isOpen = SharePreUtil.getBooleanToSharePreference("PIC_UPLOAD_SETTING_SWITCH",true);
                // The preference defaults to true when never saved; it is the same key the upload
                // screen's switch writes.
                if(isOpen){
                    uploadService.startUpload();
                }
                
                OrderContactPictureActivity.this.finish();
            }
        });
    }
    
    /**
     * On connect the service reference is stored and a listener is registered whose callbacks only
     * log.
     */
    ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to UploadService.UploadBinder to reach the service object.
            uploadService = ((UploadService.UploadBinder) service).getService();
            uploadService.setOnFinishListener(new UploadService.OnUploadListener() {
                
                @Override
                public void onStart(final String strwaybillCode) {
                    
                }
                
                @Override
                public void onFinish(final String strwaybillCode) {
                	Log.i(TAG, "uploadService==>listener完成操作==>"+strwaybillCode);
                }
                
                @Override
                public void onError(String waybillCode, String errorMsg) {
                }
            });
        }
    };
}
