/*
 * Links a native layer-editor projection to Java-side editing state: an ordered list of clips in
 * videos, stickers held as subviews of a UIWindow, time-ranged filters, and an optional record
 * surface. Most mutators update Java fields at once and then queue a native call with addGPUEvent
 * or waitGPUEvent on the render from IHUtils.render(). The native handle from getProjection()
 * stays 0 until createNodeWithParams has run on that queue. Window and timeline notifications keep
 * mSortStickers and mSortFilters ordered by start time and repacked into lane grids. updateEncoder
 * and updateDecoder define the draft JSON that save() writes and videoEditorWithDocument reads
 * back, and onDestroy tears the whole graph down once.
 */
package com.zy.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import com.zy.UIKit.IFTimeline;
import com.zy.UIKit.IFTimelineListener;
import com.zy.UIKit.NSCoder;
import com.zy.UIKit.NSObject;
import com.zy.UIKit.NSValue;
import com.zy.UIKit.UICore;
import com.zy.UIKit.UIDecoder;
import com.zy.UIKit.UIKitUtils;
import com.zy.UIKit.UINotification;
import com.zy.UIKit.UIObject;
import com.zy.UIKit.UIView;
import com.zy.UIKit.UIWindow;
import com.zy.UIKit.UIWindowControllerImp;
import com.zy.UIKit.UIWindowSurfaceImp;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYAsynTask;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYRecordSurface;
import com.zy.videoeditor.audioeditor.AudioEditUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements UINotification to receive the window's child callbacks and IFTimelineListener to
 * receive timeline changes from the filters it owns; the private methods at the end take native
 * node handles and forward events to mGPUViewListener.
 */
public class IHVideoEditor extends NSObject implements UIWindowControllerImp, UINotification, IFTimelineListener {
	
	final static String TAG = "IHVideoEditor";
	
	/**
	 * Callback surface for the host; every forwarding method in the editor checks mGPUViewListener
	 * for null first, so with no listener set these events are silently dropped.
	 */
	public static interface UIEventListener {

		/**
		 * Called from requireOutputByteBuffer, which passes its maxWidth as both width and
		 * pixelsStride, so the stride is expressed in pixels rather than bytes.
		 */
		ByteBuffer requireOutputPixelBuffer(int width, int height, int pixelsStride, int pixelsFormat);
		
		public void outputData(ByteBuffer pixels, int width, int height, int stride, int format, float time, boolean progressUpdated);
		
		public void outputProgress(float progress, float total);
		
		public void outputDidEnded(int flag);
		
		/**
		 * Before this is called, requirePixelsFrameAtTime writes the clip's pixelsStride into
		 * index 2 and pixelsFormat into index 3 of the array; indexes 0 and 1 arrive as the caller
		 * supplied them.
		 */
		public byte[] requirePixelsFrameAtTime(IHVideo videoId, int[] videoWidthHeightBufferSize_pixelsStride_pixelsFormat, float timeInUs);
		
		public void releaseRequirePixelsFrame(IHVideo videoId, byte[] data, float timeInUs);
		
		public void projectionWillEnding(float timeInUs);
		
		public void applyFilterDone(int filterTag, IHVideo video);
		
		public void applyCustomFilterDone(int filterTag, Bitmap bitmap);
		
		public void videoWillStartInTransition(IHVideo videoId, float startOutTime);
		
		public void videoStartedInTransition(IHVideo videoId, float startOutTime);
		
		public void videoEndedInTransition(IHVideo videoId, float startOutTime);
		
		public void videoWillStartOutTransition(IHVideo videoId, float startOutTime);
		
		public void videoStartedOutTransition(IHVideo videoId, float startOutTime);
		
		public void videoEndedOutTransition(IHVideo videoId, float startOutTime);
		
		public void videoStarted(IHVideo videoId, float startOutTime);
		
		public void videoEnded(IHVideo videoId, float startOutTime);
		
		public void videoRemoved(IHVideo videoId, float startOutTime);
		
		public void uiOnTouchDown(UIObject ui);
		
		public void uiOnTouchUp(UIObject ui);
		
		public void uiOnClicked(UIObject ui);
		
		public void uiOnLongPress(UIObject ui);
		
		public void uiOnLongPressEnded(UIObject ui);
		
		public void uiOnLongPressMove(UIObject ui, MotionEvent event);
		
		public void uiOnDoubleClicked(UIObject ui);
		
		public void uiOnRemoved(UIObject ui);
		
		public void uiOnMoving(UIObject ui, PointF point);
		
		public void uiOnScaling(UIObject ui, PointF offset, float scaleWidth, float scaleHeight);
		
		boolean windowOnTouchDown(MotionEvent event, int eventId, UIObject sel, UIHandler handle);
		
		boolean windowOnTouchMove(MotionEvent event, int eventId, UIObject sel, UIHandler handle);
		
		boolean windowOnTouchUp(MotionEvent event, int eventId, UIObject sel, UIHandler handle);
		
		void windowOnClicked(MotionEvent event);
		
		void windowOnDoubleClicked(MotionEvent event);
		
		void windowOnLongPressEnd(MotionEvent event);
		
		void windowOnLongPress(MotionEvent event);
		
		void windowOnLongPressMove(MotionEvent event);
		
		void windowOnBlankClicked(MotionEvent event);
		
		void windowOnBlankLongPressEnded(MotionEvent event);
		
		void windowOnBlankLongPress(MotionEvent event);
		
		void windowOnBlankLongPressMove(MotionEvent event);
		
		void windowOnBlankDoubleClicked(MotionEvent event);
		
		void windowOnBlankTouchDown(MotionEvent event);
		
		void windowOnBlankTouchUp(MotionEvent event);
		
		void windowOnBlankTouchMove(MotionEvent event);
	}
	
	public static interface UIVideoEditorNativeListener {
		public void videoLayerUpdateFrame(long node, float x, float y, float width, float height);
	}
	
	/**
	 * Corner handle icon drawn over a selected sticker; it keeps its own size, centre and
	 * placement matrix, and draw() paints it through that matrix.
	 */
	public static class UIHandler {
		final static public int HANDLER_LEFT_TOP    = 0;
		final static public int HANDLER_RIGHT_TOP   = 1;
		final static public int HANDLER_LEFT_BOTTOM = 2;
		final static public int HANDLER_RIGHT_BOTOM = 3;

		final static public int Tool_Delete       = 0;
		final static public int Tool_Flip         = 1;
		final static public int Tool_Undefined    = 2;
		final static public int Tool_Scale        = 3;

		/**
		 * iconRadius starts from this default and is only read through getIconRadius; nothing in
		 * this class changes it afterwards.
		 */
		final static public float DEFAULT_ICON_RADIUS       = 30;
		final static public float DEFAULT_ICON_EXTRA_RADIUS = 10;

		private float iconRadius            = DEFAULT_ICON_RADIUS;
		private float iconExtraRadius       = DEFAULT_ICON_EXTRA_RADIUS;
		public int position                 = HANDLER_LEFT_TOP;
		public int toolType                 = Tool_Delete;
		private float centerX;
		private float centerY;
		private int width;
		private int height;
		private Bitmap bitmap;
		private Drawable drawable;
		/**
		 * Final so the instance handed out by getMatrix stays the one draw() uses; setMatrix
		 * copies values into it instead of replacing it.
		 */
		private final Matrix matrix = new Matrix();
		private Rect realBounds;

		public UIHandler(Bitmap bitmap, int position) {
			drawable = null;
			this.bitmap = null;
			realBounds = new Rect();
			this.bitmap = bitmap;
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// toolType is taken from position, so a handle's tool follows its corner: LEFT_TOP 0
			// gives Tool_Delete, RIGHT_TOP 1 Tool_Flip, LEFT_BOTTOM 2 Tool_Undefined, RIGHT_BOTOM
			// 3 Tool_Scale.
			this.position = position;
			this.toolType = position;
		}

		public UIHandler(Drawable drawable, int position) {
			this.drawable = null;
			bitmap = null;
			realBounds = new Rect();
			this.drawable = drawable;
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
			this.position = position;
			this.toolType = position;
		}

		/**
		 * Replaces the drawable and resizes the handle to its intrinsic size; a bitmap set earlier
		 * is kept but no longer drawn, because draw() prefers the drawable.
		 */
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setCenterX(float centerX) {
			this.centerX = centerX;
		}

		public void setCenterY(float centerY) {
			this.centerY = centerY;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public Matrix getMatrix() {
			return matrix;
		}
		
		/**
		 * Returns this so calls can be chained; later edits to the caller's matrix do not reach
		 * the handle because values are copied.
		 */
		public UIHandler setMatrix(Matrix matrix) {
			this.matrix.set(matrix);
			return this;
		}

		public int getPosition() {
			return position;
		}

		public float getIconRadius() {
			return iconRadius;
		}

		/**
		 * Draws the drawable, or the bitmap, at its own size at the origin; the matrix alone places it on the
		 * canvas.
		 */
		public void draw(Canvas canvas, Paint paint) {
			realBounds.left = 0;
			realBounds.right = realBounds.left + width;
			realBounds.top = 0;
			realBounds.bottom = realBounds.top + height;
			// save and restore bracket the concat so the handle's matrix does not stay applied to
			// whatever is drawn on the canvas afterwards.
			canvas.save();
			canvas.concat(getMatrix());
			{
				// A drawable wins over a bitmap; with neither set, nothing is drawn but the canvas
				// state is still restored.
				if(drawable != null) {
					drawable.setBounds(realBounds);
					drawable.draw(canvas);
				}else if(bitmap != null) {
					canvas.drawBitmap(bitmap, null, realBounds, paint);
				}
			}
			canvas.restore();
		}
	}
	
	/**
	 * Native projection handle; 0 means not created yet or already destroyed, and many methods
	 * pick a Java-only fallback when they see 0.
	 */
	private long _nodeProjection = 0;
	private UICore _render = null;
	public Context mContext = null;
	public String mDocumentFullPath = null;
	public IHVideoEditorDocumentInfo mDocumentInfo = null;
	public String mLabelState = null;
	private UIWindow _window = null;
	/**
	 * Static, so shared by every editor instance: each Context constructor and setContext
	 * overwrite them, and onDestroy of any instance sets them back to null.
	 */
	private static String mPackageName;
	private static String mApkPath;
	private static Context nativeContext;
	private boolean _destroyFlag = false;

	/**
	 * Three size pairs: origin of the source, window for display, dimension for output; 0 means
	 * unset, and setOriginSize and setWindowSize seed the other pairs only while they are still 0.
	 */
	private int mOriginWidth = 0;
	private int mOriginHeight = 0;
	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	private int mDimensionWidth = 0;
	private int mDimensionHeight = 0;
	
	private boolean mVoiceOff = false;
	/**
	 * List order is playback order; updateVideos and the time-length methods walk it front to back
	 * to derive each clip's base time.
	 */
	public List<IHVideo> videos = new ArrayList<>();
	private long _filterBitmapFB = 0;
	
	public UIEventListener mGPUViewListener = null;
	public UIWindowSurfaceImp mDisplay = null;
	private boolean _allowOutput = false;

	/**
	 * -1 means no editor-wide override; any other value is pushed to every clip added or inserted
	 * later.
	 */
	private int allVideosPaddingMode = -1;
	private int allVideosRotationMode = -1;
	
	public boolean starting = false;
	public boolean timelineEnable = false;
	public boolean showHandler = true;
	/**
	 * Only timeLengthForAllVideos and getVideoBaseTime read this: 0 subtracts each non-last clip's
	 * out-transition duration, 1 ignores it, 2 adds it; updateVideos always subtracts.
	 */
	public int transitionConnectMode = 0;
	public int outputPixelsFormat = 0;
	public int outputPixelsStride = 0;

	public boolean isOpenGlobalFilter = false;
	public boolean isOpenGlobalExposureTone = false;
	public boolean isOpenVideoFilter = false;
	public boolean isOpenVideoExposureTone = false;

	/**
	 * -2 is the tag removeGlobalFilter passes, so it marks that no global filter is chosen.
	 */
	public int currentFilterTag = -2;
	public String filterName;
	public String lutImageName;
	public float lutStrength;

	public float exposure;
	public float contrast;
	public float saturation;
	public float hue;
	public float temperature;

	/**
	 * Written both by updateVideos and by timeLengthForAllVideos, so it holds whichever of the two
	 * calculations ran last.
	 */
	public float timelength = 0;
	/**
	 * Fields rather than locals because the anonymous Runnables in getNativeTimeLength and
	 * getVideoNativeBaseTime write their results here, and an inner class cannot assign a local
	 * variable.
	 */
	public float nativeTimelength = 0;
	public float nativeTmpTime = 0;

	public int videoRecordType = 1;
	public boolean preview = false;

	private static float dpiScale;
	private UINotification mUINotification = null;
	private IFTimelineListener mTimelineListener = null;
	private String mDraftFullPath = null;

	/**
	 * Stickers kept ordered by _startTime; insertSortSticker maintains the order, gridStickers
	 * packs it into lanes, and updateEncoder falls back to it when no window exists.
	 */
	public List<UIView> mSortStickers = new ArrayList<>();

	/**
	 * Does not set mContext or the static context fields; only the render callback and node
	 * creation are set up, with creation queued through waitUIEvent.
	 */
	public IHVideoEditor() {
		IHUtils.openVideoEditor(this);
		
		_render = IHUtils.render();
		
		// Each time the render reports a non-null surface the current frame is redrawn through
		// reflushVideo, which does nothing while data output is allowed.
		_render.setCallBack(new UICore.CallBack() {
			@Override
			public void surfaceDidUpdated(Object sur) {
				ResourcesUtils.pprintln(TAG, "-----window did updated.");
				if (sur != null) {
					reflushVideo();
				}
			}
		});

		_render.waitUIEvent(new Runnable() {
			@Override
			public void run() {
				createNodeWithParams();
			}
		});
	}

