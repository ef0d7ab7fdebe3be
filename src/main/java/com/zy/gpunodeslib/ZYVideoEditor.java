/*
 * Mirrors ordered lists of stickers and videos into a native video-editing projection through
 * ZYNativeLib, and forwards native callbacks to a ZYGPUViewListener. Native calls go onto the
 * shared ZYGPUCore renderer in one of two ways: addGPUEvent returns at once, and waitGPUEvent is
 * used where the caller reads afterwards a field the event wrote, as getNativeTimeLength does. The
 * native handle is created by projectionOnCreate on that queue, so getProjection returns 0 until
 * it has run. start and stop toggle the starting flag, which most edits check so they can skip
 * their extra reflush. _allowOutput switches from on-screen display to pixel output through a
 * record surface, and onDestroy releases everything once.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ZYProjection so a ZYGPUDisplay can drive it. The sticker and video lists are changed
 * both on the caller's thread and inside queued GPU events, so some list contents only change once
 * the queued work has run.
 */
public class ZYVideoEditor implements ZYProjection{
    /**
     * Renderer taken from ZYUIUtils.gpuCore. onDestroy sets it to null, and after that addGPUEvent
     * and waitGPUEvent only log and drop their events.
     */
    private ZYGPUCore _render              = null;
    /**
     * Native projection handle. It is 0 before projectionOnCreate runs and again after onDestroy,
     * and several methods branch on 0 to fall back to Java-side data.
     */
    private long      _nodeProjection      = 0;
    public  Context   mContext             = null;
    /**
     * Set at the end of onDestroy so that later calls, for example from finalize, return early and
     * setGPUDisplay refuses new displays.
     */
    private boolean   _destroyFlag         = false;

    //用来处理整个projection渲染使用
    private int  renderWidth     = 0 , renderHeight = 0;
    /**
     * Size passed to nodeProjectionPrepareResize. When no display is attached, it takes the render
     * size on the first setRenderSize that finds it still zero.
     */
    private int  displayWidth    = 0 , displayHeight = 0;
    /**
     * Stickers in z-order. The last entry is treated as topmost by topSticker and
     * bringStickerToFront.
     */
    public  final List<ZYSticker>  stickers  = new ArrayList<ZYSticker>();
    /**
     * Videos in timeline order. The Java time estimates and base times sum durations in this
     * order, and the move and insert methods keep it in step with the native order.
     */
    public  final List<ZYVideo>     videos    = new ArrayList<ZYVideo>();

    /**
     * Native framebuffer made from a bitmap by prepareFilterBitmap. 0 means none is prepared, and
     * applyLutFilterForPrepareBitmap throws on 0.
     */
    private long                                     _filterBitmapFB        = 0;
    public  ZYGPUViewListener                        mGPUViewListener       = null;
    public  ZYGPUDisplay                             mDisplay               = null;
    /**
     * True while pixels go to output instead of a display. It blocks render-size changes, display
     * attachment, reflushVideo, waitReflush and displayViewOnResize, and makes start and stop
     * drive the record surface.
     */
    private boolean                                  _allowOutput           = false  ;
    /**
     * Default padding mode for videos added or inserted later. -1 means no default is set.
     */
    private int                                      allVideosPaddingMode   = -1;
    /**
     * Default rotation mode for videos added or inserted later. -1 means no default is set.
     */
    private int                                      allVideosRotationMode  = -1;

    /**
     * True between start and stop. Edit methods skip nodeProjectionVideoReflush while it is set,
     * and new stickers are not handed to the display.
     */
    public boolean starting                              = false;
    public boolean timelineEnable                        = false;
    public boolean showHandler                           = true;
    /**
     * Chooses how each video's out-transition time counts in timeLengthForAllVideos and
     * getVideoBaseTime: 2 adds it, 1 ignores it, and any other value subtracts it.
     */
    public int     transitionConnectMode                 = 0;

    /**
     * Stored output format code. Values 8 and 9 make setRenderSize round the stride up to a
     * multiple of four.
     */
    public  int     outputPixelsFormat                   = 0;
    public  int     outputPixelsStride                   = 0;
    /**
     * Global and per-video switches for the link filter and contrast-tone filter. openFilter,
     * closeFilter, openExposureTone and closeExposureTone set them, and later filter setters and
     * addVideo re-apply native state from them.
     */
    public  boolean isOpenGlobalFilter             = false;
    public  boolean isOpenGlobalExposureTone       = false;
    public  boolean isOpenVideoFilter              = false;
    public  boolean isOpenVideoExposureTone        = false;

    public  int       videoRecordType  ;
    public  String    filterName       ;
    /**
     * Tag of the current global filter. -2 is also what removeGlobalFilter passes, so after
     * removal it holds the starting value again.
     */
    public  int       currentFilterTag         = -2 ;
    public  String    lutImageName     ;
    /**
     * Last global values after clamping: lutStrength is kept in [0,1] and the five tone values in
     * [-1,1]. The single-value setters such as setExposure resend the other four values from here.
     */
    public  float     lutStrength      ;
    public  float     exposure         ;
    public  float     contrast         ;
    public  float     saturation       ;
    public  float     hue              ;
    public  float     temperature      ;

    //----------------relate with native data--------------
    public float       timelength           = 0.0f;
    /**
     * These holder fields are written by GPU events so that the calling method can read the result
     * after waitGPUEvent returns. timelength holds the running total of timeLengthForAllVideos.
     */
    public float       nativeTimelength     = 0.0f;
    public float       nativeTmpTime        = 0.0f;
    public boolean     preview              = false;

    /**
     * Created on the GPU queue by initRecordSurface. start and stop drive recording on it only
     * while _allowOutput is set.
     */
    private ZYRecordSurface recordSurface = null;
    /**
     * Static, so all editors share these values. Each constructor that takes a context, and
     * setContext, overwrite them, onDestroy clears them, and the private static getters near the
     * end return them.
     */
    private static Context nativeContext = null;
    private static String mPackageName = null;
    private static String mApkPath = null;
    /**
     * Display density cached by getDPI. 0 means it has not been read yet.
     */
    private static float  dpiScale = 0.0f;

