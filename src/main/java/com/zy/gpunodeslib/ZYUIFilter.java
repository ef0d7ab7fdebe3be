/*
 * Drives a native effect filter that renders into an Android Surface through a ZYRecordSurface,
 * with all native work done on the GL event queue. The constructor queues setup of the record
 * surface and the native filter. The parameter, input image and frame methods queue calls that
 * read _nativeFilter when they run, not when they are queued. release tears both down through
 * ZYUIUtils.waitGLEvent, and finalize calls it.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.Surface;

public class ZYUIFilter {

    private long _nativeFilter; //底层的filter
    /**
     * Set on the calling thread by the constructor and cleared by the release task on the GL
     * thread, hence volatile. It lets release proceed even before the setup task has assigned
     * _nativeFilter or mRecordSurface.
     */
    private volatile boolean _setupQueued;
    public ZYRecordSurface mRecordSurface;
    private ZYRecordSurface.ImageReadingListener readingListener;
    public int mWidth = 0;
    public int mHeight = 0;
    public String filterName;


    public ZYUIFilter(String filterName,Surface surface, int width, int height) {
        // With a null surface nothing is queued and every field keeps its default, so a later
        // release returns immediately.
        if(surface == null)
            return;

        mRecordSurface = null;
        _nativeFilter = 0;
        mWidth = width;
        mHeight = height;
        readingListener = null;
        this.filterName = filterName;
        _setupQueued = true;

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                mRecordSurface = new ZYRecordSurface(surface, ZYUIUtils.gpuCore);
                mRecordSurface.startRecord();
                mRecordSurface.setOutputSize(width, height);
                // readingListener is read when this task runs, so a listener passed to
                // setBitmapReaderListener before setup runs is still attached here.
                mRecordSurface.readingListener = readingListener;
                _nativeFilter = ZYNativeLib.createUIFilterWithEffect(filterName,mRecordSurface);
                ZYNativeLib.uifilterSetOutputSize(_nativeFilter,width,height);
            }
        });
    }


    @SuppressWarnings("unchecked")
    public void setFilterParams(final Pair<String,ZYValue>... params)
    {
        if(params == null)
            return;
        if(params.length == 0)
            return;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                for(Pair<String,ZYValue> param : params)
                {
                    // getNode is used rather than autoFetch, so each ZYValue keeps its handle.
                    ZYNativeLib.uifilterSetParams(_nativeFilter,param.first,param.second.getNode());
                }
            }
        });
    }

    public void setImageAtIndex(final Bitmap bitmap, final int index)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.uifilterSetInputImageAtIndex(_nativeFilter,bitmap,index);
            }
        });
    }

    public void newFrameReadyAtTime(final int index, final float time)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.uifilterNewReadyAtTime(_nativeFilter,index,time);
            }
        });
    }

    public void release()
    {
        // All three conditions hold after a null-surface construction or a completed release, so
        // repeated calls, including the one from finalize, do nothing.
        if(!_setupQueued && _nativeFilter == 0 && mRecordSurface == null)
            return;

        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYRelease(_nativeFilter);
                if(mRecordSurface != null)
                    mRecordSurface.release();
                _nativeFilter = 0;
                mRecordSurface = null;
                _setupQueued = false;
            }
        });
    }

    public void setBitmapReaderListener(ZYRecordSurface.ImageReadingListener listener)
    {
        readingListener = listener;
        // If setup has not run yet, the setup task attaches the stored listener instead.
        if(mRecordSurface != null)
            mRecordSurface.readingListener = readingListener;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
