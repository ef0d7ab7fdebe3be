/*
 * Tests the audio path with Robolectric's pass-through codecs. pcm writes 16-bit little-endian
 * samples to a cache file, and info wraps that file in an Audio's ComposeInfo with a global start,
 * a cut window and a volume, all in microseconds. The first test mixes two inputs through a
 * weighted MultiAudioMixer into an AAC encoder whose mux listener collects the output, then checks
 * samples where the second input starts and at the time limit. The second test decodes a mono 24
 * kHz track and expects 48 kHz stereo PCM.
 */
package com.zy.videoeditor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The media codecs here are Robolectric's fakes, set up to pass bytes through unchanged, so the
 * samples that come out are the ones that the mixer and the decode loop made.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixTest {
    /**
     * Input and output buffers are 8192 bytes each, and the processor copies input to output
     * unchanged, so no codec alters a sample.
     */
    private static final ShadowMediaCodec.CodecConfig PASS = new ShadowMediaCodec.CodecConfig(8192, 8192,
            (in, out) -> out.put(in));

    private static File pcm(String name, short[] samples) throws Exception {
        // Two bytes per sample; the buffer is little-endian, so the file holds samples low byte
        // first.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    private static Audio.ComposeInfo info(File f, long globalUs, long cutStartUs, long cutEndUs, float volume) {
        Audio a = new Audio();
        a.setGlobalPts(globalUs);
        a.setCutStartPts(cutStartUs);
        a.setCutEndPts(cutEndUs);
        a.setVolume(volume);
        a.info.pcmPath = f.getPath();
        a.info.decode = true;
        return a.getInfo();
    }

    @Test
    public void mixesWeightedInputsAtTheirOffsetsIntoTheMuxListener() throws Exception {
        // Because the AAC encoder is also a pass-through, the mux listener receives the mixed PCM
        // itself.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, PASS);
        short[] a = new short[4800 * 2];  // 0.1 s of 1000 on both channels
        java.util.Arrays.fill(a, (short) 1000);
        short[] b = new short[9600 * 2];  // 0.2 s ramp: frame k is (k, -k)
        for (int k = 0; k < 9600; k++) {
            b[2 * k] = (short) k;
            b[2 * k + 1] = (short) -k;
        }
        List<Audio.ComposeInfo> infos = new ArrayList<>();
        infos.add(info(pcm("a.pcm", a), 0, 0, 100000, 0.5f));
        // b plays its 25..75 ms from 50 ms on
        infos.add(info(pcm("b.pcm", b), 50000, 25000, 75000, 1.0f));

        ByteArrayOutputStream mixed = new ByteArrayOutputStream();
        boolean[] completed = {false};
        MultiAudioMixer mixer = MultiAudioMixer.createWeightAudioMixer(new float[]{0.5f, 1.0f});
        // The test's 48 kHz frames from its own comments give 90 ms × 48 = 4320 frames, which cuts
        // b's span of 50 to 100 ms short at 90 ms.
        mixer.setLimitTime(90000);
        MultiAudioMixer.AACAudioEncoder encoder = mixer.createAACAudioEncoderWithListener(null);
        encoder.setMuxListener(new IHAudioMuxer.IHAudioMuxListener() {
            public void onAudioOutputFormatChanged(MediaFormat format) {
            }

            // Exactly info.size bytes are copied from the buffer's position; appended in arrival
            // order, they form the mixed stream.
            public void onAudioOutputBufferAvailable(ByteBuffer data, MediaCodec.BufferInfo info) {
                byte[] bytes = new byte[info.size];
                data.get(bytes);
                mixed.write(bytes, 0, bytes.length);
            }

            public boolean onAudioReadyInputAtTime(long time) {
                return true;
            }

            public void onAudioCompleted() {
                completed[0] = true;
            }

            // Any failure becomes an assertion error carrying the mixer's message and exception.
            public void onAudioFailure(String message, Exception e) {
                throw new AssertionError(message, e);
            }
        });
        // All the wiring, and starting the encoder, happen before mixing begins.
        mixer.setOnAudioMixListener(encoder);
        encoder.start();
        mixer.mixAudiosCompact(infos);

        // The completion flag is read as soon as mixAudiosCompact returns, so completion has to be
        // reported before that call ends.
        assertTrue(completed[0]);
        ShortBuffer out = ByteBuffer.wrap(mixed.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        assertEquals(4320 * 2, out.remaining());  // stops at the 90 ms limit
        // Frame 2399 is the last before 50 ms (2400 frames), so only a contributes there, with
        // 1000 scaled to 500.
        assertEquals(500, out.get(2 * 2399));
        // At frame 2400, b starts from its 25 ms cut, which is its frame 1200, so the left channel
        // gets 500 + 1200 and the right gets 500 - 1200.
        assertEquals(500 + 1200, out.get(2 * 2400));
        assertEquals(500 - 1200, out.get(2 * 2400 + 1));
        // Frame 4319 is the last under the limit, where b has advanced 1919 frames past 1200 and a
        // still contributes 500.
        assertEquals(500 + 1200 + 1919, out.get(2 * 4319));
    }

    @Test
    public void decodesAMonoFileTo48kStereoPcm() throws Exception {
        File src = pcm("tone.m4a", new short[]{100, 200, 300});  // stands for the encoded file
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 24000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 125);
        // The track's sample is the file's own bytes and the decoder passes them through, so
        // decoding yields 100, 200 and 300 as mono 24 kHz. Three samples at 24 kHz last 125 µs,
        // which matches the duration set above.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getPath()), format, Files.readAllBytes(src.toPath()));
        // This codec list entry matches the track's format, so the decode path can find
        // test.aac.decoder for it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder("test.aac.decoder", PASS);

        File dst = new File(src.getParent(), "tone.pcm");
        assertTrue(AudioDecodeUtil.convertMusicFileToPcmFile(src.getPath(), dst.getPath(), -1, -1, 1.0f, null));

        ShortBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] got = new short[out.remaining()];
        out.get(got);
        // 24 kHz to 48 kHz repeats each frame; mono goes to both channels
        assertEquals(java.util.Arrays.toString(new short[]{100, 100, 100, 100, 200, 200, 200, 200, 300, 300, 300, 300}),
                java.util.Arrays.toString(got));
    }
}