	/**
	 * Static context, package name, APK path and the native asset context are set before the
	 * render is fetched; node creation is queued with addUIEvent, so getProjection may still
	 * return 0 right after this returns.
	 */
	public IHVideoEditor(Context context) {
		IHUtils.openVideoEditor(this);

		mContext = context;
		nativeContext = context;
		mPackageName = context.getPackageName();
		mApkPath = context.getApplicationInfo().sourceDir;
		ResourcesUtils.InitResourcesUtils(context);
		ZYNativeLib.ZYSetNativeContext(context, context.getAssets());
		
		_render = IHUtils.render();

		_render.setCallBack(new UICore.CallBack() {
			@Override
			public void surfaceDidUpdated(Object sur) {
				ResourcesUtils.pprintln(TAG, "-----window did updated.");
				if (sur != null) {
					reflushVideo();
				}
			}
		});

		_render.addUIEvent(new Runnable() {
			@Override
			public void run() {
				createNodeWithParams();
			}
		});
	}

	public IHVideoEditor(Context context, UIEventListener projectionListener) {
		IHUtils.openVideoEditor(this);
		
		mContext = context;
		nativeContext = context;
		mPackageName = context.getPackageName();
		mApkPath = context.getApplicationInfo().sourceDir;
		ResourcesUtils.InitResourcesUtils(context);
		ZYNativeLib.ZYSetNativeContext(context, context.getAssets());
		
		_render = IHUtils.render();

		_render.setCallBack(new UICore.CallBack() {
			@Override
			public void surfaceDidUpdated(Object sur) {
				ResourcesUtils.pprintln(TAG, "-----window did updated.");
				if (sur != null) {
					reflushVideo();
				}
			}
		});

		// A null listener takes the waitUIEvent path; with a listener, creation is queued and the
		// queued task throws if the listener has been removed before it runs.
		if(projectionListener == null) {
			_render.waitUIEvent(new Runnable() {
				@Override
				public void run() {
					createNodeWithParams();
				}
			});
		}else {
			mGPUViewListener = projectionListener;

			_render.addUIEvent(new Runnable() {
				@Override
				public void run() {
					createNodeWithParams();
					if(mGPUViewListener == null) {
						throw new NullPointerException("ZYGPUViewListener has not setting before GPU init done!");
					}
				}
			});
		}
	}

