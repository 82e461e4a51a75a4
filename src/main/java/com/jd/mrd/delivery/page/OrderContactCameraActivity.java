/*
 * Runs the camera preview for one waybill's contact photo. The camera is opened in onResume and
 * released in onPause, while the surface callbacks track whether the preview surface exists. The
 * preview starts only once both the camera and the surface are ready, whichever comes second. A
 * shot is encrypted, written to a hidden cache file named after the waybill, and passed by path to
 * the confirm page.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jd.mrd.common.image.PhotoEncry;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 订单拍照: 相机预览, 点击拍照后把照片加密保存, 再到 OrderContactPictureActivity 确认或取消。
 */
public class OrderContactCameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; startPreview checks it because a preview display needs an
	 * existing surface.
	 */
	private boolean surfaceReady;
	private View cameraButton;
	private String waybillCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_contact_camera_layout);
		waybillCode = getIntent().getStringExtra("waybillCode");
		holder = ((SurfaceView) findViewById(R.id.cameraSurfaceView)).getHolder();
		holder.addCallback(this);
		cameraButton = findViewById(R.id.cameraButton);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// 一次只拍一张, 照片保存前不能再按
					cameraButton.setEnabled(false);
					camera.takePicture(null, null, OrderContactCameraActivity.this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// An open failure throws RuntimeException, which shows a toast and finishes the page
			// before any camera call.
			camera = Camera.open();
		} catch (RuntimeException e) {
			CommonUtil.showToast(this, "无法打开相机");
			finish();
			return;
		}
		// The 90 degrees rotates only the on-screen preview for portrait use; the picture bytes
		// are not rotated by this call.
		camera.setDisplayOrientation(90);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the camera for other apps while paused; onResume reopens it.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera != null && surfaceReady) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady = false;
	}

	/**
	 * 照片加密后存到缓存目录, 确认后 OrderContactPictureActivity 才把它复制到上传目录。
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/cache/");
		dir.mkdirs();
		// Example: waybill W1 gives JDCoo/cache/.orderContact_W1 under external storage; the
		// leading dot hides it, and a second shot for the same waybill overwrites it.
		File photo = new File(dir, ".orderContact_" + waybillCode);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(PhotoEncry.encryPhoto(data));
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtil.showToast(this, "照片保存失败");
			// takePicture stops the preview, so a failed save re-enables the button and restarts
			// the preview to allow another try.
			cameraButton.setEnabled(true);
			camera.startPreview();
			return;
		}
		Intent intent = new Intent(this, OrderContactPictureActivity.class);
		intent.putExtra("waybillCode", waybillCode);
		intent.putExtra("isFromCamera", true);
		intent.putExtra("photoPath", photo.getPath());
		startActivity(intent);
		// Finishing keeps the camera page off the back stack, so leaving the confirm page does not
		// return to the camera.
		finish();
	}
}
