/*
 * A test screen that loads a native library named in the app's manifest metadata and sets up a GPU
 * view with asset folders. Its buttons add stickers, labels, videos and a global LUT filter, and
 * cycle the video padding mode. A background thread advances a playback clock by 0.034 s about
 * every 34 ms and posts each time to a main-thread handler. For every video active at that time,
 * the handler feeds the view a bitmap chosen by the video's tag, and it restarts the clock once
 * the time passes the total video length. The listener answers pixel-frame requests from the same
 * bitmap naming scheme. onCreate builds the handler and thread before any button can reach them,
 * and onDestroy ends the thread and drops queued messages.
 */
package com.zy.gpunodeslib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.List;

public class ZYTestActivity extends Activity {

	private ImageView imShowOutputBitmap;
	private Button btnAddSticker;
	private ZYGPUView gpuview;
	private ZYGPUViewLayout gpuviewLayout;
	private TextView helloTextView;

	private float consumeTime = 0;
	private Handler animationHander = null;
	private Button btnAddVideo;
	private Button btnAddImageSticker;
	private Button btnAddLabel;
	private Button btnAddFilter;
	private Button btnStart;
	private Button btnStop;
	private Button btnRestart;
	private Button btnRemoveFilter;

	private Button btnChangePadding;

	private RunningThread runningThread = null;
	/**
	 * Length in seconds given to each video added by the video button.
	 */
	private float videoDuration = 8;
	/**
	 * End time of the last added video. Starting at 2 makes the first video start at 0, because
	 * each start is timeline minus 2.
	 */
	private float timeline = 2;
	/**
	 * Incremented once per added video. The handler and requirePixelsFrameAtTime turn it into the
	 * bitmap name "kim<tag>.jpg".
	 */
	private int videoTag = 0;
	/**
	 * Last clock value received by the handler. getLabel also reads it to place a non-timeline
	 * label relative to the current playback time.
	 */
	private float currentTime = 0;
	/**
	 * Kept in the range 0..3 by the padding button.
	 */
	private int paddingMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the library is loaded before any view in the layout is
		// constructed.
		onLoadNativeLibraries();
		setContentView(R.layout.test_layout);
		// Creates animationHander and runningThread. The start, stop and restart buttons and
		// onDestroy use them without null checks, so this must run first.
		initRunning();
		gpuviewLayout = findViewById(R.id.test_gpuview_layout);
		gpuview = gpuviewLayout.gpuview;

		// Folders are registered by name on the view. Later calls such as setGlobalLut,
		// setImageWithName and setDefaultFontName refer to files only by bare name.
		gpuview.addAssetImageFolder("testimages");
		gpuview.addAssetImageFolder("testluts");
		gpuview.addAssetImageFolder("testgifs");
		gpuview.addAssetImageFolder("testfonts");
		gpuview.setDefaultFontName("heijian.ttf");
		gpuview.allowDataOutput(false);
		addListener();
		imShowOutputBitmap = findViewById(R.id.im_output);

