package com.zy.videoeditor;

/**
 * Holds the progress callback that IHVideoReverser reports through.
 */
public class IHVideoComposer {
    public interface ProgressRunnable {
        /**
         * progress runs from 0 to 1.
         */
        void run(float progress);
    }
}
