/*
 * Tests IHVideoDecoderInfo and IHVideoDecoder against Robolectric's fake extractor and codec. clip
 * writes a 16-byte file and registers one track of the given format for its path. One test reads a
 * fractional frame rate. The other starts a decoder paused while its listener blocks in
 * videoOnStart, then checks that it already reports both playing and pausing.
 */
package com.zy.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class IHVideoDecoderTest {

    /**
     * IHMediaManager starts the pre-started next clip only when it is not playing, finished or
     * pausing. Here the clip's thread is held in videoOnStart, before it can park on its first frame.
     */
    private File clip(MediaFormat format) throws Exception {
        // Every call uses the same cache path; the file only has to exist, since the fake
        // extractor serves the track registered below for the data source made from this path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[16]);
        return file;
    }

    /** A draft's clip is measured through IHVideoDecoderInfo; many files store the rate as a float. */
    @Test
    public void aFloatFrameRateIsRead() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, 29.97f);
        // A rate read as an int would give 29 and fail this 0.001 tolerance.
        assertEquals(29.97f, new IHVideoDecoderInfo(clip(format).getPath()).mFrameRate, 0.001f);
    }

    @Test
    public void aClipStartedPausedCountsAsPausingBeforeItsThreadParks() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        File file = clip(format);
        // A surface-output AVC decoder is registered under the same name as the fake codec below,
        // which copies each input buffer to its output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setColorFormats(new int[]{CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));

        // The latch stays closed until the finally block, so the decoder's thread is held inside
        // videoOnStart during both asserts.
        CountDownLatch hold = new CountDownLatch(1);
        IHVideoDecoder decoder = new IHVideoDecoder();
        decoder.mVideoPath = file.getPath();
        decoder.mVideo = new IHVideo();
        // The listener is a dynamic proxy: videoOnStart blocks on the latch, and every other
        // callback returns at once.
        decoder.mVideoDecoderListener = (IHVideoDecoder.IHVideoDecoderListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IHVideoDecoder.IHVideoDecoderListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("videoOnStart")) {
                        hold.await();
                    }
                    return null;
                });
        // The decoder's state is read right after startAndPause returns, while its thread is still
        // held before its first frame.
        decoder.startAndPause();
        try {
            assertTrue(decoder.isPlaying());
            assertTrue(decoder.isPausing());
        } finally {
            // The latch is released even if an assert fails, so the held thread can go on before
            // stop is called.
            hold.countDown();
            decoder.stop();
        }
    }
}