    /**
     * Without a context, nothing from the app is stored for native use. The projection is created
     * through waitGPUEvent rather than the queued addGPUEvent.
     */
    public ZYVideoEditor(){
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openVideoEditor(this);
        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        // Whenever the GL window updates and the window is non-null, the video is reflushed.
        // onDestroy removes this callback by setting the renderer to null.
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object window) {
                ResourcesUtils.pprintln("ZYVideoEditor", "-----window did updated.");
                if (window != null) {
                    reflushVideo();
                }
            }
        });
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                projectionOnCreate();
            }
        });
    }

    /**
     * Stores the context, package name and APK path statically and hands the context and assets to
     * native code before the projection is created, because projectionOnCreate registers this
     * editor with native code.
     */
    public ZYVideoEditor( Context context ){
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openVideoEditor(this);
        mContext = context;
        nativeContext = mContext;
        mPackageName = context.getPackageName();
        mApkPath = context.getApplicationInfo().sourceDir;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(mContext, mContext.getAssets());

        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object window) {
                ResourcesUtils.pprintln("ZYVideoEditor", "-----window did updated.");
                if (window != null) {
                    reflushVideo();
                }
            }
        });
        _render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                projectionOnCreate();
            }
        });
    }

    /**
     * With a listener, creation is only queued and the listener gets GPUViewInitializedDone once
     * the projection exists. A null listener takes the waiting path and gets no callback.
     */
    public ZYVideoEditor(Context context, ZYGPUViewListener listener){
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openVideoEditor(this);

        mContext = context;
        nativeContext = mContext;
        mPackageName = context.getPackageName();
        mApkPath = context.getApplicationInfo().sourceDir;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(mContext, mContext.getAssets());

        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object window) {
                ResourcesUtils.pprintln("ZYVideoEditor", "-----window did updated.");
                if (window != null) {
                    reflushVideo();
                }
            }
        });
        if(listener == null){
            _render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                }
            });
        }else{
            mGPUViewListener = listener;
            _render.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                    // If removeProjectionListener clears the listener before this event runs, the
                    // event throws NullPointerException on the GPU thread.
                    if(mGPUViewListener != null){
                        mGPUViewListener.GPUViewInitializedDone();
                    }else{
                        throw new NullPointerException("ZYGPUViewListener has not setting before GPU init done!");
                    }
                }
            });
        }
    }

    /**
     * When waitInit is false, creation is queued and setGPUViewListener must be called before the
     * event runs, or the event throws NullPointerException on the GPU thread. When it is true, the
     * caller waits and no callback is sent.
     */
    public ZYVideoEditor(Context context, boolean waitInit){
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.openVideoEditor(this);
        mContext = context;
        nativeContext = mContext;
        mPackageName = context.getPackageName();
        mApkPath = context.getApplicationInfo().sourceDir;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(mContext, mContext.getAssets());

        _render = (ZYGPUCore) ZYUIUtils.gpuCore;
        _render.setGLRenderer(new ZYGPUCore.ZYGLRenderer() {
            @Override
            public void surfaceDidUpdated(Object window) {
                ResourcesUtils.pprintln("ZYVideoEditor", "-----window did updated.");
                if (window != null) {
                    reflushVideo();
                }
            }
        });
        if(waitInit){
            _render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                }
            });
        }else{
            _render.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    projectionOnCreate();
                    if(mGPUViewListener != null){
                        mGPUViewListener.GPUViewInitializedDone();
                    }else{
                        throw new NullPointerException("ZYGPUViewListener has not setting before GPU init done!");
                    }
                }
            });
        }
    }

    /**
     * Runs on the GPU queue. It creates the native projection, registers this object with it so
     * native code can reach its callback methods, and turns display on.
     */
    @Override
    public void projectionOnCreate(){
        _nodeProjection = ZYNativeLib.createLayerVideoEditor();
        ZYNativeLib.nodeProjectionSetEditor(_nodeProjection, this);
        ZYNativeLib.nodeProjectionDisplay(_nodeProjection, true);
    }

    /**
     * A null context clears the package name and APK path. Only a non-null context re-registers
     * this editor with the native projection, and setGPUDisplay relies on this when it adopts the
     * display's context.
     */
    public void setContext( Context context ){
        mContext = context;
        nativeContext = mContext;
        mPackageName = context != null ? context.getPackageName() : null;
        mApkPath = context != null ? context.getApplicationInfo().sourceDir : null;
        if(mContext != null){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionSetEditor(getProjection(), ZYVideoEditor.this);
                }
            });
        }
    }

    /**
     * The listener is also passed to the current display, so the display and the editor report to
     * the same listener.
     */
    public void setGPUViewListener(ZYGPUViewListener listener){
        mGPUViewListener = listener;
        if( mDisplay != null ){
            mDisplay.setGPUViewListener(listener);
        }
    }

    @Override
    public ZYGPUViewListener getListener() {
        return mGPUViewListener;
    }

    /**
     * Only drops the reference. Callbacks that check for null then do nothing, but the queued init
     * event from the listener constructors throws if it runs afterwards.
     */
    public void removeProjectionListener(){
        mGPUViewListener = null;
    }

    /**
     * Queued without waiting. After onDestroy the event is logged and dropped, never run.
     */
    @Override
    public void addGPUEvent(Runnable event) {
        if(_render != null){
            _render.addGPUEvent(event);
        }else{
            ResourcesUtils.pprintln("ZYVideoEditor", "===error:video editor has been destroyed.");
        }
    }

    /**
     * Used wherever the caller depends on the event having finished, such as reading
     * nativeTimelength. After onDestroy the event is also dropped with a log.
     */
    @Override
    public void waitGPUEvent(Runnable event) {
        if(_render != null){
            _render.waitGPUEvent(event);
        }else{
            ResourcesUtils.pprintln("ZYVideoEditor", "===error:video editor has been destroyed.");
        }
    }

    /**
     * Re-registers this editor as the open one with ZYUIUtils before making its projection current
     * on the GPU queue.
     */
    @Override
    public void makeCurrent() {
        ZYUIUtils.openVideoEditor(this);
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionMakeCurrent(getProjection());
            }
        });
    }

    @Override
    public void swapBuffers() {
        if(_render != null){
            _render.swapBuffers();
        }
    }

    @Override
    public long getProjection() {
        return _nodeProjection;
    }

    @Override
    public List<ZYSticker> getViews() {
        return stickers;
    }

    /**
     * Notifies the listener, ends the animation and recycles the node before checking membership.
     * The list entry, the display view and, for mosaics when not playing, a reflush change only if
     * the sticker was in the list.
     */
    @Override
    public void removeView(final ZYSticker sticker) {
        if(sticker == null) return;

        if(mGPUViewListener != null){
            mGPUViewListener.stickerOnRemoved(sticker);
        }

        sticker.endAnimation();
        sticker.recycleNode();

        if( stickers.contains(sticker) ){
            stickers.remove(sticker);
            if(mDisplay != null){
                mDisplay.removeZYView(sticker);
            }

            // 3: mosaic sticker
            if(sticker._type == ZYSticker.StickerType.StickerTypeMosaic && !starting ){
                // Removing a mosaic is followed by a video reflush unless playback is running,
                // matching the mosaic branch of addView.
                addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                });
            }
        }
    }

    /**
     * Null stickers and duplicates are ignored, duplicates with a log. The sticker is appended on
     * the caller thread, and its native node is attached later on the GPU queue by a call chosen
     * from its type.
     */
    @Override
    public void addView(final ZYSticker sticker) {
        if(sticker == null) return;

        if( stickers.contains(sticker) ){
            ResourcesUtils.pprintln( "ZYVideoEditor",
                    "ERROR: Sticker had been added before, cannot add twice." );
            return;
        }

        stickers.add(sticker);
        ResourcesUtils.pprintln( "ZYVideoEditor", "add sticker type =" + sticker._type );

        // 3: mosaic sticker, 4: light sticker
        if(sticker._type == ZYSticker.StickerType.StickerTypeMosaic ){
            if(!starting){
                addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionAddMosaic( getProjection(), sticker.getNode() );
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                });
            }else{
                addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionAddMosaic(getProjection(), sticker.getNode());
                    }
                });
            }
        }else if(sticker._type == ZYSticker.StickerType.StickerTypeLight){
            // Light stickers re-apply their current center through setCenter before their node is
            // attached.
            sticker.setCenter(sticker._center.x, sticker._center.y);
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddLight( getProjection(), sticker.getNode() );
                }
            });
        }else{
            // Every other sticker type goes through nodeProjectionAddView.
            addGPUEvent( new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddView( getProjection(), sticker.getNode() );
                }
            }  );
        }
        
        // Only visible stickers get a display view, and none while playing. An invisible sticker
        // stays in the list and the native tree without one.
        if( sticker.isVisible() && !starting ){
            if(mDisplay != null){
                mDisplay.addZYView(sticker);
            }
        }
    }

    /**
     * Ignored while output is allowed. The sizes are stored first, and the queued event reads the
     * fields when it runs, so a later call made before it runs wins.
     */
    @Override
    public void setRenderSize(int width, int height) {
        if(_allowOutput){
            ResourcesUtils.pprintln("ZYVideoEditor", "WARNING: cannot change render size when output data.");
            return ;
        }

        renderWidth  = width;
        renderHeight = height;

        ResourcesUtils.pprintln( "ZYVideoEditor", "setRenderSize ["+width + ", "+height+"]" );

        // Formats 8 and 9 need a stride that is a multiple of four: 1001 becomes (1001/4+1)*4 =
        // 1004, and 1000 stays as it is.
        if(outputPixelsFormat == 8 || outputPixelsFormat == 9) {
            if(outputPixelsStride % 4 != 0){
                outputPixelsStride = (outputPixelsStride/4 + 1) * 4;
            }
        }

        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                // Sets the global output resolution (no view argument) and the projection's stride
                // from the stored values.
                ZYNativeLib.ZYSetOutputResolution(null, renderWidth, renderHeight);
                ZYNativeLib.nodeProjectionSetOutputPixelsStride(getProjection(), outputPixelsStride);
            }
        });

        // With a display attached, the size is passed on to it. Without one, the display size
        // follows the render size only if it was never set.
        if(mDisplay != null){
            mDisplay.setRenderSize(width, height);
        }else{
            // 如果没有设置display的大小，就与renderSize一致
            if(displayWidth == 0 || displayHeight == 0){
                setDisplaySize(width, height);
            }
        }
    }

    @Override
    public Size getRenderSize() {
        return new Size(renderWidth, renderHeight);
    }

    /**
     * The size is stored even while output is allowed, where only a log warns, but the native
     * resize is then skipped. In display mode it is applied through waitGPUEvent, which reads the
     * fields at run time.
     */
    @Override
    public void setDisplaySize(int width, int height) {
        if(_allowOutput){
            ResourcesUtils.pprintln("ZYVideoEditor", "cannot setDisplaySize["+width+", "+height+"]. oldSize[" + displayWidth + ", " + displayHeight + "] allowOutput=true.");
        }
        displayWidth  = width;
        displayHeight = height;

        ResourcesUtils.pprintln("ZYVideoEditor", "setDisplaySize [" + width + ", " + height + "]");

        // 判断渲染设置方式 displayView | offScreen
        if(!_allowOutput){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionPrepareResize(getProjection(), displayWidth, displayHeight );
                }
            });
        }
    }

    /**
     * An attached display's surface size takes precedence over the stored fields.
     */
    @Override
    public Size getDisplaySize() {
        if(mDisplay != null){
            return mDisplay.getSurfaceSize();
        }
        return new Size(displayWidth, displayHeight);
    }

    /**
     * Drains pending GPU events first. It then refuses the call after destroy, for any display
     * class other than ZYGPUDisplayView, and for a non-null display while output is allowed. A
     * null display detaches the view, re-registers the editor and returns.
     */
    @Override
    public void setGPUDisplay(ZYGPUDisplay display){
        // 如果当前线程正在执行GPU Event，wait
        if(_render != null) _render.waitPendingEvents();
        if( _destroyFlag || _render == null ){
            ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: set display failed! zyvideoeditor has been destroy.");
            return ;
        }

        final ZYGPUDisplay oldDisplay = mDisplay;
        if( display != null && !(display instanceof ZYGPUDisplayView) ){
            ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: set unsupport kind of display: class name =" + display.getClass().getName());
            return ;
        }

        if( _allowOutput && display != null ){
            ResourcesUtils.pprintln("ZYVideoEditor", "WARNING: cannot set displayView when output data.");
            return ;
        }
        mDisplay = display;

        if(display != null){
            // Attach order: the renderer gets the view, the display gets this projection, and the
            // display's context replaces the editor's.
            _render.setDisplayView(display);
            mDisplay.setProjection(this);
            setContext( mDisplay.getViewContext() );

            Size size = mDisplay.getSurfaceSize();
            ResourcesUtils.pprintln("ZYVideoEditor", "setDisplay surface size [" + size.getWidth() + "," + size.getHeight() + "]");
        }else{
            // 清空当前显示的数据
            _render.setDisplayView(null);
        }
        // Queued on both attach and detach, so native code has the editor registered again after
        // the view changes.
        _render.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetEditor(getProjection(), ZYVideoEditor.this);
            }
        });
        if ( display == null )return;

        // A new display sets the display size to its surface and keeps an earlier render size. For
        // example, a render size of 1280x720 stays on a 1080x1920 surface, while 0x0 takes the
        // surface size.
        Size size = display.getSurfaceSize();
        setDisplaySize(size.getWidth(), size.getHeight());

        //  如果外部已经设置了renderSize, 就采用原来的
        if(this.renderWidth != 0 && this.renderHeight != 0){
            setRenderSize(renderWidth, renderHeight);
        }else{
            setRenderSize(size.getWidth(), size.getHeight());
        }
    }

    /**
     * Skipped in output mode. Otherwise the resize is applied on the GPU queue and the caller
     * waits for it.
     */
    @Override
    public void displayViewOnResize(final int width, final int height) {
        if ( _allowOutput ) return;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionResize(getProjection(), width, height);
            }
        });
    }

    /**
     * Native code writes width and height into the two-slot array. This call runs on the caller's
     * thread, not on the GPU queue.
     */
    @Override
    public Size getNativeFrameSize() {
        int[] intPtr = new int[2];
        ZYNativeLib.nodeProjectionGetNativeFrameSize(getProjection(), intPtr);

        return new Size( intPtr[0], intPtr[1] );
    }

    @Override
    public ZYGPUDisplay getGPUDisplay(){
        return mDisplay;
    }

    @Override
    public ZYGPUCore getRender() {
        return _render;
    }

    @Override
    public void requestRender() {
        if(_render != null){
            _render.requestRender();
        }
    }

    /**
     * Same as addGPUEvent: queued without waiting.
     */
    @Override
    public void performGPUEvent(Runnable event) {
        addGPUEvent(event);
    }

    @Override
    public void uiInvalidate() {
        if(mDisplay != null){
            mDisplay.invalidateView();
        }
    }

    @Override
    public void cancelPreviousGPUEvent() {
    }

    @Override
    public boolean renderSizeShouldChanged() {
        return true;
    }

    /**
     * Stored on the caller thread. The native record type is set without a view argument, on the
     * queue.
     */
    public void setRecordType(final int recordType){
        videoRecordType = recordType;
        addGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYGPUViewSetRecordType(null, recordType);
            }
        } );
    }

    /**
     * Values above 10, and 10 itself, are only logged. The value is still stored and sent to
     * native code.
     */
    public void setOutputPixelsFormat(final int pixelsFormat){
        outputPixelsFormat = pixelsFormat;
        if( pixelsFormat > 10 ){
            ResourcesUtils.pprintln("ZYVideoEditor", "unknown output pixels format " + pixelsFormat );
        }else if( pixelsFormat == 10 ){
            ResourcesUtils.pprintln("ZYVideoEditor", "unsupport output pixels format 10 [AlphaOnly]" );
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetOutputPixelsFormat(getProjection(), pixelsFormat);
            }
        });
    }

    /**
     * Stored and sent as given; the multiple-of-four rounding happens only in setRenderSize.
     */
    public void setOutputPixelsStride(final int pixelsStride){
        outputPixelsStride = pixelsStride;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetOutputPixelsStride(getProjection(), pixelsStride);
            }
        });
    }

    /**
     * Also changes how timeLengthForAllVideos and getVideoBaseTime count transitions on the Java
     * side.
     */
    public void setTransitionConnectMode(final int connectMode){
        transitionConnectMode = connectMode ;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetTransitionConnectMode( getProjection(), connectMode );
            }
        });
    }

    public void printNativeMemory() {
        ZYNativeLib.ZYPrintHeap();
    }

    public long getNativeMemory() {
        return ZYNativeLib.ZYGetNativeMemery();
    }

    public void addAssetImageFolder(String folder) {
        ResourcesUtils.addAssetImageFolder(folder);
    }

    public void addGlobalSearchPath(String path) {
        ResourcesUtils.addGlobalSearchPath(path);
    }

    public void addResImageFolder(String folder) {
        ResourcesUtils.addResFolder(folder);
    }

    public void setDefaultFontName(String ttfName) {
        ZYNativeLib.ZYSetSystemDefaultFontName(ttfName);
    }

    // 添加的sticker可见时会自动添加到显示界面，不需要显示的sticker设置 sticker.setVisible(false);
    public void addSticker(ZYSticker sticker){
        addView(sticker);
    }

    public void removeSticker(ZYSticker sticker){
        removeView(sticker);
    }

    /*  video methods */
    public void addVideo(final ZYVideo video){
        // Null videos and duplicates are ignored. The video is appended at once, and the native
        // add and the filter links follow on the GPU queue, reading isOpenVideoFilter and
        // isOpenVideoExposureTone when the event runs.
        if(video == null) return;

        if( videos.contains(video) ){
            ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: Video had been added before, cannot add twice." );
            return;
        }

        videos.add(video);

        // With no projection yet, the add is only queued. Once a projection exists, the caller
        // waits for the add.
        if(getProjection() == 0){
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddVideo(getProjection(), video.getNode());
                    if(isOpenVideoFilter){
                        ZYNativeLib.videoOpenLinkFilter(video.getNode());
                    }else{
                        ZYNativeLib.videoCloseLinkFilter(video.getNode());
                    }
                    if(isOpenVideoExposureTone){
                        ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
                    }else{
                        ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
                    }
                }
            });
        }else{
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddVideo(getProjection(), video.getNode());
                    if(isOpenVideoFilter){
                        ZYNativeLib.videoOpenLinkFilter(video.getNode());
                    }else{
                        ZYNativeLib.videoCloseLinkFilter(video.getNode());
                    }
                    if(isOpenVideoExposureTone){
                        ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
                    }else{
                        ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
                    }
                }
            });
        }

        // Editor-wide padding and rotation defaults, when set, are applied to the video after its
        // add has been handed to the queue.
        if(allVideosPaddingMode != -1){
            video.setVideoPaddingMode(allVideosPaddingMode);
        }
        if(allVideosRotationMode != -1){
            video.setVideoRotationMode(allVideosRotationMode);
        }
    }

    /**
     * Linear scan. Returns the first video with that tag, or null.
     */
    public ZYVideo getVideoByTag(int tag){
        ZYVideo targetVideo = null ;
        for( ZYVideo video : videos ){
            if(video.videoTag == tag){
                targetVideo = video ;
                break;
            }
        }
        return targetVideo;
    }

    /**
     * Maps a native node back to its Java video and is used by every native callback. Returns null
     * when the node is not in the list.
     */
    public ZYVideo getVideoByNode(long node){
        ZYVideo targetVideo = null ;
        for( ZYVideo video : videos ){
            if(video.getNode() == node){
                targetVideo = video;
                break;
            }
        }
        return targetVideo;
    }

    public ZYVideo firstVideo(){
        ZYVideo video = null;
        if(videos.size() > 0){
            video = videos.get(0);
        }
        return video;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1, while firstVideo and
     * lastVideo return null on an empty list.
     */
    public ZYVideo videoAtIndex(int index){
        return videos.get(index);
    }

    public int indexOfVideo(ZYVideo video){
        return videos.indexOf(video);
    }

    public ZYVideo lastVideo(){
        ZYVideo video = null;
        int lastIndex = videos.size() -1;
        if(lastIndex >= 0){
            video = videos.get(lastIndex);
        }
        return video ;
    }

    /**
     * The video leaves the list and its surface is released on the caller thread. Native removal
     * and node release follow together on the GPU queue, and the caller waits for them.
     */
    public void removeVideo(final ZYVideo video){
        if(video == null) return;

        videos.remove(video);
        video.releaseVideoSurface();

        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionRemoveVideo(getProjection(), video.getNode());
                video.releaseNode();
            }
        });
    }

    /**
     * Surfaces are released first on the caller thread. The list is cleared only inside the GPU
     * event, after native removal and node recycling, and the display views are removed there too.
     */
    public void removeAllVideos(){
        for( ZYVideo video : videos ){
            video.releaseVideoSurface();
        }
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionRemoveAllVideos(getProjection());
                for( ZYVideo video : videos ){
                    video.recycleNode();
                }
                videos.clear();
                if( mDisplay!=null){
                    mDisplay.removeAllZYViews();
                }
            }
        });
    }

    /**
     * Native code fills two slots with current video nodes, 0 meaning empty, and the video counts
     * as current if it fills either slot. Before the projection exists, only the first listed
     * video counts.
     */
    public boolean isVideoCurrent(ZYVideo video){
        if(video == null)return false;
        if(getProjection() == 0){
            // 返回第一个video
            ResourcesUtils.pprintln("ZYVideoEditor", "warning! isVideoCurrent before projection init");
            return videos.size() > 0 && videos.get(0) == video;
        }

        long[] vNodes = {0,0};
        ZYNativeLib.nodeProjectionCurrentVideos( getProjection(), vNodes );
        return vNodes[0] == video.getNode() || vNodes[1] == video.getNode();
    }

    /**
     * Returns the videos in slot order, slot 0 first. If slot 0 is 0 the list is empty even when
     * slot 1 is set, and a node not found in the list is skipped.
     */
    public List<ZYVideo> currentVideos(){
        if(getProjection() == 0){
            // 返回第一个video
            ResourcesUtils.pprintln("ZYVideoEditor", "warning! currentVideos() before projection init");
            List<ZYVideo> vs = new ArrayList<ZYVideo>();
            if(videos.size() > 0){
                vs.add(videos.get(0));
            }
            return vs;
        }

        long[] vNodes = {0,0};
        ZYNativeLib.nodeProjectionCurrentVideos( getProjection(), vNodes );
        List<ZYVideo> list = new ArrayList<ZYVideo>();
        if(vNodes[0] != 0){
            for( int i=0 ; i<2 ; i++ ){
                if( vNodes[i] != 0 ){
                    for( ZYVideo v : videos ){
                        if( vNodes[i] == v.getNode() ){
                            list.add(v);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Prefers the video in native slot 0. If slot 0 is empty, it falls back to the first video
     * covering the timeline's current time, and it returns null if neither matches.
     */
    public ZYVideo getCurrentVideo(){
        if(getProjection() == 0){
            // 返回第一个video
            ResourcesUtils.pprintln("ZYVideoEditor", "warning! getCurrentVideo() before projection init");
            return videos.size() > 0 ? videos.get(0) : null;
        }

        long[] vNodes = new long[2];
        ZYNativeLib.nodeProjectionCurrentVideos( getProjection(), vNodes );
        if(vNodes[0] != 0){
            for( ZYVideo v : videos ){
                if( vNodes[0] == v.getNode() ){
                    return v;
                }
            }
        }else{
            // Fallback used when native code reports no current video, for example between videos.
            List<ZYVideo> list = videosForTime( getTimelineCurrentTime() );
            if( list.size() > 0 ){
                return list.get(0);
            }
        }
        return null;
    }

    public int getVideoCount(){
        return videos.size();
    }

    /**
     * A null video is ignored. The crop is set on the queue and followed by a reflush unless
     * playback is running.
     */
    public void setVideoCropRect( final ZYVideo video, final float orgx, final float orgy, final float width, final float height) {
        if(video == null) return;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoSetCropRect(video.getNode(),orgx,orgy,width,height);
                if( !starting ){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
            }
        });
    }

    /**
     * The Java start and end are updated at once, so timeLengthForAllVideos sees the new range
     * before the native reset runs.
     */
    public void resetVideoTime( final ZYVideo video, final float startTime, final float endTime ){
        video.startTime = startTime ;
        video.endTime   = endTime ;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionResetVideoTime(getProjection(), video.getNode(), startTime, endTime);
            }
        });
    }

    /**
     * Each video covering globalTime gets its Java currentTime from a native query made on the
     * caller thread. The native seek is queued afterwards.
     */
    public void seekAtTime( final float globalTime ){
        List<ZYVideo> preparingVideos = videosForTime( globalTime );
        // 更新currentTime
        for( ZYVideo video : preparingVideos ){
            video.currentTime = video.videoTimeAtGlobalTime( globalTime );
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSeekTime(getProjection(), globalTime);
            }
        });
    }

    /**
     * Converts the video-local time to global time to update every video covering that point. The
     * native seek itself is given the local time.
     */
    public void seekVideoAtTime( final ZYVideo video, final float videoTime ){
        float globalTime = video.globalTimeAtVideoTime(videoTime);
        List<ZYVideo> preparingVideos = videosForTime( globalTime );
        for( ZYVideo v : preparingVideos ){
            v.currentTime = v.videoTimeAtGlobalTime( globalTime );
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSeekVideoTime(getProjection(), video.getNode(), videoTime);
            }
        });
    }

    /**
     * Only queued; unlike seekAtTime, it updates no Java currentTime.
     */
    public void dynamicSeekAtTime( final float globalTime ){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionDynamicSeekAtTime(getProjection(), globalTime);
            }
        });
    }

    public void prepareSeekTime(){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionPrepareSeekTime(getProjection());
            }
        });
    }

    public void dynamicSeekVideoAtTime( final ZYVideo video, final float time ){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionDynamicSeekVideoAtTime(getProjection(), video.getNode(), time );
            }
        });
    }

    /**
     * The Java names are updated first. timeLengthForAllVideos reads outTransitionName to decide
     * whether transitionDuration counts.
     */
    public void setVideoTransition(final ZYVideo video, final String inTransitionName, final String outTransitionName){
        video.inTransitionName = inTransitionName ;
        video.outTransitionName = outTransitionName ;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetVideoTransition(getProjection(), video.getNode(), inTransitionName, outTransitionName );
            }
        });
    }

    /**
     * Stored at once, so the Java time estimates use the new duration before the native update
     * runs.
     */
    public void setVideoTransitionDuration(final ZYVideo video, final float duration){
        video.transitionDuration = duration ;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetVideoTransitionDuration(getProjection(), video.getNode(), duration);
            }
        });
    }

    /**
     * Global native setting with no view argument, queued. isAllowDisplayOptimization reads it
     * back on the caller thread.
     */
    public void allowDisplayOptimization(final boolean allow){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYGPUViewAllowDisplayOptimization( null, allow );
            }
        });
    }

    public boolean isAllowDisplayOptimization(){
        return ZYNativeLib.ZYGPUViewIsAllowDisplayOptimization( null );
    }

    public void lockTouch(){
        if(mDisplay != null){
            mDisplay.lockTouch();
        }
    }

    public void unlockTouch(){
        if(mDisplay != null){
            mDisplay.unlockTouch();
        }
    }

    public void lockSticker( ZYSticker sticker ){
        if(mDisplay != null){
            mDisplay.lockZYView(sticker);
        }
    }

    /**
     * Only stickers already in the list are moved. Non-mosaic nodes are raised natively, and every
     * sticker, mosaics included, moves to the end of the list so topSticker returns it.
     */
    public void bringStickerToFront( final ZYSticker sticker ){
        if(sticker == null) return;
        if( containSticker(sticker) ){
            if( sticker._type != ZYSticker.StickerType.StickerTypeMosaic ){
                addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionBringSubviewToFront(getProjection(), sticker.getNode());
                    }
                });
            }
            stickers.remove(sticker);
            stickers.add(sticker);
        }
    }

    public int stickerCount(){
        return stickers.size();
    }

    public boolean containSticker( ZYSticker sticker ){
        return stickers.contains(sticker);
    }

    /**
     * Native clearing, ending animations, node release and clearing the list all happen in one
     * queued event, so stickerCount still counts the old stickers until it runs. Display views are
     * removed right away.
     */
    public void removeAllStickers(){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionClearAllStickers(getProjection());
                ZYNativeLib.nodeProjectionClearAllMosaics( getProjection() );
                for( ZYSticker sticker : stickers ){
                    sticker.endAnimation();
                    sticker.releaseNode();
                }
                stickers.clear();
                ZYNativeLib.nodeProjectionSetNeedDisplay( getProjection() );
            }
        });

        if(mDisplay != null){
            mDisplay.removeAllZYViews();
        }
    }

    /**
     * Last entry in the list, or null when it is empty.
     */
    public ZYSticker topSticker(){
        final int size = stickers.size();
        int last = size-1;
        return last>=0? stickers.get(last) : null;
    }

    /**
     * The display owns the selection; returns null without a display.
     */
    public ZYSticker currentSticker(){
        return mDisplay != null ? mDisplay.currentSelectedZYView() : null;
    }

    /**
     * Works like removeView but does not recycle the node, and the listener is told only when the
     * sticker was in the list.
     */
    public void dropSticker( final ZYSticker sticker ){
        if(sticker == null) return;

        sticker.endAnimation();
        if( stickers.contains(sticker) ){
            stickers.remove(sticker);
            if(mDisplay != null){
                mDisplay.removeZYView(sticker);
            }

            if( sticker._type == ZYSticker.StickerType.StickerTypeMosaic && !starting){
                addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                });
            }
            
            if(mGPUViewListener != null){
                mGPUViewListener.stickerOnRemoved(sticker);
            }
        }
    }

    /**
     * Same steps as the mosaic branch of addView, taking the typed sticker directly.
     */
    public void addMosaicSticker( final ZYMosaicSticker mosaicSticker ){
        if(mosaicSticker == null) return;

        if( stickers.contains(mosaicSticker) ){
            ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: Mosaic Sticker had been added before, cannot add twice." );
            return;
        }

        stickers.add(mosaicSticker);
        if( !starting ){
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddMosaic(getProjection(), mosaicSticker.getNode());
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
            });
        }else{
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAddMosaic(getProjection(), mosaicSticker.getNode());
                }
            });
        }

        if(mosaicSticker.isVisible() && !starting){
            if(mDisplay != null){
                mDisplay.addZYView(mosaicSticker);
            }
        }
    }

    /**
     * Matches on both tag and mosaic type, so a non-mosaic sticker with the same tag is skipped.
     * The cast relies on every mosaic-typed sticker being a ZYMosaicSticker.
     */
    public ZYMosaicSticker getMosaicStickerWithTag(int tag){
        ZYMosaicSticker result = null ;
        for( ZYSticker sticker : stickers ){
            if( sticker.tag == tag && sticker._type == ZYSticker.StickerType.StickerTypeMosaic ){
                result = (ZYMosaicSticker) sticker;
                break;
            }
        }
        return result;
    }

    public void removeMosaicWithTag(int tag){
        ZYMosaicSticker mosaic = getMosaicStickerWithTag(tag);
        if(mosaic != null){
            removeMosaicSticker(mosaic);
        }
    }

    /**
     * The display view, animation and node are handled first. Then come the list entry, a reflush
     * unless playback is running, and the listener callback, which is sent whether or not the
     * sticker was listed.
     */
    public void removeMosaicSticker( final ZYMosaicSticker mosaicSticker ){
        if(mDisplay != null){
            mDisplay.removeZYView(mosaicSticker);
        }
        mosaicSticker.endAnimation();
        mosaicSticker.recycleNode();

        stickers.remove(mosaicSticker);
        if( !starting ){
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
            });
        }

        if(mGPUViewListener != null){
            mGPUViewListener.stickerOnRemoved(mosaicSticker);
        }
    }

    //  在第一次reflush或start前，prepareInput可以提前进行异步地源解码
    public void prepareInputAtTime( final float globalTime ){
        addGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionPrepareInputForTime( getProjection(), globalTime );
            }
        } );
    }

    /**
     * Same as prepareInputAtTime, but also hands native code the buffer for output.
     */
    public void prepareInputAtTimeWithOutputBuffer(final float globalTime, final ByteBuffer outputBuffer){
        addGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionPrepareInputForTimeWithOutputBuffer( getProjection(), globalTime, outputBuffer );
            }
        } );
    }

    /**
     * Hands the buffer to native code on the queue rather than immediately.
     */
    public void configOutputBuffer( final ByteBuffer outputBuffer ){
        addGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionConfigOutputBuffer( getProjection(), outputBuffer );
            }
        } );
    }

    @Override
    public void reflush() {
        reflushVideo();
    }

    /**
     * Everything runs in one queued event: native clear, sticker recycling and list clear, all
     * four filter flags reset to off, global link and tone filters closed, global effect cleared,
     * and each video reset. Videos stay in the list.
     */
    public void clearAll() {
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionClear(getProjection());
                for( ZYSticker sticker : stickers ){
                    sticker.recycleNode();
                }
                stickers.clear();

                //清理filter恢复默认值
                isOpenGlobalFilter = false ;
                isOpenVideoFilter = false ;
                isOpenVideoExposureTone = false ;
                isOpenGlobalExposureTone = false ;

                ZYNativeLib.nodeProjectionCloseLinkFilter( getProjection() );
                ZYNativeLib.nodeProjectionCloseContrastToneFilter( getProjection() );
                ZYNativeLib.nodeProjectionSetEffectWithProgramName( getProjection(), null );
                for( ZYVideo video : videos ){
                    video.reset();
                }
            }
        });
    }

    /**
     * Null runnables are dropped instead of queued.
     */
    public void queueGLEvent( Runnable runnable ){
        if(runnable != null) {
            addGPUEvent( runnable );
        }
    }

    /**
     * Passes a program name and both shader sources to native code on the GPU queue.
     */
    public void addBuildProgram( final String name, final String vertexShader, final String fragmentShader ){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYAddProgram(name, vertexShader, fragmentShader);
            }
        });
    }

    /*  edit filter method */
    public void openFilter( final int type ){
        // Type 0 enables only the global link filter and turns it off on every video, 1 does the
        // reverse, and any other value enables both. The flags change on the caller thread, and
        // the native state is applied while the caller waits.
        if( type == 0 ){
            isOpenGlobalFilter = true ;
            isOpenVideoFilter  = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseLinkFilter(video.getNode());
                    }
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else if( type == 1 ){
            isOpenGlobalFilter = false ;
            isOpenVideoFilter  = true ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoOpenLinkFilter(video.getNode());
                    }
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else{
            isOpenGlobalFilter = true ;
            isOpenVideoFilter  = true ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoOpenLinkFilter(video.getNode());
                    }
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }
    }

    /**
     * Type 0 closes only the global filter, 1 only each video's, and anything else both. Unlike
     * openFilter, the other side is left as it was.
     */
    public void closeFilter( final int type ){
        if( type == 0 ){
            isOpenGlobalFilter = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else if( type == 1 ){
            isOpenVideoFilter = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseLinkFilter(video.getNode());
                    }
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else{
            isOpenGlobalFilter = false ;
            isOpenVideoFilter  = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseLinkFilter(video.getNode());
                    }
                    if(!starting){
                        // 刷新一下
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }
    }

    /**
     * Same pattern as openFilter, for the contrast-tone filter and its two flags.
     */
    public void openExposureTone( final int type ){
        if( type == 0 ){
            isOpenGlobalExposureTone = true ;
            isOpenVideoExposureTone = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionOpenContrastToneFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
                    }
                    //刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else if(type == 1){
            isOpenGlobalExposureTone = false ;
            isOpenVideoExposureTone  = true ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseContrastToneFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
                    }
                    //刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else{
            isOpenGlobalExposureTone = true ;
            isOpenVideoExposureTone  = true ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionOpenContrastToneFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoOpenContrastToneFilter(video.getNode());
                    }
                    //刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }
    }

    /**
     * Same pattern as closeFilter, for the contrast-tone filter.
     */
    public void closeExposureTone( final int type ){
        if( type == 0 ){
            isOpenGlobalExposureTone = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseContrastToneFilter(getProjection());
                    //刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else if(type == 1){
            isOpenVideoExposureTone = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
                    }
                    // 刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }else{
            isOpenGlobalExposureTone = false ;
            isOpenVideoExposureTone  = false ;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionCloseContrastToneFilter(getProjection());
                    for(ZYVideo video : videos){
                        ZYNativeLib.videoCloseContrastToneFilter(video.getNode());
                    }
                    //刷新
                    if(!starting){
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }
            });
        }
    }

    // global
    public void setGlobalLut( final int filterTag, final String lookupImageName, final int colums, final float strength ){
        // Stores the lookup as the global filter on the caller thread and clamps strength to
        // [0,1], so 1.5 gives 1.0 and -0.2 gives 0.0. The event re-applies the global filter's
        // open state from isOpenGlobalFilter before setting the lookup, then reports filterTag.
        filterName = "lookup" ;
        currentFilterTag = filterTag ;
        lutImageName = lookupImageName ;
        this.lutStrength = strength > 1.0f ? 1.0f : (strength < 0.0f ? 0.0f : strength) ;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if(isOpenGlobalFilter){
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                }else{
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                }
                // The event sends the field, not the argument, so a strength changed before it
                // runs is what native code receives.
                ZYNativeLib.nodeProjectionSetLookupFilter(getProjection(), lookupImageName, colums, lutStrength);
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(filterTag, null);
                }
            }
        });
    }

    /**
     * Keeps the current lookup image and reports currentFilterTag. Strength is clamped to [0,1] as
     * in setGlobalLut.
     */
    public void setGlobalLutStrength( final float strength ){
        this.lutStrength = strength > 1.0f ? 1.0f : (strength < 0.0f ? 0.0f : strength) ;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if(isOpenGlobalFilter){
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                }else{
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                }
                ZYNativeLib.nodeProjectionSetLookupFilterStrength(getProjection(), lutStrength);
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(currentFilterTag, null);
                }
            }
        });
    }

    // all values are clamped to [-1,1]
    public void setGlobalExposureTone(final float exposure,final float contrast,final float saturation, final float hue,final float temperature) {
        // Each value is clamped on the caller thread, so 1.4 becomes 1.0 and -3 becomes -1.0. The
        // event sends the stored fields and reports tag -1 for a tone change.
        this.exposure = exposure > 1.0f ? 1.0f : (exposure < -1.0f ? -1.0f : exposure) ;
        this.contrast = contrast > 1.0f ? 1.0f : (contrast < -1.0f ? -1.0f : contrast) ;
        this.saturation = saturation > 1.0f ? 1.0f : (saturation < -1.0f ? -1.0f : saturation) ;
        this.hue = hue > 1.0f ? 1.0f : (hue < -1.0f ? -1.0f : hue) ;
        this.temperature = temperature > 1.0f ? 1.0f : (temperature < -1.0f ? -1.0f : temperature) ;

        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if( isOpenGlobalExposureTone ){
                    ZYNativeLib.nodeProjectionOpenContrastToneFilter(getProjection());
                }else{
                    ZYNativeLib.nodeProjectionCloseContrastToneFilter(getProjection());
                }
                ZYNativeLib.nodeProjectionSetContrastToneFilter(getProjection(), ZYVideoEditor.this.exposure,
                        ZYVideoEditor.this.contrast, ZYVideoEditor.this.saturation, ZYVideoEditor.this.hue,
                        ZYVideoEditor.this.temperature);
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(-1, null);
                }
            }
        });
    }

    /**
     * Sends all five values as 0 through the same clamped path. Whether the filter is open is
     * still decided by isOpenGlobalExposureTone.
     */
    public void removeGlobalExposureTone() {
        setGlobalExposureTone( 0.0f, 0.0f,0.0f,0.0f,0.0f );
    }

    /**
     * Replaces the global effect by program name. A null name with tag -2 is what
     * removeGlobalFilter sends.
     */
    public void setGlobalFilterWithEffectName( final int filterTag, final String effectName ){
        filterName = effectName ;
        currentFilterTag = filterTag ;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if( isOpenGlobalFilter ){
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                }else{
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                }
                ZYNativeLib.nodeProjectionSetEffectWithProgramName( getProjection(), effectName );
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(filterTag, null);
                }
            }
        });
    }

    /**
     * Same as setGlobalFilterWithEffectName, but the effect is given as a group description.
     */
    public void setGlobalFilterWithEffectGroupDescription( final int filterTag, final String description ){
        filterName = description ;
        currentFilterTag = filterTag ;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if( isOpenGlobalFilter ){
                    ZYNativeLib.nodeProjectionOpenLinkFilter(getProjection());
                }else{
                    ZYNativeLib.nodeProjectionCloseLinkFilter(getProjection());
                }
                ZYNativeLib.nodeProjectionSetGroupEffectWithDescription( getProjection(), description );
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(filterTag, null);
                }
            }
        });
    }

    /**
     * The value is sent as its native node, and the listener gets currentFilterTag.
     */
    public void setGlobalFilterParam( final String param, final ZYValue value ){
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetEffectParam( getProjection(), param, value.getNode() );
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(currentFilterTag, null);
                }
            }
        });
    }

    /**
     * Sets a parameter on a named effect rather than on the current effect.
     */
    public void setGlobalFilterParamForEffect( final String effect, final String param, final ZYValue value ){
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetParamForFilter( getProjection(), effect, param, value.getNode() );
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null){
                    mGPUViewListener.applyFilterDone(currentFilterTag, null);
                }
            }
        });
    }

    public void removeGlobalFilter() {
        setGlobalFilterWithEffectName( -2, null );
    }

    //video
    public void setVideoLut(final ZYVideo video, final int filterTag, final String lookupImageName, final int colums, final float lutStrength) {
        //开启filter
        waitGPUEvent(new Runnable() {
            // Unlike setGlobalLut, the video's Java fields are written inside this event. A null
            // video means the one getCurrentVideo reports when the event runs, and the listener is
            // told only if a target was found. The link filter's open state is re-applied to every
            // video from isOpenVideoFilter first.
            @Override
            public void run() {
                if(isOpenVideoFilter){
                    //打开所有的 video filter
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoOpenLinkFilter(video1.getNode());
                    }
                }else {
                    //关闭所有的video filter
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoCloseLinkFilter(video1.getNode());
                    }
                }
                ZYVideo targetVideo = null ;
                if ( video != null ) {
                    targetVideo = video ;
                    //调用filer设置
                    targetVideo.lutStrength = lutStrength > 1.0f ? 1.0f : (lutStrength < 0.0f ? 0.0f : lutStrength);
                    targetVideo.filterName = "lookup";
                    targetVideo.lutImageName = lookupImageName;
                    targetVideo.currentFilterTag = filterTag ;
                    ZYNativeLib.videoSetLookupFilter(video.getNode(), lookupImageName, colums, targetVideo.lutStrength);
                } else {
                    // 对当前正在播放的设置
                    targetVideo = getCurrentVideo();
                    if(targetVideo != null){
                        targetVideo.lutStrength = lutStrength > 1.0f ? 1.0f : (lutStrength < 0.0f ? 0.0f : lutStrength);
                        targetVideo.filterName = "lookup";
                        targetVideo.lutImageName = lookupImageName;
                        targetVideo.currentFilterTag = filterTag ;
                        ZYNativeLib.videoSetLookupFilter(targetVideo.getNode(), lookupImageName, colums, targetVideo.lutStrength);
                    }
                }
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(filterTag, targetVideo);
                }
            }
        });
    }

    // video contrasttone, all values are clamped to [-1,1]
    public void setVideoExposureTone(final ZYVideo video,final float exposure,final float contrast,final float saturation, final float hue,final float temperature) {
        // A null video targets the current video at run time. Each value is clamped into [-1,1] on
        // the video's fields before being sent, and every video's tone filter state is re-applied
        // first.
        ResourcesUtils.pprintln("ZYVideoEditor", "video exp="+exposure+" cnt="+contrast+" sat="+saturation+" hue="+hue+" tem="+temperature);
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if( isOpenVideoExposureTone ){
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoOpenContrastToneFilter(video1.getNode());
                    }
                }else {
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoCloseContrastToneFilter(video1.getNode());
                    }
                }
                ZYVideo targetVideo = video ;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    targetVideo.exposure = exposure > 1.0f ? 1.0f : (exposure < -1.0f ? -1.0f : exposure) ;
                    targetVideo.contrast = contrast > 1.0f ? 1.0f : (contrast < -1.0f ? -1.0f : contrast) ;
                    targetVideo.saturation = saturation > 1.0f ? 1.0f : (saturation < -1.0f ? -1.0f : saturation) ;
                    targetVideo.hue = hue > 1.0f ? 1.0f : (hue < -1.0f ? -1.0f : hue) ;
                    targetVideo.temperature = temperature > 1.0f ? 1.0f : (temperature < -1.0f ? -1.0f : temperature) ;
                    ResourcesUtils.pprintln("ZYVideoEditor", "video native exp="+exposure+" cnt="+contrast+" sat="+saturation+" hue="+hue+" tem="+temperature);
                    ZYNativeLib.videoSetContrastTone(targetVideo.getNode(), targetVideo.exposure, targetVideo.contrast, targetVideo.saturation, targetVideo.hue, targetVideo.temperature);
                }

                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }

                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(-1, targetVideo);
                }
            }
        });
    }

    public void removeVideoExposureTone(final ZYVideo video) {
         setVideoExposureTone(video, 0.0f, 0.0f,0.0f,0.0f,0.0f);
    }

    /**
     * Strength is clamped to [0,1] on the target video, and the callback reports that video's own
     * currentFilterTag.
     */
    public void setVideoLutStrength(final ZYVideo video,final float lutStrength) {
        //开启filter
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if(isOpenVideoFilter){
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoOpenLinkFilter(video1.getNode());
                    }
                }else{
                    for(ZYVideo video1 : videos){
                        ZYNativeLib.videoCloseLinkFilter(video1.getNode());
                    }
                }
                ZYVideo targetVideo = video;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    targetVideo.lutStrength = lutStrength > 1.0f ? 1.0f : (lutStrength < 0.0f ? 0.0f : lutStrength);
                    ZYNativeLib.videoSetLookupFilterStrength(targetVideo.getNode(), targetVideo.lutStrength);
                }
                //刷新
                if(!starting){
                    ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                }
                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(targetVideo.currentFilterTag, targetVideo);
                }
            }
        });
    }

    // 传项目中的针对globalTone的值，如果需要单独设置，采用global进行设置
    public void setExposure(float exposure) {
        // The parameter shadows the field, so only exposure changes. The other four values come
        // from the stored global values and go through the same clamp.
        setGlobalExposureTone(exposure, contrast,saturation,hue,temperature);
    }

    public void setContrast(float contrast) {
        setGlobalExposureTone(exposure,contrast,saturation,hue,temperature);
    }

    public void setSaturation(float saturation) {
        setGlobalExposureTone(exposure,contrast,saturation,hue,temperature);
    }

    public void setHue(float hue) {
        setGlobalExposureTone(exposure,contrast,saturation,hue,temperature);
    }

    public void setTemperature(float temperature) {
        setGlobalExposureTone(exposure,contrast,saturation,hue,temperature);
    }

    /*  filter for video  */
    public void setVideoFilterWithEffectName( final ZYVideo video, final int filtertag,final String effectName ){
        // Only the target video's link filter is re-applied here, not every video's as in
        // setVideoLut. The video's filter name and tag are recorded inside the event.
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYVideo targetVideo = video;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    //调用filer设置
                    targetVideo.filterName = effectName ;
                    targetVideo.currentFilterTag = filtertag ;
                    if( isOpenVideoFilter){
                        ZYNativeLib.videoOpenLinkFilter(targetVideo.getNode());
                    }else {
                        ZYNativeLib.videoCloseLinkFilter(targetVideo.getNode());
                    }
                    ZYNativeLib.videoSetEffectWithProgramName( targetVideo.getNode(), effectName );
                    //刷新
                    if(!starting) {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }

                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(filtertag, targetVideo);
                }

            }
        });
    }

    /**
     * Same as setVideoFilterWithEffectName, but the effect is given as a group description.
     */
    public void setVideoFilterWithEffectGroupDescription( final ZYVideo video, final int filterTag, final String description ){
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYVideo targetVideo = video;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    //调用filer设置
                    targetVideo.filterName = description ;
                    targetVideo.currentFilterTag = filterTag ;
                    if( isOpenVideoFilter){
                        ZYNativeLib.videoOpenLinkFilter(targetVideo.getNode());
                    }else {
                        ZYNativeLib.videoCloseLinkFilter(targetVideo.getNode());
                    }
                    ZYNativeLib.videoSetEffectWithDescription( targetVideo.getNode(), description );
                    //刷新
                    if(!starting) {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }

                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(filterTag, targetVideo);
                }
            }
        });
    }

    /**
     * Without a target video, nothing is sent and no callback fires.
     */
    public void setVideoFilterParam( final ZYVideo video, final String param, final ZYValue value ){
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYVideo targetVideo = video;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    ZYNativeLib.videoSetEffectParams(targetVideo.getNode(), param, value.getNode());
                    //刷新
                    if(!starting) {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }

                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(targetVideo.currentFilterTag, targetVideo);
                }
            }
        });
    }

    /**
     * Sets a parameter on a named effect of the target video rather than on its current effect.
     */
    public void setVideoFilterParamForEffect( final ZYVideo video, final String effect, final String param, final ZYValue value ){
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYVideo targetVideo = video;
                if(targetVideo == null){
                    targetVideo = getCurrentVideo();
                }
                if(targetVideo != null){
                    ZYNativeLib.videoSetParamsForFilter(targetVideo.getNode(), effect, param, value.getNode());
                    //刷新
                    if(!starting) {
                        ZYNativeLib.nodeProjectionVideoReflush(getProjection());
                    }
                }

                if(mGPUViewListener != null && targetVideo != null){
                    mGPUViewListener.applyFilterDone(targetVideo.currentFilterTag, targetVideo);
                }
            }
        });
    }

    /**
     * Tag -2 and a null effect name, as removeGlobalFilter does for the global effect.
     */
    public void removeVideoFilter(final ZYVideo video) {
        setVideoFilterWithEffectName(video, -2, null);
    }

    //  lut mode
    public void applyLutFilterForBitmap( final int filterTag, final String lookupImageName,
                                         final Bitmap src, final float fScale ){
        // Ends all sticker animations first. On the queue, it copies the bitmap's pixels into a
        // heap buffer and sends them with stride equal to the width, length width*height*4 and
        // format code 0. The output size is the input scaled and truncated, at least 1: 1080x1920
        // at 0.5 gives 540x960, and at 0.0001 gives 1x1.
        final ZYVideoEditor editor = this ;
        for( ZYSticker sticker : editor.stickers){
            sticker.endAnimation();
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                int iWidth      = src.getWidth();
                int iHeight     = src.getHeight();
                int iBufferSize = src.getByteCount();
                int oWidth      = (int)(iWidth * fScale);
                int oHeight     = (int)(iHeight * fScale);

                if( oWidth <= 0 ){
                    oWidth = 1 ;
                }

                if( oHeight <= 0 ){
                    oHeight = 1 ;
                }

                // Sized from getByteCount so copyPixelsToBuffer has room for every pixel byte of
                // the bitmap.
                final ByteBuffer buffer = ByteBuffer.allocate( iBufferSize );
                src.copyPixelsToBuffer(buffer);
                byte[] data = buffer.array();
                ZYNativeLib.nodeProjectionApplyLutFilterForPxiels(
                        getProjection(),
                        filterTag,
                        lookupImageName,
                        data,
                        iWidth,
                        iWidth,
                        iHeight,
                        iWidth * iHeight * 4,
                        0,
                        oWidth,
                        oHeight
                );
            }
        });
    }

    /**
     * The caller supplies raw pixels, stride, height and format, and the length passed on is the
     * whole array. The output size follows the same scale and minimum-1 rule as
     * applyLutFilterForBitmap.
     */
    public void applyLutFilterForPixels(final int filterTag,
                                        final String lookupImageName,
                                        final byte[] srcPixelsData,
                                        final int srcPixelsWidth,
                                        final int srcPxielsStride,
                                        final int srcPixelsHeight,
                                        final int srcPixelsFormat,
                                        final float fScale ){
        final ZYVideoEditor editor = this ;
        for( ZYSticker sticker : editor.stickers){
            sticker.endAnimation();
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                int iWidth      = srcPixelsWidth;
                int iHeight     = srcPixelsHeight;

                int oWidth      = (int)(iWidth * fScale);
                int oHeight     = (int)(iHeight * fScale);

                if( oWidth <= 0 ){
                    oWidth = 1 ;
                }

                if( oHeight <= 0 ){
                    oHeight = 1 ;
                }

                ZYNativeLib.nodeProjectionApplyLutFilterForPxiels(
                        getProjection(),
                        filterTag,
                        lookupImageName,
                        srcPixelsData,
                        srcPixelsWidth,
                        srcPxielsStride,
                        srcPixelsHeight,
                        srcPixelsData.length,
                        srcPixelsFormat,
                        oWidth,
                        oHeight
                );
            }
        });
    }

    // prepare the filter bitmap as a framebuffer, or release it when bitmap is null
    public void prepareFilterBitmap( final Bitmap bitmap, final float scalar ){
        // Both branches wait on the queue. A new bitmap first releases any previous framebuffer so
        // that only one is held; a null bitmap releases the current one and resets the field to 0.
        Iterator<ZYSticker> it = stickers.iterator();
        while ( it.hasNext()){
            ZYSticker sticker = it.next();
            sticker.endAnimation();
        }

        if( bitmap != null ){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    if(_filterBitmapFB != 0){
                        ZYNativeLib.ZYRelease(_filterBitmapFB);
                    }
                    _filterBitmapFB = ZYNativeLib.framebufferForBitmap( bitmap, scalar );
                }
            });
        }else{
            waitGPUEvent( new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYRelease(_filterBitmapFB);
                    _filterBitmapFB = 0;
                }
            } );
        }
    }

    /**
     * Checks for a prepared framebuffer on the caller thread and throws NullPointerException
     * without one. With force the caller waits for the filter; otherwise it is only queued and
     * reads _filterBitmapFB when it runs.
     */
    public void applyLutFilterForPrepareBitmap(final int filterTag, final String lookupImageName, boolean force) {
        if(_filterBitmapFB == 0){
            throw new NullPointerException("ERROR: You should prepareFilterBitmap first.");
        }

        if( force ){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {

                    ZYNativeLib.nodeProjectionApplyFilterForFramebuffer(
                            getProjection(),
                            filterTag,
                            lookupImageName,
                            _filterBitmapFB
                    );
                }
            });
        }else {
            addGPUEvent(new Runnable() {
                @Override
                public void run() {

                    ZYNativeLib.nodeProjectionApplyFilterForFramebuffer(
                            getProjection(),
                            filterTag,
                            lookupImageName,
                            _filterBitmapFB
                    );
                }
            });
        }
        
    }    

    /*  projection colleciton */
    public void allowDataOutput(final boolean allow){
        // Stores the flag, then sets it natively and starts the projection. If a projection
        // already exists, these two native calls run directly on the calling thread; before that,
        // they are run on the queue while the caller waits.
        _allowOutput = allow;
        if(getProjection() != 0){
            ZYNativeLib.nodeProjectionAllowDataOutput( getProjection(), allow );
            ZYNativeLib.nodeProjectionStart( getProjection() );
        }else{
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionAllowDataOutput( getProjection(), allow );
                    ZYNativeLib.nodeProjectionStart( getProjection() );
                }
            });
        }
    }

    /**
     * Reports the Java flag set by allowDataOutput.
     */
    @Override
    public boolean isAllowDataOutput(){
        return _allowOutput;
    }

    /**
     * Does nothing in output mode. Otherwise it queues a reflush plus a display refresh; the
     * renderer's surface callback and onResume both use it.
     */
    public void reflushVideo() {
        if( !_allowOutput ){
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionVideoReflush( getProjection() );
                    ZYNativeLib.nodeProjectionDisplay( getProjection(), true );
                }
            });
        }
    }

    /**
     * Same as reflushVideo, but the caller waits for it.
     */
    public void waitReflush(){
        if( !_allowOutput ){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionVideoReflush( getProjection() );
                    ZYNativeLib.nodeProjectionDisplay( getProjection(), true );
                }
            });
        }
    }

    /**
     * Targets native slot 0 only, or the first listed video before the projection exists. Nothing
     * happens if slot 0 matches no video.
     */
    public void setCurrentVideoPaddingMode( int paddingMode ){
        if(getProjection() == 0){
            // 返回第一个video
            ResourcesUtils.pprintln("ZYVideoEditor", "warning! setCurrentVideoPaddingMode with projection not init");
            if(videos.size() > 0){
                videos.get(0).setVideoPaddingMode(paddingMode);
            }
        }else {
            // Only slot 0 is used, even when slot 1 also holds a current video.
            long[] vNodes = new long[2];
            ZYNativeLib.nodeProjectionCurrentVideos(getProjection(), vNodes);
            long node = vNodes[0];
            ZYVideo targetVideo = null;
            for (ZYVideo video : videos) {
                if (video.getNode() == node) {
                    targetVideo = video;
                    break;
                }
            }

            if (targetVideo != null) {
                targetVideo.setVideoPaddingMode(paddingMode);
            }
        }
    }

    /**
     * Stores the default for videos added later and applies it to each video already present. -1
     * only clears the default and leaves existing videos as they are.
     */
    public void setAllVideosPaddingMode( final int paddingMode ){
        final ZYVideoEditor editor = this ;
        editor.allVideosPaddingMode = paddingMode;
        if(paddingMode != -1 && !editor.videos.isEmpty()) {
            for (final ZYVideo video : editor.videos) {
                video.setVideoPaddingMode(paddingMode);
            }
        }
    }

    /**
     * Same targeting as setCurrentVideoPaddingMode: native slot 0, or the first video before the
     * projection exists.
     */
    public void setCurrentVideoRotationMode( final int rotationMode ){
        if(getProjection() == 0){
            // 返回第一个video
            ResourcesUtils.pprintln("ZYVideoEditor", "warning! setCurrentVideoRotationMode with projection not init");
            if(videos.size() > 0){
                videos.get(0).setVideoRotationMode(rotationMode);
            }
        }else {
            long[] vNodes = new long[2];
            ZYNativeLib.nodeProjectionCurrentVideos(getProjection(), vNodes);
            long node = vNodes[0];
            ZYVideo targetVideo = null;
            for (ZYVideo video : videos) {
                if (video.getNode() == node) {
                    targetVideo = video;
                    break;
                }
            }
            if (targetVideo != null) {
                targetVideo.setVideoRotationMode( rotationMode );
            }
        }
    }

    /**
     * Same rule as setAllVideosPaddingMode: stored as the default, applied to existing videos
     * unless it is -1.
     */
    public void setAllVideosRotationMode( final int rotationMode ){
        final ZYVideoEditor editor = this ;
        editor.allVideosRotationMode = rotationMode;
        if(rotationMode != -1 && !editor.videos.isEmpty()) {
            for (final ZYVideo video : editor.videos) {
                video.setVideoRotationMode(rotationMode);
            }
        }
    }

    /**
     * Ends each sticker's animation; start uses it.
     */
    public void removeAllStickersAnimation(){
        Iterator<ZYSticker> it = stickers.iterator();
        while ( it.hasNext() ){
            ZYSticker sticker = it.next();
            sticker.endAnimation();
        }
    }

    /**
     * Sets starting first so later edits skip reflushes, starts the display, ends sticker
     * animations, resets each video's input count, logs the estimated length, then waits for the
     * native start. In output mode recording starts on the record surface and its frame listener
     * is attached again.
     */
    public void start() {
        starting = true;
        if(mDisplay != null){
            mDisplay.start();
        }

        removeAllStickersAnimation();
        for( ZYVideo video : videos ){
            // recordRuntimeListener reports no available frame until the first video's count rises
            // above 0 again.
            video.recordInputCount = 0;
        }
        ResourcesUtils.pprintln("ZYVideoEditor", "---------start......");
        ResourcesUtils.pprintln( "ZYVideoEditor","---------all videos timelength = " + timeLengthForAllVideos() );
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionStart(getProjection());
            }
        });
        if(_allowOutput){
            if(recordSurface != null){
                recordSurface.startRecord();
                recordSurface.setRuntimeListener( recordRuntimeListener );
            }else{
                ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: starting output without init recordSurface first." );
            }
        }
    }

    @Override
    public boolean isStarting(){
        return starting;
    }

    /**
     * Mirror of start: clears starting, stops the display, stops recording in output mode, ends
     * animations, then waits for the native stop.
     */
    public void stop() {
        starting = false;
        if(mDisplay != null){
            mDisplay.stop();
        }
        ResourcesUtils.pprintln("ZYVideoEditor", "----stop. allowOutput="+_allowOutput );
        if(_allowOutput){
            if(recordSurface != null){
                recordSurface.stopRecord();
            }else{
                ResourcesUtils.pprintln("ZYVideoEditor", "ERROR: stopping output, not found recordSurface." );
            }
        }

        //清理所有sticker的动画
        for( ZYSticker sticker : stickers ){
            sticker.endAnimation();
        }
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionStop( getProjection() );
            }
        });
    }

    /**
     * Asks native code, on the caller thread, for up to two nodes covering the time. Matching
     * videos are returned in list order, not slot order, and nothing is returned when slot 0 is 0.
     */
    public List<ZYVideo> videosForTime( final float time ){
        List<ZYVideo> list = new ArrayList<ZYVideo>();
        final long[] nodes = {0,0};
        ZYNativeLib.nodeProjectionGetVideosForTime(getProjection(), time, nodes);
        Iterator<ZYVideo> it = videos.iterator();
        while ( it.hasNext() ){
            ZYVideo curVideo = it.next();
            if(nodes[0] != 0){
                if( nodes[0] == curVideo.getNode() ){
                    list.add(curVideo);
                }else if( nodes[1] == curVideo.getNode() ){
                    list.add(curVideo);
                }
            }
        }
        return list;
    }

    /**
     * Java-side estimate of the total length. Each video lasts (endTime-startTime)/speed, and each
     * video but the last adds, ignores or subtracts its out-transition duration per
     * transitionConnectMode. Example: 10, 8 and 6 s at speed 1 with 1 s transitions on the first
     * two give 9, 16, 22 in mode 0, a total of 26 in mode 2 and 24 in mode 1. With no videos it
     * returns 0 and leaves timelength unchanged.
     */
    public float timeLengthForAllVideos(){
        if( videos.isEmpty() ){
            return 0.0f;
        }
        timelength = 0.0f;
        float base = 0.0f;
        int  i = 0;
        int size = videos.size();
        for( ZYVideo video : videos ){
            float trans = 0.0f;
            // The transition counts only if its program takes more than one input, as reported by
            // native code.
            if( video.outTransitionName != null && ZYNativeLib.ZYTransitionInputCountForProgram(video.outTransitionName)> 1 ){
                trans = video.transitionDuration;
            }

            float totalTime = (video.endTime - video.startTime)/video.speed;
            // Durations above 100000 s are logged but still counted.
            if (totalTime > 100000.0f) {
                ResourcesUtils.pprintln("timeLengthForAllVideos", "video["+video.videoTag+"] duration too large, startTime=" + video.startTime
                        + ", endTime="+video.endTime);
            }
            if( i == size-1 ){
                // 最后一个Video不用加
                timelength = base + totalTime;
            }else{
                // 其他的: 2 两端相加, 1 直接连接, 其余减去转场时长
                if(transitionConnectMode == 2){
                    timelength = base +  totalTime + trans;
                }else if(transitionConnectMode == 1){
                    timelength = base + totalTime;
                }else{
                    timelength = base + totalTime - trans;
                }
            }
            ResourcesUtils.pprintln( "ZYVideoEditor",
            "video["+i+"] startTime=" + video.startTime + " endTime="+video.endTime +
            " range["+base+","+timelength+"] speed="+video.speed);

            base = timelength;
            i++;
        }
        return timelength;
    }

    /**
     * Computes the same sum as timeLengthForAllVideos but stops at the given video and returns the
     * total before it. In the 10, 8 and 6 s example with mode 0, the third video starts at 16. A
     * video not in the list gives 0 with a log.
     */
    public float getVideoBaseTime(ZYVideo videoToRecord) {
        float base = 0.0f;
        int  i = 0;
        float tmp = 0.0f;
        boolean find = false;
        int count = videos.size();
        for( ZYVideo video : videos ){
            tmp = base;
            float trans = 0.0f;
            if( video.outTransitionName != null && ZYNativeLib.ZYTransitionInputCountForProgram(video.outTransitionName)>1 ){
                trans = video.transitionDuration;
            }

            float totalTime = (video.endTime - video.startTime)/video.speed;
            if (totalTime > 100000.0f) {
                ResourcesUtils.pprintln("getVideoBaseTime", "video["+video.videoTag+"] duration too large, startTime=" + video.startTime
                        + ", endTime="+video.endTime);
            }
            if( i == count-1 ){
                // 最后一个Video不用加
                base += totalTime;
            }else{
                // 其他的
                if (transitionConnectMode == 2){
                    base += totalTime + trans;
                }else if(transitionConnectMode == 1){
                    base += totalTime;
                }else {
                    base += totalTime - trans;
                }
            }

            // The running sum already includes this video, so it is rolled back to the value saved
            // at the top of the loop.
            if( videoToRecord == video ){
                find = true ;
                base = tmp ;
                break;
            }
            i++;
        }

        if(!find){
            ResourcesUtils.pprintln( "getVideoBaseTime", "error! video has not add to ZYVideoEditor" );
            base = 0.0f;
        }

        return base;
    }

    /**
     * Asks native code when the projection exists and waits for the result in nativeTimelength.
     * Otherwise it returns the Java estimate.
     */
    public float getNativeTimeLength(){
        nativeTimelength = 0.0f;

        if(getProjection() != 0){
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    nativeTimelength = ZYNativeLib.nodeProjectionGetNativeAllVideosTimeLength(getProjection());
                }
            });
        }else{
            nativeTimelength = timeLengthForAllVideos();
        }

        return nativeTimelength;
    }

    /**
     * Asks native code for the video's base time when the projection exists, waiting for it.
     * Otherwise it uses the Java-side getVideoBaseTime.
     */
    public float getVideoNativeBaseTime(final ZYVideo videoToRecord){
        if(getProjection() != 0){
            nativeTmpTime = 0.0f;
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    nativeTmpTime = ZYNativeLib.videoGetBaseTime(videoToRecord.getNode());
                }
            });
        }else{
            nativeTmpTime = getVideoBaseTime(videoToRecord);
        }
        return nativeTmpTime;
    }

    /**
     * Both videos must be in the list. The mover is removed first, then re-inserted right after
     * the target: in [A,B,C], moving A after C gives [B,C,A] and moving C after A gives [A,C,B].
     * The native move is queued with the same pair.
     */
    public void moveVideoAfterVideo( final ZYVideo willMoveVideo, final ZYVideo afterVideo ){

        if( videos.contains(willMoveVideo) && videos.contains(afterVideo) ){
            videos.remove(willMoveVideo);
            int index = videos.indexOf(afterVideo);
            if( index == videos.size() -1 ){
                videos.add(willMoveVideo);
            }else{
                videos.add(index+1, willMoveVideo);
            }
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionMoveVideoAfterVideo(getProjection(), willMoveVideo.getNode(), afterVideo.getNode() );
                }
            });
        }
    }

    /**
     * In [A,B,C], moving C before A first removes C to give [A,B]; A is then at index 0, so the
     * result is [C,A,B]. The native move is queued afterwards.
     */
    public void moveVideoBeforeVideo( final ZYVideo willMoveVideo, final ZYVideo beforeVideo ){
        if( videos.contains(willMoveVideo) && videos.contains(beforeVideo) ){
            videos.remove(willMoveVideo);
            int index = videos.indexOf(beforeVideo);
            videos.add(index, willMoveVideo);
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionMoveVideoBeforeVideo(getProjection(), willMoveVideo.getNode(), beforeVideo.getNode() );
                }
            });
        }
    }

    /**
     * Duplicates are refused. An index past the end is logged, and ArrayList.add then throws
     * IndexOutOfBoundsException before anything is queued. Inside the event, editor-wide padding
     * and rotation defaults are written directly to the video fields and the native node.
     */
    public void insertVideoAtIndex(final ZYVideo video, final int index){
        // 如果要插入的Video已经加入，报错
        if( videos.contains(video) ){
            ResourcesUtils.pprintln( "ZYVideoEditor", "ERROR: insert video("+video.videoTag+") at index " + index +" failed! video has been in queue." );
            return;
        }

        if( index > videos.size()){
            ResourcesUtils.pprintln("ZYVideoEditor", "ERROR=======Insert video at index "+index+", but video count=" + videos.size() );
        }

        videos.add( index, video );
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionInsertVideoAtIndex(getProjection(), video.getNode(), index );
                ResourcesUtils.pprintln("ZYVideoEditor", "2 insert video ["+video.videoTag+"] done" );
                if(allVideosPaddingMode != -1){
                    video.paddingMode = allVideosPaddingMode;
                    ZYNativeLib.videoSetPaddingMode(video.getNode(), allVideosPaddingMode);
                }
                if(allVideosRotationMode != -1){
                    video.rotationMode = allVideosRotationMode;
                    ZYNativeLib.videoSetRotationMode(video.getNode(), allVideosRotationMode);
                }
            }
        });
    }

    /**
     * Stored, then applied on the queue while the caller waits.
     */
    public void setPreview(final boolean preview ){
        this.preview = preview ;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetVideoPreview(getProjection(), preview);
            }
        });
    }

    /**
     * Runs on the caller's thread without going through the queue.
     */
    public void setInputDebug( boolean able ){
        ZYNativeLib.nodeProjectionSetInputDebug(getProjection(), able);
    }

    public void setOutputDebug( boolean able ){
        ZYNativeLib.nodeProjectionSetInputDebug(getProjection(), able);
    }

    /**
     * The Java flag is stored at once, but isTimelineEnable asks native code instead of reading
     * this flag.
     */
    public void setEnableTimeline( final boolean enable ){
        this.timelineEnable = enable;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetEnableTimeline( getProjection(), enable );
            }
        });
    }

    public boolean isTimelineEnable(){
        return ZYNativeLib.nodeProjectionIsTimelineEnable( getProjection() );
    }

    public void setTimelineCurrentTime( final float currentTime){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionSetTimelineCurrentTime( getProjection(), currentTime );
            }
        });
    }

    /**
     * Read from native code on the caller thread; getCurrentVideo uses it as a fallback.
     */
    public float getTimelineCurrentTime(){
        return ZYNativeLib.nodeProjectionGetTimelineCurrentTime(getProjection());
    }

    /**
     * Ends every sticker animation, then queues a native state restore.
     */
    public void cancelAnimationEndingStates() {
        for ( ZYSticker sticker : stickers ){
            sticker.endAnimation();
        }

        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeProjectionRestoreState(getProjection());
            }
        });
    }

    /**
     * Runs onDestroy if it has not run yet; the destroy flag turns a repeat into a no-op.
     */
    @Override
    protected void finalize() throws Throwable{
        onDestroy();
        super.finalize();
    }

    //-------------------------RecordSurface方法-----------------------------------------
    private void setOutputResolution( final int outputWidth ,final int outputHeight ){
        // The stride is set to the width in pixels with no rounding, then the resolution and
        // stride go to native code on the queue.
        outputPixelsStride = outputWidth;
        addGPUEvent( new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYSetOutputResolution(null, outputWidth, outputHeight);
                ZYNativeLib.nodeProjectionSetOutputPixelsStride( getProjection(), outputPixelsStride );
            }
        } );
    }

    /**
     * throw null raises NullPointerException for a null surface. The first call creates the record
     * surface on the queue with the frame listener. A different surface releases the old one on
     * the caller thread and creates a new one, and the same surface again changes nothing.
     */
    public void initRecordSurface( final Surface surface ){
        if(surface == null)throw null;
        if(recordSurface == null){
            waitGPUEvent( new Runnable() {
                @Override
                public void run() {
                    recordSurface = new ZYRecordSurface(surface, ZYUIUtils.gpuCore );
                    recordSurface.setRuntimeListener( recordRuntimeListener );
                }
            });
        }else{
            if( surface != null ){
                if( surface != recordSurface.getSurface() ){
                    if( recordSurface != null ){
                        recordSurface.release();
                        recordSurface = null;
                    }
                    waitGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            recordSurface = new ZYRecordSurface( surface , ZYUIUtils.gpuCore );
                            recordSurface.setRuntimeListener(recordRuntimeListener);
                        }
                    });
                }
            }
        }
    }

    /**
     * No-op when no record surface exists; start does this itself in output mode.
     */
    public void startRecord(){
        if(recordSurface != null){
            recordSurface.startRecord();
        }
    }

    public void stopRecord(){
        if(recordSurface != null){
            recordSurface.stopRecord();
        }
    }

    /**
     * Logs and then throws NullPointerException through throw null when no record surface exists.
     */
    public ZYRecordSurface getRecordSurface(){
        if(recordSurface == null){
            ResourcesUtils.pprintln( "ZYVideoEditor", "ERROR: Record surface has not created" );
            throw null;
        }

        return recordSurface;
    }

    public boolean hasRecordSurface(){
        return recordSurface != null;
    }

    /**
     * True only if a surface exists, it has started recording, output is allowed, and playback has
     * started.
     */
    public boolean isRecording(){
        return recordSurface!= null && recordSurface.mStartRecord && isAllowDataOutput() && isStarting();
    }

    /**
     * Releases on the calling thread; onDestroy calls it from inside a GPU event.
     */
    public void releaseRecordSurface(){
        if(recordSurface != null){
            recordSurface.release();
            recordSurface = null;
        }
    }

    /**
     * Lets the record surface ask whether a frame is ready. It returns true only once the first
     * video has counted at least one record input, and false when there are no videos.
     */
    private ZYRecordSurface.RecordRuntimeListener recordRuntimeListener = new ZYRecordSurface.RecordRuntimeListener() {
        @Override
        public boolean hasAvailableFrame() {
            boolean canRecord = false ;
            if( videos.size() > 0 && videos.get(0).recordInputCount > 0 ){
                canRecord = true ;
            }
            return canRecord;
        }
    };

    public void makeRecord(){
        if(recordSurface != null){
            recordSurface.makeCurrent();
        }
    }

    //-------------------------------------------------------------------------------------
    public void remakeCurrent(){
        // Makes the renderer's context current again, and does nothing after onDestroy.
        if(_render != null){
            _render.makeCurrent();
        }
    }

    /**
     * Window生命周期
     * onResume
     * onPause
     * onDestroy
     */
    @Override public void onResume(){
        // Resumes the renderer and queues a reflush, which is skipped in output mode.
        ResourcesUtils.pprintln("ZYVideoEditor", "onResume...");
        if(_render != null){
            _render.onResume();
        }
        reflushVideo();
    }

    @Override public void onPause(){
        if(_render != null){
            _render.onPause();
        }
    }

    /**
     * Runs once: it returns if already destroyed or if the renderer is gone. On the caller thread
     * it detaches the surface callback, ends animations, closes videos and releases their
     * surfaces, unregisters the editor, stops ZYAsynTask and clears the static context. Native
     * teardown is awaited before _render becomes null, because waitGPUEvent drops events once it
     * is null.
     */
    @Override public void onDestroy(){
        if( _destroyFlag ) return;
        if(_render == null)return;

        _render.setGLRenderer(null);

        // clean stickers
        for(ZYSticker sticker : stickers){
            sticker.endAnimation();
        }

        for( ZYVideo video : videos ){
            video.close();
            video.releaseVideoSurface();
        }

        ZYUIUtils.closeVideoEditor(this);

        // 停止任务运行
        ZYAsynTask.close();

        mPackageName = null;
        mApkPath = null;
        nativeContext = null;
        mContext = null;

        // Inside the event: the record surface is released, the global view stopped, and native
        // stickers, mosaics and videos cleared. Each sticker is then finalized and each video node
        // released, the projection destroyed and both lists emptied.
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {

                releaseRecordSurface();

                ZYNativeLib.ZYGPUViewStop(null);
                ZYNativeLib.nodeProjectionClearAllStickers(_nodeProjection);
                ZYNativeLib.nodeProjectionClearAllMosaics( _nodeProjection );
                ZYNativeLib.nodeProjectionRemoveAllVideos( _nodeProjection );
                for(ZYSticker sticker : stickers){
                    sticker.zyFinalized();
                }
                for( ZYVideo video : videos ){
                    video.releaseNode();
                }
                ZYNativeLib.nodeProjectionDestroy( _nodeProjection );
                _nodeProjection = 0;
                stickers.clear();
                videos.clear();
                ResourcesUtils.pprintln( "ZYVideoEditor", "====== GPUNodes native destory done =====" );
            }
        });

        _render         = null;
        _destroyFlag = true;
        ResourcesUtils.pprintln( "ZYVideoEditor", "====== ZYVideoEditor destory done =====" );

        // The listener is told last and then dropped, so no later callback reaches it.
        if(mGPUViewListener != null){
            mGPUViewListener.gpuviewDestroyDone();
            mGPUViewListener = null;
        }
    }

    @Override public boolean isDestroyed(){
        return _destroyFlag;
    }

    // call from native
    private int[] getFrame(){
        // Returns x, y, width and height with the origin at 0,0 and the display size, which
        // prefers an attached display's surface.
        Size size = getDisplaySize();
        int[] intPtr = {0, 0, size.getWidth(), size.getHeight()};
        ResourcesUtils.pprintln("ZYVideoEditor", "frame["+intPtr[0]+","+intPtr[1]+","+intPtr[2]+","+intPtr[3]+"]");
        return intPtr;
    }

    /**
     * Fixed scale of 1 for both width and height.
     */
    private float[] getSizeScaleFactor(){
        return new float[]{1.0f, 1.0f};
    }

    // call from native
    private float getScaleFactor() {
        return 1.0f;
    }

    private void resizeWithFrame(int x, int y, int w, int h){
        ResourcesUtils.pprintln("ZYVideoEditor", "resizeWithFrame");
    }

    // call from native
    public void setNeedDisplay(){
        // Swaps buffers directly when a renderer exists.
        ResourcesUtils.pprintln("ZYVideoEditor", "setNeedDisplay");
        if(_render != null){
            _render.swapBuffers();
        }else{
            requestRender();
        }
    }

    /**
     * Returns the package name stored by the context constructors and setContext; null after
     * onDestroy or before any context was given.
     */
    private static String getGPUNodesPackageName(){
        return mPackageName;
    }

    /**
     * Returns the APK path stored by the context constructors and setContext; null after onDestroy
     * or before any context was given.
     */
    private static String getAssetsPath(){
        return mApkPath;
    }

    // density of the current context, cached after first query
    private static float getDPI(){
        // Caches the density the first time a context is known. Without a context it returns 1.0
        // without caching, so a later context is still read. The cache is static and is kept
        // across editors and after onDestroy.
        if(dpiScale == 0.0f){
            if(nativeContext != null){
                dpiScale = nativeContext.getResources().getDisplayMetrics().density;
            }else{
                return 1.0f;
            }
        }
        return dpiScale;
    }

    /**
     * True whenever a listener is set.
     */
    private boolean getIsDataOutputRegister(){
        return mGPUViewListener != null;
    }

    private static ZYGPUView createGPUView(int x, int y, int w, int h){
        return null;
    }

    //==============================================================================================
    //======================================video 回调通知事件===========================================
    //==============================================================================================
    private void videoWillStartInTransition(long object, float time) {
        // Each video callback maps the native node to its ZYVideo and forwards it, passing null if
        // the node is not in the list. Without a listener nothing happens.
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoWillStartInTransition( outVideo, time );
        }
    }

    private void videoStartedInTransition(long object, float time){
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoStartedInTransition( outVideo, time );
        }
    }

    private void videoEndedInTransition(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoEndedInTransition( outVideo, time );
        }
    }

    private void videoWillStartOutTransition(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoWillStartOutTransition( outVideo, time );
        }
    }

    private void videoStartedOutTransition(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoStartedOutTransition( outVideo, time );
        }
    }

    private void videoEndedOutTransition(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoEndedOutTransition( outVideo, time );
        }
    }

    private void videoStarted(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoStarted( outVideo, time );
        }
    }

    private void videoEnded(long object, float time) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoEnded( outVideo, time );
        }
    }

    private void videoRemoved(final long object, final float time ) {
        if( mGPUViewListener != null ){
            ZYVideo outVideo = getVideoByNode(object);
            mGPUViewListener.videoRemoved( outVideo, time );
        }
    }

    /**
     * Passes the time straight to the listener, if one is set.
     */
    private void projectionWillEnding(final float time){
        if(mGPUViewListener != null){
            mGPUViewListener.projectionWillEnding(time);
        }
    }

    private void outputPixelsData(byte[] data, int pixelsLength, int width, int height, int pixelsFormat, float timestamp, boolean end) {
    }

    /**
     * Rewinds the buffer so the listener reads from position 0; a null buffer is forwarded as it
     * is.
     */
    private void outputPixelsData2(ByteBuffer buffer, int pixelsLength, int width, int height, int pixelsFormat, float timestamp, boolean end) {
        if(mGPUViewListener != null){
            if(buffer != null){
                buffer.rewind();
            }
            mGPUViewListener.outputData(buffer, pixelsLength, width, height, pixelsFormat, timestamp, end);
        }
    }

    /**
     * Passes both progress values straight to the listener, if one is set.
     */
    private void outputProgress(float events, float totalEvents) {
        if(mGPUViewListener != null){
            mGPUViewListener.outputProgress(events, totalEvents);
        }
    }

    // params[2] is filled with the video's pixelsStride, params[3] with its pixelsFormat
    private byte[] requirePixelsFrameAtTime( long videoId, int[] params, float time ) {
        // params needs at least four slots; slots 2 and 3 are filled from the video before the
        // listener is asked. Returns null with no listener or with an unknown node.
        byte[] pixels = null;
        if( mGPUViewListener != null ){
            ZYVideo video = getVideoByNode(videoId);
            if(video == null) return null;

            params[2] = video.pixelsStride;
            params[3] = video.pixelsFormat;
            pixels = mGPUViewListener.requirePixelsFrameAtTime(video, params, time);
        }
        return pixels;
    }

    /**
     * Gives a frame back to the listener, together with its video and time; skipped for unknown
     * nodes.
     */
    private void releaseRequirePixelsFrame(long videoId, byte[] data, float time){
        if( mGPUViewListener != null ){
            ZYVideo video = getVideoByNode(videoId);
            if(video == null)return;
            mGPUViewListener.releaseRequirePixelsFrame(video, data, time);
        }
    }

    /**
     * Lets the listener supply the buffer for pixel output of the given size, row length and
     * format. Returns null without a listener.
     */
    private ByteBuffer requireOutputByteBuffer(int pixelsWidth, int pixelsHeight, int pixelsBytesPerRow, int pixelsFormat){
        if(mGPUViewListener != null){
            return mGPUViewListener.requireOutputPixelBuffer(pixelsWidth, pixelsHeight, pixelsBytesPerRow, pixelsFormat);
        }
        return null;
    }

    /**
     * Forwards the filtered bitmap and its tag to the listener's applyCustomFilterDone.
     */
    private void didApplyFilterAndOutputBitmap(int currentFilterTag, Bitmap bitmap) {
        if(mGPUViewListener != null){
            mGPUViewListener.applyCustomFilterDone(currentFilterTag, bitmap);
        }
    }

}
