/*
 * Captures photos from raw camera preview frames. triggerCapture moves burstState from idle
 * through focusing to "shutter started". previewCallback then counts frames, grabs one (or, in a
 * burst, one per frame until the burst ends) into frames, and hands them to processSingleFrame or
 * processBurstFrames. Those methods decode, rotate, crop and save on a worker thread. The camera
 * is opened and released from the SurfaceHolder callbacks, and setCamera must pick previewSize
 * before layout or preview setup reads it. burstState, frames, burstCount and the activity's
 * longPressState are shared between the preview-callback thread, worker threads and the UI thread.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup with a single SurfaceView child for the preview; it also registers itself for that
 * surface's lifecycle callbacks.
 */
class BurstCameraView extends ViewGroup implements SurfaceHolder.Callback
{
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	List<Camera.Size> supportedPreviewSizes;
	Camera.Size previewSize;
	Camera camera;
	CameraActivity activity;
	/**
	 * Static, so every instance shares it; setCameraOrientation fills it and the processing
	 * threads read it for rotation and front-camera mirroring.
	 */
	static Camera.CameraInfo cameraInfo;
	
	AlertDialog progressDialog;
	ProgressBar progressBar;
	TextView counterText;
	
	CountDownTimer timer;
	Bitmap bitmap;
	int bannerHeight;
	// 0: idle, 1: focusing, 2: shutter started, 3: grabbing frame, 4: saving
	int burstState = 0;
	Boolean focusing = Boolean.FALSE;
	/**
	 * When true, triggerCapture skips autofocus; both processing methods clear it after saving.
	 */
	boolean autoFocusDone = false;
	/**
	 * Frames let through in state 2 before grabbing: frames 1 and 2 pass, frame 3 makes frameCount
	 * 3 > 2 and switches to state 3, so the fourth frame after the shutter is the one stored.
	 */
	int burstLimit = 2;
	int frameCount = 0;
	int burstCount = 0;
	boolean capturing = false;
	
	/**
	 * Created on the thread that builds the view, so runnables posted from worker threads update
	 * the UI there.
	 */
	Handler handler = new Handler();
	
	/**
	 * Burst frames are stored at index burstCount - 1, so one burst can hold at most 20 frames;
	 * single shots use slot 0.
	 */
	byte[][] frames = new byte[20][];
	/**
	 * Zero means no frame has been grabbed yet in this burst, and throttleFrame then does not
	 * wait.
	 */
	long lastFrameTime = 0L;
	long currentFrameTime = 0L;
	long frameInterval = 0L;
	
	/**
	 * Focus success or failure both move a pending capture from state 1 to 2, so preview frames
	 * start counting; any other state is left alone.
	 */
	public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			focusing = Boolean.FALSE;
			
