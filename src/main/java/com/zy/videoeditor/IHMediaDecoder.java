/*
 * Builds a native dictionary from JSON and chooses a decoder by its mMediaType entry: 2 gives an
 * audio decoder and 1 a video decoder, and either one takes the dictionary. Any other value,
 * including a missing key (read as -1), releases the dictionary and returns null.
 */
package com.zy.videoeditor;

import com.zy.gpunodeslib.ZYNativeLib;

public class IHMediaDecoder {
    public static IHBaseDecoder decode(String json) {
        long jobj = ZYNativeLib.createDictionaryWithJson(json);
        int mediaType = ZYNativeLib.dictionaryGetDefaultInt(jobj, "mMediaType", -1);
        if (mediaType == -1) {
            ZYNativeLib.ZYRelease(jobj);
            return null;
        }else if (mediaType == 2) {
            IHAudioDecoder decoder = new IHAudioDecoder(null);
            decoder.decode(jobj);
            return decoder;
        }else if (mediaType == 1) {
            IHVideoDecoder decoder = new IHVideoDecoder();
            decoder.decode(jobj);
            return decoder;
        }else {
            ZYNativeLib.ZYRelease(jobj);
            return null;
        }
    }
}
