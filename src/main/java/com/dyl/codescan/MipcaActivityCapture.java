/*
 * Runs a QR scan screen. The camera opened in onResume streams preview frames to onPreviewFrame,
 * which decodes their luminance plane with zxing. On the first hit it returns the text as the
 * "result" extra with RESULT_OK. Preview starts only once both the camera and the surface exist,
 * so onResume and surfaceCreated each start it when the other side is already ready, tracked by
 * hasSurface and the camera field. The done flag stops further decoding and keeps onResume from
 * reopening the camera after a result.
 */
package com.dyl.codescan;

import java.io.IOException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mitatro.soudian.R;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 扫码页：打开摄像头预览，逐帧用 zxing 解二维码，解出第一个结果即带 "result" 返回 RESULT_OK。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 当前打开的摄像头（onResume 打开，onPause 释放）；测试经它送入预览帧。 */
	public Camera camera;
	/**
	 * Holder of the preview surface, taken in onCreate and handed to the camera in startPreview.
	 */
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume checks it before starting
	 * preview.
	 */
	private boolean hasSurface;
	/**
	 * Becomes true after the first decoded frame; later frames and later resumes are then ignored.
	 */
	private boolean done;
	/**
	 * One reader is reused for every frame, which is why it is reset after each decode attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (done) {
			return;
		}
		try {
			// Camera.open throws RuntimeException when the camera is busy or not allowed; the
			// screen then simply shows no preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// Camera.open returns null when the device has no back-facing camera.
		if (camera == null) {
			return;
		}
		// Rotates only the on-screen preview for portrait; the frames handed to decoding stay
		// unrotated.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause so no frames arrive while the screen is
		// paused.
		releaseCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame reaches onPreviewFrame after
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	// 预览帧为 NV21，取前 w*h 字节的 Y 平面解码
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done || data == null || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Frames shorter than the Y plane are skipped, e.g. a 640x480 preview needs at least
		// 307200 bytes.
		if (data.length < size.width * size.height) {
			return;
		}
		String text;
		try {
			// The crop covers the whole frame from (0,0), and false means the image is not
			// mirrored horizontally.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (ReaderException e) {
			return;
		} finally {
			// Runs on success and on failure, so no reader state carries into the next frame.
			reader.reset();
		}
		// Set before releasing, so a frame already queued does nothing.
		done = true;
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