			if(burstState == 1)
				burstState = 2;
		}
	};
	
	/**
	 * Marks focus as done before calling triggerCapture, so if that call starts a capture it goes
	 * straight to the shutter without another autofocus.
	 */
	public Camera.AutoFocusCallback burstFocusCallback = new Camera.AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			focusing = Boolean.FALSE;
			
			if(activity.app.touchShutter)
			{
				autoFocusDone = true;
				triggerCapture();
			}
		}
	};
	
	/**
	 * Runs for each preview frame and drives states 2 and 3; in other states frames are ignored.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
	{
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if(burstState == 2)
			{
				frameCount++;
				
				// Feedback (toast, vibration, shutter effect, optional screen flash) fires once,
				// on the first counted frame of each shot.
				if(frameCount == 1)
				{
					if(activity.longPressState == 1)
					{
						// 連写モードの場合は開始時のみトースト表示
						if(burstCount == 0)
							new ToastHelper(activity).showTextAt(activity.getString(R.string.burst_start), Gravity.TOP, 0, activity.app.toastYOffset);
					}
					else
					{
						new ToastHelper(activity).showTextAt(activity.getString(R.string.save), Gravity.TOP, 0, activity.app.toastYOffset);
					}
					
					if(activity.app.vibration)
					{
						try { activity.vibrator.vibrate(70); }
						catch(Throwable e) {}
					}
					
					activity.switchButton.setRotation(0);
					
					activity.showShutterEffect();
					
					if(activity.displayFlash)
						activity.flashScreen();
				}
				
				// After burstLimit frames the next one is grabbed; frameCount is reset for the
				// next shot.
				if(frameCount > burstLimit)
				{
					burstState = 3;
					frameCount = 0;
				}
			}
			else if(burstState == 3)
			{
				// The callback is detached while the grabbed frame is handled, including any
				// throttling wait, and reattached at the end.
				camera.setPreviewCallback(null);
				
				// A nonzero longPressState means burst mode: 1 while running, 2 once a stop has
				// been requested.
				if(activity.longPressState != 0)
				{
					burstCount++;
					// May block this thread to keep burstInterval between frames; burstState stays
					// 3, so each following frame is grabbed too until the burst ends.
					throttleFrame();
					activity.counterView.setVisibility(View.VISIBLE);
					activity.counterView.setText(String.valueOf(burstCount));
					
					frames[burstCount - 1] = data;
					
					// longPressState 2 means the burst was stopped, so this frame is the last one;
					// reaching burstMax ends the burst too and sets longPressState to 2.
					if(activity.longPressState == 2 || burstCount >= activity.burstMax)
					{
						if(activity.longPressState == 2)
							activity.longPressState = 0;
						else
							activity.longPressState = 2;
						
						burstState = 4;
						processBurstFrames();
						
						if(activity.app.flashMode != 3)
							disableFlash();
						
						// Clears the timing so the first frame of the next burst is not delayed.
						lastFrameTime = 0L;
						currentFrameTime = 0L;
						frameInterval = 0L;
					}
				}
				else
				{
					// A single shot goes to slot 0 and leaves state 3 at once, so exactly one
					// frame is kept.
					frames[0] = data;
					burstState = 4;
					processSingleFrame();
					
					if(activity.app.flashMode != 3)
						disableFlash();
				}
				
				camera.setPreviewCallback(previewCallback);
			}
		}
	};
	
	/**
	 * Hands window brightness back to the system; disableFlash posts it one second after a
	 * display-flash shot.
	 */
	Runnable restoreBrightness = new Runnable()
	{
		public void run()
		{
			try
			{
				WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
				layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				activity.getWindow().setAttributes(layoutParams);
			}
			catch(Throwable t) {}
		}
	};
	
	BurstCameraView(Context context)
	{
		// Surface callbacks arrive here; they open, configure and release the camera.
		super(context);
		
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		// ViewGroups skip their own drawing by default; clearing the flag makes invalidate()
		// redraw this view.
		setWillNotDraw(false);
	}
	
	/**
	 * Picks the widest size with both sides at most 1920 and breaks width ties by closeness to
	 * 16:9. For example, with 1920x1080 and 1920x1440 the ratio gaps are 0 and 0.444, so 1920x1080
	 * wins. activity must already be set, because device and aspect checks read it.
	 */
	private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes)
	{
		int bestWidth = 0;
		float bestRatioDiff = 100;
		Camera.Size bestSize = null;
		
		for(Camera.Size size : sizes)
		{
			if(size.width <= 1920 && size.height <= 1920)
			{
				if(size.width > bestWidth)
				{
					bestWidth = size.width;
					bestRatioDiff = Math.abs((float) size.width / size.height - 1.7777778f);
					bestSize = size;
				}
				else if(size.width == bestWidth)
				{
					float ratioDiff = Math.abs((float) size.width / size.height - 1.7777778f);
					
					if(ratioDiff < bestRatioDiff)
					{
						bestRatioDiff = ratioDiff;
						bestSize = size;
					}
				}
			}
		}
		
		try
		{
			// For the device model strings listed, 1280x720 replaces the computed pick when the
			// camera offers it; otherwise the pick stands.
			if(activity.device.equals("SH-06E") || activity.device.equals("SHL22"))
			{
				for(Camera.Size size : sizes)
				{
					if(size.width == 1280 && size.height == 720)
					{
						bestSize = size;
						break;
					}
				}
			}
			else if(activity.device.equals("SBM206SH"))
			{
				for(Camera.Size size : sizes)
				{
					if(size.width == 1280 && size.height == 720)
					{
						bestSize = size;
						break;
					}
				}
			}
			else if(activity.device.equals("SH-07E") || activity.device.equals("SBM205SH") || activity.device.equals("SHL21"))
			{
				for(Camera.Size size : sizes)
				{
					if(size.width == 1280 && size.height == 720)
					{
						bestSize = size;
						break;
					}
				}
			}
		}
		catch(Throwable t) {}
		
		// -1 means no aspect has been chosen yet; the preview ratio sets the index cropToAspect
		// reads. 1920x1080 (1.777) gives 0, 1440x1080 (1.333) gives 2, exactly square gives 3, and
		// ratios between 1.0 and 1.3 fall back to 0.
		if(activity.app.aspectRatio == -1)
		{
			float previewRatio = (float) bestSize.width / bestSize.height;
			if(previewRatio > 1.7)
				activity.app.aspectRatio = 0;
			else if(previewRatio > 1.4)
				activity.app.aspectRatio = 1;
			else if(previewRatio > 1.3)
				activity.app.aspectRatio = 2;
			else if(previewRatio == 1.0)
				activity.app.aspectRatio = 3;
			else
				activity.app.aspectRatio = 0;
		}
		
		return bestSize;
	}
	
	/**
	 * Sets the display orientation from sensor angle and screen rotation, compensating the front
	 * camera's mirror. A front sensor at 270 with rotation 0 gives (270+0)%360 = 270, then
	 * (360-270)%360 = 90. A back sensor at 90 with rotation 90 gives 0. The info is kept in
	 * cameraInfo for saving.
	 */
	public static void setCameraOrientation(Activity activity, int cameraId, android.hardware.Camera camera)
	{
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch(rotation)
		{
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		
		int result;
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		}
		else
		{
			result = (info.orientation - degrees + 360) % 360;
		}
		
		camera.setDisplayOrientation(result);
		cameraInfo = info;
	}
	
	/**
	 * Waits out the rest of burstInterval since the previous grab; for example, an interval of 200
	 * with 150 elapsed waits 50 ms on the preview-callback thread.
	 */
	void throttleFrame()
	{
		if(lastFrameTime != 0L)
		{
			currentFrameTime = System.currentTimeMillis();
			frameInterval = currentFrameTime - lastFrameTime;
			
			if(frameInterval < activity.app.burstInterval)
			{
				long sleepMsec = activity.app.burstInterval - frameInterval;
				this.sleepFor(sleepMsec);
			}
		}
		
		lastFrameTime = System.currentTimeMillis();
	}
	
	/**
	 * Center-crops to the chosen aspect, measured along the long side, and returns src unchanged
	 * when within 0.01. For landscape 1920x1440 (1.333) and target 16:9: 1920/1.7778 = 1080 rows,
	 * starting at y = (1440-1080)/2 = 180. Square input takes the landscape branch.
	 */
	Bitmap cropToAspect(Bitmap src)
	{
		float targetRatio;
		
		switch(activity.app.aspectRatio)
		{
			case 1: targetRatio = 1.5f; break;
			case 2: targetRatio = 1.3333334f; break;
			case 3: targetRatio = 1.0f; break;
			case 0: default: targetRatio = 1.7777778f; break;
		}
		
		int w = src.getWidth();
		int h = src.getHeight();
		
		if(h > w)
		{
			float ratio = (float) h / (float) w;
			if(Math.abs(targetRatio - ratio) < 0.01)
				return src;
			
			if(ratio > targetRatio)
			{
				int newHeight = (int)((float) w * targetRatio);
				int y = (h - newHeight) / 2;
				return Bitmap.createBitmap(src, 0, y, w, newHeight);
			}
			else
			{
				int newWidth = (int)((float) h / targetRatio);
				int x = (w - newWidth) / 2;
				return Bitmap.createBitmap(src, x, 0, newWidth, h);
			}
		}
		else
		{
			float ratio = (float) w / (float) h;
			if(Math.abs(targetRatio - ratio) < 0.01)
				return src;
			
			if(ratio < targetRatio)
			{
				int newHeight = (int)((float) w / targetRatio);
				int y = (h - newHeight) / 2;
				return Bitmap.createBitmap(src, 0, y, w, newHeight);
			}
			else
			{
				int newWidth = (int)((float) h * targetRatio);
				int x = (w - newWidth) / 2;
				return Bitmap.createBitmap(src, x, 0, newWidth, h);
			}
		}
	}
	
	/**
	 * Errors are swallowed, so the references are cleared even if the camera was already released;
	 * setCamera(null) only drops this view's reference.
	 */
	void releaseCamera()
	{
		try
		{
			activity.camera.stopPreview();
			activity.camera.setPreviewCallback(null);
			activity.camera.release();
		}
		catch(Throwable e) {}
		
		activity.camera = null;
		this.setCamera(null);
	}
	
	/**
	 * Releases then reopens the camera for the current id. Any failure restarts the activity by
	 * launching its own class and finishing.
	 */
	void openCamera()
	{
		if(activity.camera != null)
			this.releaseCamera();
		
		if(activity.camera == null)
		{
			try
			{
				activity.camera = Camera.open(activity.app.cameraId);
				this.setCamera(activity.camera);
				camera.setPreviewDisplay(surfaceHolder);
				
				// setCamera has already picked previewSize by this point; preview is stopped
				// before orientation and callback are set, then restarted.
				Camera.Parameters params = camera.getParameters();
				params.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(params);
				requestLayout();
				camera.stopPreview();
				
				setCameraOrientation(activity, activity.app.cameraId, camera);
				camera.setPreviewCallback(previewCallback);
				camera.startPreview();
			}
			catch(Throwable e)
			{
				activity.startActivity(new Intent(activity, activity.getClass()));
				activity.finish();
			}
		}
		else
		{
			activity.startActivity(new Intent(activity, activity.getClass()));
			activity.finish();
		}
	}
	
	/**
	 * Turns the hardware flash off if the device supports FLASH_MODE_OFF, and for a display flash
	 * hides the overlay and restores brightness one second later. Errors are ignored.
	 */
	void disableFlash()
	{
		try
		{
			Camera.Parameters p = camera.getParameters();
			List<String> flashModes = p.getSupportedFlashModes();
			
			if(flashModes != null && flashModes.indexOf(Camera.Parameters.FLASH_MODE_OFF) != -1)
			{
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
			
			if(activity.displayFlash)
			{
				activity.handler.postDelayed(restoreBrightness, 1000);
				activity.findViewById(R.id.imageViewDisplayFlash).setVisibility(View.INVISIBLE);
			}
		}
		catch(Throwable e) {}
	}
	
	void setCenterFocus()
	{
		// Only for the matching manufacturer string on Android N or later: forces auto focus mode
		// and, if no focus area is set, one area covering the whole frame (camera coordinates run
		// -1000..1000, weight 1).
		if(activity.manufacturer != null && activity.manufacturer.equals("SHARP") && activity.sdkVersion >= Build.VERSION_CODES.N)
		{
			// SHARP端末ではフォーカスモードと全面のフォーカスエリアを明示的に設定する
			try
			{
				Camera.Parameters p = camera.getParameters();
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				
				if(p.getFocusAreas() == null)
				{
					List<Camera.Area> focusAreas = new ArrayList<>();
					focusAreas.add(new Camera.Area(new Rect(-1000, -1000, 1000, 1000), 1));
					p.setFocusAreas(focusAreas);
				}
				
				camera.setParameters(p);
			}
			catch(Throwable e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	void prepareSavePath()
	{
		// Falls back to the default folder and stores it under "path"; mkdir creates only the last
		// directory level.
		activity.app.savePath = activity.app.defaultSavePath;
		activity.preferences.putString("path", activity.app.savePath);
		
		File dir = new File(activity.app.savePath);
		if(!dir.exists())
			dir.mkdir();
	}
	
	/**
	 * A failed save is retried once, after switching to the default folder.
	 */
	public void saveBitmap(Bitmap bitmap)
	{
		if(!activity.imageSaver.saveBitmap(bitmap, activity.app.savePath, activity.lastLocation))
		{
			this.prepareSavePath();
			activity.imageSaver.saveBitmap(bitmap, activity.app.savePath, activity.lastLocation);
		}
	}
	
	/**
	 * Called from the preview callback once the burst ends, with burstState 4. It shows progress,
	 * then a worker processes frames in order and stops at the first empty slot.
	 */
	void processBurstFrames()
	{
		activity.counterView.setVisibility(View.INVISIBLE);
		showProgressDialog();
		
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					for(int i = 0; i < burstCount; i++)
					{
						if(frames[i] == null)
							break;
						
						bitmap = activity.imageSaver.decodePreviewFrame(frames[i], previewSize);
						bitmap = activity.imageSaver.rotateBitmap(
							bitmap,
							cameraInfo,
							activity.buttonRotation,
							activity.app.mirror && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
						);
						bitmap = cropToAspect(bitmap);
						
						if(activity.captureIntent)
							saveBitmapToUri(bitmap);
						else
							saveBitmap(bitmap);
						
						// The anonymous Runnable can only capture a final copy of the loop index.
						final int index = i;
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								activity.loadLastThumbnail();
								progressBar.setProgress(index + 1);
								counterText.setText(String.format(activity.locale , "%02d/%02d", index + 1, burstCount));
							}
						});
						
						// Each frame buffer and bitmap is dropped as soon as it is saved, so
						// memory does not grow with the frame count.
						frames[i] = null;
						
						if(bitmap != null)
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						System.gc();
					}
				}
				catch(Throwable saveError)
				{
					for(int i = 0; i < 10; i++)
						frames[i] = null;
					
					System.gc();
				}
				finally
				{
					// Reset in finally so the view returns to idle, and triggerCapture can start
					// again, even after a save error.
					burstState = 0;
					autoFocusDone = false;
					burstCount = 0;
					
					activity.countShutter();
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							new ToastHelper(activity).showMessageAt(R.string.burst_end, Gravity.TOP, 0, activity.app.toastYOffset);
							invalidate();
						}
					});
					
					try
					{
						if(progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
					catch(Throwable t) {}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Same decode, rotate and crop pipeline for frames[0]; delivered records whether the write to
	 * the caller's Uri succeeded.
	 */
	void processSingleFrame()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				bitmap = activity.imageSaver.decodePreviewFrame(frames[0], previewSize);
				bitmap = activity.imageSaver.rotateBitmap(
					bitmap,
					cameraInfo,
					activity.buttonRotation,
					activity.app.mirror && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				);
				bitmap = cropToAspect(bitmap);
				boolean delivered = false;
				
				if(activity.captureIntent)
					delivered = saveBitmapToUri(bitmap);
				else
					saveBitmap(bitmap);
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						activity.loadLastThumbnail();
					}
				});
				
				frames[0] = null;
				
				if(bitmap != null)
				{
					bitmap.recycle();
					bitmap = null;
				}
				
				System.gc();
				activity.countShutter();
				// Until this point burstState is 4, so triggerCapture ignores taps while the shot
				// is being saved.
				burstState = 0;
				autoFocusDone = false;
				
				// When the app was started to capture for another app, one shot finishes the
				// activity, with RESULT_OK once the shot is written to the caller's Uri.
				if(activity.captureIntent)
				{
					activity.captureIntent = false;
					activity.setResult(delivered ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
					activity.finish();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Must be called before the surface callbacks or setCamera run, since nearly every method
	 * dereferences activity.
	 */
	public void setActivity(CameraActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * A non-null camera gets a preview size chosen from its supported list and a new layout pass;
	 * null only clears the reference.
	 */
	public void setCamera(Camera camera)
	{
		this.camera = camera;
		
		if(this.camera != null)
		{
			supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
			
			if(supportedPreviewSizes != null)
			{
				previewSize = chooseBestPreviewSize(supportedPreviewSizes);
				int[] pixels = new int[previewSize.width * previewSize.height];
			}
			
			requestLayout();
		}
	}
	
	/**
	 * Places the surface child. It first sets the first picture size within 0.1 of the preview
	 * ratio; if there is none, the child fills the view. Otherwise the preview is landscape in a
	 * portrait view, so the surface height is width times the preview ratio. For a 1080-wide
	 * screen and 1920x1080 preview this gives 1920. Errors are swallowed.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		try
		{
			View child = getChildAt(0);
			int w = r - l;
			int h = b - t;
			
			if(camera == null)
				return;
			
			double width = previewSize.width;
			double height = previewSize.height;
			double ratio = width / height;
			
			Camera.Parameters params;
			try
			{
				params = camera.getParameters();
			}
			catch(Exception e)
			{
				return;
			}
			
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			int capturePreviewWidth = 0;
			int capturePreviewHeight = 0;
			
			for(Camera.Size size : pictureSizes)
			{
				double captureWidth = size.width;
				double captureHeight = size.height;
				double captureRatio = captureWidth / captureHeight;
				
				if(Math.abs(captureRatio - ratio) < 0.1)
				{
					capturePreviewWidth = size.width;
					capturePreviewHeight = size.height;
					break;
				}
			}
			
			if(capturePreviewWidth == 0)
			{
				child.layout(0, 0, w, h);
				return;
			}
			
			params.setPictureSize(capturePreviewWidth, capturePreviewHeight);
			camera.setParameters(params);
			
			if(activity.realWidth > 0 && activity.realHeight > 0)
			{
				w = activity.realWidth;
				h = activity.realHeight;
			}
			
			int adjustedHeight = 0;
			int topOffset = 0;
			int heightDiff = 0;
			float previewImageRatio = (float) previewSize.width / (float) previewSize.height;
			float viewRatio = (float) h / (float) w;
			
			// A screen shorter than the scaled preview centers it and crops it equally at both
			// ends; for example, h 1800 gives topOffset (1800-1920)/2 = -60.
			if(viewRatio < previewImageRatio)
			{
				adjustedHeight = (int)((float) w * ((float) previewSize.width / (float) previewSize.height));
				topOffset = (h - adjustedHeight) / 2;
				bannerHeight = getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
			}
			else
			{
				adjustedHeight = (int)((float) w * ((float) previewSize.width / (float) previewSize.height));
				// The surface stays at the top and the height left below it sizes the ad
				// container. For example, displayHeight 2400 minus 1920 leaves 480, used when it
				// is at least the banner dimension.
				heightDiff = activity.displayHeight - adjustedHeight;
				
				if(heightDiff < 0)
					heightDiff = 0;
				
				if(heightDiff >= getResources().getDimensionPixelSize(R.dimen.ad_banner_height))
					bannerHeight = heightDiff;
				else
					bannerHeight = getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
			}
			
			ViewGroup.LayoutParams adParams = activity.adContainer.getLayoutParams();
			// Premium users get only the leftover height, which is 0 in the centered branch;
			// others get at least a banner's height.
			if(activity.app.isPremium())
				adParams.height = heightDiff;
			else
				adParams.height = bannerHeight;
			
			activity.adContainer.setLayoutParams(adParams);
			child.layout(l, topOffset, r, topOffset + adjustedHeight);
		}
		catch(Throwable ex) {}
	}
	
	/**
	 * Takes the size the parent offers; the suggested minimums only matter for unspecified specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Writes a quality-100 JPEG to the caller's outputUri; try-with-resources closes the stream,
	 * and any error returns false.
	 */
	boolean saveBitmapToUri(Bitmap bitmap)
	{
		try(OutputStream out = activity.getContentResolver().openOutputStream(activity.outputUri))
		{
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch(Throwable e) { return false; }
	}
	
	/**
	 * Does nothing if a dialog is already up. The maximum is burstCount, so progress reads as
	 * index/burstCount, for example 03/10.
	 */
	void showProgressDialog()
	{
		try
		{
			if(progressDialog != null && progressDialog.isShowing())
				return;
			
			View view = View.inflate(activity, R.layout.dialog_progress, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			
			progressDialog = builder.create();
			progressDialog.setCancelable(false);
			
			try
			{
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			catch(Throwable t) {}
			
			progressBar = (ProgressBar) view.findViewById(R.id.progressBarBurst);
			progressBar.setMax(burstCount);
			progressBar.incrementProgressBy(0);
			counterText = (TextView) view.findViewById(R.id.textViewBurstCounter);
			counterText.setText(String.format(activity.locale , "%02d/%02d", 0, burstCount));
			progressDialog.show();
		}
		catch(Throwable t) {}
	}
	
	public void triggerCapture()
	{
		// A tap during a capture does not start a new one; during a burst that holds frames it
		// stops the burst, so the next frame is its last one.
		if(burstState > 0)
		{
			activity.longPressState = (burstState == 3 && burstCount > 0) ? 2 : 0;
			return;
		}
		
		// burstState is set before the null check, so resetCapture must reset it or later calls
		// return early.
		burstState = 1;
		
		if(camera == null)
		{
			activity.resetCapture();
			return;
		}
		
		Camera.Parameters params = camera.getParameters();
		int timerSeconds = activity.preferences.getInt("timerSeconds", 0);
		
		// The countdown runs only for the first shot; shots in a running burst (longPressState > 0)
		// skip the timer.
		if(activity.longPressState > 0 || timerSeconds == 0)
		{
			// Flash mode 1 with a hardware flash lights the torch for the preview frames;
			// disableFlash turns it off after the grab unless flashMode is 3.
			if(activity.app.flashMode == 1 && !activity.displayFlash)
			{
				try
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
				}
				catch(Throwable e) {}
			}
			
			List<String> focusModes = params.getSupportedFocusModes();
			// Autofocus runs only if modes are reported, the setting is on and focus is not
			// already done; otherwise the capture goes straight to state 2.
			if(focusModes != null && activity.app.autoFocus && !autoFocusDone)
			{
				if(focusModes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1)
				{
					try
					{
						camera.cancelAutoFocus();
						setCenterFocus();
						camera.autoFocus(autoFocusCallback);
					}
					catch(Throwable t)
					{
						// Failure to start focusing hands the reset to the activity, which must
						// clear burstState.
						activity.resetCapture();
					}
				}
				else
				{
					burstState = 2;
				}
			}
			else
			{
				burstState = 2;
			}
		}
		else
		{
			// タイマーがセットされていたらカウントダウン＆点灯＆フォーカス
			timer = new CountDownTimer(timerSeconds * 1000, 1000L)
			{
				public void onFinish()
				{
					try
					{
						activity.counterView.setVisibility(View.INVISIBLE);
						Camera.Parameters params = camera.getParameters();
						
						if(activity.app.flashMode == 1 && !activity.displayFlash)
						{
							try
							{
								params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								camera.setParameters(params);
							}
							catch(Throwable e) {}
						}
						
						List<String> focusModes = params.getSupportedFocusModes();
						
						if(focusModes == null || !activity.app.autoFocus || autoFocusDone)
						{
							burstState = 2;
						}
						else
						{
							if(focusModes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1)
							{
								try
								{
									camera.cancelAutoFocus();
									setCenterFocus();
									camera.autoFocus(autoFocusCallback);
								}
								catch(Throwable t)
								{
									activity.resetCapture();
								}
							}
							else
							{
								burstState = 2;
							}
						}
					}
					catch(Throwable e)
					{
						activity.resetCapture();
					}
				}
				
				public void onTick(long millisUntilFinished)
				{
					activity.counterView.setVisibility(View.VISIBLE);
					// Rounds to the nearest second, so a tick at 2995 ms left shows 3.
					int seconds = Math.round((float) millisUntilFinished / 1000.0F);
					activity.counterView.setText(String.valueOf(seconds));
				}
			}.start();
		}
	}
	
	/**
	 * wait() needs this object's monitor, hence synchronized; it acts as a sleep, and an interrupt
	 * ends it early without an error.
	 */
	public synchronized void sleepFor(long millisec)
	{
		try { this.wait(millisec); }
		catch(Throwable t) {}
	}
	
	/**
	 * Reapplies preview size, orientation and callback, then restarts the preview; a failure, such
	 * as having no camera yet, is only logged.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		try
		{
			Camera.Parameters params = camera.getParameters();
			params.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(params);
			requestLayout();
			camera.stopPreview();
			
			setCameraOrientation(activity, activity.app.cameraId, camera);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
		}
		catch(Exception e)
		{
			Log.i("DEBUG", "surfaceChanged == false");
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Opens a camera only if the activity holds none; on failure the error is shown only when
		// camera permission was granted.
		if(activity.camera == null)
		{
			try
			{
				activity.camera = Camera.open(activity.app.cameraId);
				this.setCamera(activity.camera);
			}
			catch(Throwable e)
			{
				if(activity.cameraPermission)
					activity.showCameraError(0);
				
				return;
			}
		}
		
		try
		{
			if(camera != null)
			{
				camera.setPreviewDisplay(holder);
				activity.resetSliders();
			}
		}
		catch(Throwable e)
		{
			// Without a preview display the camera is useless, so it is released before the error
			// is shown.
			this.releaseCamera();
			activity.showCameraError(0);
			return;
		}
		
		try
		{
			if(camera != null)
			{
				camera.setErrorCallback(new Camera.ErrorCallback()
				{
					// Releases the camera, logs the error code and shows it unless the activity is
					// finishing.
					public void onError(int error, Camera camera)
					{
						releaseCamera();
						activity.app.logEvent("CameraErrorCallback", "error", Integer.toString(error));
						
						try
						{
							if(!activity.isFinishing())
								activity.showCameraError(error);
						}
						catch(Throwable t) {}
					}
				});
			}
		}
		catch(Throwable e) {}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Frees the camera whenever the surface goes away; surfaceCreated opens it again.
		this.releaseCamera();
	}
	
	/**
	 * For a camera opened by the caller: an IOException from setPreviewDisplay is logged and setup
	 * continues, and the activity's settings are applied after the preview starts.
	 */
	public void startPreview(Camera camera)
	{
		this.setCamera(camera);
		
		try
		{
			camera.setPreviewDisplay(surfaceHolder);
		}
		catch(IOException e)
		{
			Log.e("Preview", "IOException caused by setPreviewDisplay()", e);
		}
		
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(previewSize.width, previewSize.height);
		camera.setParameters(params);
		requestLayout();
		
		this.camera.stopPreview();
		setCameraOrientation(activity, activity.app.cameraId, this.camera);
		this.camera.setPreviewCallback(previewCallback);
		this.camera.startPreview();
		activity.applyAllSettings();
	}
}