		btnAddSticker = findViewById(R.id.btn_addSticker);
		btnAddSticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gpuview.addSticker();
			}
		});

		btnAddVideo = findViewById(R.id.btn_addVideo);
		btnAddVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// each new video overlaps the previous one by 2 seconds
				float startAt = timeline - 2;
				// Trace: the first click gives startAt 0 and endAt 8, and sets timeline to 8. The
				// second click gives 6..14. Each video gets the next tag, 0, 1 and so on.
				float endAt = startAt + videoDuration;
				ZYVideo video = new ZYVideo(startAt, endAt, null, "fadecolor");
				video.setVideoTag(videoTag);
				gpuview.addVideo(video);
				timeline = endAt;
				videoTag++;
			}
		});

		btnAddImageSticker = findViewById(R.id.btn_addImageSticker);
		btnAddImageSticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZYImageSticker sticker = getImageSticker(false, false);
				// The sticker currently on top has its animation ended before the new sticker is
				// added and starts its own.
				ZYSticker topSticker = gpuview.topSticker();
				if (topSticker != null) {
					topSticker.endAnimation();
				}
				gpuview.addSticker(sticker);
				sticker.startAnimation();
			}
		});

		btnAddLabel = findViewById(R.id.btn_addLabel);
		btnAddLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZYLabel label = getLabel(false, false, false, true);
				ZYSticker topSticker = gpuview.topSticker();
				if (topSticker != null) {
					topSticker.endAnimation();
				}
				gpuview.addSticker(label);
				label.startAnimation();
			}
		});

		btnAddFilter = findViewById(R.id.btn_addFilter);
		btnAddFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The filter is opened only when no global filter is open, but the LUT is set
				// again on every click.
				if (!gpuview.isOpenGlobalFilter) {
					gpuview.openFilter(0);
				}

				gpuview.setGlobalLut(1, "lookup1.png", 8, 0.7f);
			}
		});

		btnStart = findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking again is harmless for the thread. Its start override only clears the
				// pause and end flags once the thread is running.
				gpuview.start();
				runningThread.start();
			}
		});

		btnStop = findViewById(R.id.btn_stop);
		btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses without ending the thread. The run loop keeps polling but sends no
				// messages, and the time stays frozen.
				runningThread.stopRunning();
			}
		});

		btnRestart = findViewById(R.id.btn_restart);
		btnRestart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the clock to 0 and clears the pause flag, so playback loops from the
				// start.
				runningThread.restart();
			}
		});

		btnRemoveFilter = findViewById(R.id.btn_removeFilter);
		btnRemoveFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gpuview.removeGlobalFilter();
			}
		});

		btnChangePadding = findViewById(R.id.btn_changedPaddingMode);
		btnChangePadding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace: 3 becomes 4, and the modulo turns it into 0, so the modes cycle 0, 1, 2,
				// 3, 0.
				paddingMode ++;
				paddingMode = paddingMode%4;
				gpuview.setAllVideosPaddingMode(paddingMode);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Sets the end flag so the run loop exits at its next check. Clearing the handler's queue
		// stops time messages already posted from reaching gpuview after the activity is gone.
		runningThread.destroy();
		animationHander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void initRunning() {
		// The no-argument Handler constructor binds to the calling thread's Looper. That is the
		// main thread here, because this is called from onCreate, so handleMessage runs on the UI
		// thread.
		animationHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0: {
					Bundle bundle = msg.getData();

					float time = bundle.getFloat("time");
					currentTime = time;
					List<ZYVideo> videos = gpuview.videosForTime(currentTime);
					if (!(videos.isEmpty())) {
						// Called once per tick, before any of the active videos receives its
						// bitmap for currentTime.
						gpuview.prepareInputAtTime(currentTime);
						for (ZYVideo video : videos) {
							// The bitmap is decoded fresh on every tick and recycled right after
							// it is handed to the video. Video tag 2, for example, reads
							// "kim2.jpg".
							Bitmap bitmap = ResourcesUtils.getBitmap("kim"
									+ video.videoTag + ".jpg");
							video.inputBitmap(bitmap, currentTime);
							ZYUIUtils.recycleBitmap(bitmap);

						}
					} else {
						// past the end of all videos: loop from the beginning
						float timeLength = gpuview.timeLengthForAllVideos();
						// An empty list at a time within the total length, such as a gap, just
						// skips the tick. Only a time past the end loops the clock back to 0.
						if (currentTime > timeLength) {
							runningThread.restart();
						}
					}
				}
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		// The message code 0 passed here is the case the handler switches on.
		runningThread = new RunningThread(animationHander, 0);
	}

	public void start() {

	}

	public void stop() {

	}

	/**
	 * Only the timeline flag is read. Both branches build the same text label, sized to the
	 * measured text bounds plus 80 px each way, with its top edge at y = 420.
	 */
	public ZYLabel getLabel(boolean isHorizontal, boolean isGradient,
			boolean animation, boolean timeline) {
		if (timeline) {
			Rect rect = ZYLabel.getRectForTextWithFont("俄罗斯试射了“海燕”核动力巡航导弹", null,
					40, 0, 1);
			ZYLabel label = new ZYLabel(new RectF(
					0,
					420,
					(float) (rect.right + 0 + 80),
					(float) (rect.bottom + 420 + 80)));
			label.setText("俄罗斯试射了“海燕”核动力巡航导弹");
			label.setTextFont(null, 40);
			label.setBackgroundColor(1, 1, 1, 1);
			label.setTextColor(1, 0.7f, 0.3f, 1);
			label.configOutline(5, 0, 0, 1, 1, 0, 6);

			label.configShadow(0, 0, 5, 1, 0, 0, 0, 1, 0, 8);
			label.applyConfig();

			// Alpha goes 0 to 1 over 2 s, autoreverses, and repeats 4 times with a 0.2 s repeat
			// duration.
			ZYUIPropertyAnimation animation5 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeAlpha);
			animation5.autoRelease();
			animation5.setStartTime(0);
			animation5.setDuration(2);
			animation5.setFromValue(ZYValue.valueWithFloat(0));
			animation5.setToValue(ZYValue.valueWithFloat(1));
			animation5.setAutoreverses(true);
			animation5.setRepeatCount(4);
			animation5.setRepeatDuration(0.2f);

			ZYUIPathAnimation animation6 = new ZYUIPathAnimation();
			animation6.autoRelease();
            // Four path points. The same arrays are passed to both path animations in this branch.
            float[] pathX = {20, 120, 320, 220};
            float[] pathY = {20, 200, 120, 320};
            
            animation6.setPath(pathX, pathY, 4, true);
			animation6.setPathAlignTo(ZYUIPathAnimation.PathAlignment.PathAlignToEnd);
			animation6.setAutoreverses(true);
			animation6.setRepeatCount(1);
			animation6.setStartTime(0);
			animation6.setRepeatDuration(0.2f);
			animation6.setDuration(2);

			ZYUIAnimation animation7 = new ZYUIAnimation();
			animation7.setDiscreteTimeWithSmoothFunc(1, 8);
			animation7.addBaseAnimation(animation5);
			animation7.addBaseAnimation(animation6);

			// In this branch the text animation is set by a type code rather than by the composite
			// animation.
			label.setTextAnimationWithType(17, 0, 3);

			ZYUIPathAnimation animation8 = new ZYUIPathAnimation();
			animation8.setPath(pathX, pathY, 4, true);
			animation8.setPathAlignToEnd(590, 510);
			animation8.setPathNormalizeLength(1000);
			animation8.setStartTime(0);
			animation8.setDuration(2);

			ZYUIPropertyAnimation animation9 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeScale);
			animation9.autoRelease();
			animation9.setStartTime(0);
			animation9.setDuration(2);
			animation9.setFromValue(ZYValue.valueWithFloat(1));
			animation9.setToValue(ZYValue.valueWithFloat(2));

			ZYUIPropertyAnimation animation10 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeAngle);
			animation10.setStartTime(0);
			animation10.setDuration(2);
			animation10.setFromValue(ZYValue.valueWithFloat(0));
			animation10.setToValue(ZYValue.valueWithFloat(12));

			ZYUIAnimation animation11 = new ZYUIAnimation();
			animation11.addBaseAnimation(animation9);

			// Fixed window from 3 s to 13 s on the playback timeline.
			label.setTimeline(3, 13);
			return label;
		} else {
			Rect rect = ZYLabel.getRectForTextWithFont("俄罗斯试射了“海燕”核动力巡航导弹", null,
					40, 0, 1);
			ZYLabel label = new ZYLabel(new RectF(
					0,
					420,
					(float) (rect.right + 0 + 80),
					(float) (rect.bottom + 420 + 80)));
			label.setText("俄罗斯试射了“海燕”核动力巡航导弹");
			label.setTextFont(null, 40);
			label.setTextColor(1, 0.7f, 0.3f, 1);

			ZYUIPropertyAnimation animation5 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeAlpha);
			animation5.autoRelease();
			animation5.setStartTime(0);
			animation5.setDuration(2);
			animation5.setFromValue(ZYValue.valueWithFloat(0));
			animation5.setToValue(ZYValue.valueWithFloat(1));
			animation5.setAutoreverses(true);
			animation5.setRepeatCount(4);
			animation5.setRepeatDuration(0.2f);

			ZYUIPathAnimation animation6 = new ZYUIPathAnimation();
			float[] pathX2 = {20, 120, 320, 220};
			float[] pathY2 = {20, 200, 120, 320};
			
			animation6.setPath(pathX2, pathY2, 4, true);
			animation6.setPathAlignTo(ZYUIPathAnimation.PathAlignment.PathAlignToEnd);
			animation6.setAutoreverses(true);
			animation6.setRepeatCount(1);
			animation6.setStartTime(0);
			animation6.setRepeatDuration(0.2f);
			animation6.setDuration(2);

			ZYUIAnimation animation7 = new ZYUIAnimation();
			animation7.setDiscreteTimeWithSmoothFunc(1, 8);
			animation7.addBaseAnimation(animation5);
			animation7.addBaseAnimation(animation6);
			// Here the composite is attached, so the text gets the alpha fade and the path motion
			// together.
			label.setTextAnimation(animation7);

			ZYUIPathAnimation animation8 = new ZYUIPathAnimation();
			animation8.setPath(pathX2, pathY2, 4, true);
			animation8.setPathAlignToEnd(590, 510);
			animation8.setPathNormalizeLength(1000);
			animation8.setStartTime(0);
			animation8.setDuration(2);

			ZYUIPropertyAnimation animation9 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeScale);
			animation9.setStartTime(0);
			animation9.setDuration(2);
			animation9.setFromValue(ZYValue.valueWithFloat(1));
			animation9.setToValue(ZYValue.valueWithFloat(2));

			ZYUIPropertyAnimation animation10 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeAngle);
			animation10.setStartTime(0);
			animation10.setDuration(2);
			animation10.setFromValue(ZYValue.valueWithFloat(0));
			animation10.setToValue(ZYValue.valueWithFloat(12));

			ZYUIAnimation animation11 = new ZYUIAnimation();
			animation11.addBaseAnimation(animation9);

			// Window relative to the current playback time. With currentTime = 5 the label shows
			// from 8 s to 16 s, always 8 s long.
			label.setTimeline(currentTime + 3, currentTime + 3 + 8);
			return label;
		}
	}

	/**
	 * Neither flag is read. The sticker is a 340 px square at (420,420)–(760,760), with a frame
	 * sequence, path motion, rotation and scaling combined into one animation.
	 */
	public ZYImageSticker getImageSticker(boolean isGIF, boolean useFilter) {
		ZYImageSticker saSequenceFrames = new ZYImageSticker(new RectF(420,
				420, 760, 760));

		saSequenceFrames.setImageWithName("s0.png");

		// The eight keyframes s0–s7 play within each 1 s cycle, and the cycle repeats 9 times.
		ZYUIKeyframeAnimation animation = new ZYUIKeyframeAnimation();
		animation.setStartTime(0);
		animation.setDuration(1);
		animation.setRepeatCount(9);

		animation.addKeyframeWithName("s0.png");
		animation.addKeyframeWithName("s1.png");
		animation.addKeyframeWithName("s2.png");
		animation.addKeyframeWithName("s3.png");
		animation.addKeyframeWithName("s4.png");
		animation.addKeyframeWithName("s5.png");
		animation.addKeyframeWithName("s6.png");
		animation.addKeyframeWithName("s7.png");

		ZYUIPathAnimation animation1 = new ZYUIPathAnimation();
        float[] pathX1 = {20, 120, 320, 220};
        float[] pathY1 = {20, 200, 120, 320};
		animation1.setPath(pathX1, pathY1, 4, true);
		// Path motion, angle 0 to 12 and scale 1 to 2 all run over the same 4 s, so they finish
		// together.
		animation1.setPathNormalizeLength(1400);
		animation1.setPathAlignTo(ZYUIPathAnimation.PathAlignment.PathAlignToEnd);
		animation1.setStartTime(0);
		animation1.setDuration(4);

		ZYUIPropertyAnimation animation2 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeAngle);
		animation2.setStartTime(0);
		animation2.setDuration(4);
		animation2.setFromValue(ZYValue.valueWithFloat(0));
		animation2.setToValue(ZYValue.valueWithFloat(12));

		ZYUIPropertyAnimation animation3 = new ZYUIPropertyAnimation(ZYUIPropertyAnimation.AnimationProperty.AnimationPropertyTypeScale);
		animation3.setStartTime(0);
		animation3.setDuration(4);
		animation3.setFromValue(ZYValue.valueWithFloat(1));
		animation3.setToValue(ZYValue.valueWithFloat(2));


		// Groups the four animations so they are attached to the sticker as one.
		ZYUIAnimation animation4 = new ZYUIAnimation();
		animation4.addBaseAnimation(animation);
		animation4.addBaseAnimation(animation1);
		animation4.addBaseAnimation(animation2);
		animation4.addBaseAnimation(animation3);
		saSequenceFrames.setAnimation(animation4);

		return saSequenceFrames;
	}


	
	/**
	 * Installs a listener that mostly logs. The touch callbacks return true unconditionally, and
	 * output-related callbacks do nothing or return null.
	 */
	public void addListener() {
		gpuview.setGPUViewListener(new ZYGPUViewListener() {

			@Override
			public void applyCustomFilterDone(int index, Bitmap bitmap) {

			}

			
			@Override
			public void GPUViewInitializedDone() {
				ResourcesUtils.pprintln("Main", "-----GPUView init Done-----");
			}

			@Override
			public void viewOnBlankTouchDown(MotionEvent event) {

			}

			@Override
			public void viewOnBlankTouchMove(MotionEvent event) {

			}

			@Override
			public void viewOnBlankLongPress(MotionEvent event) {

			}

			@Override
			public void viewOnBlankClicked(MotionEvent event) {

			}

			@Override
			public void viewOnBlankDoubleClicked(MotionEvent event) {

			}

			@Override
			public void viewOnBlankLongPressEnded(MotionEvent event) {

			}

			@Override
			public void viewOnBlankTouchUp(MotionEvent event) {

			}

			@Override
			public boolean viewOnTouchDown(MotionEvent event, int flag,
					ZYSticker currentSticker,ZYStickerHandler handler) {
				return true;
			}

			@Override
			public boolean viewOnTouchMove(MotionEvent event, int flag,
					ZYSticker currentSticker,ZYStickerHandler handler) {
				return true;
			}

			@Override
			public boolean viewOnTouchUp(MotionEvent event, int flag,
					ZYSticker currentSticker,ZYStickerHandler handler) {
				return true;
			}

			@Override
			public void stickerOnClicked(ZYSticker sticker) {

			}

			@Override
			public void stickerOnDoubleClicked(ZYSticker sticker) {

			}

			@Override
			public void stickerOnLongPress(ZYSticker sticker) {

			}

			@Override
			public void stickerOnMoving(ZYSticker sticker, PointF pointF) {

			}

			@Override
			public void stickerOnLongPressEnded(ZYSticker sticker) {

			}

			@Override
			public void stickerOnTouchDown(ZYSticker sticker) {
			}

			@Override
			public void stickerOnScaling(ZYSticker sticker, PointF pointF,
					float scaleX, float scaleY) {
			}

			@Override
			public void stickerOnRemoved(ZYSticker sticker) {

			}

			@Override
			public void stickerOnTouchUp(ZYSticker sticker) {
			}

			@Override
			public void projectionWillEnding(float albumTime) {
				Log.d("Test", "===projection will ending===");
			}

			@Override
			public void videoWillStartInTransition(ZYVideo video, float time) {
				ResourcesUtils.pprintln("Test", "===video will start in transition===");
			}

			@Override
			public void videoStartedInTransition(ZYVideo video, float time) {
				ResourcesUtils.pprintln("Test", "===video started in transition===");
			}

			@Override
			public void videoEndedInTransition(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video ended in transition===");
			}

			@Override
			public void videoWillStartOutTransition(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video will start out transition===");
			}

			@Override
			public void videoStartedOutTransition(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video started out transition===");
			}

			@Override
			public void videoEndedOutTransition(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video ended out transition===");
			}

			@Override
			public void videoStarted(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video started===");
			}

			@Override
			public void videoEnded(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video ended===");
			}

			@Override
			public void videoRemoved(ZYVideo video, float time) {
				android.util.Log.d("Test", "===video removed===");
			}

			@Override
			public void gpuviewDestroyDone() {
				
			}

			@Override
			public ByteBuffer requireOutputPixelBuffer(int videoIndex,
					int videoWidth, int videoHeight,
					int presentationTimeUs) {
				// No buffer is supplied for output pixels.
				return null;
			}

			@Override
			public void outputData(ByteBuffer buffer, int presentationTimeUs,
					int width, int height, int videoIndex, float duration,
					boolean done) {

			}

			@Override
			public void applyFilterDone(int index, ZYVideo video) {
			}

			@Override
			public byte[] requirePixelsFrameAtTime(ZYVideo video,
					int[] outWidth, float time) {
				// A null video yields no pixels.
				if (video == null) {
					return null;
				}
				Bitmap bitmap = ResourcesUtils.getBitmap("kim"
						+ video.videoTag + ".jpg");
				
				// outWidth receives the frame size as {width, height}
				if (outWidth != null) {
					outWidth[0] = bitmap.getWidth();
					outWidth[1] = bitmap.getHeight();
				}
				
				// The buffer is sized by getByteCount, so copyPixelsToBuffer fills it exactly in
				// the bitmap's own pixel layout. For a 100×50 ARGB_8888 bitmap that is 20000
				// bytes. allocate gives a heap buffer, so array() returns its backing bytes.
				ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
				bitmap.copyPixelsToBuffer(buffer);
				return buffer.array();
			}

			@Override
			public void releaseRequirePixelsFrame(ZYVideo video, byte[] pixels,
					float time) {
			}
			
			@Override
			public void outputProgress(float output, float aPGSValue) {
				Log.d("Main", "---- output progress = "+aPGSValue);
			}
			
			@Override
			public void outputDidEnded(int videoCount) {
				Log.d("Main", "output done flag="+videoCount);
			}

		});
	}

	/**
	 * Reads the library name from the "android.app.lib_name" metadata entry. If the metadata
	 * bundle or the entry is missing, the resulting exception is caught and printed, and no
	 * library is loaded.
	 */
	protected void onLoadNativeLibraries() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String libName = bundle.getString("android.app.lib_name");
			System.loadLibrary(libName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Posts the current playback time to the handler roughly every 34 ms.
	private class RunningThread extends Thread {
		/**
		 * Message code placed in Message.what on every tick.
		 */
		private int msg = 0;
		/**
		 * Written by restart on the UI thread and advanced by the run loop. Both writes hold this
		 * object's monitor, so a reset cannot interleave with an increment.
		 */
		private volatile float time = 0;
		private Handler handler = null;
		private volatile boolean ended = false;
		private volatile boolean stoped = false;
		private volatile boolean started = false;

		public RunningThread(Handler handler, int msg) {
			this.handler = handler;
			this.msg = msg;
		}

		@Override
		public synchronized void start() {
			ended = false;
			stoped = false;
			if (!started) {
				super.start();
				started = true;
			}
		}
		
		/**
		 * Synchronized like the increment in run, so the reset to 0 is not lost to a concurrent
		 * time update.
		 */
		public synchronized void restart(){
			time = 0;
			start();
		}
		
		public void stopRunning() {
			stoped = true;
		}
		
		/**
		 * Only the flags change. The run loop sees the end flag at its next check and exits,
		 * logging "ended".
		 */
		public void destroy() {
			ended = true;
			stoped = false;
			started = false;
		}

		public void run() {
			while (true) {

				if (ended) {
					break;
				}

				// While paused, the loop sleeps and polls at the same 34 ms interval, without
				// posting messages or advancing time.
				if (stoped) {
					try {
						Thread.sleep(34);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				// A new Message and Bundle are built each tick. The time is posted before the
				// sleep, so the first message carries 0.
				Message message = new Message();
				message.what = msg;
				Bundle bundle = new Bundle();
				bundle.putFloat("time", time);
				message.setData(bundle);
				handler.sendMessage(message);

				try {
					Thread.sleep(34);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (this) {
					// Fixed step independent of actual sleep length. Ticks carry 0, 0.034, 0.068
					// and so on, and 30 ticks reach about 1.02 s of playback time.
					time += 0.034f;
				}
			}

			Log.d("run", "ended");
		}
	}
}
