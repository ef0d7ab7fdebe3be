/*
 * Keeps process-wide static references to one GPU render core, a display view, a video editor, a
 * camera editor and the current projection, and routes editing, sticker, video and timing calls to
 * whichever target is set. Most methods try displayView first and fall back to videoEditor, and do
 * nothing or return a default (false, 0, null, a 2x2 size) when neither is set. The GL event
 * helpers also fall back to gpuCore, and failing that run the event on the calling thread. The
 * usual order is CreateGPUEnviroment, then open or openVideoEditor/openCameraEditor, then the
 * close methods and finally DestroyGPUEnviroment. Separate helpers work out transition time
 * windows from a video's start, end, duration and speed, and register saved image or video files
 * with the Android MediaStore.
 */
package com.zy.gpunodeslib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.util.SizeF;

import java.io.File;
import java.util.List;

public class ZYUIUtils {

    /**
     * Created by CreateGPUEnviroment and cleared by DestroyGPUEnviroment; the GL event helpers use
     * it only when neither displayView nor videoEditor is set.
     */
    public static ZYGPURender gpuCore = null;
    /**
     * Set by open and cleared by close; when it is non-null it takes precedence over videoEditor
     * in every forwarding method.
     */
    public static ZYGPUView displayView = null;
    public static ZYCameraEditor cameraEditor = null;
    /**
     * Set by openVideoEditor and cleared by closeVideoEditor or DestroyGPUEnviroment; consulted
     * only while displayView is null.
     */
    public static ZYVideoEditor videoEditor = null;
    /**
     * Holds whichever editor was opened most recently; the close methods clear it only when it
     * still refers to the editor being closed.
     */
    public static ZYProjection mCurrentProjection = null;

    public static boolean inBackground = true;
    public static boolean eventFinished = false;
    public static ZYSticker.ZYStickerTimer animationTimer = null;

    /**
     * Returned as-is by getFrameworkVersion; public and non-final, so any caller can change it.
     */
    public static int frameworkVersion = 2;

    /**
     * Calling this again while gpuCore is set does nothing, so only one core exists at a time; the
     * new core is started straight after construction.
     */
    public static void CreateGPUEnviroment() {
        ResourcesUtils.pprintln("ZYUIUtils", "----CreateGPUEviroment ....");
        if (gpuCore == null) {
            gpuCore = new ZYGPUCore();
            ((ZYGPUCore) gpuCore).start();
        }
    }

    /**
     * The editors are destroyed before the core so their onDestroy runs while the core still
     * exists; when gpuCore is null nothing is torn down at all, and displayView is never cleared
     * here.
     */
    public static void DestroyGPUEnviroment() {
        ResourcesUtils.pprintln("ZYUIUtils", "----DestroyGPUEviroment ....");
        if (gpuCore != null) {
            ZYVideoSurface.ExitTimer();

            if (videoEditor != null) {
                videoEditor.onDestroy();
                videoEditor = null;
            }

            if (cameraEditor != null) {
                cameraEditor.onDestroy();
                cameraEditor = null;
            }

            mCurrentProjection = null;
            gpuCore.onDestroy();
            gpuCore = null;
            ResourcesUtils.close();
        }
    }

    /**
     * Does nothing when no core exists.
     */
    public static void swapBuffers() {
        if (gpuCore != null) {
            gpuCore.swapBuffers();
        }
    }

    public static void open(ZYGPUView view) {
        displayView = view;
    }

    /**
     * Reports only on the display view; an open video or camera editor does not make this true.
     */
    public static boolean isOpen() {
        return displayView != null;
    }

    /**
     * Also makes the editor the current projection, so opening a camera editor afterwards replaces
     * it there while videoEditor stays set.
     */
    public static void openVideoEditor(ZYVideoEditor editor) {
        videoEditor = editor;
        setCurrentProjection(videoEditor);
    }

