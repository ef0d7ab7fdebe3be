/*
 * Static facade that forwards rendering, GPU-event scheduling and lifecycle calls to UIKitUtils.
 * It also holds the single current IHVideoEditor registered through openVideoEditor and forwards
 * video queries to it. When no editor is registered, editor-dependent calls return null or 0 or do
 * nothing.
 */
package com.zy.videoeditor;

import com.zy.UIKit.UICore;
import com.zy.UIKit.UIKitUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.util.List;

public class IHUtils {
    public static IHVideoEditor mVideoEditor;

    public static UICore render(){
        return UIKitUtils.render();
    }

    /**
     * Destroys and clears the editor before releasing UIKit.
     */
    public static void release(){
        if(mVideoEditor != null){
            mVideoEditor.onDestroy();
            mVideoEditor = null;
        }

        UIKitUtils.release();
    }

    public static void addGPUEvent(Runnable r){
        UIKitUtils.addUIEvent(r);
    }

    public static void waitGPUEvent(Runnable r){
        UIKitUtils.waitUIEvent(r);
    }

    public static void waitGPUPendingEvents(){
        UIKitUtils.waitUiPendingEvents();
    }

    public static void onResume(){
        UIKitUtils.onResume();
    }

    public static void onPause(){
        UIKitUtils.onPause();
    }

    public static void openVideoEditor(IHVideoEditor editor){
        mVideoEditor = editor;
    }

    /**
     * The refresh runs later as a queued GPU event that reads mVideoEditor again when it runs, so
     * the editor must still be registered at that point.
     */
    public static void flushVideos(){
        if(mVideoEditor  != null){
           addGPUEvent(new Runnable() {
               @Override
               public void run() {
                  ZYNativeLib.nodeProjectionVideoReflush(mVideoEditor.getProjection());
               }
           });
        }
    }

    public static void updateVideos(){
        if(mVideoEditor != null){
            mVideoEditor.updateVideos();
        }
    }

    public static List<IHVideo>  currentVideos(){
        if(mVideoEditor != null){
            return mVideoEditor.currentVideos();
        }
        return null;
    }

    public static List<IHVideo> videosForTime(float time){
        if(mVideoEditor != null){
            return mVideoEditor.videosForTime(time);
        }
        return null;
    }

    public static float  timelengthOfAllVideos(){
        if(mVideoEditor != null){
            return mVideoEditor.timeLengthForAllVideos();
        }
        return 0;
    }

    /**
     * Stops the editor's data output, then releases its record surface.
     */
    public static void notifyEndOfOutput(){
       if(mVideoEditor != null){
           mVideoEditor.allowDataOutput(false);
           mVideoEditor.releaseRecordSurface();
       }
    }
}
