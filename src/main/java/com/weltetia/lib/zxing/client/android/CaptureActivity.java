/*
 * Opens the camera in onResume and releases it in onPause. The preview starts once both the camera
 * is open and the surface exists; whichever comes second calls startPreview. Each preview frame's
 * luminance is rotated to portrait and decoded. The first successful decode ends the activity with
 * result code 1 and the text.
 */
package com.weltetia.lib.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.RequestCode;

import java.io.IOException;

/**
 * 条码扫描: 相机预览的每一帧交给 zxing 识别, 识别到后以结果码 1 返回, 文字放在
 * RequestCode.EXTRA_SCAN_NAME 中。页面竖屏, 所以帧(相机的横向画面)先顺时针转 90 度再识别。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks; it keeps startPreview from running before the
	 * surface exists.
	 */
	private boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// This rotates only the on-screen preview. Frame data stays landscape, hence the manual
		// rotation in onPreviewFrame.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release, so no frame reaches a released camera.
			camera.setPreviewCallback(null);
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
	 * 一帧预览数据 (NV21, 大小为相机的预览尺寸; 只用亮度部分)。这一帧没有条码时等下一帧。
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		int width = size.width, height = size.height;
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) of the width-wide landscape frame lands at row x, column height-1-y
				// of a height-wide image. With 640 by 480, the top-left pixel goes to index 479,
				// the end of the first row, which is a clockwise turn.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		// Width and height are swapped to match the rotated buffer, and the whole image is
		// scanned.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(RequestCode.EXTRA_SCAN_NAME, result.getText());
			setResult(1, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有可识别的条码
		} finally {
			// Reset after each attempt, whether a code was found or not, before the next frame.
			reader.reset();
		}
	}
}
