/*
 * Wraps a native filter node that takes an input texture and produces an output texture, built
 * either from a named effect or from setup, vertex and fragment shader sources that can be read
 * from a `config.json` via Gson. Native node creation, parameter changes and release are handed to
 * the render object's GPU event queue when one is given, or to `ZYUIUtils` GL events otherwise.
 * `render` filters the input, then optionally reads the result back with `glReadPixels` and hands
 * it to the registered reader as raw RGBA, a `Bitmap`, or both. `release` (also called from
 * `finalize`) frees the node and clears the handle.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.List;

public class ZYFilter implements ZYRenderTargetDelegate {
    /**
     * Native filter handle; 0 means no node yet or already released, and `load`, `getTexture`,
     * `getWidth`, `getHeight` and `render` all branch on that.
     */
    private long _node = 0;
    public static class TextureInfo {
        public String samplerName = null;
        public String imageName = null;
    }
    /**
     * Because this class has a no-arg constructor, Gson keeps these initial values for keys a
     * config omits; only `param` and `defaultValue` are read in this file.
     */
    public static class AdjustInfo {
        public String param = null;
        public float defaultValue = 1.0f;
        public float minValue = 0.0f;
        public float maxValue = 1.0f;
    }
    /**
     * `imageReadType` is queried on every `render`; `TypeReadNone` skips the read-back entirely,
     * and `TypeReadAll` gets the pixel callback first and then the bitmap callback.
     */
    public interface FilterPixelsReaderListener{
        int TypeReadNone = -1;
        int TypeReadBitmap = 0;
        int TypeReadRGBAPixels = 1;
        int TypeReadAll = 2;
        void imageReadDoneWithBitmap(Bitmap bitmap, int width, int height, long timestamp);
        void imageReadDoneWithPixels(ByteBuffer pixels, int width, int height, long timestamp);
        int imageReadType();
    }
    public int tag = 0;
    public String icon = null;
    public String name = null;
    public String effectName = null;
    public String vertex = null;
    public String fragment = null;
    public String setup = null;
    public String path = null;
    public List<AdjustInfo> adjustments;
    public List<TextureInfo> textures;
    /**
     * When set, `setParam` also calls `ZYUIUtils.reflushVideo` after applying the value.
     */
    public boolean nativeInUsed = false;
    public int outputWidth = 0;
    public int outputHeight = 0;
    /**
     * A nonzero value switches `render` to `filterNodeFilterTexture` and makes `getTexture` return
     * this value instead of asking the node.
     */
    public int outputTexture = 0;
    public ZYGPURender render = null;
    public FilterPixelsReaderListener mPixelsReader = null;

    @Override
    public void releaseGLResource() {

    }

    /**
     * Fills the public fields from a JSON string, then `load` builds the native node; `path` is
     * used to resolve texture image names.
     */
    public static ZYFilter fromJson(ZYGPURender render, String path, String json) {
        Gson gson = new Gson();
        ZYFilter filter = gson.fromJson(json, ZYFilter.class);
        filter.render = render;
        filter.path = path;
        filter.load();
        return filter;
    }

    /**
     * Returns null for an empty path or when no config text is read. Either "dir" or "dir/" reads
     * "dir/config.json", because a slash is added only when missing.
     */
    public static ZYFilter fromPath(ZYGPURender render, String path) {
        if (TextUtils.isEmpty(path))  return null;
        boolean hasSufix = path.charAt(path.length() - 1) == '/';
        String config = hasSufix ? ResourcesUtils.readTextFile(path + "config.json")
                : ResourcesUtils.readTextFile(path + "/config.json");
        if (null == config) return null;
        Gson gson = new Gson();
        ZYFilter filter = gson.fromJson(config, ZYFilter.class);
        filter.render = render;
        filter.path = path;
        filter.load();
        return filter;
    }

    /**
     * Creates the node from an effect name only, without shaders or config; the handle is assigned
     * inside the GPU or GL runnable, not on the calling thread.
     */
    public ZYFilter(ZYGPURender render, String effectName) {
        this.render = render;
        this.effectName = effectName;
        if(null != render ){
            final String finalEffectName = effectName;
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    _node = ZYNativeLib.createZYFilterNodeWithEffectName(finalEffectName);
                }
            });
        }else {
            final String finalEffectName1 = effectName;
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    _node = ZYNativeLib.createZYFilterNodeWithEffectName(finalEffectName1);
                }
            });
        }
    }

    /**
     * Builds the node from inline shader sources; `load` does nothing if `setup` or `fragment` is
     * null.
     */
    public ZYFilter(ZYGPURender render, String setup, String vertex, String fragment) {
        this.render = render;
        this.vertex = vertex;
        this.fragment = fragment;
        this.setup = setup;
        load();
    }

    public ZYFilter() {

    }

    private void load() {
        // Skips work if a node already exists, so repeated calls do not rebuild it or re-prefix
        // image names; `vertex` may be null.
        if (_node != 0 ||this.setup == null || this.fragment == null) return;
        if (this.textures != null && this.textures.size() > 0) {
            for (TextureInfo info : this.textures) {
                // Makes image names relative to the filter directory, for example path
                // "filters/warm" and "lut.png" give "filters/warm/lut.png", adding a slash only
                // when the path lacks one.
                if (!TextUtils.isEmpty(this.path) && !TextUtils.isEmpty(info.imageName))
                    info.imageName = this.path.charAt(this.path.length() - 1) == '/'
                            ? this.path + info.imageName : this.path + "/" + info.imageName;

            }
        }
        if(null != render) {
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    // The node must exist before parameters are set, so creation, reading back the
                    // native effect name, default adjustments and textures all run in order inside
                    // one runnable.
                    _node = ZYNativeLib.createZYFilterNode(setup, vertex, fragment);
                    effectName = ZYNativeLib.filterNodeGetEffectName(_node);
                    if (adjustments != null) {
                        for (AdjustInfo info : adjustments) {
                            ZYValue value = ZYValue.valueWithFloat(info.defaultValue);
                            ZYNativeLib.filterNodeSetParam(_node, info.param, value.getNode());
                        }
                    }
                    if (textures != null) {
                        for (TextureInfo info : textures) {
                            // Textures without a sampler name or an image name are skipped rather
                            // than sent as empty parameters.
                            if (info.samplerName == null || TextUtils.isEmpty(info.imageName))
                                continue;
                            ZYValue value = ZYValue.valueWithString(info.imageName);
                            ZYNativeLib.filterNodeSetParam(_node, info.samplerName, value.getNode());
                        }
                    }
                }
            });
        }else {
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    _node = ZYNativeLib.createZYFilterNode(setup, vertex, fragment);
                    effectName = ZYNativeLib.filterNodeGetEffectName(_node);
                    if (adjustments != null) {
                        for (AdjustInfo info : adjustments) {
                            ZYValue value = ZYValue.valueWithFloat(info.defaultValue);
                            ZYNativeLib.filterNodeSetParam(_node, info.param, value.getNode());
                        }
                    }
                    if (textures != null) {
                        for (TextureInfo info : textures) {
                            if (info.samplerName == null || TextUtils.isEmpty(info.imageName))
                                continue;
                            ZYValue value = ZYValue.valueWithString(info.imageName);
                            ZYNativeLib.filterNodeSetParam(_node, info.samplerName, value.getNode());
                        }
                    }
                }
            });
        }
    }

    /**
     * The value is applied inside a GPU or GL runnable on the current handle; if `_node` is still
     * 0, the native call receives 0.
     */
    public void setParam(final String paramName, final ZYValue value) {
        if(null != render) {
            render.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetParam(_node, paramName, value.getNode());
                }
            });
        }else {
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.filterNodeSetParam(_node, paramName, value.getNode());
                }
            });
        }
        if(nativeInUsed)
            ZYUIUtils.reflushVideo();
    }

    public void setPixelsReader(FilterPixelsReaderListener listener){
        mPixelsReader = listener;
    }

    /**
     * The size is always stored, but it reaches the native node only if one exists; a node created
     * later does not receive it here.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        if (_node != 0)
            ZYNativeLib.filterNodeSetOutputSize(_node, width, height);
    }

    @Override
    public int getTexture() {
        // An explicit `outputTexture` wins over the node's own output, and 0 is returned when
        // neither exists.
        if (outputTexture != 0) return outputTexture;
        if(_node != 0)
            return ZYNativeLib.filterNodeGetOutputTexture(_node);
        return 0;
    }

    @Override
    public int getWidth() {
        // The stored width wins only alongside an explicit output texture; otherwise the node is
        // asked, and the stored width is the final fallback.
        if (outputTexture != 0 && outputWidth != 0) return outputWidth;
        if(_node != 0)
            return ZYNativeLib.filterNodeGetOutputWidth(_node);
        return outputWidth;
    }

    @Override
    public int getHeight() {
        if (outputTexture != 0 && outputHeight != 0) return outputHeight;
        if(_node != 0)
            return ZYNativeLib.filterNodeGetOutputHeight(_node);
        return outputHeight;
    }

    @Override
    public void render(int texture, int width, int height, long timestamp){
        if (outputTexture != 0) {
            ZYNativeLib.filterNodeFilterTexture(getNode(), texture, width, height);
            // In texture mode the output takes the input size, so later `getWidth`/`getHeight`
            // calls return it.
            outputWidth = width;
            outputHeight = height;
        }
        else if(_node != 0)
            ZYNativeLib.filterNodeFilterInput(getNode(), texture, width, height, timestamp / 1000000.0f);
        // The read size falls back to the input size per axis when the filter reports 0.
        int readWidth = getWidth();
        int readHetght = getHeight();
        if(readWidth == 0){
            readWidth = width;
        }
        if(readHetght == 0){
            readHetght = height;
        }
        if(null != mPixelsReader && mPixelsReader.imageReadType() != FilterPixelsReaderListener.TypeReadNone){
            // Four bytes per RGBA pixel, so 720×1280 needs 3,686,400 bytes; pixels are read from
            // the currently bound framebuffer.
            ByteBuffer byteBuffer = ByteBuffer.allocate(readWidth *readHetght*4);
            GLES20.glReadPixels(0,0, readWidth, readHetght, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            byteBuffer.rewind();
            if(mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadRGBAPixels){
                mPixelsReader.imageReadDoneWithPixels(byteBuffer, readWidth , readHetght, timestamp);
            }else if(mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadBitmap){
                Bitmap bitmap = Bitmap.createBitmap(readWidth , readHetght, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                mPixelsReader.imageReadDoneWithBitmap(bitmap, readWidth , readHetght, timestamp);
            }else if(mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadAll){
                Bitmap bitmap = Bitmap.createBitmap(readWidth , readHetght, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                // `copyPixelsFromBuffer` moved the buffer position, so it is rewound before the
                // same bytes go to the pixel callback.
                byteBuffer.rewind();
                mPixelsReader.imageReadDoneWithPixels(byteBuffer, readWidth , readHetght, timestamp);
                mPixelsReader.imageReadDoneWithBitmap(bitmap, readWidth , readHetght, timestamp);
            }
        }
    }

    public long getNode() {
        return _node;
    }

    /**
     * Release is queued with `addGPUEvent`/`queueGLEvent`, not the waiting variants used
     * elsewhere, and the handle is cleared inside the runnable after the native release.
     */
    public void release(){
        if(_node != 0){
            if(null != render) {
                render.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.ZYRelease(_node);
                        _node = 0;
                    }
                });
            }else{
                ZYUIUtils.queueGLEvent(new Runnable() {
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
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }


}
