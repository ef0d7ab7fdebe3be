/*
 * Drives a live camera preview through a native GPU node graph and fans the processed frames out
 * to a display, a recording surface, a still-capture surface and raw copy targets. Camera frames
 * arrive on a SurfaceTexture-backed Surface, or through a ZYInputSurface, and each frame is queued
 * as a task on the shared ZYGPUCore. That task latches the image and hands the texture, its
 * transform matrix and a millisecond timestamp to the native projection. Most setters record their
 * value in a Java field and push it to the native side inside a GPU event. The native handle in
 * _nodeProjection stays 0 until projectionOnCreate has run, and onDestroy tears everything down.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ZYCameraEditor implements ZYProjection, ZYInputSurface.InputSurfaceRenderListener {

    /**
     * Shared GPU core taken from ZYUIUtils.gpuCore. It is set to null only at the very end of
     * onDestroy, and addGPUEvent, waitGPUEvent and most other entry points check it to detect a
     * destroyed editor.
     */
    private ZYGPUCore _render = null;
    /**
     * Native handle of the camera editor graph; 0 before projectionOnCreate runs and again after
     * onDestroy's GPU task destroys it.
     */
    private long _nodeProjection = 0;
    public Context mContext = null;
    /**
     * Carries a boolean result out of a GPU task back to the caller; set3dLut and addGLProgram
     * both reset it and read it after waitGPUEvent returns.
     */
    private boolean _nativeBooleanReturn = false;
    private boolean _destroyFlag = false;
    private CameraCallBack mInitCallBack = null;

    /**
     * Extra surfaces that receive a copy of the raw camera texture before effects; each frame is
     * copied only to entries whose mStartRecord is set, and entries are matched by Surface
     * identity.
     */
    private List<ZYRecordSurface> sourceDupTargets = new ArrayList<>();

    /**
     * Process-wide values filled in by the constructors and exposed through the private static
     * getters below; onDestroy sets them back to null.
     */
    private static String mApkPath;
    private static String mPackageName;

    private static Context nativeContext;
    /**
     * Cached display density; 0 means not yet read, and getDPI fills it lazily.
     */
    private static float dpiScale = 0;

    private int renderWidth = 0;
    private int renderHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;

    private ZYGPUDisplay mDisplay = null;
    private ZYRecordSurface mRecordSurface = null;
    private boolean _allowOutput = false;

    /**
     * Texture transform of the latest latched frame; the preview path and the capture path both
     * overwrite this same array.
     */
    private float[] mCameraTransformMatrix = new float[16];

    private int[] inputTextureID = new int[1];
    private SurfaceTexture mInputSurfaceTexture = null;
    private Surface mInputSurface = null;
    /**
     * Timestamp of the latest preview frame in milliseconds (SurfaceTexture nanoseconds divided by
     * 1,000,000); reflush replays the graph at this time.
     */
    private float cameraTime = 0;

    private int[] captureInputTextureID = new int[1];
    private SurfaceTexture mCaptureInputSurfaceTexture = null;
    private Surface mCaptureInputSurface = null;
    private ZYCaptureSurface mCaptureSurface = null;
    private float captureTime = 0;
    /**
     * Set to true when a capture frame starts processing, and cleared by finishCapturing.
     */
    private boolean mFrameOnCapturing = false;

    /**
     * Number of consecutive preview frames skipped because the GPU queue was backed up; it resets
     * to 0 whenever a frame gets through.
     */
    private int mDropCount = 0;

    public String _lutName = null;
    public float _lutStrength = 1.0f;

    public String _effectName = null;
    public int _rotation = 0;
    public int _recordRotation = 0;
    public int _captureRotation = 0;

    public RectF _scaleRect = new RectF(0,0,1,1);

    /**
     * When true, setRenderSize forces a landscape preview buffer (longer side as width) and a
     * portrait render size, whichever order the caller passes.
     */
    public boolean cameraAutoSwapDimension = true;

    private long _inputFrameCount = 0;

    public ZYInputSurface mCameraInputSurface = null;

    /**
     * Effect names and their parameter keys for setCameraEffect and setCameraEffectValue; each
     * source-retained annotation type only serves as a holder for the string constants the native
     * effects expect.
     */
    public static final String FocusPeakingEffectName = "FocusPeaking";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  FocusPeakingParams {
        String edgeStrength = "edgeStrength";
        String edgeColor = "edgeColor";
    }
    public static final String ZebraEffectName = "Zebra";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  ZebraParams {
        String inputImageTexture2 = "inputImageTexture2";
        String thresholds = "thresholds";
        String quadDimension = "quadDimension";
        String useGrayColor = "useGrayColor";
    }
    public static final String HighlightClippingEffectName = "HighlightClipping";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  HighlightClippingParams {
        String thresholds = "thresholds";
        String useGrayColor = "useGrayColor";
    }
    public static final String FalseColorThreshEffectName = "FalseColorThresh";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  FalseColorThreshParams {
        String thresholds = "thresholds";
    }

    public static final String ImageCurveEffectName = "LutCurve";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  ImageCurveParams {
        String inputImageTexture2 = "inputImageTexture2";
    }

    public static final String SingleColorEffectName = "SingleColor";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  SingleColorParams {
        String color = "color";
    }

    public static final String ChannelColorEffectName = "ChannelColor";
    @Retention(RetentionPolicy.SOURCE)
    public @interface  ChannelColorParams {
        String rgbaAjustment = "rgbaAdjustment";
    }

    /**
     * The GPU environment is created and this editor registered before the core is fetched,
     * because _render is read from ZYUIUtils.gpuCore right after. The renderer callback reflushes
     * the graph whenever the window reports a non-null update.
     */
    public ZYCameraEditor(Context context) {
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openCameraEditor(this);
        mContext = context;
        nativeContext = context;
        mPackageName = context.getPackageName();
        mApkPath = context.getApplicationInfo().sourceDir;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());
        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object obj) {
                ResourcesUtils.pprintln("ZYCameraEditor","-----window did updated.");
                if(obj != null) {
                    reflush();
                }
            }
        });
        // The native projection is created as a GPU task; later setters read getProjection, so
        // they see 0 until this task has run.
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                projectionOnCreate();
            }
        });
    }

    /**
     * Same setup as the single-argument constructor, except that the window-update callback only
     * logs and initialisation can be reported asynchronously.
     */
    public ZYCameraEditor(Context context, CameraCallBack callBack) {
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openCameraEditor(this);
        mContext = context;
        nativeContext = context;
        mPackageName = context.getPackageName();
        mApkPath = context.getApplicationInfo().sourceDir;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());
        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object obj) {
                ResourcesUtils.pprintln("ZYCameraEditor","-----window did updated.");
            }
        });
        mInitCallBack = callBack;
        // With a callback, creation is posted with addGPUEvent and editorInitDone runs in the same
        // task right after projectionOnCreate, so the callback fires only once the native handle
        // exists.
        if(mInitCallBack != null) {
            _render.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                    mInitCallBack.editorInitDone();
                }
            });
        }else{
            _render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                }
            });
        }

    }

    @Override
    public void projectionOnCreate() {
        _nodeProjection = ZYNativeLib.createCameraEditor();
        ZYNativeLib.nodeProjectionSetEditor(_nodeProjection, this);
        ZYNativeLib.ZYGPUViewSetRecordType(null, 1);
    }

    public interface CameraCallBack {
        void editorInitDone();
    }

    /**
     * Only forwards the rotation to the native editor; unlike the record and capture variants, no
     * Java field keeps it.
     */
    public void setInputRotation(int rotation) {
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetInputRotation(getProjection(), rotation);
            }
        });
    }

    public void setRecordRotation(int rotation) {
        _recordRotation = rotation;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetRecordRotation(getProjection(), rotation);
            }
        });
    }

    public void setCaptureRotation(int rotation) {
        _captureRotation = rotation;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetCaptureRotation(getProjection(), rotation);
            }
        });
    }

    /**
     * Returns the native load result. The lambda assigns _nativeBooleanReturn and the next line
     * reads it, so the result depends on waitGPUEvent having run the task by then; otherwise false
     * is returned. The current _lutStrength is re-applied right after loading so a new LUT keeps
     * the chosen blend.
     */
    public boolean set3dLut(final String lutname) {
        _lutName = lutname;
        _nativeBooleanReturn = false;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                _nativeBooleanReturn = ZYNativeLib.cameraEditorSet3DLut(getProjection(), lutname);
                ZYNativeLib.cameraEditorSetLutStrength(getProjection(), _lutStrength);
            }
        });
        return _nativeBooleanReturn;
    }

    /**
     * Clamps to 0..1 before storing, for example 1.5 becomes 1.0 and -0.2 becomes 0; the clamped
     * field value is what the GPU task sends.
     */
    public void setLutStrength(float strength) {
        if(strength < 0) {
            strength = 0;
        }else if(strength > 1.0) {
            strength = 1.0f;
        }
        _lutStrength = strength;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetLutStrength(getProjection(), _lutStrength);
            }
        });
    }

    /**
     * Passing null to the native setter removes the LUT; the strength is reset to 1.0 so a later
     * set3dLut starts at full strength.
     */
    public void remove3dLut() {
        _lutName = null;
        _lutStrength = 1.0f;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSet3DLut(getProjection(), null);
                ZYNativeLib.cameraEditorSetLutStrength(getProjection(), _lutStrength);
            }
        });
    }

    public void setCameraEffect(final String effectName) {
        _effectName = effectName;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffect(getProjection(), effectName);
            }
        });
    }

    /**
     * The ZYValue is unwrapped with getNode inside the GPU task, so the value object must still be
     * usable when the task runs.
     */
    public void setCameraEffectValue(final String paramName, final ZYValue value) {
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffectParamValue(getProjection(), paramName, value.getNode());
            }
        });
    }

    /**
     * Sets the effect first and then each parameter in array order within one GPU task, so the
     * parameters apply to the newly selected effect. A null or empty params array just switches
     * the effect.
     */
    public void setCameraEffectAndParams(final String effectName, final Pair<String, ZYValue>... params) {
        _effectName = effectName;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffect(getProjection(), effectName);
                if(params != null && params.length > 0) {
                    for(Pair<String, ZYValue> pair : params) {
                        ZYNativeLib.cameraEditorSetEffectParamValue(getProjection(), pair.first, pair.second.getNode());
                    }
                }
            }
        });
    }

    /**
     * Unlike setCameraEffectAndParams, this leaves _effectName unchanged.
     */
    public void setCameraEffectAndValue(final String effectName, final String paramName, final ZYValue value) {
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffect(_nodeProjection, effectName);
                ZYNativeLib.cameraEditorSetEffectParamValue(getProjection(), paramName, value.getNode());
            }
        });
    }

    /**
     * Runs on the calling thread, not the GPU queue. Before the projection exists it logs an error
     * but still queries the native side with handle 0.
     */
    public float getEffectParamFloatValue(final String paramName) {
        if(getProjection() == 0) {
            ResourcesUtils.pprintln("ZYCameraEditor","-----ERROR: get effect params value too early before projection created.");
        }
        return ZYNativeLib.cameraEditorGetEffectParamFloatValue(getProjection(), paramName);
    }

    /**
     * extendMode is passed straight to the native image setter together with the bitmap; the
     * bitmap is read when the GPU task runs.
     */
    public void setCameraEffectInputImage(final String paramName, final Bitmap bitmap, final boolean extendMode) {
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffectImageParam(getProjection(), paramName, bitmap, extendMode);
            }
        });
    }

    public void removeCameraEffect() {
        _effectName = null;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorSetEffect(getProjection(), null);
            }
        });
    }

    /**
     * Converts the RectF edges into origin plus size, for example (0.25, 0.25, 0.75, 0.75) becomes
     * x=0.25, y=0.25, w=0.5, h=0.5. The call goes to native directly on the caller's thread, not
     * through the GPU queue.
     */
    public void setScaleRect(RectF scaleRect) {
        _scaleRect = scaleRect;
        ZYNativeLib.cameraEditorSetScaleRect(getProjection(), _scaleRect.left, _scaleRect.top, _scaleRect.right - _scaleRect.left, _scaleRect.bottom - _scaleRect.top);
    }

    /**
     * Returns the native result through _nativeBooleanReturn in the same way as set3dLut.
     */
    public boolean addGLProgram(final String setup, final String fragmShader, final String vexShader) {
        _nativeBooleanReturn = false;
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                _nativeBooleanReturn = ZYNativeLib.cameraEditorAddGLProgram(getProjection(), setup, fragmShader, vexShader);
            }
        });
        return _nativeBooleanReturn;
    }

    /**
     * A surface already in the list is ignored. A new one is wrapped and started on the GPU queue
     * before it is added, so the frame loop only ever sees started targets.
     */
    public void addSourceDupTarget(final Surface surface){
        for (ZYRecordSurface target : sourceDupTargets){
            if (target.getSurface() == surface){
                return;
            }
        }

        this.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYRecordSurface target = new ZYRecordSurface(surface, ZYUIUtils.gpuCore);
                target.startRecord();
                sourceDupTargets.add(target);
            }
        });
    }

    /**
     * For a surface already registered, this only updates its output size; a new target gets its
     * size before it joins the list. A size of 0 falls back to the preview size in the frame loop.
     */
    public void addSourceDupTarget(final Surface surface, final int width, final int height){
        for (ZYRecordSurface target : sourceDupTargets){
            if (target.getSurface() == surface){
                target.setOutputSize(width, height);
                return;
            }
        }

        this.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYRecordSurface target = new ZYRecordSurface(surface, ZYUIUtils.gpuCore);
                target.startRecord();
                target.setOutputSize(width, height);
                sourceDupTargets.add(target);
            }
        });
    }

    /**
     * Pauses copying to the first matching target without releasing it; startSourceDupTarget
     * resumes it.
     */
    public void stopSourceDupTarget(Surface surface){
        for (ZYRecordSurface target : sourceDupTargets){
            if (target.getSurface() == surface){
                target.stopRecord();
                break;
            }
        }
    }

    public void startSourceDupTarget(Surface surface){
        for (ZYRecordSurface target : sourceDupTargets){
            if (target.getSurface() == surface){
                target.startRecord();
                break;
            }
        }
    }

    /**
     * Removes the entry from the list before stopping and releasing it, inside one GPU task, so no
     * frame copy in the queue can reach a released target. Only the first match is handled.
     */
    public void removeSourceDupTarget(final Surface surface){
        if (sourceDupTargets.size() == 0){
            return;
        }
        this.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sourceDupTargets.size(); i++){
                    ZYRecordSurface target = sourceDupTargets.get(i);
                    if (target.getSurface() == surface){
                        sourceDupTargets.remove(i);
                        target.stopRecord();
                        target.release();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Stickers are not supported by this projection; this method and removeView do nothing, and
     * getViews returns null.
     */
    @Override
    public void addView(ZYSticker view) {

    }

    @Override
    public void removeView(ZYSticker view) {

    }

    @Override
    public List<ZYSticker> getViews() {
        return null;
    }

    @Override
    public void makeCurrent() {
        ZYUIUtils.openCameraEditor(this);
        waitGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionMakeCurrent(getProjection());
            }
        });
    }

    //############## Override method ################
    @Override
    public void swapBuffers() {
        if(_render != null) {
            _render.swapBuffers();
        }
    }

    @Override
    public long getProjection() {
        return this._nodeProjection;
    }

    public void setPreviewSize(int displayWidth, int displayHeight) {
        setRenderSize(displayWidth, displayHeight);
    }

    @Override
    public void setRenderSize(int renderWidth, int renderHeight) {

        if(this.cameraAutoSwapDimension) {
            this.previewWidth = Math.max(renderWidth, renderHeight);
            this.previewHeight = this.renderWidth = Math.min(renderWidth, renderHeight);
            this.renderHeight = this.previewWidth;
        }else{
            this.renderWidth = this.previewHeight = this.previewWidth = renderWidth;
            this.renderHeight = this.previewHeight = renderHeight;
        }

        // The output resolution always follows the preview buffer size, not the render size.
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYSetOutputResolution(null, previewWidth, previewHeight);
            }
        });

        // Resizes an already created camera buffer; getInputSurface applies the same size when it
        // creates one later.
        if(mInputSurfaceTexture != null) {
            mInputSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public Size getNativeFrameSize() {
        return null;
    }

    @Override
    public Size getRenderSize() {
        return new Size(renderWidth, renderHeight);
    }

    public int getWidth() {
        return renderWidth;
    }

    public int getHeight() {
        return renderHeight;
    }

    /**
     * Also seeds the render size from the display when no render size has been set yet, so frames
     * are never input at 0x0 once a display is known.
     */
    public void setDisplaySize(int width, int height) {

        this.displayWidth = width;
        this.displayHeight = height;
        if(this.renderWidth == 0 || this.renderHeight == 0) {
            this.renderWidth = width;
            this.renderHeight = height;
        }
    }

    @Override
    public Size getDisplaySize() {
        if(mDisplay != null) {
            return mDisplay.getSurfaceSize();
        }else if(displayWidth != 0 && displayHeight != 0) {
            return new Size(displayWidth, displayHeight);
        }
        return new Size(renderWidth, renderHeight);
    }

    @Override
    public void setGPUDisplay(ZYGPUDisplay displayView) {

        if (_render == null) {
            ResourcesUtils.pprintln("ZYCameraEditor", "ERROR: ZYCameraEditor has been destroyed? set display failed.");
            return;
        }

        ZYGPUDisplay oldView = mDisplay;
        // Swapping the display while a record surface exists is allowed but logged as a warning.
        if(mRecordSurface != null && displayView != null) {
            ResourcesUtils.pprintln("ZYCameraEditor", "WARNING: set displayView when record data.");
        }
        mDisplay = displayView;
        if (displayView != null) {
            _render.setDisplayView(displayView);
            displayView.setProjection(this);
            Size size = displayView.getSurfaceSize();
            if (size != null) {
                ResourcesUtils.pprintln("ZYVideoEditor", "setDisplay surface size [" + size.getWidth() + "," + size.getHeight() + "]");
            }
        } else {
            _render.setDisplayView(null);
        }
        _render.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetEditor(getProjection(), ZYCameraEditor.this);
            }
        });


        if (displayView == null) {
            return;
        }
        Size size = displayView.getSurfaceSize();
        if (size != null) {
            if(this.renderWidth == 0 || this.renderHeight == 0) {
                setRenderSize(size.getWidth(), size.getHeight());
            }
            setDisplaySize(size.getWidth(), size.getHeight());
        }

    }

    @Override
    public boolean renderSizeShouldChanged() {
        return this.cameraAutoSwapDimension;
    }

    @Override
    public ZYGPUDisplay getGPUDisplay() {
        return mDisplay;
    }

    @Override
    public ZYGPUViewListener getListener() {
        return null;
    }

    @Override
    public ZYGPUCore getRender() {
        return _render;
    }

    @Override
    public void reflush() {
        _render.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorReflush(getProjection(), cameraTime);
            }
        });
    }

    @Override
    public boolean isStarting() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (_destroyFlag) {
            return;
        }

        if (_render == null) {
            return;
        }

        // Input surfaces are released first so no new camera frames get queued during teardown.
        releaseInputSurface();
        releaseCaptureInputSurface();
        releaseCaptureSurface();
        releaseRecordSurface();
        _render.setGLRenderer(null);
        ZYUIUtils.closeCameraEditor(this);
        ZYAsynTask.close();
        mPackageName = null;
        mApkPath = null;
        nativeContext = null;
        mContext = null;

        // This task must run before _render is cleared below, because waitGPUEvent does nothing
        // once _render is null. It releases the copy targets, stops the view and destroys the
        // native projection on the GPU queue.
        this.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                for (ZYRecordSurface target : sourceDupTargets){
                    target.stopRecord();
                    target.release();
                }
                sourceDupTargets.clear();
                ZYNativeLib.ZYGPUViewStop(null);
                ZYNativeLib.nodeProjectionDestroy(_nodeProjection);
                _nodeProjection = 0;
                ResourcesUtils.pprintln("ZYCameraEditor", "====== GPUNodes native destory done =====");
            }
        });
        _render = null;
        _destroyFlag = true;
        ResourcesUtils.pprintln("ZYCameraEditor","====== ZYCameraEditor destory done =====");
    }


    public boolean isDestroyed() {
        return _destroyFlag;
    }

    @Override
    public void addGPUEvent(Runnable runnable) {
        if(_render != null) {
            _render.addGPUEvent(runnable);
        }else{
            ResourcesUtils.pprintln("ZYCameraEditor","===error:camera editor has been destroyed.");
        }
    }

    @Override
    public void waitGPUEvent(Runnable runnable) {
        if(_render != null) {
            _render.waitGPUEvent(runnable);
        }else{
            ResourcesUtils.pprintln("ZYCameraEditor","===error:camera editor has been destroyed.");
        }
    }

    @Override
    public void requestRender() {
        if(_render != null) {
            _render.requestRender();
        }
    }

    @Override
    public void performGPUEvent(Runnable runnable) {
        addGPUEvent(runnable);
    }

    @Override
    public void onResume() {
        if(_render != null) {
            _render.onResume();
        }
        reflush();
    }

    @Override
    public void onPause() {
        if(_render != null) {
            _render.onPause();
        }
    }

    //############# Given Input Stream ##################
    public Surface getInputSurface() {
        // Throws when called after onDestroy. Otherwise it creates the surface once and returns
        // the cached one on later calls.
        if(_render == null) {
            throw new NullPointerException("ERROR: get inputSurface before GPU not init.");
        }
        if(mInputSurface == null) {

            inputTextureID[0] = 0;

            // The texture, SurfaceTexture and Surface are created inside a GPU task because
            // ZYGenTexture needs the GPU context. The lines after this call dereference
            // mInputSurfaceTexture, so they rely on the task having run by the time waitGPUEvent
            // returns.
            _render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYGenTexture(inputTextureID, 1);
                    if (inputTextureID[0] > 0) {
                        mInputSurfaceTexture = new SurfaceTexture(inputTextureID[0]);
                        if (previewWidth > 0 && previewHeight > 0) {
                            mInputSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                        }
                        mInputSurface = new Surface(mInputSurfaceTexture);
                    } else {
                        ResourcesUtils.pprintln("ZYCameraEditor", "----ERROR: create texture failded.");
                    }
                }
            });

            // Camera frame callback. It only decides whether to queue the frame, and the actual
            // texture work happens later in a GPU task.
            mInputSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {

                    ResourcesUtils.pprintln("ZYCameraEditor","------frame on available");
                    if (_render == null) {
                        ResourcesUtils.pprintln("ZYCameraEditor", "ERROR: render is null, ZYCameraEditor has been destroyed?");
                        return ;
                    }

                    // Skip frames while the GPU queue is backed up, but never more than 5 in a row
                    int eventCount = _render.eventCount();
                    // With the queue above 3 events, up to 5 frames in a row are skipped; the
                    // sixth is queued anyway. For example, at a steady 4 queued events frames 1-5
                    // are dropped, frame 6 goes through and the count resets.
                    if (mDropCount < 5 && eventCount > 3){
                        ResourcesUtils.pprintln("ZYCameraEditor","------drop frame. drop=" + mDropCount + " event=" + eventCount);
                        mDropCount++;
                        return;
                    }
                    mDropCount = 0;

                    _render.addGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            // The texture may have been released between queueing and running,
                            // hence the null check.
                            if (mInputSurfaceTexture != null) {
                                // updateTexImage latches the newest camera image into the texture;
                                // the matrix and timestamp read next belong to that image.
                                mInputSurfaceTexture.updateTexImage();
                                mInputSurfaceTexture.getTransformMatrix(mCameraTransformMatrix);
                                long timestamp = mInputSurfaceTexture.getTimestamp();
                                cameraTime = timestamp / 1000000.f;

                                for (ZYRecordSurface target : sourceDupTargets){
                                    if (target.mStartRecord){
                                        // A target with no explicit size receives the frame at the
                                        // current preview size.
                                        int width = target.sWidth == 0 ? previewWidth : target.sWidth;
                                        int height = target.sHeight == 0 ? previewHeight : target.sHeight;
                                        ZYNativeLib.ZYCopyTextureToSurface(inputTextureID[0], target, width, height, mCameraTransformMatrix, cameraTime);
                                    }
                                }

                                ResourcesUtils.pprintln("ZYCameraEditor","----update texture width="+renderWidth+" height="+renderHeight);
                                ZYNativeLib.cameraEditorSetInputMatrix(getProjection(), mCameraTransformMatrix);
                                double t = ZYNativeLib.ZYGetCPUTime();
                                // The native graph receives the render size, not the preview size;
                                // with auto swap that is the portrait dimension pair.
                                ZYNativeLib.cameraEditorInputTexture(getProjection(), inputTextureID[0], renderWidth, renderHeight, cameraTime);
                                ResourcesUtils.pprintln("ZYCamera", "consue time=" + (ZYNativeLib.ZYGetCPUTime() - t) + ", allow=" + isRecording());
                                _inputFrameCount++;

                            }
                        }
                    });
                }
            });


            if (previewWidth > 0 && previewHeight > 0) {
                mInputSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
            }
        }
        return mInputSurface;
    }

    /**
     * The frame listener is cleared first so no new frame task is queued. The native side then
     * drops the texture on the GPU queue before the Surface and SurfaceTexture are released. The
     * ZYInputSurface path, if used, is released independently.
     */
    public void releaseInputSurface() {

        if(mInputSurface != null) {
            mInputSurfaceTexture.setOnFrameAvailableListener(null);

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.cameraEditorReleaseInputTexture(getProjection(), inputTextureID[0], renderWidth, renderHeight, cameraTime);
                    inputTextureID[0] = 0;
                }
            });
            mInputSurface.release();
            mInputSurfaceTexture.release();
            mInputSurface = null;
            mInputSurfaceTexture = null;
        }

        if (mCameraInputSurface != null){
            mCameraInputSurface.release();
            mCameraInputSurface = null;
        }
    }

    /**
     * Alternative input path: the ZYInputSurface calls back into inputSurfaceRender for each
     * frame. An optional output surface receives its frames through a render-to-surface target at
     * the given size. Only the first call creates anything; later calls ignore the arguments and
     * return the existing surface.
     */
    public Surface getCameraInputSurface(Surface outputSurface, int outputWidth, int outputHeight){
        if (mCameraInputSurface == null){
            mCameraInputSurface = new ZYInputSurface(_render, null);
            mCameraInputSurface.renderListener = this;
            if (outputSurface != null){
                ZYRecordSurface recordSurface =  new ZYRecordSurface(outputSurface, _render, true);
                recordSurface.setOutputSize(outputWidth, outputHeight);
                ZYRenderToSurfaceTarget surfaceTarget = new ZYRenderToSurfaceTarget(recordSurface);
                mCameraInputSurface.addTarget(surfaceTarget);
            }
        }
        return mCameraInputSurface.getSurface();
    }

    @Override
    public void inputSurfaceRender(int textureId, boolean isOES, int width, int height, float[] transformMatrix, long timestamp) {
        cameraTime = timestamp / 1000000.f;
        ZYNativeLib.cameraEditorSetInputMatrix(getProjection(), transformMatrix);
        ZYNativeLib.cameraEditorInputTexture(getProjection(), textureId, renderWidth, renderHeight, cameraTime);
    }

    /**
     * Builds a second SurfaceTexture input used only for still capture, in the same way as
     * getInputSurface and with the same reliance on the GPU task having run before the listener is
     * attached.
     */
    public Surface getCaptureInputSurface() {
        if(_render == null) {
            throw new NullPointerException("ERROR: get inputSurface before GPU not init.");
        }
        if(mCaptureInputSurface == null) {

            captureInputTextureID[0] = 0;

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYGenTexture(captureInputTextureID, 1);
                    if (captureInputTextureID[0] > 0) {
                        mCaptureInputSurfaceTexture = new SurfaceTexture(captureInputTextureID[0]);
                        if (previewWidth > 0 && previewHeight > 0) {
                            mCaptureInputSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                        }
                        mCaptureInputSurface = new Surface(mCaptureInputSurfaceTexture);
                    } else {
                        ResourcesUtils.pprintln("ZYCameraEditor", "----ERROR: create capture texture failded.");
                    }
                }
            });

            mCaptureInputSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {

                    ResourcesUtils.pprintln("ZYCameraEditor","------capture frame on available");

                    // The first task only logs; the second does the capture, and both are queued
                    // in this order on the GPU core.
                    addGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            ResourcesUtils.pprintln("ZYCameraEditor", "-----prepare filter capture picture.");
                        }
                    });
                    addGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Capture frames are ignored until a capture surface has been set up
                            // through one of the initCaptureSurface methods.
                            if (mCaptureInputSurfaceTexture != null && mCaptureSurface != null){
                                 mFrameOnCapturing = true;
                                 mCaptureInputSurfaceTexture.updateTexImage();
                                 mCaptureInputSurfaceTexture.getTransformMatrix(mCameraTransformMatrix);
                                 long timestamp = mCaptureInputSurfaceTexture.getTimestamp();
                                 captureTime = timestamp / 1000000.f;
                                 // Native rendering for this frame targets the capture surface:
                                 // display is switched off and capture enabled. After the frame,
                                 // the core's own context is made current again and both flags are
                                 // restored so preview output resumes.
                                 mCaptureSurface.makeCurrent();
                                 ZYNativeLib.ZYGPUViewSetRecordType(null, 1);
                                 ZYNativeLib.cameraEditorAllowCapture(getProjection(), true);
                                 ZYNativeLib.nodeProjectionDisplay(getProjection(), false);
                                 ZYNativeLib.cameraEditorSetInputMatrix(getProjection(), mCameraTransformMatrix);
                                 ZYNativeLib.cameraEditorInputTexture(getProjection(), captureInputTextureID[0], renderWidth, renderHeight, captureTime);
                                 remakeCurrent();
                                 ZYNativeLib.cameraEditorAllowCapture(getProjection(), false);
                                 ZYNativeLib.nodeProjectionDisplay(getProjection(), true);
                            }
                        }
                    });

                }
            });
        }
        return mCaptureInputSurface;
    }

    /**
     * Clears the flag set when a capture frame begins processing.
     */
    private void finishCapturing() {
        mFrameOnCapturing = false;
        ResourcesUtils.pprintln("ZYCameraEditor", "-----finish capture pic.");
    }

    public void releaseCaptureInputSurface() {

        if(mCaptureInputSurface != null) {
            // Same teardown order as releaseInputSurface, except the capture texture is deleted
            // directly with GLES rather than through the native editor.
            mCaptureInputSurfaceTexture.setOnFrameAvailableListener(null);

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, captureInputTextureID, 0);
                    captureInputTextureID[0] = 0;
                }
            });
            mCaptureInputSurface.release();
            mCaptureInputSurfaceTexture.release();
            mCaptureInputSurface = null;
            mCaptureInputSurfaceTexture = null;
        }
    }

    /**
     * An existing capture surface that wraps a real Surface is released and replaced with a
     * surface-less one that reports pixels through the listener. An existing surface-less one is
     * kept as is, and its listener is not replaced.
     */
    public void initCaptureSurfaceWithListener(ZYRecordSurface.ImageReadingListener readingListener) {
        if(mCaptureSurface != null && mCaptureSurface.getSurface() != null) {
            mCaptureSurface.release();
            mCaptureSurface = null;
        }
        if(mCaptureSurface == null) {
            mCaptureSurface = new ZYCaptureSurface(null);
            mCaptureSurface.readingListener = readingListener;
        }
    }

    /**
     * A null surface throws. A capture surface for the same Surface is kept; a different one is
     * released first, and the new one is created on the GPU queue with real-time presentation
     * disabled.
     */
    public void initCaptureSurfaceWithSurface(final Surface surface) {
        if(surface == null) {
            throw new NullPointerException();
        }
        if(mCaptureSurface == null) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    mCaptureSurface = new ZYCaptureSurface(surface);
                    mCaptureSurface._presentRealTime = false;
                }
            });
        }else if(surface != mCaptureSurface.getSurface() && surface != null) {
            if(mCaptureSurface != null) {
                mCaptureSurface.release();
                mCaptureSurface = null;
            }

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    mCaptureSurface = new ZYCaptureSurface(surface);
                    mCaptureSurface._presentRealTime = false;
                }
            });

        }
    }

    public ZYCaptureSurface getCaptureSurface() {
        return mCaptureSurface;
    }

    public void releaseCaptureSurface() {
        if(mCaptureSurface != null) {
            mCaptureSurface.release();
            mCaptureSurface = null;
        }
    }

    /**
     * Same replace-or-keep logic as initCaptureSurfaceWithSurface, for the recording surface.
     */
    public void initRecordSurface(final Surface surface) {
        if(surface == null) {
            throw new NullPointerException();
        }
        if(mRecordSurface == null) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    mRecordSurface = new ZYRecordSurface(surface, ZYUIUtils.gpuCore);
                    mRecordSurface._presentRealTime = false;
                }
            });

        }else if(surface != mRecordSurface.getSurface() && surface != null) {
            if(mRecordSurface != null) {
                mRecordSurface.release();
                mRecordSurface = null;
            }

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    mRecordSurface = new ZYRecordSurface(surface, ZYUIUtils.gpuCore);
                    mRecordSurface._presentRealTime = false;
                }
            });

        }
    }

    /**
     * Throws instead of returning null when no record surface exists, so call hasRecordSurface
     * first when unsure.
     */
    public ZYRecordSurface getRecordSurface() {
        if(mRecordSurface == null) {
            ResourcesUtils.pprintln("ZYVideoEditor","ERROR: Record surface has not created");
            throw new NullPointerException();
        }
        return mRecordSurface;
    }

    public void releaseRecordSurface() {
        if(mRecordSurface != null) {
            mRecordSurface.release();
            mRecordSurface = null;
        }
    }

    /**
     * Order matters: the record type is set, the surface is created on the GPU queue and started,
     * and only then is native recording enabled with display kept on. The whole sequence is
     * synchronized on the editor.
     */
    public void startRecording(final Surface surface) {
        synchronized (this) {
            _render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYGPUViewSetRecordType(null, 1);
                }
            });
            initRecordSurface(surface);
            if(mRecordSurface != null) {
                mRecordSurface.startRecord();
            }

            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.cameraEditorAllowRecord(getProjection(), true);
                    ZYNativeLib.nodeProjectionDisplay(getProjection(), true);
                }
            });
        }
    }

    /**
     * The record surface is stopped but kept, so hasRecordSurface stays true and a later
     * startRecording with the same Surface reuses it.
     */
    public void stopRecording() {
        if(mRecordSurface != null) {
            mRecordSurface.stopRecord();
        }
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.cameraEditorAllowRecord(getProjection(), false);
            }
        });
    }

    public boolean hasRecordSurface() {
        return (mRecordSurface != null);
    }

    public boolean isRecording() {
        // True only while a record surface exists and its mStartRecord flag is set, meaning
        // between startRecording and stopRecording.
        return (mRecordSurface != null && mRecordSurface.mStartRecord == true);
    }

    public void makeRecord() {
        if(mRecordSurface != null) {
            mRecordSurface.makeCurrent();
        }
    }

    public void remakeCurrent() {
        if(_render != null) {
            _render.makeCurrent();
        }
    }


    /**
     * Returns {0, 0, display width, display height}, with the width and height taken from
     * getDisplaySize.
     */
    private int[] getFrame() {
        int frame[] = {0,0,getDisplaySize().getWidth(),getDisplaySize().getHeight()};
        ResourcesUtils.pprintln("ZYVideoEditor", "frame[0,0," + frame[2] + "," + frame[3] +"]");
        return frame;
    }

    private float[] getSizeScaleFactor() {
        return new float[]{1.0f, 1.0f};
    }

    private void resizeWithFrame(int v1,int v2,int v3,int v4) {
        ResourcesUtils.pprintln("ZYVideoEditor", "resizeWithFrame");
    }

    /**
     * Presents the current buffer through the core when there is one; otherwise it falls back to
     * requestRender.
     */
    public void setNeedDisplay() {
        ResourcesUtils.pprintln("ZYCameraEditor","setNeedDisplay");
        if (_render != null){
            _render.swapBuffers();
        }else {
            requestRender();
        }
    }

    @Override
    public boolean isAllowDataOutput() {
        return false;
    }

    private boolean getIsDataOutputRegister() {
        return false;
    }

    private float getScaleFactor() {
        return 1.0f;
    }

    /**
     * Returns the package name stored by the constructor, or null after onDestroy.
     */
    private static String getGPUNodesPackageName() {
        return mPackageName;
    }

    /**
     * Returns the APK path stored by the constructor, or null after onDestroy.
     */
    private static String getAssetsPath() {
        return mApkPath;
    }

    /**
     * Reads density from the stored context on first use and caches it. With no cached value and
     * no context, it returns 1 without caching, so a later call can still read the real density.
     */
    private static float getDPI() {
        if (dpiScale == 0 && nativeContext != null) {
            dpiScale = nativeContext.getResources().getDisplayMetrics().density;
            return dpiScale;
        }
        if (dpiScale == 0) {
            return 1;
        }
        return dpiScale;
    }

    public void uiInvalidate() {
    }

    private static ZYGPUView createGPUView(int projection, int texture, int width, int height) {
        return null;
    }

    @Override
    public void cancelPreviousGPUEvent() {

    }

    @Override
    public void displayViewOnResize(int width, int height) {

    }

}