    public static void openCameraEditor(ZYCameraEditor editor) {
        cameraEditor = editor;
        setCurrentProjection(cameraEditor);
    }

    public static void setCurrentProjection(ZYProjection projection) {
        mCurrentProjection = projection;
    }

    /**
     * Checks only the video editor, not the camera editor.
     */
    public static boolean isEditorOpen() {
        return videoEditor != null;
    }

    public static boolean isCameraOpen() {
        return cameraEditor != null;
    }

    public static String getNativeLibVersion() {
        return ZYNativeLib.ZYGetNativeLibVersion();
    }

    public static int getFrameworkVersion() {
        return frameworkVersion;
    }

    /**
     * Returns the same native string as getNativeLibVersion.
     */
    public static String getVersion() {
        return ZYNativeLib.ZYGetNativeLibVersion();
    }

    /**
     * A non-zero projection handle counts as initialized; when displayView is set its handle
     * decides the answer and the video editor is not consulted.
     */
    public static boolean isNativeLibInitialized() {
        if (displayView != null) {
            return (displayView.getProjection() != 0);
        } else if (videoEditor != null) {
            return (videoEditor.getProjection() != 0);
        } else {
            return false;
        }
    }

    /**
     * Reads the target's starting flag directly, with no synchronization in this code.
     */
    public static boolean isRunning() {
        if (displayView != null) {
            return displayView.starting;
        } else if (videoEditor != null) {
            return videoEditor.starting;
        } else {
            return false;
        }
    }

    /**
     * Priority is display view, then video editor, then the bare core. With no target at all, a
     * non-null event runs at once on the calling thread before the error is logged, so callers
     * still get their work done, just not on the GL side.
     */
    public static void queueGLEvent(Runnable event) {
        if (displayView != null) {
            displayView.addGPUEvent(event);
        } else if (videoEditor != null) {
            videoEditor.addGPUEvent(event);
        } else if (gpuCore != null) {
            gpuCore.addGPUEvent(event);
        } else {
            if (event != null) {
                event.run();
            }
            ResourcesUtils.pprintln("ZYUIUtils", "=============ERROR: displayView not init!");
        }
    }

    /**
     * Same routing and inline fallback as queueGLEvent, but through waitGPUEvent.
     */
    public static void waitGLEvent(Runnable event) {
        if (displayView != null) {
            displayView.waitGPUEvent(event);
        } else if (videoEditor != null) {
            videoEditor.waitGPUEvent(event);
        } else if (gpuCore != null) {
            gpuCore.waitGPUEvent(event);
        } else {
            if (event != null) {
                event.run();
            }
            ResourcesUtils.pprintln("ZYUIUtils", "=============ERROR: displayView not init!");
        }
    }

