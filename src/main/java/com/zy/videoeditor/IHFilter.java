/*
 * Describes one GPU filter effect: its settings come from a config.json read by Gson, or from
 * NSCoder decoding, and they drive a native filter node held in _node. The node is created by a
 * task that runs on the render's GPU queue, or on the UI event queue when no render is set. The
 * adjustments and params lists mirror the values sent to the node so that encoding can save them
 * and load() can replay them. render() runs the node on an input texture and can read the result
 * back to a FilterPixelsReaderListener. The timeline methods report and update the filter's active
 * time span.
 */
package com.zy.videoeditor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zy.UIKit.IFTimeline;
import com.zy.UIKit.IFTimelineListener;
import com.zy.UIKit.NSCoder;
import com.zy.UIKit.NSObject;
import com.zy.UIKit.NSValue;
import com.zy.UIKit.UIKitUtils;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYGPURender;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYRenderTargetDelegate;
import com.zy.gpunodeslib.ZYValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class IHFilter extends NSObject implements ZYRenderTargetDelegate, IFTimeline {
    /**
     * Native node handle, where 0 means no node. It is assigned and cleared inside queued GPU or
     * UI tasks, so code on other threads may still see the old value until those tasks run.
     */
    private long _node = 0;
    public String type = null;
    public int tag = 0;
    public  String icon = null;
    public  String name = null;
    public  String localeName = null;
    public String filterName = null;
    public List<NodeInfo> nodes = null;
    public LinkInfo linkInfo = null;

    public static class NodeInfo {
        public String name = null;
        public String program = null;
        public String vertex = null;
        public String fragment = null;
        public ConfigInfo config = null;
    }

    public static class LinkInfo {
        List<ConnectionInfo> connections = null;
    }

    public static class ConnectionInfo {
        public String node = null;
        public String toNode = null;
        public int toIndex = 0;
    }

    public static class ConfigInfo {
        public UniformInfo[] uniforms = null;
        public TextureInfo[] samplers = null;
    }

    public static class UniformInfo {
        public String name = null;
        public float[] values = null;
        public float duration = 1.0f;
        public boolean loop = false;
        public boolean interp = true;
        public int dataType = 0;
    }

    public static class TextureInfo {
        public String name = null;
        public String images = null;
        public float frameRate = 1.0f;
        public boolean loop = false;
        public boolean interp = true;
        public int dataType = 0;
    }

    /**
     * A user-facing slider value with its range; currentValue is the value that load() and
     * setAdjust() send to the native node.
     */
    public static class AdjustInfo extends NSCoder{
        public String node = null;
        public String name = null;
        public float defaultValue = 1.0f;
        public float minValue = 0.0f;
        public float maxValue = 1.0f;
        public float currentValue = 1.0f;

        @Override
        public void updateEncoder() {
            if (node != null) {
                encodeString(node,"node");
            }
            encodeString(name,"name");
            encodeFloat(defaultValue,"defaultValue");
            encodeFloat(minValue,"minValue");
            encodeFloat(maxValue,"maxValue");
            encodeFloat(currentValue,"currentValue");
        }

        @Override
        public void updateDecoder() {
            node = decodeString("node");
            name = decodeString("name");
            defaultValue = decodeFloat("defaultValue");
            minValue = decodeFloat("minValue");
            maxValue = decodeFloat("maxValue");
            currentValue = decodeFloat("currentValue");
        }

        @Override
        public void decodeType() {

        }

        @Override
        public void encodeType() {

        }

        @Override
        public String coderClassName() {
            return "AdjustInfo";
        }
    }

    public List<AdjustInfo> adjustments = null;

    public String path = null;
    public boolean nativeInUsed = false;

    public int outputWidth = 0;
    public int outputHeight = 0;
    public int outputTexture = 0;

    public float startTime = 0.0f;
    /**
     * This default end equals the value getTimelineRange returns, so a new filter covers the whole
     * timeline until setTimeline narrows it.
     */
    public float endTime = 5e20f;

    public boolean showAdjustments = false;

    /**
     * This is an inner (non-static) class, so each instance is bound to an enclosing IHFilter. It
     * records one named parameter value so that it can be encoded and replayed onto the node.
     */
    public class IHFilterParam extends NSCoder {

        public String node = null;
        public String paramName = null;
        public NSValue value = null;

        public IHFilterParam() {
        }

        public IHFilterParam(String paramName, NSValue value) {
            this.paramName = paramName;
            this.value = value;
        }

        @Override
        public void updateEncoder() {
            if (node != null) {
                encodeString(node,"node");
            }
            encodeString(paramName,"paramName");
            if (value != null) {
                encodeString(value.encode(),"value");
            }
        }

        @Override
        public void updateDecoder() {
            // If the value string is empty, value stays null, and setParam() later ignores this
            // param when load() replays it.
            node = decodeString("node");
            paramName = decodeString("paramName");
            String valueString = decodeString("value");
            if (!TextUtils.isEmpty(valueString)) {
                value = new NSValue();
                value.decode(valueString);
            }
        }

        @Override
        public void decodeType() {

        }

        @Override
        public void encodeType() {

        }

        @Override
        public String coderClassName() {
            return "IHFilterParam";
        }
    }

    public List<IHFilterParam> params = null;

    /**
     * The listener's imageReadType() decides what render() reads back after each frame;
     * TypeReadNone, or having no listener, skips the readback entirely.
     */
    public interface FilterPixelsReaderListener {
        public static final int TypeReadNone = -1;
        public static final int TypeReadBitmap = 0;
        public static final int TypeReadRGBAPixels = 1;
        public static final int TypeReadAll = 2;
        void imageReadDoneWithBitmap(Bitmap bitmap, int width, int height, long time);
        void imageReadDoneWithPixels(ByteBuffer pixels, int width, int height, long time);
        int imageReadType();
    }

    public ZYGPURender render = null;
    public FilterPixelsReaderListener mPixelsReader = null;
    private Bitmap _filterOutBitmap = null;

    public IHFilter()
    {

    }

    /**
     * Creates a node from an effect name rather than from a config directory. It uses the waiting
     * variant of the queue so that the node is requested before the constructor continues.
     */
    public IHFilter(ZYGPURender r, final String filterName)
    {
        render = r;
        this.filterName = filterName;
        if (render != null) {
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    _node = ZYNativeLib.createZYFilterNodeWithEffectName(filterName);
                }
            });
        }else {
            UIKitUtils.waitUIEvent(new Runnable() {
                @Override
                public void run() {
                    _node = ZYNativeLib.createZYFilterNodeWithEffectName(filterName);
                }
            });
        }
    }

    public void updateEncoder() {
        encodeString(type,"type");
        encodeInteger(tag,"tag");
        encodeString(icon,"icon");
        encodeString(name,"name");
        encodeString(localeName,"localeName");
        encodeString(filterName,"filterName");
        encodeString(path,"path");
        encodeFloat(startTime,"startTime");
        encodeFloat(endTime,"endTime");
        encodeBoolean(showAdjustments,"showAdjustments");
        // Each list is encoded only when it is non-empty. On decode, a missing array leaves the
        // field as it was, which is null for a new instance.
        if (adjustments != null && adjustments.size() > 0) {
            List<NSCoder> coders = new ArrayList<>();
            coders.addAll(adjustments);
            encodeArray(coders,"adjustments");
        }
        if (params != null && params.size() > 0) {
            List<NSCoder> coders = new ArrayList<>();
            coders.addAll(params);
            encodeArray(coders,"params");
        }
    }

    /**
     * After the fields are restored, load() rebuilds the native node from path and replays the
     * adjustments and params. setTimeline() is then called, and its task runs after the queued
     * creation task, because it reads getNode() when it runs.
     */
    public void updateDecoder() {
        type = decodeString("type");
        tag = decodeInteger("tag");
        icon = decodeString("icon");
        name = decodeString("name");
        localeName = decodeString("localeName");
        filterName = decodeString("filterName");
        path = decodeString("path");
        startTime = decodeFloat("startTime");
        endTime = decodeFloat("endTime");
        showAdjustments = decodeBoolean("showAdjustments");
        // Each array element is one encoded string, which is decoded by a new AdjustInfo or
        // IHFilterParam instance.
        String[] adjustmentsString = decodeObjectArray("adjustments");
        String[] paramsString = decodeObjectArray("params");
        if (adjustmentsString != null && adjustmentsString.length > 0) {
            adjustments = new ArrayList<>();
            for (int i = 0; i < adjustmentsString.length; i++) {
                String adjustStr = adjustmentsString[i];
                AdjustInfo adjust = new AdjustInfo();
                adjust.decode(adjustStr);
                adjustments.add(adjust);
            }
        }
        if (paramsString != null && paramsString.length > 0) {
            params = new ArrayList<>();
            for (int i = 0; i < paramsString.length; i++) {
                String paramStr = paramsString[i];
                IHFilterParam param = new IHFilterParam();
                param.decode(paramStr);
                params.add(param);
            }
        }
        this.load();
        this.setTimeline(startTime, endTime);
    }

    public void decodeType()
    {

    }

    public void encodeType()
    {

    }

    public String coderClassName()
    {
        return "IHFilter";
    }

    /**
     * Unlike fromPath, this does not call init(), so each adjustment keeps the currentValue stored
     * in the JSON. Any field missing from the JSON keeps the default set by the no-arg
     * constructor, such as 1.0f.
     */
    public static IHFilter fromJson(ZYGPURender render, String path, String json)
    {
        Gson gson = new Gson();
        IHFilter filter = gson.fromJson(json, IHFilter.class);
        filter.render = render;
        filter.path = path;
        filter.load();
        return filter;
    }

    public static IHFilter fromPath(ZYGPURender render, String path)
    {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Joins the directory and file name with exactly one slash; for example, both "fx/blur"
        // and "fx/blur/" become "fx/blur/config.json".
        boolean hasSlash = path.charAt(path.length() - 1) == '/';
        String configPath = (hasSlash) ? path + "config.json" : path + "/config.json";
        String jsonString = ResourcesUtils.readTextFile(configPath);
        // An unreadable or missing config file produces null instead of a filter.
        if (jsonString == null) {
            return null;
        }
        Gson gson = new Gson();
        IHFilter filter = gson.fromJson(jsonString, IHFilter.class);
        filter.render = render;
        filter.path = path;
        // Resets every adjustment to its default before load() sends it, so a filter made from a
        // path always starts at its default slider values.
        filter.init();
        filter.load();
        return filter;
    }

    private void init()
    {
        if (adjustments != null) {
            for (AdjustInfo adjust : adjustments) {
                adjust.currentValue = adjust.defaultValue;
            }
        }
    }

    /**
     * Native creation is queued without waiting, and only when path is set. The stored params are
     * replayed through setParam() even when path is empty, in which case they go to whatever _node
     * holds.
     */
    private void load()
    {
        if (!TextUtils.isEmpty(path)) {
            if (render != null) {
                render.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        _node = ZYNativeLib.createZYFilterLink(path);
                        if (adjustments != null) {
                            for (AdjustInfo adjust : adjustments) {
                                ZYValue zyValue = ZYValue.valueWithFloat(adjust.currentValue);
                                // Each adjustment is wrapped as a float ZYValue and set on the new
                                // link by name, inside the same task that created the node, so the
                                // handle is already valid here.
                                ZYNativeLib.filterLinkSetParam(_node, adjust.name, zyValue.autoFetch());
                            }
                        }
                    }
                });
            }else {
                UIKitUtils.addUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        _node = ZYNativeLib.createZYFilterLink(path);
                        if (adjustments != null) {
                            for (AdjustInfo adjust : adjustments) {
                                ZYValue zyValue = ZYValue.valueWithFloat(adjust.currentValue);
                                ZYNativeLib.filterLinkSetParam(_node, adjust.name, zyValue.autoFetch());
                            }
                        }
                    }
                });
            }
        }

        // Every replayed param is already in the list, so setParam() finds it and only reassigns
        // its value. The list is never added to while it is being iterated.
        if (params != null && params.size() > 0) {
            for (IHFilterParam param : params) {
                setParam(param.paramName,param.value);
            }
        }
    }

    public interface IHFilterCallback{
        void filterImageDone(Bitmap filterImage, int tag);
    }

    /**
     * Runs the filter on the UI queue and waits for it, passing the result out through
     * _filterOutBitmap. The field is cleared after it is read so that the filter does not keep a
     * reference to the returned bitmap.
     */
    public Bitmap filterImage(final Bitmap image)
    {
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                _filterOutBitmap = ZYNativeLib.filterLinkFilterImage(getNode(), image);
            }
        });
        Bitmap retBitmap = _filterOutBitmap;
        _filterOutBitmap = null;
        return retBitmap;
    }

    /**
     * Asynchronous version: the filtering is queued without waiting, and the callback receives the
     * result together with this filter's tag.
     */
    public void filterImage(final Bitmap image, final IHFilterCallback callback)
    {
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
               Bitmap rt = ZYNativeLib.filterLinkFilterImage(getNode(), image);
               if (callback != null) {
                   callback.filterImageDone(rt,tag);
               }
            }
        });
    }

    /**
     * Ignores the call if the name or value is null. Otherwise it updates or inserts the stored
     * IHFilterParam, matched by the first equal paramName, and then sets the value on the native
     * node through the GPU queue or the UI queue.
     */
    public void setParam(final String paramName, final NSValue value)
    {
        if (paramName == null || value == null) {
            return;
        }
        if (params == null) {
            params = new ArrayList<>();
        }
        IHFilterParam param = null;
        for (IHFilterParam p : params) {
            if (p.paramName.equals(paramName)) {
                param = p;
                break;
            }
        }
        if (param == null) {
            param = new IHFilterParam(paramName, value);
            params.add(param);
        }else {
            param.value = value;
        }

        if (render != null) {
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetParam(_node, paramName, value.autoFetch());
                }
            });
        }else {
            UIKitUtils.waitUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetParam(_node, paramName, value.autoFetch());
                }
            });
        }
    }

    /**
     * Accepts only names that already exist in adjustments; unknown names and empty lists are
     * ignored. The stored currentValue is updated before the native node receives the float.
     */
    public void setAdjust(final String paramName,final float value)
    {
        if (adjustments == null || adjustments.size() <= 0) {
            return;
        }
        AdjustInfo adjustInfo = null;

        for (AdjustInfo adj : adjustments) {
            if (adj.name.equals(paramName)) {
                adjustInfo = adj;
                break;
            }
        }
        if (adjustInfo == null) {
            return;
        }
        adjustInfo.currentValue = value;
        if (render != null) {
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetFloat(getNode(), paramName, value);
                }
            });
        }else {
            UIKitUtils.waitUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetFloat(getNode(), paramName, value);
                }
            });
        }
    }

    public void setPixelsReader(FilterPixelsReaderListener reader)
    {
        mPixelsReader = reader;
    }

    /**
     * The native node is updated only if it already exists; otherwise the size is just stored, and
     * getWidth/getHeight return it only while _node is 0 or outputTexture is set.
     */
    public void setOutputSize(int w,int h)
    {
        outputWidth = w;
        outputHeight = h;
        if (_node != 0) {
            ZYNativeLib.filterNodeSetOutputSize(_node,w,h);
        }
    }

    /**
     * Start and end are stored at once, but the native update is queued without waiting. The
     * listener is therefore notified before the node may have received the new range.
     */
    public void setTimeline(final float start,final float end)
    {
        startTime = start;
        endTime = end;
        Runnable timelineTask = new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.nodeSetTimeline(getNode(),start,end);
            }
        };
        if (render != null) {
            render.addGPUEvent(timelineTask);
        }else {
            UIKitUtils.addUIEvent(timelineTask);
        }
        if (mTimelineListener != null) {
            mTimelineListener.timelineDidUpdated(this);
        }
    }

    @Override
    public int getTexture() {
        if (outputTexture != 0) {
            return outputTexture;
        }
        if (_node != 0) {
            return ZYNativeLib.filterNodeGetOutputTexture(_node);
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (outputTexture != 0 && outputWidth != 0) {
            return outputWidth;
        }
        if (_node != 0) {
            return ZYNativeLib.filterNodeGetOutputWidth(_node);
        }
        return outputWidth;
    }

    @Override
    public int getHeight() {
        if (outputTexture != 0 && outputHeight != 0) {
            return outputHeight;
        }
        if (_node != 0) {
            return ZYNativeLib.filterNodeGetOutputHeight(_node);
        }
        return outputHeight;
    }

    @Override
    public int getTimelineType()
    {
        return TL_FILTER;
    }

    @Override
    public void setTimelineName(String name) {
        localeName = name;
    }

    /**
     * Computes the localized name from name once and caches it in localeName, so later changes to
     * name are not reflected unless setTimelineName() replaces it.
     */
    @Override
    public String getTimelineName() {
        if (localeName == null) {
            localeName = ResourcesUtils.getLocaleString(ResourcesUtils.getFileNameExclueSuffixAndOrderNumber(name));
        }
        return localeName;
    }

    @Override
    public float getTimelineStartTime() {
        return startTime;
    }

    @Override
    public float getTimelineEndTime() {
        return endTime;
    }

    @Override
    public float getTimelineRange() {
        return 5e20f;
    }

    @Override
    public float getClipStartTime() {
        return getTimelineStartTime();
    }

    @Override
    public float getClipEndTime() {
        return getTimelineEndTime();
    }

    /**
     * Clipping is not supported, and clip() does nothing, so only setTimelineTime() changes the
     * span.
     */
    @Override
    public boolean canClip() {
        return false;
    }

    @Override
    public void setTimelineTime(final float start, final float end) {
        setTimeline(start, end);
    }

    @Override
    public void clip(final float start, final float end) {

    }

    IFTimelineListener mTimelineListener = null;
    @Override
    public void setTimelineListener(IFTimelineListener l) {
        mTimelineListener = l;
    }

    @Override
    public void render(int tex0,int w,int h,long timestamp)
    {
        if (outputTexture != 0) {
            ZYNativeLib.filterNodeFilterTexture(getNode(), tex0, w, h);
            outputWidth = w;
            outputHeight = h;
        }else if (_node != 0){
            float t = timestamp/1e6f;
            ZYNativeLib.filterNodeFilterInput(getNode(), tex0, w, h, t);
        }
        int filterOutputWidth = getWidth();
        int filterOutputHeight = getHeight();

        // If the filter reports a zero size, the input size is used instead, so the readback
        // buffer matches the frame that was drawn.
        if (filterOutputWidth == 0) {
            filterOutputWidth = w;
        }
        if (filterOutputHeight == 0) {
            filterOutputHeight = h;
        }
        if (mPixelsReader == null || mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadNone) {
            return;
        }

        // Read back the rendered frame as RGBA pixels for the listener
        ByteBuffer pixelsBuffer = ByteBuffer.allocate(filterOutputWidth*filterOutputHeight*4);
        // The buffer holds 4 bytes per pixel; for example, a 1280x720 output gives 3,686,400
        // bytes. The read starts at the origin of the framebuffer that is currently bound.
        GLES20.glReadPixels(0, 0, filterOutputWidth, filterOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelsBuffer);
        // Sets the position to 0 before consumers read the buffer.
        pixelsBuffer.rewind();

        if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadRGBAPixels) {
            mPixelsReader.imageReadDoneWithPixels(pixelsBuffer, filterOutputWidth, filterOutputHeight, timestamp);
        }else if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadBitmap) {
            Bitmap bitmap = Bitmap.createBitmap(filterOutputWidth, filterOutputHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelsBuffer);
            mPixelsReader.imageReadDoneWithBitmap(bitmap, filterOutputWidth, filterOutputHeight, timestamp);
        }else if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadAll) {
            Bitmap bitmap = Bitmap.createBitmap(filterOutputWidth, filterOutputHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelsBuffer);
            // copyPixelsFromBuffer advances the buffer's position, so it is rewound again before
            // the raw pixels are handed over.
            pixelsBuffer.rewind();
            mPixelsReader.imageReadDoneWithPixels(pixelsBuffer, filterOutputWidth, filterOutputHeight, timestamp);
            mPixelsReader.imageReadDoneWithBitmap(bitmap, filterOutputWidth, filterOutputHeight, timestamp);
        }
    }

    @Override
    public long getNode()
    {
        return _node;
    }

    @Override
    public void release()
    {
        if (_node != 0) {
            if (render != null) {
                render.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.ZYRelease(_node);
                        _node = 0;
                    }
                });
            }else {
                UIKitUtils.addUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.ZYRelease(_node);
                        _node = 0;
                    }
                });
            }
        }
    }


    @Override
    public void releaseGLResource() {

    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