	/**
	 * With wait false, the queued creation task throws NullPointerException unless
	 * setGPUViewListener has been called before the task runs.
	 */
	public IHVideoEditor(Context context, boolean wait) {
		IHUtils.openVideoEditor(this);
		
		mContext = context;
		nativeContext = context;
		mPackageName = context.getPackageName();
		mApkPath = context.getApplicationInfo().sourceDir;
		ResourcesUtils.InitResourcesUtils(context);
		ZYNativeLib.ZYSetNativeContext(context, context.getAssets());
		
		_render = IHUtils.render();

		_render.setCallBack(new UICore.CallBack() {
			@Override
			public void surfaceDidUpdated(Object sur) {
				ResourcesUtils.pprintln(TAG, "-----window did updated.");
				if (sur != null) {
					reflushVideo();
				}
			}
		});

		{
			if(wait) {
				_render.waitUIEvent(new Runnable() {
					@Override
					public void run() {
						createNodeWithParams();
					}
				});
			}else {
				_render.addUIEvent(new Runnable() {
					@Override
					public void run() {
						createNodeWithParams();
						if(mGPUViewListener == null) {
							throw new NullPointerException("ZYGPUViewListener has not setting before GPU init done!");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Writes scalar fields first, then arrays under the keys mOtherDecoders, mSortStickers,
	 * mSortFilters and mVideoDecoders, which updateDecoder reads back by the same names.
	 */
	@Override
	public void updateEncoder() {
		long millisSecond = System.currentTimeMillis();
		this.encodeString("Android", "platform");
		this.encodeLong(millisSecond, "saveMillisTime");
		this.encodeInteger(mOriginWidth, "mOriginWidth");
		this.encodeInteger(mOriginHeight, "mOriginHeight");
		this.encodeInteger(mWindowWidth, "mWindowWidth");
		this.encodeInteger(mWindowHeight, "mWindowHeight");
		this.encodeInteger(mDimensionWidth, "mDimensionWidth");
		this.encodeInteger(mDimensionHeight, "mDimensionHeight");
		this.encodeBoolean(mVoiceOff, "mVoiceOff");

		if(mLabelState != null) {
			this.encodeString(mLabelState, "mLabelState");
		}

		// Video decoders among the other decoders are not written to mOtherDecoders; their JSON is
		// stored on the sticker view through setBindCoderJson and rebuilt from the sticker in
		// updateDecoder.
		List<NSCoder> coder = null;
		if(IHMediaManager.shareManager().mOtherDecoders.size() > 0) {
			coder = new ArrayList<>();
			for(IHBaseDecoder IHBaseDecoder:IHMediaManager.shareManager().mOtherDecoders) {
				if(IHBaseDecoder instanceof IHVideoDecoder) {
					// video stickers carry their decoder inside the sticker itself
					IHVideoDecoder videoDecoder = (IHVideoDecoder)IHBaseDecoder;
					UIView sticker = videoDecoder.mVideo.getVideoView();
					sticker.setBindCoderJson(videoDecoder.encode());
				}else {
					coder.add(IHBaseDecoder);
				}
			}
			this.encodeArray(coder, "mOtherDecoders");
		}

		// Prefers the window's own subview list and falls back to mSortStickers when there is no
		// window or no subview list.
		List<UIView> sortStickers = _window != null && _window._subViews != null ? _window._subViews : mSortStickers;
		if(sortStickers != null && sortStickers.size() > 0) {
			coder = new ArrayList<>();
			for(UIView ui:sortStickers) {
				coder.add(ui);
				ui.getType();
			}
			this.encodeArray(coder, "mSortStickers");
		}
		
		if(mSortFilters != null && mSortFilters.size() > 0) {
			coder = new ArrayList<>();
			coder.addAll(mSortFilters);
			this.encodeArray(coder, "mSortFilters");
		}

		if(IHMediaManager.shareManager().mVideoDecoders.size() > 0) {
			coder = new ArrayList<>();
			coder.addAll(IHMediaManager.shareManager().mVideoDecoders);
			this.encodeArray(coder, "mVideoDecoders");
		}

		// Encoding also rebuilds both lane grids as a side effect.
		_stickerGrids = this.gridStickers();
		_filterGrids = this.gridFilters();
	}

	/**
	 * Sizes are restored before any content. On a fresh editor with decoded origin 1080x1920,
	 * dimension 720x1280 and window 360x640, setOriginSize first seeds dimension and window to
	 * 1080x1920, then the next two calls overwrite them with the decoded values.
	 */
	@Override
	public void updateDecoder() {
		mLabelState = this.decodeString("mLabelState");
		mVoiceOff = this.decodeBoolean("mVoiceOff");

		int originWidth = this.decodeInteger("mOriginWidth");
		int originHeight = this.decodeInteger("mOriginHeight");
		int windowWidth = this.decodeInteger("mWindowWidth");
		int windowHeight = this.decodeInteger("mWindowHeight");
		int dimensionWidth = this.decodeInteger("mDimensionWidth");
		int dimensionHeight = this.decodeInteger("mDimensionHeight");

		setOriginSize(originWidth, originHeight);
		setDimension(dimensionWidth, dimensionHeight);
		// setWindowSize ignores non-positive sizes, so a draft with a zero window size keeps the
		// size that setOriginSize seeded.
		setWindowSize(windowWidth, windowHeight);

		String[] videoJsons = this.decodeObjectArray("mVideoDecoders");
		String[] others = this.decodeObjectArray("mOtherDecoders");
		String[] stickers = this.decodeObjectArray("mSortStickers");
		String[] filters = this.decodeObjectArray("mSortFilters");

		// Clips come back in array order, and each addDecoder call appends its clip to videos, so
		// playback order matches the saved order.
		if(videoJsons != null && videoJsons.length > 0) {
			for(int i=0; i<videoJsons.length; i++) {
				IHVideoDecoder videoDecoder = new IHVideoDecoder();
				videoDecoder.decode(videoJsons[i]);
				addDecoder(videoDecoder);
			}
		}
		if(others != null && others.length > 0) {
			for(int i=0; i<others.length; i++) {
				String json = others[i];
				IHBaseDecoder baseDecoder = IHMediaDecoder.decode(json);
				if(baseDecoder != null) {
					IHMediaManager.shareManager().addOtherDecoder(baseDecoder);
				}
			}
		}
		// Each sticker is added to the window, and if it carries bound decoder JSON, an
		// IHVideoDecoder is rebuilt from it, linked back to the view and registered as an other
		// decoder.
		if(stickers != null && stickers.length > 0) {
			for(int i=0; i<stickers.length; i++) {
				String json = stickers[i];
				UIView ui = (UIView)UIDecoder.decode(json);
				addSticker(ui);
				
				if(ui.getBindCoderJson() != null) {
					IHVideoDecoder videoDecoder = new IHVideoDecoder();
					videoDecoder.decode(ui.getBindCoderJson());
					videoDecoder.mVideo.setVideoView(ui);
					IHMediaManager.shareManager().addOtherDecoder(videoDecoder);
				}
			}
		}
		// Filters go through addFilter, so each one is re-sorted, re-gridded and queued for native
		// registration just as a newly added filter would be.
		if(filters != null && filters.length > 0) {
			for(int i=0; i<filters.length; i++) {
				String json = filters[i];
				IHFilter filter = new IHFilter();
				filter.decode(json);
				
				addFilter(filter);
			}
		}
	}
	
	/**
	 * Cached after the first call; setDocumentFullPath resets the cache so the next call derives
	 * the path from the new document.
	 */
	private String draftPath() {
		if(mDraftFullPath == null) {
			mDraftFullPath = IHVideoEditorDocumentManager.DraftContentPathWithDocument(mDocumentFullPath);
		}
		return mDraftFullPath;
	}

	public void setDocumentFullPath(String documentFullPath) {
		mDocumentFullPath = documentFullPath;

		mDraftFullPath = null;
		if(mDocumentFullPath != null) {
			mDocumentInfo = new IHVideoEditorDocumentInfo(documentFullPath);
			// A document info that has no origin size yet takes the editor's current origin size.
			if(mDocumentInfo.mOriginWidth == 0 || mDocumentInfo.mOriginHeight == 0) {
				mDocumentInfo.setOriginSize(mOriginWidth, mOriginHeight);
			}
		}
	}
	
	public String getDocumentFullPath() {
		return mDocumentFullPath;
	}

	public void setIcon(Bitmap bitmap) {
		if(mDocumentInfo != null) {
			mDocumentInfo.setIcon(bitmap);
		}
	}

	public Bitmap getIcon() {
		if(mDocumentInfo != null) {
			return mDocumentInfo.getIcon();
		}
		return null;
	}

	/**
	 * Writes the full encoded JSON to the draft path and then refreshes the document info with the
	 * current dimension and total duration.
	 */
	public void save() {
		UIKitUtils.waitUiPendingEvents();

		String json = this.encode();
		ResourcesUtils.saveTextFile(this.draftPath(), json);

		this.saveInfo();
	}

	/**
	 * Creates the document info on first use; timeLengthForAllVideos also overwrites the
	 * timelength field as a side effect.
	 */
	public void saveInfo() {
		if(mDocumentInfo == null) {
			mDocumentInfo = new IHVideoEditorDocumentInfo(mDocumentFullPath);
		}
		mDocumentInfo.setDimension(mDimensionWidth, mDimensionHeight);
		mDocumentInfo.setDuration(timeLengthForAllVideos());
		mDocumentInfo.save();
	}

	public void decodeInfo() {
		if(mDocumentInfo != null) {
			mDocumentInfo.decode();
		}
	}

	// UIWindowControllerImp
	@Override
	public long createNodeWithParams(Object... params) {
		// Runs on the render queue from the constructors; the editor registers itself with the
		// native layer editor so native code can call back into it, and the window wraps the
		// native window node.
		_nodeProjection = ZYNativeLib.createLayerEditor();
		ZYNativeLib.layerEditorSetEditor(_nodeProjection, this);
		ZYNativeLib.nodeProjectionDisplay(_nodeProjection, true);
		long windowNode = ZYNativeLib.layerEditorGetWindow(_nodeProjection);
		_window = new UIWindow(windowNode);
		_window.setNotification(this);

		// Window size wins over dimension. With window 0x0 and dimension 720x1280 the frame
		// becomes 0,0,720,1280; with both 0 the frame is left unset until setWindowSize supplies
		// one.
		int windowWidth = mWindowWidth > 0 ? mWindowWidth : mDimensionWidth;
		int windowHeight = mWindowHeight > 0 ? mWindowHeight : mDimensionHeight;

		if(windowWidth > 0 && windowHeight > 0) {
			RectF windowBounds = new RectF(0, 0, windowWidth, windowHeight);
			_window.dataSetFrame(windowBounds);
		}
		return _nodeProjection;
	}

	/**
	 * The release is queued, so _nodeProjection stays non-zero until the task runs on the render
	 * queue.
	 */
	@Override
	public void releaseNode() {
		IHUtils.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.ZYRelease(_nodeProjection);
				_nodeProjection = 0;
			}
		});
	}

	@Override
	public long getNode() {
		return _nodeProjection;
	}

	/**
	 * Setting the same handle does nothing; otherwise the old handle is released and the new one
	 * retained, so the editor holds one native reference.
	 */
	@Override
	public void setNode(final long node) {
		IHUtils.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				if(_nodeProjection == node) {
					return;
				}
				ZYNativeLib.ZYRelease(_nodeProjection);
				ZYNativeLib.ZYRetain(node);

				_nodeProjection = node;

				return;
			}
		});
	}

	/**
	 * The window is created on the render queue, so if it is still null the pending UI events are
	 * drained once; the result can still be null.
	 */
	@Override
	public UIWindow getWindow() {
		if(_window == null) {
			UIKitUtils.waitUiPendingEvents();
		}
		return _window;
	}

	/**
	 * Non-positive sizes are rejected before any field changes.
	 */
	@Override
	public void setWindowSize(int width, int height) {
		if(width <= 0 || height <= 0) return;
		this.mWindowWidth = width;
		this.mWindowHeight = height;
		// While output is allowed and the projection is running, only the stored size changes; the
		// window frame and the sticker positions are left alone.
		if(_allowOutput && this.starting) {
			return;
		}
		ResourcesUtils.pprintln(TAG, "setWindowSize: " + width + "x" + height);
		// The first window size also seeds the output dimension when none is set yet.
		if(mDimensionWidth == 0 || mDimensionHeight == 0) {
			this.setDimension(width, height);
		}
		if(_window != null) {
			int oldWidth = (int)_window._bounds.width();
			int oldHeight = (int)_window._bounds.height();
			// An unchanged size returns early, which also skips the sticker rescale below.
			if(oldWidth == width && oldHeight == height) {
				return;
			}

			RectF windowBounds = new RectF(0, 0, width, height);
			_window.dataSetFrame(windowBounds);
			
			// keep sticker centers at the same relative position in the resized window
			if(oldWidth > 0 && oldHeight > 0
			   && width > 0 && height > 0) {
				// Example: a sticker centred at (100,200) in a 400x800 window moves to (200,400)
				// when the window becomes 800x1600.
				List<UIView> views = this.getViews();
				for(UIView ui:views) {
					float x = ui._center.x;
					float y = ui._center.y;
					x /= oldWidth;
					y /= oldHeight;
					x *= width;
					y *= height;
					ui.dataSetCenter(x, y);
				}
			}
		}
	}

	/**
	 * Priority order: live window bounds, then the display surface size, then the stored window
	 * size.
	 */
	@Override
	public void getWindowSize(int[] size) {
		size[0] = mWindowWidth;
		size[1] = mWindowHeight;
		if(_window != null) {
			size[0] = (int)_window._bounds.width();
			size[1] = (int)_window._bounds.height();

		}else if(mDisplay != null) {
			Size displaySize = mDisplay.getSurfaceSize();
			if(displaySize != null) {
				size[0] = displaySize.getWidth();
				size[1] = displaySize.getHeight();
			}
		}
	}

	/**
	 * Same priority as getWindowSize, but returns a Size and falls back to the stored size when
	 * the display reports no size.
	 */
	public Size getWinSize() {

		Size displaySize = null;
		if(_window != null) {
			displaySize = new Size((int)_window._bounds.width(), (int)_window._bounds.height());
		}else if(mDisplay != null) {
			displaySize = mDisplay.getSurfaceSize();
		}
		if(displaySize == null) {
			displaySize = new Size(mWindowWidth, mWindowHeight);
		}

		return displaySize;
	}

	@Override
	public void setWindowSurface(UIWindowSurfaceImp surface) {
		mDisplay = surface;
	}

	/**
	 * Returns the window's own list, not a copy, and null before the window exists.
	 */
	public List<UIView> stickers() {
		if(_window != null) {
			return _window._subViews;
		}
		return null;
	}

	public boolean containSticker(UIView ui) {
		if(_window == null) {
			return false;
		}
		return _window._subViews.contains(ui);
	}
	
	/**
	 * Returns a new list sorted by _startTime, or null before the window exists; the window's list
	 * itself is not reordered.
	 */
	public List<UIView> sortStickers() {
		if(_window != null) {
			List<UIView> stickers = new ArrayList<>();
			int count = _window._subViews.size();
			if(count > 0) {
				// Selection sort swaps across the array, so stickers with equal start times can
				// come back in a different relative order than they had in the window.
				UIView[] A = _window._subViews.toArray(new UIView[0]);
				
				// selection sort by start time
				for(int i=0; i<count - 1; i++) {
					float mark = A[i]._startTime;
					int k = i;
					for(int j=i + 1;j<count;j++){
						if(A[j]._startTime < mark){
							k=j;
							mark = A[j]._startTime;
						}
					}
					
					if(k != i) {
						UIView temp = A[k];
						A[k]  = A[i];
						A[i] = temp;
					}
				}

				for(int i=0; i<count; i++) {
					stickers.add(A[i]);
				}
			}

			return stickers;
		}
		return null;
	}
	
	/**
	 * Scans from the end for the last sticker that starts at or before the new one and inserts
	 * after it, so equal start times keep arrival order. With starts [1,3,5], inserting 4 goes to
	 * index 2; inserting 0 goes to index 0; an empty list just appends.
	 */
	private void insertSortSticker(UIView ui) {
		for(int i=mSortStickers.size() - 1; i>=0; i--) {
			UIView _ui = mSortStickers.get(i);
			if(_ui._startTime > ui._startTime) {
				if(i == 0) {
					mSortStickers.add(0, ui);
					return;
				}
			}else {
				mSortStickers.add(i + 1, ui);
				return;
			}
		}
		mSortStickers.add(ui);
	}
	
	private void removeSortSticker(UIView ui) {
		mSortStickers.remove(ui);
	}

	/**
	 * Membership in the window decides the outcome: a sticker still present is moved to its sorted
	 * place, one that is gone is dropped from the sorted list; either way the lane grid is rebuilt
	 * and the timeline listener told.
	 */
	public void changeSortSticker(UIView ui) {
		if(_window == null) {
			return;
		}
		// Removing and reinserting lets a sticker whose start time changed move to its new place.
		if(_window._subViews.contains(ui)) {
			if(mSortStickers.contains(ui)) {
				mSortStickers.remove(ui);
				insertSortSticker(ui);
			}else {
				insertSortSticker(ui);
			}
		}else {
			// A video sticker that has left the window also has its decoder removed from the
			// shared media manager.
			if(ui.getType() == UIObject.UIVIDEOVIEW) {
				IHMediaManager.shareManager().removeOtherDecoderForSticker(ui);
			}

			removeSortSticker(ui);
		}

		this._stickerStockUpdated = true;
		_stickerGrids = this.gridStickers();

		if(mTimelineListener != null) {
			mTimelineListener.timelineDidUpdated(ui);
		}
	}
	
	private boolean _stickerStockUpdated = true;
	/**
	 * Lanes produced by gridStickers; rebuilt on every sorted-list change and on encode, and
	 * cleared on destroy.
	 */
	public List<List<UIView>> _stickerGrids = new ArrayList<List<UIView>>();

	public List<IHFilter> mFilters = new ArrayList<>();
	public List<IHFilter> mSortFilters = new ArrayList<>();
	
	/**
	 * Greedy lane packing over mSortStickers in start order: each sticker joins the first lane
	 * whose last item ends at or before its start, else opens a new lane. With A[0,5), B[2,4),
	 * C[5,8) the result is [[A,C],[B]].
	 */
	public List<List<UIView>> gridStickers() {
		List<List<UIView>> grids = new ArrayList<List<UIView>>();
		if(mSortStickers.size() > 0) {
			for(UIView ui:mSortStickers) {
				List<UIView> fit = null;
				int i=0;
				for(;i<grids.size();i++) {
					List<UIView> grid = grids.get(i);
					if(grid.size() == 0) {
						fit = grid;
						break;
					}else {
						UIView last = grid.get(grid.size() - 1);
						
						// The test is <=, so a sticker starting exactly when the previous one ends
						// shares its lane.
						if(last._endTime <= ui._startTime) {
							fit = grid;
							break;
						}
					}
				}
				if(fit == null) {
					fit = new ArrayList<UIView>();
					fit.add(ui);
					grids.add(fit);
				}else {
					fit.add(ui);
				}
			}
		}
		return grids;
	}

	/**
	 * Inheritance changes are only passed on to mUINotification; the editor keeps no state for
	 * them.
	 */
	@Override
	public void inheritDidChanged(UIObject receiver, UIObject oper) {
		if(mUINotification != null) {
			mUINotification.inheritDidChanged(receiver, oper);
		}
	}

	@Override
	public void inheritTimelineDidChanged(UIObject receiver, UIObject oper) {
		if(mUINotification != null) {
			mUINotification.inheritTimelineDidChanged(receiver, oper);
		}
	}

	/**
	 * Only direct UIView children of this editor's window are handled; the sorted list and grids
	 * are updated before the notification is forwarded, so the listener sees the new grids.
	 */
	@Override
	public void childsStockDidChanged(UIObject receiver, UIObject oper) {
		if(receiver == _window && (oper instanceof UIView)) {
			UIView sticker = (UIView)oper;
			this.changeSortSticker(sticker);
			
			if(mUINotification != null) {
				mUINotification.childsStockDidChanged(receiver, oper);
			}
		}
	}

	@Override
	public void childsTimelineDidChanged(UIObject receiver, UIObject oper) {
		if(receiver == _window && (oper instanceof UIView)) {
			UIView sticker = (UIView)oper;
			this.changeSortSticker(sticker);
			
			if(mUINotification != null) {
				mUINotification.childsTimelineDidChanged(receiver, oper);
			}
		}
	}

	/**
	 * Frame changes do not touch ordering; they are forwarded and the display is asked to redraw
	 * that view.
	 */
	@Override
	public void childFrameDidChanged(UIObject receiver, UIObject oper) {
		if(receiver == _window && (oper instanceof UIView)) {
			if(mUINotification != null) {
				mUINotification.childFrameDidChanged(receiver, oper);
			}
			
			if(mDisplay != null) {
				mDisplay.updateView((UIView)oper);
			}
		}
	}
	
	/**
	 * A null path makes the document manager create a new document; the user document path is set
	 * before the editor is bound to it.
	 */
	public static IHVideoEditor newVideoEditor(Context context, String documentPath) {
		IHVideoEditor videoEditor = new IHVideoEditor(context);

		if(documentPath == null) {
			documentPath = IHVideoEditorDocumentManager.shareManager().newFullDocument();

		}
		ResourcesUtils.setUserDocumentPath(documentPath);
		videoEditor.setDocumentFullPath(documentPath);

		return videoEditor;
	}

	/**
	 * The user document path and audio root are set so the decode below resolves files inside this
	 * document.
	 */
	public static IHVideoEditor videoEditorWithDocument(Context context, String documentPath) {
		ResourcesUtils.setUserDocumentPath(documentPath);
		IHVideoEditor videoEditor = new IHVideoEditor(context);
		videoEditor.setDocumentFullPath(documentPath);

		AudioEditUtil.setAudioRootFolder(IHVideoEditorDocumentManager.DraftAudioPcmFolderWithDocument(documentPath));

		String path = IHVideoEditorDocumentManager.DraftContentPathWithDocument(documentPath);
		if(ResourcesUtils.isFileExist(path)) {
			String json = ResourcesUtils.readTextFile(path);
			videoEditor.decode(json);
		}else{
			// With no draft content file, null is returned instead of an editor.
			videoEditor = null;
		}

		return videoEditor;
	}

	/**
	 * A null context clears the static package and APK fields and skips the native rebind; a
	 * non-null one rebinds the editor to the native projection on the render queue.
	 */
	public void setContext(Context context) {
		this.mContext = context;
		nativeContext = context;
		mPackageName = context != null ? context.getPackageName() : null;
		mApkPath = context != null ? context.getApplicationInfo().sourceDir : null;

		if(context != null) {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.layerVideoEditorSetEditor(IHVideoEditor.this.getProjection(), IHVideoEditor.this);
				}
			});
		}
	}
	
	public void setGPUViewListener(UIEventListener listener) {
		mGPUViewListener = listener;
	}
	
	public void setUINotification(UINotification fNotification) {
		mUINotification = fNotification;
	}
	
	public void setTimelineListener(IFTimelineListener listener) {
		mTimelineListener = listener;
	}

	public UIEventListener getListener() {
		return mGPUViewListener;
	}
	
	public void removeProjectionListener() {
		mGPUViewListener = null;
	}
	
	/**
	 * After onDestroy _render is null, so the task is logged and dropped rather than run.
	 */
	public void addGPUEvent(Runnable runable) {
		if(_render != null) {
			_render.addUIEvent(runable);
		}else {
			ResourcesUtils.pprintln(TAG, "===error:video editor has been destroyed.");
		}
	}
	
	/**
	 * Same rule as addGPUEvent: after destroy the task is never run, so any result the caller
	 * expects it to write keeps its previous value.
	 */
	public void waitGPUEvent(Runnable runable) {
		if(_render != null) {
			_render.waitUIEvent(runable);
		}else {
			ResourcesUtils.pprintln(TAG, "===error:video editor has been destroyed.");
		}
	}

	public void makeCurrent() {
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionMakeCurrent(IHVideoEditor.this.getProjection());
			}
		});
	}

	public long getProjection() {
		return _nodeProjection;
	}

	/**
	 * Never returns null: the window's own list when it exists, otherwise a new empty list.
	 */
	public List<UIView> getViews() {
		if(_window == null) {
			UIKitUtils.waitUiPendingEvents();
		}

		List<UIView> views = null;
		if(_window != null) {
			views = _window._subViews;
		}else {
			views = new ArrayList<>();
		}

		return views;
	}

	public void removeView(UIView ui) {
		if(ui == null) {
			return;
		}
		if(_window != null) {
			_window.removeSubView(ui);
		}
	}

	/**
	 * The view's notification is pointed at this editor before it is added to the window, and the
	 * display selects it even when there is no window to add it to.
	 */
	public void addView(UIView ui) {
		if(ui == null) {
			return;
		}
		ui.setNotification(this);
		if(_window != null) {
			_window.addSubView(ui);
		}

		if(mDisplay != null) {
			mDisplay.selectView(ui);
		}

		ResourcesUtils.pprintln(TAG, "add sticker type =" + ui._type);
	}

	/**
	 * Origin also seeds dimension and window while they are still 0, so after the first call later
	 * origin changes leave them untouched.
	 */
	public void setOriginSize(int width, int height) {
		mOriginWidth = width;
		mOriginHeight = height;
		if(mDocumentInfo != null) {
			mDocumentInfo.setOriginSize(width, height);
		}
		if(mDimensionWidth == 0 || mDimensionHeight == 0) {
			this.setDimension(width, height);
		}

		if(mWindowWidth == 0 || mWindowHeight == 0) {
			this.setWindowSize(width, height);
		}
	}
	
	public void setOutputRotation(final int rotation) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetOutputRotation(IHVideoEditor.this.getProjection(), rotation);
			}
		});
	}

	/**
	 * Besides the native output, the shared media manager and the document info are updated at
	 * once.
	 */
	public void setDimension(final int width, final int height) {
		mDimensionWidth = width;
		mDimensionHeight = height;

		if(mDocumentInfo != null) {
			mDocumentInfo.setDimension(width, height);
		}

		IHMediaManager.shareManager().setDimension(width, height);

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				// The native resolution is passed as longer then shorter side: 720x1280 becomes
				// (1280,720). The output stride is set to the width in pixels.
				int max = Math.max(width, height);
				int min = Math.min(width, height);
				ZYNativeLib.ZYSetOutputResolution(null, max, min);
				ZYNativeLib.nodeProjectionSetOutputPixelsStride(IHVideoEditor.this.getProjection(), width);
			}
		});
	}
	
	public Size getDimension() {
		return new Size(mDimensionWidth, mDimensionHeight);
	}

	public Size getOriginSize() {
		return new Size(mOriginWidth, mOriginHeight);
	}

	/**
	 * The record type is a global native setting, passed with a null view rather than this
	 * projection.
	 */
	public void setRecordType(final int type) {
		this.videoRecordType = type;

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.ZYGPUViewSetRecordType(null, type);
			}
		});
	}

	/**
	 * Unknown formats above 10 and AlphaOnly are only logged; the value is still stored and sent
	 * to native.
	 */
	public void setOutputPixelsFormat(final int format) {
		this.outputPixelsFormat = format;
		if(format > 10) {
			ResourcesUtils.pprintln(TAG, "unknown output pixels format " + format);
		}else if(format == ZYNativeLib.ZYPixelsFormatAlphaOnly) {
			ResourcesUtils.pprintln(TAG, "unsupport output pixels format 10 [AlphaOnly]");
		}

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetOutputPixelsFormat(IHVideoEditor.this.getProjection(), format);
			}
		});
	}

	public void printNativeMemory() {
		ZYNativeLib.ZYPrintHeap();
	}

	public long getNativeMemory() {
		return ZYNativeLib.ZYGetNativeMemery();
	}

	public void setDefaultFontName(final String fontName) {
		ZYNativeLib.ZYSetSystemDefaultFontName(fontName);
	}

	/**
	 * Only decoders in mVideoDecoders are muted, and the draft is saved immediately so the setting
	 * persists.
	 */
	public void closeVoices() {
		this.mVoiceOff = true;
		for(IHVideoDecoder videoDecoder:IHMediaManager.shareManager().mVideoDecoders) {
			videoDecoder.closeAudio();
		}
		this.save();
	}

	public void openVoices() {
		this.mVoiceOff = false;
		for(IHVideoDecoder videoDecoder:IHMediaManager.shareManager().mVideoDecoders) {
			videoDecoder.openAudio();
		}
		this.save();
	}

	public boolean isVoiceOff() {
		return this.mVoiceOff;
	}

	public void addSticker(UIView ui) {
		if(ui == null) {
			return;
		}
		
		this.addView(ui);
	}

	public void removeSticker(UIView ui) {
		this.removeView(ui);
	}

	/**
	 * Half-open range: a sticker spanning [2,5) is returned for time 2 but not for time 5.
	 */
	public List<UIView> getStickersAtTime(float time) {
		List<UIView> stickers = new ArrayList<>();
		if(_window != null) {
			for(UIView ui:_window._subViews) {
				if(ui._startTime <= time && time < ui._endTime) {
					stickers.add(ui);
				}
			}
		}
		return stickers;
	}

	/**
	 * A null video still runs updateVideos; a duplicate is refused and returns before it.
	 */
	private void innerAddVideo(final IHVideo video) {
		if(video != null) {
			if(this.videos.contains(video)) {
				ResourcesUtils.pprintln(TAG, "ERROR: Video had been added before, cannot add twice.");
				return;
			}
			this.videos.add(video);
			// Both branches queue the same task, and getProjection is read when the task runs, not
			// when it is queued.
			if(this.getProjection() == 0) {
				this.addGPUEvent(new Runnable() {
					@Override
					public void run() {
						ZYNativeLib.nodeProjectionAddVideo(IHVideoEditor.this.getProjection(), video.getNode());
					}
				});
			}else {
				this.addGPUEvent(new Runnable() {
					@Override
					public void run() {
						ZYNativeLib.nodeProjectionAddVideo(IHVideoEditor.this.getProjection(), video.getNode());
					}
				});
			}
			
			// Editor-wide padding and rotation overrides are applied on the calling thread through
			// the clip's setters.
			if(allVideosPaddingMode != -1) {
				video.setVideoPaddingMode(allVideosPaddingMode);
			}

			if(allVideosRotationMode != -1) {
				video.setVideoRotationMode(allVideosRotationMode);
			}
		}

		updateVideos();
	}

	/**
	 * The clip's decoder, if any, is registered with the media manager before the clip joins the
	 * list.
	 */
	public void addVideo(IHVideo video) {
		if(video.getDecoder() != null) {
			IHMediaManager.shareManager().addVideoDecoder(video.getDecoder());
		}
		
		this.innerAddVideo(video);
	}

	/**
	 * Registers the decoder first and then adds the clip it owns.
	 */
	public void addDecoder(IHVideoDecoder videoDecoder) {
		IHMediaManager.shareManager().addVideoDecoder(videoDecoder);
		this.innerAddVideo(videoDecoder.mVideo);
	}

	/**
	 * Assigns each clip its base time and totals the timeline. Clips A 0-10s speed 1 with a 1s
	 * two-input out transition, B 2-8s speed 2, C 0-4s speed 1: A base 0 adds 9, B base 9 adds 3,
	 * C base 12 adds 4, total 16.
	 */
	public void updateVideos() {
		float baseTime = 0;
		for(int i=0; i<videos.size(); i++) {
			IHVideo video = videos.get(i);
			video.updateBaseTime(baseTime);

			float outtime = 0;
			// Only transitions whose program takes more than one input overlap two clips, so only
			// those shorten the timeline.
			if(video.outTransitionName != null
			&& ZYNativeLib.ZYTransitionInputCountForProgram(video.outTransitionName) > 1) {
				outtime = video.transitionDuration;
			}
			// The last clip's out transition is never subtracted, since nothing follows it.
			if(i == videos.size() - 1) {
				baseTime += (video.endTime - video.startTime) / video.speed;
			}else {
				baseTime += (video.endTime - video.startTime) / video.speed - outtime;
			}
		}

		timelength = baseTime;

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionUpdateVideos(IHVideoEditor.this.getProjection());
			}
		});
	}

	/**
	 * Returns the first clip with that tag, or null if none has it.
	 */
	public IHVideo getVideoByTag(int tag) {
		IHVideo fit = null;
		for(IHVideo video:videos) {
			if(video.videoTag == tag) {
				fit = video;
				break;
			}
		}
		return fit;
	}

	public IHVideo getVideoByNode(long node) {
		IHVideo fit = null;
		for(IHVideo video:videos) {
			if(video.getNode() == node) {
				fit = video;
				break;
			}
		}
		return fit;
	}
	
	public IHVideo firstVideo() {
		return videos.size() > 0 ? videos.get(0) : null;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1, as List.get does.
	 */
	public IHVideo videoAtIndex(int index) {
		return videos.get(index);
	}

	public int indexOfVideo(IHVideo video) {
		return videos.indexOf(video);
	}

	public IHVideo lastVideo() {
		IHVideo video = null;
		int cnt = videos.size() - 1;
		if(cnt >= 0) {
			video = videos.get(cnt);
		}
		return video;
	}

	/**
	 * The decoder and list entry go at once; native removal and then video.release run later on
	 * the render queue, in that order.
	 */
	public void removeVideo(final IHVideo video) {
		if(video == null) return;

		IHMediaManager.shareManager().removeVideoDecoder(video.getDecoder());
		this.videos.remove(video);
		
		video.releaseVideoSurface();
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionRemoveVideo(IHVideoEditor.this.getProjection(), video.getNode());
				video.release();
			}
		});

		this.updateVideos();
	}

	/**
	 * Native removal is queued through IHUtils rather than this editor's queue; the list is then
	 * cleared and updateVideos resets timelength to 0.
	 */
	public void removeAllVideos() {
		for(IHVideo video:this.videos) {
			IHMediaManager.shareManager().removeVideoDecoder(video.getDecoder());
			video.releaseVideoSurface();
		}
		IHUtils.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionRemoveAllVideos(IHVideoEditor.this.getProjection());
			}
		});
		for(IHVideo video:this.videos) {
			video.releaseNode();
		}
		this.videos.clear();
		this.updateVideos();
	}

	/**
	 * Before the projection exists, only the first clip counts as current.
	 */
	public boolean isVideoCurrent(IHVideo video) {
		if(video == null) {
			return false;
		}

		if(this.getProjection() == 0) {
			ResourcesUtils.pprintln(TAG, "warning! isVideoCurrent before projection init");
			IHVideo currentVideo = null;
			if(this.videos.size() > 0) {
				currentVideo = this.videos.get(0);
			}

			return currentVideo == video;
		}

		// Native fills up to two current node handles; 0 marks an empty slot, and a clip counts if
		// it matches either slot.
		long[] nodes = new long[]{0, 0};
		ZYNativeLib.nodeProjectionCurrentVideos(this.getProjection(), nodes);
		return nodes[0] == video.getNode() || nodes[1] == video.getNode();
	}

	/**
	 * Before the projection exists the result holds at most the first clip.
	 */
	public List<IHVideo> currentVideos() {

		if(this.getProjection() == 0) {
			ResourcesUtils.pprintln(TAG, "warning! currentVideos() before projection init");
			List<IHVideo> currentVideos = new ArrayList<IHVideo>();
			if(this.videos.size() > 0) {
				currentVideos.add(this.videos.get(0));
			}
			return currentVideos;
		}

		long[] nodes = new long[]{0, 0};
		ZYNativeLib.nodeProjectionCurrentVideos(this.getProjection(), nodes);

		List<IHVideo> currentVideos = new ArrayList<IHVideo>();
		// An empty first slot means no current clip at all, even if the second slot is set; nodes
		// matching no clip in videos are skipped.
		if(nodes[0] == 0) {
			return currentVideos;
		}
		for(int i=0; i<2; i++) {
			if(nodes[i] == 0) {
				continue;
			}
			for(IHVideo video:this.videos) {
				if(nodes[i] == video.getNode()) {
					currentVideos.add(video);
				}
			}
		}
		return currentVideos;
	}

	/**
	 * If native reports no current clip, the first clip covering the native timeline time is used
	 * instead, or null if none does.
	 */
	public IHVideo getCurrentVideo() {

		if(this.getProjection() == 0) {
			ResourcesUtils.pprintln(TAG, "warning! getCurrentVideo() before projection init");
			IHVideo currentVideo = null;
			if(this.videos.size() > 0) {
				currentVideo = this.videos.get(0);
			}

			return currentVideo;
		}

		long[] nodes = new long[]{0, 0};
		ZYNativeLib.nodeProjectionCurrentVideos(this.getProjection(), nodes);

		IHVideo currentVideo = null;
		if(nodes[0] == 0) {
			List<IHVideo> avaliableVideos = videosForTime(this.getTimelineCurrentTime());
			if(avaliableVideos.size() > 0) {
				currentVideo = avaliableVideos.get(0);
			}

			return currentVideo;
		}
		
		for(IHVideo video:this.videos) {
			if(nodes[0] == video.getNode()) {
				currentVideo = video;
				break;
			}
		}
		return currentVideo;
	}

	public int getVideoCount() {
		return this.videos.size();
	}

	/**
	 * The redraw happens only when not playing; starting is read when the task runs.
	 */
	public void setVideoCropRect(final IHVideo video, final float orgx, final float orgy, final float width, final float height) {
		if(video != null) {
			this.addGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.videoSetCropRect(video.getNode(), orgx, orgy, width, height);
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}
	}

	/**
	 * Base times and timelength are not recomputed here; callers need updateVideos for the
	 * timeline to reflect the new range.
	 */
	public void resetVideoTime(final IHVideo video, final float startTime, final float endTime) {
		video.startTime = startTime;
		video.endTime = endTime;
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionResetVideoTime(IHVideoEditor.this.getProjection(), video.getNode(), startTime, endTime);
			}
		});
	}
	
	/**
	 * Java-side currentTime is set on every clip covering the time before the native seek is
	 * queued, so reads right after see the target position.
	 */
	public void seekAtTime(final float time) {
		List<IHVideo> seekVideos = this.videosForTime(time);
		for(IHVideo seekVideo:seekVideos) {
			seekVideo.currentTime = seekVideo.videoTimeAtGlobalTime(time);
		}
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSeekTime(IHVideoEditor.this.getProjection(), time);
			}
		});
	}

	/**
	 * The clip-local time is converted to global time first, so every overlapping clip gets its
	 * own local currentTime.
	 */
	public void seekVideoAtTime(final IHVideo video, final float time) {
		float globalTime = video.globalTimeAtVideoTime(time);
		List<IHVideo> seekVideos = this.videosForTime(globalTime);
		for(IHVideo seekVideo:seekVideos) {
			seekVideo.currentTime = seekVideo.videoTimeAtGlobalTime(globalTime);
		}
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSeekVideoTime(IHVideoEditor.this.getProjection(), video.getNode(), time);
			}
		});
	}

	/**
	 * Only the native side seeks; no clip's currentTime changes here.
	 */
	public void dynamicSeekAtTime(final float time) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionDynamicSeekAtTime(IHVideoEditor.this.getProjection(), time);
			}
		});
	}

	public void prepareSeekTime() {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionPrepareSeekTime(IHVideoEditor.this.getProjection());
			}
		});
	}

	public void dynamicSeekVideoAtTime(final IHVideo video, final float time) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionDynamicSeekVideoAtTime(IHVideoEditor.this.getProjection(), video.getNode(), time);
			}
		});
	}

	/**
	 * Names are stored at once, but base times and total length only reflect a new out transition
	 * after updateVideos runs.
	 */
	public void setVideoTransition(final IHVideo video, final String inProgramName, final String outProgramName) {
		video.inTransitionName = inProgramName;
		video.outTransitionName = outProgramName;
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetVideoTransition(IHVideoEditor.this.getProjection(), video.getNode(), inProgramName, outProgramName);
			}
		});
	}

	/**
	 * Same as setVideoTransition: the timeline totals only change after updateVideos.
	 */
	public void setVideoTransitionDuration(final IHVideo video, final float duration) {
		video.transitionDuration = duration;
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetVideoTransitionDuration(IHVideoEditor.this.getProjection(), video.getNode(), duration);
			}
		});
	}

	public void allowDisplayOptimization(final boolean bOptimized) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.ZYGPUViewAllowDisplayOptimization(null, bOptimized);
			}
		});
	}

	/**
	 * Read directly on the calling thread, not through the render queue, so a value queued by
	 * allowDisplayOptimization may not be visible yet.
	 */
	public boolean isAllowDisplayOptimization() {
		return ZYNativeLib.ZYGPUViewIsAllowDisplayOptimization(null);
	}

	public void prepareInputAtTime(final float time) {
		this.addGPUEvent(new Runnable() {
			public void run() {
				ZYNativeLib.nodeProjectionPrepareInputForTime(IHVideoEditor.this.getProjection(), time);
			}
		});
	}

	/**
	 * The buffer reference is captured and handed to native when the task runs, not when this
	 * method returns.
	 */
	public void prepareInputAtTimeWithOutputBuffer(final float time, final ByteBuffer outputPixels) {
		this.addGPUEvent(new Runnable() {
			public void run() {
				ZYNativeLib.nodeProjectionPrepareInputForTimeWithOutputBuffer(IHVideoEditor.this.getProjection(), time, outputPixels);
			}
		});
	}

	public void configOutputBuffer(final ByteBuffer outputPixels) {
		this.addGPUEvent(new Runnable() {
			public void run() {
				ZYNativeLib.nodeProjectionConfigOutputBuffer(IHVideoEditor.this.getProjection(), outputPixels);
			}
		});
	}

	public void reflush() {
		this.reflushVideo();
	}

	/**
	 * Everything runs on the render queue, including removing all window subviews and resetting
	 * every clip; the four filter flags are also cleared there.
	 */
	public void clearAll() {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionClear(IHVideoEditor.this.getProjection());

				IHVideoEditor.this._window.removeAllSubViews();
				
				isOpenGlobalFilter = false;
				isOpenVideoFilter = false;
				isOpenVideoExposureTone = false;
				isOpenGlobalExposureTone = false;

				ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
				ZYNativeLib.nodeProjectionCloseContrastToneFilter(IHVideoEditor.this.getProjection());

				ZYNativeLib.nodeProjectionSetEffectWithProgramName(IHVideoEditor.this.getProjection(), null);

				for(IHVideo video:videos) {
					video.reset();
				}
			}
		});
	}

	public void queueGLEvent(Runnable runnable) {
		if(runnable != null) {
			this.addGPUEvent(runnable);
		}
	}

	/**
	 * Registers a shader program under vertexName as a global native setting, not tied to this
	 * projection.
	 */
	public void addBuildProgram(final String vertexName, final String vertexString, final String fragmentString) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.ZYAddProgram(vertexName, vertexString, fragmentString);
			}
		});
	}

	/**
	 * layIndex 0 targets the projection-wide link filter, 1 the per-clip link filters, and any
	 * other value both; the flags change at once and the native calls run in the queued task.
	 */
	public void openFilter(int layIndex) {
		if(layIndex == 0) {
			isOpenGlobalFilter = true;
			isOpenVideoFilter = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else if(layIndex == 1) {
			isOpenGlobalFilter = false;
			isOpenVideoFilter = true;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoOpenLinkFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else {
			isOpenGlobalFilter = true;
			isOpenVideoFilter = true;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoOpenLinkFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}
	}

	public void closeFilter(int layIndex) {
		if(layIndex == 0) {
			isOpenGlobalFilter = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else if(layIndex == 1) {
			// Only the flag is cleared and a redraw issued; no native per-clip close call is made
			// in this branch.
			isOpenVideoFilter = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else {
			isOpenGlobalFilter = false;
			isOpenVideoFilter = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}
	}

	/**
	 * Same layIndex scheme as openFilter; opening the global tone alone also closes it on every
	 * clip.
	 */
	public void openExposureTone(int layIndex) {
		if(layIndex == 0) {
			isOpenGlobalExposureTone = true;
			isOpenVideoExposureTone = false;

			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionOpenContrastToneFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else if(layIndex == 1) {
			isOpenGlobalExposureTone = false;
			isOpenVideoExposureTone = true;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseContrastToneFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else {
			isOpenGlobalExposureTone = true;
			isOpenVideoExposureTone = true;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionOpenContrastToneFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}
	}

	public void closeExposureTone(int layIndex) {
		if(layIndex == 0) {
			isOpenGlobalExposureTone = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseContrastToneFilter(IHVideoEditor.this.getProjection());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else if(layIndex == 1) {
			isOpenVideoExposureTone = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					for(IHVideo video:videos) {
						ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}else {
			isOpenGlobalExposureTone = false;
			isOpenVideoExposureTone = false;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionCloseContrastToneFilter(IHVideoEditor.this.getProjection());
					for(IHVideo video:videos) {
						ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
					}
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
			});
		}
	}

	/**
	 * Strength is clamped to [0,1], so 1.4 becomes 1 and -0.2 becomes 0.
	 */
	public void setGlobalLut(final int filterTag, final String lookupImageName, final int type, float strength) {
		this.filterName = "lookup";
		this.currentFilterTag = filterTag;
		this.lutImageName = lookupImageName;

		if(strength < 0.0) {
			strength = 0;
		} else if(strength > 1.0) {
			strength = 1;
		}

		this.lutStrength = strength;

		// The task re-applies the open or closed state from isOpenGlobalFilter, so the lookup is
		// set even while the global filter is closed; it reads lutStrength at run time, so a newer
		// value set before it runs is used.
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				if(isOpenGlobalFilter) {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
				}else {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
				}

				ZYNativeLib.nodeProjectionSetLookupFilter(IHVideoEditor.this.getProjection(), lookupImageName, type, lutStrength);
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(filterTag, null);
				}
			}
		});
	}

	/**
	 * Changes only strength; the lookup image chosen by setGlobalLut stays, and the listener gets
	 * currentFilterTag.
	 */
	public void setGlobalLutStrength(float strength) {
		if(strength < 0.0) {
			strength = 0;
		} else if(strength > 1.0) {
			strength = 1;
		}

		this.lutStrength = strength;
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {

				if(isOpenGlobalFilter) {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
				}else {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
				}

				ZYNativeLib.nodeProjectionSetLookupFilterStrength(IHVideoEditor.this.getProjection(), lutStrength);

				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(currentFilterTag, null);
				}
			}
		});
	}

	/**
	 * Each value is clamped to [-1,1] and stored before the task runs; the task reads the stored
	 * fields, and the listener gets tag -1 for tone changes.
	 */
	public void setGlobalExposureTone(float exposure, float contrast, float saturation, float hue, float temperature) {
		if(exposure < -1.0) {
			exposure = -1.0f;
		} else if(exposure > 1.0) {
			exposure = 1.0f;
		}
		this.exposure = exposure;

		if(contrast < -1.0) {
			contrast = -1.0f;
		} else if(contrast > 1.0) {
			contrast = 1.0f;
		}
		this.contrast = contrast;

		if(saturation < -1.0) {
			saturation = -1.0f;
		} else if(saturation > 1.0) {
			saturation = 1.0f;
		}
		this.saturation = saturation;

		if(hue < -1.0) {
			hue = -1.0f;
		} else if(hue > 1.0) {
			hue = 1.0f;
		}
		this.hue = hue;

		if(temperature < -1.0) {
			temperature = -1.0f;
		} else if(temperature > 1.0) {
			temperature = 1.0f;
		}
		this.temperature = temperature;

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				if(isOpenGlobalExposureTone) {
					ZYNativeLib.nodeProjectionOpenContrastToneFilter(IHVideoEditor.this.getProjection());
				}else {
					ZYNativeLib.nodeProjectionCloseContrastToneFilter(IHVideoEditor.this.getProjection());
				}
				ZYNativeLib.nodeProjectionSetContrastToneFilter(IHVideoEditor.this.getProjection(),
						IHVideoEditor.this.exposure, IHVideoEditor.this.contrast, IHVideoEditor.this.saturation,
						IHVideoEditor.this.hue, IHVideoEditor.this.temperature);
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(-1, null);
				}
			}
		});
	}

	/**
	 * Zeroes all five tone values through the same clamped path.
	 */
	public void removeGlobalExposureTone() {
		this.setGlobalExposureTone(0, 0, 0, 0, 0);
	}

	/**
	 * A null effect name with tag -2 is how removeGlobalFilter clears the global effect.
	 */
	public void setGlobalFilterWithEffectName(final int filterTag, final String effectName) {
		this.filterName = effectName;
		this.currentFilterTag = filterTag;

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {

				if(isOpenGlobalFilter) {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
				}else {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
				}

				ZYNativeLib.nodeProjectionSetEffectWithProgramName(IHVideoEditor.this.getProjection(), effectName);
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(filterTag, null);
				}
			}
		});
	}

	public void setGlobalFilterWithEffectGroupDescription(final int filterTag, final String effectGroupDescription) {
		this.filterName = effectGroupDescription;
		this.currentFilterTag = filterTag;

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {

				if(isOpenGlobalFilter) {
					ZYNativeLib.nodeProjectionOpenLinkFilter(IHVideoEditor.this.getProjection());
				}else {
					ZYNativeLib.nodeProjectionCloseLinkFilter(IHVideoEditor.this.getProjection());
				}

				ZYNativeLib.nodeProjectionSetGroupEffectWithDescription(IHVideoEditor.this.getProjection(), effectGroupDescription);
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(filterTag, null);
				}
			}
		});
	}

	/**
	 * param.getNode() is evaluated inside the queued task, so param must still be valid when the
	 * task runs.
	 */
	public void setGlobalFilterParam(final String paramName, final NSValue param) {
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetEffectParam(IHVideoEditor.this.getProjection(), paramName, param.getNode());
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(currentFilterTag, null);
				}
			}
		});
	}

	public void setGlobalFilterParamForEffect(final String effectName, final String paramName, final NSValue param) {
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetParamForFilter(IHVideoEditor.this.getProjection(), effectName, paramName, param.getNode());
				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
				if(mGPUViewListener != null) {
					mGPUViewListener.applyFilterDone(currentFilterTag, null);
				}
			}
		});
	}

	public void removeGlobalFilter() {
		this.setGlobalFilterWithEffectName(-2, null);
	}

	/**
	 * isOpenVideoExposureTone decides whether every clip's tone filter is opened or closed, not
	 * only the target clip's.
	 */
	public void setVideoExposureTone(final IHVideo video, final float exposure, final float contrast, final float saturation, final float hue, final float temperature) {
		ResourcesUtils.pprintln(TAG, "video exp=" + exposure + " cnt=" + contrast + " sat=" + saturation + " hue=" + hue + " tem=" + temperature);

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				if(isOpenVideoExposureTone) {
					for(IHVideo _video:videos) {
						ZYNativeLib.videoOpenContrastToneFilter(_video.getNode());
					}
				}else {
					for(IHVideo _video:videos) {
						ZYNativeLib.videoCloseContrastToneFilter(_video.getNode());
					}
				}

				// A null video means the clip current at the time the task runs; if there is none,
				// no values change and the listener is not called.
				IHVideo tmpVideo = video;
				if(tmpVideo == null) {
					tmpVideo = getCurrentVideo();
				}

				if(tmpVideo != null) {
					float tmpexposure = exposure;
					if(tmpexposure < -1.0) {
						tmpexposure = -1.0f;
					} else if(tmpexposure > 1.0) {
						tmpexposure = 1.0f;
					}
					tmpVideo.exposure = tmpexposure;

					float tmpcontrast = contrast;
					if(tmpcontrast < -1.0) {
						tmpcontrast = -1.0f;
					} else if(tmpcontrast > 1.0) {
						tmpcontrast = 1.0f;
					}
					tmpVideo.contrast = tmpcontrast;

					float tmpsaturation = saturation;
					if(tmpsaturation < -1.0) {
						tmpsaturation = -1.0f;
					} else if(tmpsaturation > 1.0) {
						tmpsaturation = 1.0f;
					}
					tmpVideo.saturation = tmpsaturation;

					float tmphue = hue;
					if(tmphue < -1.0) {
						tmphue = -1.0f;
					} else if(tmphue > 1.0) {
						tmphue = 1.0f;
					}
					tmpVideo.hue = tmphue;

					float tmptemperature = temperature;
					if(tmptemperature < -1.0) {
						tmptemperature = -1.0f;
					} else if(tmptemperature > 1.0) {
						tmptemperature = 1.0f;
					}
					tmpVideo.temperature = tmptemperature;

					ResourcesUtils.pprintln(TAG, "video native exp=" + exposure + " cnt=" + contrast + " sat=" + saturation + " hue=" + hue + " tem=" + temperature);

					ZYNativeLib.videoSetContrastTone(tmpVideo.getNode(), tmpVideo.exposure, tmpVideo.contrast, tmpVideo.saturation, tmpVideo.hue, tmpVideo.temperature);
				}

				if(!starting) {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}

				if(mGPUViewListener != null && tmpVideo != null) {
					mGPUViewListener.applyFilterDone(-1, tmpVideo);
				}
			}
		});
	}

	public void removeVideoExposureTone(IHVideo video) {
		this.setVideoExposureTone(video, 0, 0, 0, 0, 0);
	}

	/**
	 * Each single-property setter re-sends the other four stored values through
	 * setGlobalExposureTone.
	 */
	public void setExposure(float exposure) {
		this.setGlobalExposureTone(exposure, this.contrast, this.saturation, this.hue, this.temperature);
	}

	public void setContrast(float contrast) {
		this.setGlobalExposureTone(this.exposure, contrast, this.saturation, this.hue, this.temperature);
	}

	public void setSaturation(float saturation) {
		this.setGlobalExposureTone(this.exposure, this.contrast, saturation, this.hue, this.temperature);
	}

	public void setHue(float hue) {
		this.setGlobalExposureTone(this.exposure, this.contrast, this.saturation, hue, this.temperature);
	}

	public void setTemperature(float temperature) {
		this.setGlobalExposureTone(this.exposure, this.contrast, this.saturation, this.hue, temperature);
	}

	public void setVideoFilterWithEffectName(IHVideo video, final int filterTag, final String effectName) {
	}

	public void setVideoFilterWithEffectGroupDescription(IHVideo video, final int filterTag, final String effectGroupDescription) {
	}

	public void setVideoLut(final IHVideo video, final int filterTag, final String lookupImageName, final int type, final float strength) {
	}

	public void setVideoLutStrength(final IHVideo video, final float strength) {
	}

	/**
	 * A null video resolves to the current clip on the render queue; the listener receives that
	 * clip's own currentFilterTag.
	 */
	public void setVideoFilterParam(final IHVideo video, final String paramName, final NSValue param) {
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				IHVideo tmpVideo = video;
				if(tmpVideo == null) {
					tmpVideo = getCurrentVideo();
				}

				if(tmpVideo != null) {
					ZYNativeLib.videoSetEffectParams(tmpVideo.getNode(), paramName, param.getNode());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
				if(mGPUViewListener != null && tmpVideo != null) {
					mGPUViewListener.applyFilterDone(tmpVideo.currentFilterTag, tmpVideo);
				}
			}
		});
	}

	public void setVideoFilterParamForEffect(final IHVideo video, final String effectName, final String paramName, final NSValue param) {
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				IHVideo tmpVideo = video;
				if(tmpVideo == null) {
					tmpVideo = getCurrentVideo();
				}

				if(tmpVideo != null) {
					ZYNativeLib.videoSetParamsForFilter(tmpVideo.getNode(), effectName, paramName, param.getNode());
					if(!starting) {
						ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
					}
				}
				if(mGPUViewListener != null && tmpVideo != null) {
					mGPUViewListener.applyFilterDone(tmpVideo.currentFilterTag, tmpVideo);
				}
			}
		});
	}

	public void removeVideoFilter(IHVideo video) {
		this.setVideoFilterWithEffectName(video, -2, null);
	}

	/**
	 * The bitmap is copied into a heap buffer of getByteCount bytes and sent as format 0 with
	 * stride equal to width and size width*height*4.
	 */
	public void applyLutFilterForBitmap(final int tag, final String lutName, final Bitmap bitmap, final float scale) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int szie = bitmap.getByteCount();

				// Output size is scaled and floored at 1: 1000x500 at scale 0.25 gives 250x125,
				// and a scale of 0.0005 still gives 1x1.
				int swidth = (int)(width * scale);
				int sheight = (int)(height * scale);
				if(swidth <= 0) {
					swidth = 1;
				}
				if(sheight <= 0) {
					sheight = 1;
				}

				ByteBuffer byteBuffer = ByteBuffer.allocate(szie);
				bitmap.copyPixelsToBuffer(byteBuffer);

				byte[] pixels = byteBuffer.array();
				ZYNativeLib.nodeProjectionApplyLutFilterForPxiels(IHVideoEditor.this.getProjection(), tag, lutName, pixels, width, width, height, width * height * 4, 0, swidth, sheight);
			}
		});
	}

	/**
	 * Unlike applyLutFilterForBitmap, the caller supplies stride and format, and the byte count
	 * passed is the full array length.
	 */
	public void applyLutFilterForPixels(final int tag, final String lutName, final byte[] pixels, final int width, final int pixelsStride, final int height, final int pixelsFormat, final float scale) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				int swidth = (int)(width * scale);
				int sheight = (int)(height * scale);
				if(swidth <= 0) {
					swidth = 1;
				}
				if(sheight <= 0) {
					sheight = 1;
				}
				ZYNativeLib.nodeProjectionApplyLutFilterForPxiels(IHVideoEditor.this.getProjection(), tag, lutName, pixels, width, pixelsStride, height, pixels.length, pixelsFormat, swidth, sheight);
			}
		});
	}

	/**
	 * Any window animation is ended first; a non-null bitmap replaces the prepared framebuffer,
	 * releasing the previous one, and null releases it.
	 */
	public void prepareFilterBitmap(final Bitmap bitmap, final float scale) {
		this._window.endAnimation();

		if(bitmap != null) {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					if(_filterBitmapFB != 0) {
						ZYNativeLib.ZYRelease(_filterBitmapFB);
					}
					_filterBitmapFB = ZYNativeLib.framebufferForBitmap(bitmap, scale);
				}
			});
		}else {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.ZYRelease(_filterBitmapFB);
					_filterBitmapFB = 0;
				}
			});
		}
	}

	/**
	 * Throws at once if no framebuffer is prepared; the framebuffer handle is read inside the task
	 * when it runs.
	 */
	public void applyLutFilterForPrepareBitmap(final int tag, final String lutName, boolean wait) {
		if(this._filterBitmapFB == 0) {
			throw new NullPointerException("ERROR: You should prepareFilterBitmap first.");
		}
		
		if(wait) {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionApplyFilterForFramebuffer(IHVideoEditor.this.getProjection(), tag, lutName, _filterBitmapFB);
				}
			});
		}else {
			this.addGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionApplyFilterForFramebuffer(IHVideoEditor.this.getProjection(), tag, lutName, _filterBitmapFB);
				}
			});
		}
	}

	/**
	 * Only filter timelines are handled; the timeline is cast to IHFilter and re-sorted.
	 */
	public void timelineDidUpdated(IFTimeline timeline) {
		if(timeline.getTimelineType() == IFTimeline.TL_FILTER) {
			this.changeSortFilter((IHFilter)timeline);
		}
	}
	
	/**
	 * The filter is added and sorted at once; native registration is queued on the UI event queue,
	 * and registering as timeline listener lets later time changes re-sort it.
	 */
	public void addFilter(IHFilter filter) {
		mFilters.add(filter);
		this.changeSortFilter(filter);
		
		final IHFilter _filter = filter;
		UIKitUtils.addUIEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.layerEditorAddFilter(IHVideoEditor.this.getNode(), _filter.getNode());
			}
		});
		
		filter.setTimelineListener(this);
	}

	/**
	 * Removing from mFilters first makes changeSortFilter drop it from the sorted list and grids.
	 */
	public void removeFilter(IHFilter filter) {
		mFilters.remove(filter);
		this.changeSortFilter(filter);
		
		final IHFilter _filter = filter;
		UIKitUtils.addUIEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.layerEditorRemoveFilter(IHVideoEditor.this.getNode(), _filter.getNode());
			}
		});
		
		filter.setTimelineListener(null);
	}
	
	/**
	 * Timeline listeners are detached so cleared filters no longer re-sort themselves; grids are
	 * rebuilt empty.
	 */
	public void removeAllFilters() {
		for(IHFilter filter:mFilters) {
			filter.setTimelineListener(null);
		}
		
		mFilters.clear();
		mSortFilters.clear();
		
		this._filterGrids = this.gridFilters();

		UIKitUtils.addUIEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.layerRemoveAllFilters(IHVideoEditor.this.getNode());
			}
		});
	}
	
	/**
	 * Half-open range, like getStickersAtTime, but over mFilters in insertion order.
	 */
	public List<IHFilter> getFiltersAtTime(float time) {
		List<IHFilter> filters = new ArrayList<>();
		for(IHFilter filter:mFilters) {
			if(filter.startTime <= time && time < filter.endTime) {
				filters.add(filter);
			}
		}
		return filters;
	}
	
	/**
	 * Sorts mFilters into a new list by startTime; returns null while the window is null even
	 * though the window is not read.
	 */
	public List<IHFilter> sortFilters() {
		if(_window != null) {
			List<IHFilter> stickers = new ArrayList<>();
			int count = mFilters.size();
			if(count > 0) {
				IHFilter[] A = mFilters.toArray(new IHFilter[0]);
				
				// selection sort by start time
				for(int i=0; i<count - 1; i++) {
					float mark = A[i].startTime;
					int k = i;
					for(int j=i + 1;j<count;j++){
						if(A[j].startTime < mark){
							k=j;
							mark = A[j].startTime;
						}
					}
					
					if(k != i) {
						IHFilter temp = A[k];
						A[k]  = A[i];
						A[i] = temp;
					}
				}

				for(int i=0; i<count; i++) {
					stickers.add(A[i]);
				}
			}

			return stickers;
		}
		return null;
	}

	/**
	 * Same placement rule as insertSortSticker: after the last filter starting at or before this
	 * one, so equal starts keep arrival order.
	 */
	private void insertSortFilter(IHFilter filter) {
		for(int i=mSortFilters.size() - 1; i>=0; i--) {
			IHFilter _filter = mSortFilters.get(i);
			if(_filter.startTime > filter.startTime) {
				if(i == 0) {
					mSortFilters.add(0, filter);
					return;
				}
			}else {
				mSortFilters.add(i + 1, filter);
				return;
			}
		}
		mSortFilters.add(filter);
	}

	private void removeSortFilter(IHFilter filter) {
		mSortFilters.remove(filter);
	}

	/**
	 * A filter still in mFilters is moved to its sorted place; one that is gone is dropped; grids
	 * are rebuilt and the timeline listener told.
	 */
	public void changeSortFilter(IHFilter filter) {
		
		if(mFilters.contains(filter)) {
			if(mSortFilters.contains(filter)) {
				mSortFilters.remove(filter);
				insertSortFilter(filter);
			}else {
				insertSortFilter(filter);
			}
		}else {
			this.removeSortFilter(filter);
		}

		this._filterStockUpdated = true;
		_filterGrids = this.gridFilters();

		if(mTimelineListener != null) {
			mTimelineListener.timelineDidUpdated(filter);
		}
	}
	
	private boolean _filterStockUpdated = true;
	public List<List<IHFilter>> _filterGrids = new ArrayList<List<IHFilter>>();
	
	/**
	 * Same greedy lane packing as gridStickers, over mSortFilters; a filter starting exactly when
	 * a lane's last filter ends shares that lane.
	 */
	public List<List<IHFilter>> gridFilters() {
		List<List<IHFilter>> grids = new ArrayList<List<IHFilter>>();
		if(mSortFilters.size() > 0) {
			for(IHFilter filter:mSortFilters) {
				List<IHFilter> fit = null;

				int i=0;
				for(;i<grids.size();i++) {
					List<IHFilter> grid = grids.get(i);
					if(grid.size() == 0) {
						fit = grid;
						break;
					}else {
						IHFilter last = grid.get(grid.size() - 1);

						if(last.endTime <= filter.startTime) {
							fit = grid;
							break;
						}
					}
				}
				if(fit == null) {
					fit = new ArrayList<IHFilter>();
					fit.add(filter);
					grids.add(fit);
				}else {
					fit.add(filter);
				}
			}
		}
		return grids;
	}

	public List<List<IHFilter>> getGridFilters() {
		return this._filterGrids;
	}
	
	/**
	 * The flag is set first, which changes how setWindowSize and reflushVideo behave; each call
	 * also starts the projection.
	 */
	public void allowDataOutput(final boolean bAllow) {
		this._allowOutput = bAllow;
		long node = this.getProjection();
		// With a projection, native is called directly on the calling thread; otherwise the calls
		// are queued to run once it exists.
		if(node != 0) {
			ZYNativeLib.nodeProjectionAllowDataOutput(this.getProjection(), bAllow);
			ZYNativeLib.nodeProjectionStart(this.getProjection());
		}else {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionAllowDataOutput(IHVideoEditor.this.getProjection(), bAllow);
					ZYNativeLib.nodeProjectionStart(IHVideoEditor.this.getProjection());
				}
			});
		}
	}
	
	public boolean isAllowDataOutput() {
		return this._allowOutput;
	}

	public void setPresent(final boolean present) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetPresent(IHVideoEditor.this.getProjection(), present);
			}
		});
	}

	/**
	 * Skipped while data output is allowed, so preview redraws do not interfere with output
	 * frames.
	 */
	public void reflushVideo() {
		if(!_allowOutput) {
			this.addGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
			});
		}
	}

	public void waitReflush() {
		if(!_allowOutput) {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionVideoReflush(IHVideoEditor.this.getProjection());
				}
			});
		}
	}

	/**
	 * Before the projection exists, the first clip is changed; afterwards only the clip in the
	 * first native current slot.
	 */
	public void setCurrentVideoPaddingMode(final int mode) {
		if(this.getProjection() == 0) {
			ResourcesUtils.pprintln(TAG, "warning! setCurrentVideoPaddingMode with projection not init");
			if(this.videos.size() > 0) {
				IHVideo video = this.videos.get(0);
				video.setVideoPaddingMode(mode);
			}
			return;
		}

		long[] nodes = new long[]{0, 0};
		ZYNativeLib.nodeProjectionCurrentVideos(this.getProjection(), nodes);

		IHVideo currentVideo = null;
		for(IHVideo video:this.videos) {
			if(nodes[0] == video.getNode()) {
				currentVideo = video;
				break;
			}
		}

		if(currentVideo != null) {
			currentVideo.setVideoPaddingMode(mode);
		}
	}

	public void setAllVideosPaddingMode(int mode) {
		this.allVideosPaddingMode = mode;

		// -1 clears the override for future clips without resetting the mode already set on
		// existing ones.
		if(mode == -1) {
			return;
		}

		if(this.videos.isEmpty()) return;
		for(IHVideo video:this.videos) {
			video.setVideoPaddingMode(mode);
		}
	}
	
	public void setCurrentVideoRotationMode(final int mode) {
		if(this.getProjection() == 0) {
			ResourcesUtils.pprintln(TAG, "warning! setCurrentVideoRotationMode with projection not init");
			if(this.videos.size() > 0) {
				IHVideo video = this.videos.get(0);
				video.setVideoRotationMode(mode);
			}
			return;
		}

		long[] nodes = new long[]{0, 0};
		ZYNativeLib.nodeProjectionCurrentVideos(this.getProjection(), nodes);

		IHVideo currentVideo = null;
		for(IHVideo video:this.videos) {
			if(nodes[0] == video.getNode()) {
				currentVideo = video;
				break;
			}
		}

		if(currentVideo != null) {
			currentVideo.setVideoRotationMode(mode);
		}
	}

	public void setAllVideosRotationMode(int mode) {
		this.allVideosRotationMode = mode;

		if(mode == -1) {
			return;
		}

		if(this.videos.isEmpty()) return;
		for(IHVideo video:this.videos) {
			video.setVideoRotationMode(mode);
		}
	}

	/**
	 * Order: the flag is set, window animation ended, native start run, and only then recording
	 * begins; _window must exist.
	 */
	public void start() {
		starting = true;

		this._window.endAnimation();

		ResourcesUtils.pprintln(TAG, "---------start......");

		ResourcesUtils.pprintln(TAG, "---------all videos timelength = " + timeLengthForAllVideos());

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionStart(IHVideoEditor.this.getProjection());
			}
		});

		// With output allowed but no record surface, playback still starts and only an error is
		// logged.
		if(_allowOutput) {
			if(mRecordSurface != null) {
				mRecordSurface.startRecord();
				mRecordSurface.setRuntimeListener(recordRuntimeListener);
			}else {
				ResourcesUtils.pprintln(TAG, "ERROR: starting output without init recordSurface first.");
			}
		}
	}
	
	public boolean isStarting() {
		return this.starting;
	}

	/**
	 * Recording stops before the native projection stops.
	 */
	public void stop() {
		starting = false;
		ResourcesUtils.pprintln(TAG, "----stop. allowOutput=" + this._allowOutput);
		if(_allowOutput) {
			if(mRecordSurface != null) {
				mRecordSurface.stopRecord();
			}else {
				ResourcesUtils.pprintln(TAG, "ERROR: stopping output, not found recordSurface.");
			}
		}
		this._window.endAnimation();

		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionStop(IHVideoEditor.this.getProjection());
			}
		});
	}
	
	/**
	 * Reports a frame as available on every call.
	 */
	private ZYRecordSurface.RecordRuntimeListener recordRuntimeListener = new ZYRecordSurface.RecordRuntimeListener() {
	
		@Override
		public boolean hasAvailableFrame() {
			if(videos.size() > 0) {
				IHVideo video = videos.get(0);
			}
			return true;
		}
	};

	/**
	 * Uses each clip's stored base time, so results follow the last updateVideos. With A base 0
	 * length 10 and a 1s out transition, B has base 9, and time 9.5 matches both.
	 */
	public List<IHVideo> videosForTime(float time) {
		List<IHVideo> lutVideos = new ArrayList<>();

		if(this.videos != null) {
			for(IHVideo video:videos) {
				float baseTime = video.getBaseTime();
				float timelen = (video.endTime - video.startTime) / video.speed;
				if(time >= baseTime && time < baseTime + timelen) {
					lutVideos.add(video);
				}
			}
		}

		return lutVideos;
	}

	/**
	 * Example with A 10s and a 1s two-input out transition followed by B 5s: mode 0 gives 14, mode
	 * 1 gives 15, mode 2 gives 16. The last clip never adds or subtracts its transition.
	 */
	public float timeLengthForAllVideos() {
		if(videos.isEmpty()) return 0f;
		timelength = 0;
		int i=0;
		int count = videos.size();
		for(IHVideo video:videos) {
			float tmpTransitionDuration = 0;
			if(video.outTransitionName != null
			&& ZYNativeLib.ZYTransitionInputCountForProgram(video.outTransitionName) > 1) {
				tmpTransitionDuration = video.transitionDuration;
			}
			float timelen = (video.endTime - video.startTime) / video.speed;
			if(timelen > 100000) {
				ResourcesUtils.pprintln("timeLengthForAllVideos", "video[" + video.videoTag + "] duration too large, startTime=" + video.startTime + ", endTime="+video.endTime);
			}
			// The comparison uses the loop counter i, so the last clip is detected by position in
			// videos.
			if(i == count - 1) {
				timelength += timelen;
			}else {
				if(transitionConnectMode == 2) {
					timelength += timelen + tmpTransitionDuration;
				}else if(transitionConnectMode == 1) {
					timelength += timelen;
				}else {
					timelength += timelen - tmpTransitionDuration;
				}
			}

			i++;
		}
		return timelength;
	}

	/**
	 * Same accumulation as timeLengthForAllVideos, but returns the total before the searched clip
	 * and stores it in that clip's baseTime. A 10s with a 1s out transition then B, mode 0: B gets
	 * 9.
	 */
	public float getVideoBaseTime(IHVideo searchVideo) {
		int count = videos.size();
		int i=0;
		float tmpTimelength = 0;
		float oldTmpTimelength = 0;
		boolean hit = false;
		for(IHVideo video:videos) {
			float tmpTransitionDuration = 0;
			if(video.outTransitionName != null
			&& ZYNativeLib.ZYTransitionInputCountForProgram(video.outTransitionName) > 1) {
				tmpTransitionDuration = video.transitionDuration;
			}
			float timelen = (video.endTime - video.startTime) / video.speed;
			if(timelen > 100000) {
				ResourcesUtils.pprintln("getVideoBaseTime", "video[" + video.videoTag + "] duration too large, startTime=" + video.startTime + ", endTime="+video.endTime);
			}
			if(i == count - 1) {
				tmpTimelength += timelen;
			}else {
				if(transitionConnectMode == 2) {
					tmpTimelength += timelen + tmpTransitionDuration;
				}else if(transitionConnectMode == 1) {
					tmpTimelength += timelen;
				}else {
					tmpTimelength += timelen - tmpTransitionDuration;
				}
			}

			if(video == searchVideo) {
				hit = true;
				break;
			}
			i++;
			oldTmpTimelength  = tmpTimelength;
		}

		// oldTmpTimelength lags one clip behind, so the searched clip's own length, added before
		// the break, is excluded.
		float baseTime = oldTmpTimelength;
		if(hit) {
			searchVideo.baseTime = baseTime;
		}else {
			ResourcesUtils.pprintln("getVideoBaseTime", "error! video has not add to IHVideoEditor");
			baseTime = 0;
		}

		return baseTime;
	}

	/**
	 * Uses the native total once the projection exists, else the Java calculation.
	 */
	public float getNativeTimeLength() {
		nativeTimelength = 0;
		if(this.getProjection() != 0) {
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					nativeTimelength = ZYNativeLib.nodeProjectionGetNativeAllVideosTimeLength(IHVideoEditor.this.getProjection());
				}
			});
		}else {
			nativeTimelength = this.timeLengthForAllVideos();
		}
		return nativeTimelength;
	}

	/**
	 * Native base time when the projection exists, else getVideoBaseTime, which also writes the
	 * clip's baseTime.
	 */
	public float getVideoNativeBaseTime(final IHVideo video) {
		if(this.getProjection() != 0) {
			nativeTmpTime = 0;
			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					nativeTmpTime = ZYNativeLib.videoGetBaseTime(video.getNode());
				}
			});
		}else {
			nativeTmpTime = this.getVideoBaseTime(video);
		}
		return nativeTmpTime;
	}

	/**
	 * Both clips must be in the list or nothing happens. The anchor index is taken after removal:
	 * [A,B,C] moving A after C gives [B,C] with index 1, the last, so A is appended giving
	 * [B,C,A].
	 */
	public void moveVideoAfterVideo(final IHVideo moveVideo, final IHVideo afVideo) {
		if(videos.contains(moveVideo) && videos.contains(afVideo)) {
			videos.remove(moveVideo);

			int idx = videos.indexOf(afVideo);
			if(idx == videos.size() - 1) {
				videos.add(moveVideo);
			}else {
				videos.add(idx + 1, moveVideo);
			}
			
			// Decoder order is mirrored only when both clips have decoders; otherwise the two
			// lists can drift apart.
			if(moveVideo.getDecoder() != null
			&& afVideo.getDecoder() != null) {
				IHMediaManager.shareManager().moveVideoDecoderAfterDecoder(moveVideo.getDecoder(), afVideo.getDecoder());
			}

			this.addGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionMoveVideoAfterVideo(IHVideoEditor.this.getProjection(), moveVideo.getNode(), afVideo.getNode());
				}
			});

			this.updateVideos();
		}
	}

	/**
	 * [A,B,C] moving C before A: after removal [A,B], A is at index 0, so the result is [C,A,B].
	 */
	public void moveVideoBeforeVideo(final IHVideo moveVideo, final IHVideo bfVideo) {
		if(videos.contains(moveVideo) && videos.contains(bfVideo)) {
			videos.remove(moveVideo);

			int idx = videos.indexOf(bfVideo);
			videos.add(idx, moveVideo);
			
			if(moveVideo.getDecoder() != null
			&& bfVideo.getDecoder() != null) {
				IHMediaManager.shareManager().moveVideoDecoderBeforeDecoder(moveVideo.getDecoder(), bfVideo.getDecoder());
			}

			this.addGPUEvent(new Runnable() {
				@Override
				public void run() {
					ZYNativeLib.nodeProjectionMoveVideoBeforeVideo(IHVideoEditor.this.getProjection(), moveVideo.getNode(), bfVideo.getNode());
				}
			});

			this.updateVideos();
		}
	}

	/**
	 * A duplicate is refused. An index above the count is only logged, after which List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void insertVideoAtIndex(final IHVideo video, final int idx) {
		if(videos.contains(video)) {
			ResourcesUtils.pprintln(TAG, "ERROR: insert video(" + video.videoTag + ") at index " + idx + " failed! video has been in queue.");
			return;
		}
		if(idx > videos.size()) {
			ResourcesUtils.pprintln(TAG, "ERROR=======Insert video at index " + idx + ", but video count=" + videos.size());
		}
		videos.add(idx, video);
		
		if(video.getDecoder() != null) {
			IHMediaManager.shareManager().insertVideoDecoderAtIndex(video.getDecoder(), idx);
		}

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionInsertVideoAtIndex(IHVideoEditor.this.getProjection(), video.getNode(), idx);
				ResourcesUtils.pprintln(TAG, "2 insert video [" + video.videoTag + "] done");

				// Here the override fields are written and sent to native inside the queued task,
				// unlike innerAddVideo, which calls the clip's setters on the calling thread.
				if(allVideosPaddingMode != -1) {
					video.paddingMode = allVideosPaddingMode;
					ZYNativeLib.videoSetPaddingMode(video.getNode(), allVideosPaddingMode);
				}

				if(allVideosRotationMode != -1) {
					video.rotationMode = allVideosRotationMode;
					ZYNativeLib.videoSetRotationMode(video.getNode(), allVideosRotationMode);
				}
			}
		});
		this.updateVideos();
	}

	/**
	 * idx must name an existing clip, since videos.remove(idx) runs before the insert; the
	 * replaced clip is only taken out of videos here.
	 */
	public void replaceVideoAtIndex(final IHVideo video, final int idx) {
		if(videos.contains(video)) {
			ResourcesUtils.pprintln(TAG, "ERROR: insert video(" + video.videoTag + ") at index " + idx + " failed! video has been in queue.");
			return;
		}
		if(idx > videos.size()) {
			ResourcesUtils.pprintln(TAG, "ERROR=======Insert video at index " + idx + ", but video count=" + videos.size());
		}
		videos.remove(idx);
		videos.add(idx, video);
		
		if(video.getDecoder() != null) {
			IHMediaManager.shareManager().replaceVideoDecoderAtIndex(video.getDecoder(), idx);
		}

		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionReplaceVideoAtIndex(IHVideoEditor.this.getProjection(), video.getNode(), idx);
				ResourcesUtils.pprintln(TAG, "2 insert video [" + video.videoTag + "] done");

				if(allVideosPaddingMode != -1) {
					video.paddingMode = allVideosPaddingMode;
					ZYNativeLib.videoSetPaddingMode(video.getNode(), allVideosPaddingMode);
				}

				if(allVideosRotationMode != -1) {
					video.rotationMode = allVideosRotationMode;
					ZYNativeLib.videoSetRotationMode(video.getNode(), allVideosRotationMode);
				}
			}
		});
		this.updateVideos();
	}

	/**
	 * Waits on the render queue, unlike setEnableTimeline, which only queues.
	 */
	public void setPreview(final boolean bPreview) {
		this.preview = bPreview;
		this.waitGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetVideoPreview(IHVideoEditor.this.getProjection(), bPreview);
			}
		});
	}

	public void setEnableTimeline(final boolean bEnabled) {
		this.timelineEnable = bEnabled;
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetEnableTimeline(IHVideoEditor.this.getProjection(), bEnabled);
			}
		});
	}

	/**
	 * Read from native on the calling thread, so it can lag behind a setEnableTimeline still
	 * waiting in the queue.
	 */
	public boolean isTimelineEnable() {
		return ZYNativeLib.nodeProjectionIsTimelineEnable(this.getProjection());
	}

	public void setTimelineCurrentTime(final float time) {
		this.addGPUEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.nodeProjectionSetTimelineCurrentTime(IHVideoEditor.this.getProjection(), time);
			}
		});
	}

	public float getTimelineCurrentTime() {
		return ZYNativeLib.nodeProjectionGetTimelineCurrentTime(this.getProjection());
	}

	public void cancelAnimationEndingStates() {
		this._window.endAnimation();
	}

	/**
	 * Null throws at once. The same surface again does nothing; a different one releases the old
	 * record surface on the calling thread and builds a new one on the render queue.
	 */
	public void initRecordSurface(final Surface surface) {
		if(surface == null) {
			throw new NullPointerException();
		}
		if(mRecordSurface == null) {
			waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					mRecordSurface = new ZYRecordSurface(surface, UIKitUtils.render());
					mRecordSurface.setRuntimeListener(recordRuntimeListener);
				}
			});
		}else if(surface != null && surface != mRecordSurface.getSurface()) {
			if(mRecordSurface != null) {
				mRecordSurface.release();
				mRecordSurface = null;
			}
			
			waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					mRecordSurface = new ZYRecordSurface(surface, UIKitUtils.render());
					mRecordSurface.setRuntimeListener(recordRuntimeListener);
				}
			});
		}
	}

	public void startRecord() {
		if(mRecordSurface != null) 
			mRecordSurface.startRecord();
	}

	public void stopRecord() {
		if(mRecordSurface != null) 
			mRecordSurface.stopRecord();
	}

	/**
	 * Throws rather than returning null when no record surface exists; hasRecordSurface checks
	 * first without throwing.
	 */
	public ZYRecordSurface getRecordSurface() {
		if(mRecordSurface == null) {
			ResourcesUtils.pprintln(TAG, "ERROR: Record surface has not created");
			throw new NullPointerException();
		}
		
		return mRecordSurface;
	}
	
	public boolean hasRecordSurface() {
		return mRecordSurface != null;
	}

	/**
	 * True only when a surface exists, it has started recording, output is allowed and playback
	 * has started.
	 */
	public boolean isRecording() {
		return (mRecordSurface != null) && mRecordSurface.mStartRecord
		&& this.isAllowDataOutput() && this.isStarting();
	}
	
	private ZYRecordSurface mRecordSurface = null;
	/**
	 * The null check is repeated inside the task because the field can change between queueing and
	 * running.
	 */
	public void releaseRecordSurface() {
		if(mRecordSurface != null) {

			this.waitGPUEvent(new Runnable() {
				@Override
				public void run() {
					if(mRecordSurface != null) {
						mRecordSurface.release();
						mRecordSurface = null;
					}
				}
			});
		}
	}

	public void makeRecord() {
		if(mRecordSurface != null) {
			mRecordSurface.makeCurrent();
		}
	}

	/**
	 * Makes the render's context current again, for example after makeRecord switched to the
	 * record surface.
	 */
	public void remakeCurrent() {
		if(_render != null) {
			_render.makeCurrent();
		}
	}

	public void onResume() {
		ResourcesUtils.pprintln(TAG, "onResume...");
		if(_render != null) {
			_render.onResume();
		}
	}

	public void onPause() {
		if(_render != null) {
			_render.onPause();
		}
	}

	/**
	 * Same teardown as onDestroy.
	 */
	@Override
	public void release() {
		this.onDestroy();
	}
	
	/**
	 * Runs once; the flag makes repeat calls, including the one from finalize, return at once.
	 */
	public void onDestroy() {
		if(_destroyFlag) {
			return;
		}
		_destroyFlag = true;

		// The render callback is cleared first so a late surface update no longer reflushes this
		// editor.
		if(_render != null) {
			_render.setCallBack(null);
		}

		if(mDisplay != null) {
			mDisplay.selectView(null);
			mDisplay.setWindowController(null);
			mDisplay = null;
		}
		
		if(_stickerGrids != null) {
			_stickerGrids.clear();
		}
		if(mSortStickers != null) {
			for(UIView view:mSortStickers) { 
				view.release();
			}
			mSortStickers.clear();
		}
		
		if(_filterGrids != null) {
			_filterGrids.clear();
		}
		if(mSortFilters != null) {
			for(IHFilter filter:mSortFilters) {
				filter.release();
			}
			mSortFilters.clear();
		}
		
		// Window subviews are removed and the window released after stickers and filters, then
		// every clip.
		if(_window != null) {
			_window.dataRemoveAllSubUis();
			_window.release();
			_window = null;
		}

		for(IHVideo video:videos) {
			video.release();
		}
		videos.clear();
		
		// The media manager is shared, so releasing it here affects anything else that uses it.
		IHMediaManager.shareManager().release();
		ZYAsynTask.close();

		// Called while _render is still set, so its waitGPUEvent still reaches the render queue.
		this.releaseRecordSurface();

		// Native teardown reads _nodeProjection when the task runs, then sets it to 0.
		UIKitUtils.waitUIEvent(new Runnable() {
			@Override
			public void run() {
				ZYNativeLib.ZYGPUViewStop(null);

				if(_filterBitmapFB != 0) {
					ZYNativeLib.ZYRelease(_filterBitmapFB);
					_filterBitmapFB = 0;
				}

				ZYNativeLib.nodeProjectionClearAllStickers(IHVideoEditor.this._nodeProjection);
				ZYNativeLib.nodeProjectionClearAllMosaics(IHVideoEditor.this._nodeProjection);
				ZYNativeLib.nodeProjectionRemoveAllVideos(IHVideoEditor.this._nodeProjection);
				ZYNativeLib.layerEditorSetEditor(IHVideoEditor.this._nodeProjection, null);
				ZYNativeLib.nodeProjectionDestroy(IHVideoEditor.this._nodeProjection);

				IHVideoEditor.this._nodeProjection = 0;

				ResourcesUtils.pprintln(TAG, "====== GPUNodes native destory done =====");
			}
		});

		// Static fields are cleared here too, which also affects any other editor instance still
		// alive.
		mPackageName = null;
		mApkPath = null;
		nativeContext = null;
		mContext = null;
		_render = null;
		mDocumentFullPath = null;
		mDocumentInfo = null;
		_window = null;
		mUINotification = null;
		mTimelineListener = null;
		if(mGPUViewListener != null) {
			mGPUViewListener = null;
		}
		
		ResourcesUtils.pprintln(TAG, "====== IHVideoEditor destory done =====");
	}

	public boolean isDestroyed() {
		return _destroyFlag;
	}

	/**
	 * Relies on the _destroyFlag guard so an editor already destroyed is not torn down again
	 * during garbage collection.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.onDestroy();
		
		super.finalize();
	}

	private void didApplyFilterAndOutputBitmap(int tag, Bitmap bitmap) {
		if(mGPUViewListener != null) {
			mGPUViewListener.applyCustomFilterDone(tag, bitmap);
		}
	}

	private static Object createGPUView(int width, int height, int glClientVersion, int isTransparent) {
		return null;
	}

	/**
	 * Frame is always at origin 0,0 with the size from getWindowSize.
	 */
	private int[] getFrame() {
		int[] wh = new int[2];
		this.getWindowSize(wh);
		int[] retV = new int[]{0, 0, wh[0], wh[1]};
		ResourcesUtils.pprintln(TAG, "frame[0,0," + retV[2] + "," + retV[3] + "]");
		return retV;
	}

	private float[] getSizeScaleFactor() {
		return new float[]{1.0f, 1.0f};
	}

	private float getScaleFactor() {
		return 1.0f;
	}
	
	private void resizeWithFrame(int x, int y, int w, int h) {
		ResourcesUtils.pprintln(TAG, "resizeWithFrame");
	}

	public void setNeedDisplay() {
		ResourcesUtils.pprintln(TAG, "swap display");
		IHUtils.render().swapBuffers();
	}

	public UIWindowSurfaceImp getWindowSurface() {
		return null;
	}

	public void setWindow(UIWindow window) {
	}

	public String coderClassName() {
		return "IHVideoEditor";
	}

	public void encodeType() {

	}

	public void decodeType() {

	}

	private static String getGPUNodesPackageName() {
		return mPackageName;
	}

	private static String getAssetsPath() {
		return mApkPath;
	}

	/**
	 * Screen density is cached after the first lookup with a context; without a context 1.0 is
	 * returned without caching, so a later call can still read the density.
	 */
	private static float getDPI() {
		if(dpiScale == 0) {
			Context context = nativeContext;
			if(context != null) {
				dpiScale = context.getResources().getDisplayMetrics().density;
			}else {
				return 1.0f;
			}
		}
		return dpiScale;
	}

	/**
	 * True exactly when a listener is set.
	 */
	private boolean getIsDataOutputRegister() {
		boolean needOutputCallback = false;
		if(mGPUViewListener != null) {
			needOutputCallback = true;
		}
		return needOutputCallback;
	}

	/**
	 * Maps the native node to its clip via getVideoByNode; the listener gets null when no clip in
	 * videos matches.
	 */
	private void videoWillStartInTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoWillStartInTransition(video, time);
		}
	}

	private void videoStartedInTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoStartedInTransition(video, time);
		}
	}

	private void videoEndedInTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoEndedInTransition(video, time);
		}
	}

	private void videoWillStartOutTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoWillStartOutTransition(video, time);
		}
	}

	private void videoStartedOutTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoStartedOutTransition(video, time);
		}
	}

	private void videoEndedOutTransition(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoEndedOutTransition(video, time);
		}
	}

	private void videoStarted(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoStarted(video, time);
		}
	}

	private void videoEnded(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoEnded(video, time);
		}
	}
	
	private void videoRemoved(long node, float time) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(node);
			mGPUViewListener.videoRemoved(video, time);
		}
	}

	private void projectionWillEnding(float time) {
		if(mGPUViewListener != null) {
			mGPUViewListener.projectionWillEnding(time);
		}
	}

	private void outputPixelsData(byte[] pixels, int width, int height, int stride, int format, float time, boolean progressUpdated) {
	}

	/**
	 * The buffer is rewound so the listener reads from position 0 regardless of where native left
	 * it.
	 */
	private void outputPixelsData2(ByteBuffer pixels, int width, int height, int stride, int format, float time, boolean progressUpdated) {
		if(mGPUViewListener != null) {
			if(pixels != null) {
				pixels.rewind();
			}
			mGPUViewListener.outputData(pixels, width, height, stride, format, time, progressUpdated);
		}
	}

	private void outputProgress(float currentTime, float totalTime) {
		if(mGPUViewListener != null) {
			mGPUViewListener.outputProgress(currentTime, totalTime);
		}
	}

	/**
	 * Returns null when there is no listener or the node matches no clip; otherwise slots 2 and 3
	 * of the array are filled from the clip before the listener is asked for the frame.
	 */
	private byte[] requirePixelsFrameAtTime(long videoNode, int[] videoWidthHeightBufferSize_pixelsStride_pixelsFormat, float timeInUs) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(videoNode);
			if(video == null) {
				return null;
			}
			videoWidthHeightBufferSize_pixelsStride_pixelsFormat[2] = video.pixelsStride;
			videoWidthHeightBufferSize_pixelsStride_pixelsFormat[3] = video.pixelsFormat;
			return mGPUViewListener.requirePixelsFrameAtTime(video, videoWidthHeightBufferSize_pixelsStride_pixelsFormat, timeInUs);
		}
		return null;
	}

	private void releaseRequirePixelsFrame(long videoNode, byte[] data, float timeInUs) {
		if(mGPUViewListener != null) {
			IHVideo video = getVideoByNode(videoNode);
			if(video == null) {
				return;
			}
			mGPUViewListener.releaseRequirePixelsFrame(video, data, timeInUs);
		}
	}

	/**
	 * dataSize and maxHeight's byte size are not used; maxWidth is passed as both width and
	 * stride.
	 */
	private ByteBuffer requireOutputByteBuffer(final int dataSize, final int maxWidth, final int maxHeight, final int pixelsFormat) {
		if(mGPUViewListener != null) {
			return mGPUViewListener.requireOutputPixelBuffer(maxWidth, maxHeight, maxWidth, pixelsFormat);
		}
		return null;
	}
}