    /**
     * Unlike queueGLEvent this never falls back to gpuCore. The video editor has no pending-events
     * call here, so it is given a runnable that only logs, through waitGPUEvent.
     */
    public static void waitGLPendingEvents() {
        if (displayView != null) {
            displayView.waitGLPendingEvents();
        } else if (videoEditor != null) {
            videoEditor.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ResourcesUtils.pprintln("ZYVideoEidtor", "-----wait pending events.");
                }
            });
        } else {
            ResourcesUtils.pprintln("ZYUIUtils", "=============ERROR: displayView not init!");
        }
    }

    /**
     * Returns null when no target is open, so callers must check the result.
     */
    public static ZYVideoSurface getVideoSurface(ZYVideo video) {
        if (displayView != null) {
            return new ZYVideoSurface(displayView, video);
        } else if (videoEditor != null) {
            return new ZYVideoSurface(videoEditor, video);
        } else {
            ResourcesUtils.pprintln("ZYUIUtils", "=============ERROR: displayView not init!");
            return null;
        }
    }

    /**
     * Example: a rect with left 0, right 1080, top 0, bottom 1920 gives 1080x1920. A zero or
     * negative size, or no target, falls through to 2x2. When displayView is set but has no size,
     * the editor is not tried.
     */
    public static SizeF getBoundSize() {
        if (displayView != null) {
            Rect rect = displayView.getRect();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            if (width > 0 && height > 0) {
                return new SizeF((float) width, (float) height);
            }
        } else if (videoEditor != null) {
            Size size = videoEditor.getDisplaySize();
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                return new SizeF((float) size.getWidth(), (float) size.getHeight());
            }
        }
        return new SizeF(2f, 2f);
    }

    /**
     * Display views are invalidated; the video editor uses its own uiInvalidate instead.
     */
    public static void gpuViewInvalidate() {
        if (displayView != null) {
            displayView.invalidate();
        } else if (videoEditor != null) {
            videoEditor.uiInvalidate();
        }
    }

    public static boolean containSticker(ZYSticker sticker) {
        if (displayView != null) {
            return displayView.containSticker(sticker);
        } else if (videoEditor != null) {
            return videoEditor.containSticker(sticker);
        }
        return false;
    }

    public static void dropSticker(final ZYSticker sticker) {
        if (displayView != null) {
            displayView.dropSticker(sticker);
        } else if (videoEditor != null) {
            videoEditor.dropSticker(sticker);
        }
    }

    /**
     * Two steps: the projection is marked as needing display inside a GPU event, and then a redraw
     * is requested from the calling thread. The projection handle is read when the event runs, not
     * when it is queued.
     */
    public static void flushToDisplayView() {
        if (displayView != null) {
            displayView.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionSetNeedDisplay(displayView.getProjection());
                }
            });
            displayView.setNeedDisplay();
        } else if (videoEditor != null) {
            videoEditor.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionSetNeedDisplay(videoEditor.getProjection());
                }
            });
            videoEditor.requestRender();
        }
    }

    /**
     * Marks the projection dirty only if the sticker belongs to the current target. Unlike
     * flushToDisplayView it does not request a redraw.
     */
    public static void updateSticker(final ZYSticker sticker) {
        if (displayView != null) {
            if (displayView.containSticker(sticker)) {
                displayView.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionSetNeedDisplay(displayView.getProjection());
                    }
                });
            }
        } else if (videoEditor != null) {
            if (videoEditor.containSticker(sticker)) {
                videoEditor.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.nodeProjectionSetNeedDisplay(videoEditor.getProjection());
                    }
                });
            }
        }
    }

    /**
     * Mosaic stickers trigger a video reflush, and every other type triggers an animation update.
     * The display view path uses waitGPUEvent while the editor path uses addGPUEvent. Stickers not
     * held by the target are ignored.
     */
    public static void applyUpdateAnimation(final ZYSticker sticker) {
        if (displayView != null) {
            if (displayView.containSticker(sticker)) {
                if (sticker._type == ZYSticker.StickerType.StickerTypeMosaic) {
                    displayView.waitGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            ZYNativeLib.nodeProjectionVideoReflush(displayView.getProjection());
                        }
                    });
                } else {
                    displayView.waitGPUEvent(new Runnable() {
                        @Override
                        public void run() {
                            ZYNativeLib.nodeProjectionAnimationUpdate(displayView.getProjection());
                        }
                    });
                }
            }
        } else if (videoEditor != null) {
            if (videoEditor.containSticker(sticker)) {
                if (videoEditor.containSticker(sticker)) {
                    if (sticker._type == ZYSticker.StickerType.StickerTypeMosaic) {
                        videoEditor.addGPUEvent(new Runnable() {
                            @Override
                            public void run() {
                                ZYNativeLib.nodeProjectionVideoReflush(videoEditor.getProjection());
                            }
                        });
                    } else {
                        videoEditor.addGPUEvent(new Runnable() {
                            @Override
                            public void run() {
                                ZYNativeLib.nodeProjectionAnimationUpdate(videoEditor.getProjection());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Each of the video methods below forwards unchanged to the display view if set, else to the
     * video editor, and is silently dropped when neither exists.
     */
    public static void resetVideoTime(ZYVideo video, float st, float et) {
        if (displayView != null) {
            displayView.resetVideoTime(video, st, et);
        } else if (videoEditor != null) {
            videoEditor.resetVideoTime(video, st, et);
        }
    }

    public static void seekVideoAtTime(ZYVideo video, float time) {
        if (displayView != null) {
            displayView.seekVideoAtTime(video, time);
        } else if (videoEditor != null) {
            videoEditor.seekVideoAtTime(video, time);
        }
    }

    public static void setVideoTransition(ZYVideo video, String inName, String outName) {
        if (displayView != null) {
            displayView.setVideoTransition(video, inName, outName);
        } else if (videoEditor != null) {
            videoEditor.setVideoTransition(video, inName, outName);
        }
    }

    public static void setVideoTransitionDuration(ZYVideo video, float duration) {
        if (displayView != null) {
            displayView.setVideoTransitionDuration(video, duration);
        } else if (videoEditor != null) {
            videoEditor.setVideoTransitionDuration(video, duration);
        }
    }

    public static void removeVideo(ZYVideo video) {
        if (displayView != null) {
            displayView.removeVideo(video);
        } else if (videoEditor != null) {
            videoEditor.removeVideo(video);
        }
    }

    public static void reflushVideo() {
        if (displayView != null) {
            displayView.reflushVideo();
        } else if (videoEditor != null) {
            videoEditor.reflushVideo();
        }
    }

    public static boolean isVideoCurrent(ZYVideo video) {
        if (displayView != null) {
            return displayView.isVideoCurrent(video);
        } else if (videoEditor != null) {
            return videoEditor.isVideoCurrent(video);
        } else {
            return false;
        }
    }

    /**
     * Returns null, not an empty list, when no target is open.
     */
    public static List<ZYVideo> currentVideos() {
        if (displayView != null) {
            return displayView.currentVideos();
        } else if (videoEditor != null) {
            return videoEditor.currentVideos();
        } else {
            return null;
        }
    }

    /**
     * Returns null when no target is open.
     */
    public static List<ZYVideo> videosForTime(float time) {
        if (displayView != null) {
            return displayView.videosForTime(time);
        } else if (videoEditor != null) {
            return videoEditor.videosForTime(time);
        } else {
            return null;
        }
    }

    public static void setVideoCropRect(ZYVideo video, float l, float t, float r, float b) {
        if (displayView != null) {
            displayView.setVideoCropRect(video, l, t, r, b);
        } else if (videoEditor != null) {
            videoEditor.setVideoCropRect(video, l, t, r, b);
        }
    }

    /**
     * Like the mosaic branch of applyUpdateAnimation, but with no sticker membership check.
     */
    public static void reflushMosaic() {
        if (displayView != null) {
            displayView.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionVideoReflush(displayView.getProjection());
                }
            });
        } else if (videoEditor != null) {
            videoEditor.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeProjectionVideoReflush(videoEditor.getProjection());
                }
            });
        }
    }

    /**
     * Requests a redraw only and does not mark the native projection dirty, unlike
     * flushToDisplayView.
     */
    public static void updateUI() {
        if (displayView != null) {
            displayView.setNeedDisplay();
        } else if (videoEditor != null) {
            videoEditor.requestRender();
        }
    }

    public static void bringViewToFront(ZYSticker sticker) {
        if (displayView != null) {
            displayView.bringStickerToFront(sticker);
        } else if (videoEditor != null) {
            videoEditor.bringStickerToFront(sticker);
        }
    }

    /**
     * The recycle is routed through the target's GPU event path rather than done on the calling
     * thread. With no target open the bitmap is left unrecycled.
     */
    public static void recycleBitmap(final Bitmap bitmap) {
        if (displayView != null) {
            displayView.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    bitmap.recycle();
                }
            });
        } else if (videoEditor != null) {
            videoEditor.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    bitmap.recycle();
                }
            });
        }
    }

    public static void lockSticker(ZYSticker sticker) {
        if (displayView != null) {
            displayView.lockSticker(sticker);
        } else if (videoEditor != null) {
            videoEditor.lockSticker(sticker);
        }
    }

    public static boolean isTimelineEnable() {
        if (displayView != null) {
            return displayView.isTimelineEnable();
        } else if (videoEditor != null) {
            return videoEditor.isTimelineEnable();
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when the timeline is disabled or no target is open; otherwise the value comes
     * straight from the native projection.
     */
    public static float timelineCurrentTime() {
        if (displayView != null) {
            if (displayView.isTimelineEnable()) {
                return ZYNativeLib.nodeProjectionGetTimelineCurrentTime(displayView.getProjection());
            }
        } else if (videoEditor != null) {
            if (videoEditor.isTimelineEnable()) {
                return ZYNativeLib.nodeProjectionGetTimelineCurrentTime(videoEditor.getProjection());
            }
        }
        return 0f;
    }

    public static void removeMosaicSticker(ZYMosaicSticker mosaic) {
        if (displayView != null) {
            displayView.removeMosaicSticker(mosaic);
        } else if (videoEditor != null) {
            videoEditor.removeMosaicSticker(mosaic);
        }
    }

    /**
     * Calls native code directly on the calling thread with the projection handle, without going
     * through a GPU event.
     */
    public static void removeMosaic(final long handle) {
        if (displayView != null) {
            ZYNativeLib.nodeProjectionRemoveMosaic(displayView.getProjection(), handle);
        } else if (videoEditor != null) {
            ZYNativeLib.nodeProjectionRemoveMosaic(videoEditor.getProjection(), handle);
        }
    }

    /**
     * The sticker type picks the native removal call. Mosaic and light stickers are removed
     * through the projection, while layers and all other types are detached by handle alone.
     */
    public static void nativeRemoveSticker(final long handle, int type) {
        if (displayView != null) {
            if (type == ZYSticker.StickerType.StickerTypeMosaic) {
                ZYNativeLib.nodeProjectionRemoveMosaic(displayView.getProjection(), handle);
            } else if (type == ZYSticker.StickerType.StickerTypeLight) {
                ZYNativeLib.nodeProjectionRemoveLight(displayView.getProjection(), handle);
            } else if (type == ZYSticker.StickerType.StickerTypeLayer) {
                ZYNativeLib.layerRemoveFromSuperlayer(handle);
            } else {
                ZYNativeLib.viewRemoveFromSuperview(handle);
            }
        } else if (videoEditor != null) {
            if (type == ZYSticker.StickerType.StickerTypeMosaic) {
                ZYNativeLib.nodeProjectionRemoveMosaic(videoEditor.getProjection(), handle);
            } else if (type == ZYSticker.StickerType.StickerTypeLight) {
                ZYNativeLib.nodeProjectionRemoveLight(videoEditor.getProjection(), handle);
            } else if (type == ZYSticker.StickerType.StickerTypeLayer) {
                ZYNativeLib.layerRemoveFromSuperlayer(handle);
            } else {
                ZYNativeLib.viewRemoveFromSuperview(handle);
            }
        } else if (type != ZYSticker.StickerType.StickerTypeMosaic && type != ZYSticker.StickerType.StickerTypeLight) {
            // mosaic and light need a projection, so only plain layers and views are removed here
            if (type == ZYSticker.StickerType.StickerTypeLayer) {
                ZYNativeLib.layerRemoveFromSuperlayer(handle);
            } else {
                ZYNativeLib.viewRemoveFromSuperview(handle);
            }
        }
    }

    /**
     * lutName, lutSize and strength are passed through unchecked; the strength alone can later be
     * changed with setVideoLutStrength.
     */
    public static void setVideoLut(ZYVideo video, int type, String lutName, int lutSize, float strength) {
        if (displayView != null) {
            displayView.setVideoLut(video, type, lutName, lutSize, strength);
        } else if (videoEditor != null) {
            videoEditor.setVideoLut(video, type, lutName, lutSize, strength);
        }
    }

    public static void setVideoLutStrength(ZYVideo video, float strength) {
        if (displayView != null) {
            displayView.setVideoLutStrength(video, strength);
        } else if (videoEditor != null) {
            videoEditor.setVideoLutStrength(video, strength);
        }
    }

    public static void setVideoExposureTone(ZYVideo video, float exposure, float contrast, float hightlight, float shadows, float brightness) {
        if (displayView != null) {
            displayView.setVideoExposureTone(video, exposure, contrast, hightlight, shadows, brightness);
        } else if (videoEditor != null) {
            videoEditor.setVideoExposureTone(video, exposure, contrast, hightlight, shadows, brightness);
        }
    }

    public static void setVideoFilterWithEffectName(ZYVideo video, int type, String effectName) {
        if (displayView != null) {
            displayView.setVideoFilterWithEffectName(video, type, effectName);
        } else if (videoEditor != null) {
            videoEditor.setVideoFilterWithEffectName(video, type, effectName);
        }
    }

    public static void setVideoFilterWithEffectGroupDescription(ZYVideo video, int type, String description) {
        if (displayView != null) {
            displayView.setVideoFilterWithEffectGroupDescription(video, type, description);
        } else if (videoEditor != null) {
            videoEditor.setVideoFilterWithEffectGroupDescription(video, type, description);
        }
    }

    public static void setVideoFilterParam(ZYVideo video, String effectName, ZYValue value) {
        if (displayView != null) {
            displayView.setVideoFilterParam(video, effectName, value);
        } else if (videoEditor != null) {
            videoEditor.setVideoFilterParam(video, effectName, value);
        }
    }

    public static void setVideoFilterParamForEffect(ZYVideo video, String effectName, String paramName, ZYValue value) {
        if (displayView != null) {
            displayView.setVideoFilterParamForEffect(video, effectName, paramName, value);
        } else if (videoEditor != null) {
            videoEditor.setVideoFilterParamForEffect(video, effectName, paramName, value);
        }
    }

    public static void removeVideoFilter(ZYVideo video) {
        if (displayView != null) {
            displayView.removeVideoFilter(video);
        } else if (videoEditor != null) {
            videoEditor.removeVideoFilter(video);
        }
    }

    /**
     * The window length is transitionDuration * speed. Example: start 10, end 20, duration 1,
     * speed 2 gives a span of 2. In mode 2 the out transition covers (20, 22], after the clip
     * ends; in any other mode it covers (18, 20], before the end. In both modes the in transition
     * matches any time <= 12, with no lower bound. The mode is 0 when no target is open, and video
     * must not be null.
     */
    public static boolean isVideoTransitionAtTime(ZYVideo video, float time) {
        int mode = 0;
        if (displayView != null) {
            mode = displayView.transitionConnectMode;
        } else if (videoEditor != null) {
            mode = videoEditor.transitionConnectMode;
        }
        if (mode == 2) {
            if (video.outTransitionName != null && time > video.endTime && time <= (video.endTime + video.transitionDuration * video.speed)) {
                return true;
            }
            if (video.inTransitionName != null && time <= (video.startTime + video.transitionDuration * video.speed)) {
                return true;
            }
        } else {
            if (video.outTransitionName != null && time <= video.endTime && time > (video.endTime - video.transitionDuration * video.speed)) {
                return true;
            }
            if (video.inTransitionName != null && time <= (video.startTime + video.transitionDuration * video.speed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when no target is open.
     */
    public static float getVideoBaseTime(ZYVideo video) {
        if (displayView != null) {
            return displayView.getVideoBaseTime(video);
        } else if (videoEditor != null) {
            return videoEditor.getVideoBaseTime(video);
        }
        return 0f;
    }

    /**
     * Returns 0 when no target is open.
     */
    public static float getVideoNativeBaseTime(ZYVideo video) {
        if (displayView != null) {
            return displayView.getVideoNativeBaseTime(video);
        } else if (videoEditor != null) {
            return videoEditor.getVideoNativeBaseTime(video);
        }
        return 0f;
    }

    /**
     * The in-transition window starts at startTime.
     */
    public static float videoInTransitionStartTime(ZYVideo video) {
        if (video.inTransitionName != null) {
            return video.startTime;
        } else {
            return video.startTime;
        }
    }

    /**
     * Example: start 10, duration 1, speed 2 gives 12. Without an in transition the window is
     * empty because its end equals startTime.
     */
    public static float videoInTransitionEndTime(ZYVideo video) {
        if (video.inTransitionName != null) {
            return (video.startTime + video.transitionDuration * video.speed);
        } else {
            return video.startTime;
        }
    }

    /**
     * Example: end 20, duration 1, speed 2 gives 20 in mode 2 and 18 otherwise. Together with
     * videoOutTransitionEndTime this matches the out windows used by isVideoTransitionAtTime.
     */
    public static float videoOutTransitionStartTime(ZYVideo video) {
        if (video.outTransitionName != null) {
            int mode = 0;
            if (displayView != null) {
                mode = displayView.transitionConnectMode;
            } else if (videoEditor != null) {
                mode = videoEditor.transitionConnectMode;
            }
            if (mode == 2) {
                return video.endTime;
            } else {
                return (video.endTime - video.transitionDuration * video.speed);
            }
        } else {
            return video.endTime;
        }
    }

    /**
     * Example: end 20, duration 1, speed 2 gives 22 in mode 2 and 20 otherwise; without an out
     * transition the result is endTime.
     */
    public static float videoOutTransitionEndTime(ZYVideo video) {
        if (video.outTransitionName != null) {
            int mode = 0;
            if (displayView != null) {
                mode = displayView.transitionConnectMode;
            } else if (videoEditor != null) {
                mode = videoEditor.transitionConnectMode;
            }
            if (mode == 2) {
                return (video.endTime + video.transitionDuration * video.speed);
            } else {
                return video.endTime;
            }
        } else {
            return video.endTime;
        }
    }

    /**
     * Forwards to the display view if set, else to the video editor; otherwise does nothing.
     */
    public static void gpuviewPrepareInputAtTime(float time) {
        if (displayView != null) {
            displayView.prepareInputAtTime(time);
        } else if (videoEditor != null) {
            videoEditor.prepareInputAtTime(time);
        }
    }

    /**
     * 把图片插入到系统媒体库，使其可在系统图库中可见
     */
    private static void scanFile(Context context, String path) {
        if (!checkFile(path)) {
            return;
        }
        // Asks the media scanner, through a broadcast carrying the file URI, to pick up a file
        // that exists on disk.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 插入到媒体库 photo 和 video 共有的数据
     */
    private static ContentValues initCommonContentValues(String path, long date) {
        // Fills the columns shared by photo and video rows. The Images column constants are the
        // common MediaColumns keys, so the same values work for video rows.
        ContentValues values = new ContentValues();
        File file = new File(path);
        long dateTaken = getTimeWrap(date);

        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // MediaStore stores these two columns in seconds, so the milliseconds are divided by 1000:
        // 5000 ms becomes 5.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The size is read from disk when this runs, so the file must already be fully written.
        values.put(MediaStore.Images.Media.SIZE, file.length());

        return values;
    }

    /**
     * Does nothing if the file is missing. A date of zero or less becomes the current time.
     * DATE_TAKEN is stored in milliseconds, unlike the second-based columns above.
     */
    public static void insertImageToMediaStore(Context context, String path,
                                               long date, int width, int height) {
        if (!checkFile(path)) {
            return;
        }
        long dateTaken = getTimeWrap(date);
        ContentValues values = initCommonContentValues(path, dateTaken);

        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);

        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        // Width and height are written only on API 17 and above and only when positive, using the
        // raw column names.
        if (Build.VERSION.SDK_INT > 16) {
            if (width > 0) {
                values.put("width", width);
            }
            if (height > 0) {
                values.put("height", height);
            }
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(path));

        // Uses the application context's resolver and inserts into external image storage.
        context.getApplicationContext().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 插入视频到media库中
     *
     * @param context
     * @param path
     * @param date
     * @param width
     * @param height
     * @param duration
     */
    public static void insertVideoToMediaStore(Context context, String path,
                                               long date, int width, int height, long duration) {
        // Same flow as the image insert, with the video mime type and a duration column in
        // addition.
        if (!checkFile(path)) {
            return;
        }
        long dateTaken = getTimeWrap(date);
        ContentValues values = initCommonContentValues(path, dateTaken);

        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);

        // The duration is left out when it is not positive, rather than stored as 0.
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        if (Build.VERSION.SDK_INT > 16) {
            if (width > 0) {
                values.put("width", width);
            }
            if (height > 0) {
                values.put("height", height);
            }
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(path));
        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Matches case-insensitively anywhere in the path, not just as a folder name:
     * "/sdcard/MyCameraRoll/a.jpg" counts.
     */
    private static boolean isSystemDcim(String path) {
        return (path.toLowerCase().contains("dcim") || path.toLowerCase()
                .contains("camera"));
    }

    /**
     * Only the end of the path is compared, with no dot required. Unrecognized endings default to
     * JPEG: "a.webp" gives image/jpeg.
     */
    private static String getPhotoMimeType(String path) {
        String lower = path.toLowerCase();
        String mimeType = "image/jpeg";
        if (lower.endsWith("jpg") || lower.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (lower.endsWith("png")) {
            mimeType = "image/png";
        } else if (lower.endsWith("gif")) {
            mimeType = "image/gif";
        }
        return mimeType;
    }

    /**
     * Unrecognized endings default to MP4: "clip.mov" gives video/mp4.
     */
    private static String getVideoMimeType(String path) {
        String lower = path.toLowerCase();
        String mimeType = "video/mp4";
        if (lower.endsWith("mp4") || lower.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (lower.endsWith("3gp")) {
            mimeType = "video/3gp";
        }
        return mimeType;
    }

    /**
     * Any non-positive time becomes the current wall-clock time in milliseconds. Applying it again
     * to an already-positive value leaves the value unchanged, so the insert path can call it
     * twice safely.
     */
    private static long getTimeWrap(long time) {
        if (time <= 0) {
            return System.currentTimeMillis();
        } else {
            return time;
        }
    }

    /**
     * A missing file is logged with its path and makes each caller return early.
     */
    private static boolean checkFile(String path) {
        File file = new File(path);
        boolean exists = file.exists();
        if (!exists) {
            ResourcesUtils.pprintln("ZYUIUtils", "文件不存在 path = " + path);
        }
        return exists;
    }

    /**
     * Clears only the display view; the editors, the projection and the core stay as they are.
     */
    public static void close() {
        displayView = null;
    }

    /**
     * Clears the current projection only if it is this editor. Passing null clears videoEditor
     * unconditionally. The editor's onDestroy is not called here.
     */
    public static void closeVideoEditor(ZYVideoEditor editor) {
        if (mCurrentProjection == editor) {
            mCurrentProjection = null;
        }
        if (editor == null || editor == videoEditor) {
            videoEditor = null;
        }
    }

    /**
     * Same rules as closeVideoEditor, applied to the camera editor.
     */
    public static void closeCameraEditor(ZYCameraEditor editor) {
        if (mCurrentProjection == editor) {
            mCurrentProjection = null;
        }
        if (editor == null || editor == cameraEditor) {
            cameraEditor = null;
        }
    }
}
