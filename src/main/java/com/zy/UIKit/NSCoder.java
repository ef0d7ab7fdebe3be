/*
 * Serializes objects to JSON text and reads them back through a native dictionary handle. Encoding
 * appends fragments to a StringBuffer. openEncoder starts the buffer, each encodeX call goes
 * through encodeKey to emit the opening brace or a separating comma, and closeEncoder appends the
 * closing brace. encode() runs a full pass: it writes a "class" entry and then calls the
 * encodeType and updateEncoder hooks. Decoding parses or adopts a native dictionary, runs the
 * decodeType and updateDecoder hooks, where decodeX calls look keys up, and then releases the
 * handle.
 */
package com.zy.UIKit;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;
import android.util.SizeF;

import com.zy.gpunodeslib.ColorF;
import com.zy.gpunodeslib.ZYNativeLib;

import java.util.List;

public abstract class NSCoder {
    /**
     * Holds the JSON being built. It is null outside an encoding session, and encode and
     * getEncodeString set it back to null after reading it.
     */
    private StringBuffer mEncoderString = null;
    /**
     * Native dictionary handle read by every decodeX call. 0 means no decoder is open, and those
     * calls then return null, 0, false or the given default.
     */
    private long mDecoderDictionary = 0;

    /**
     * Set once the first key is written, so that later keys get a comma prefix instead of the
     * opening brace.
     */
    private boolean _encodeStarted = false;
    /**
     * Set by closeEncoder; once it is set, encodeKey refuses keys, so nothing is appended after
     * the closing brace.
     */
    private boolean _encodeClosed = false;

    /**
     * Returns the text unchanged; null stays null.
     */
    public static String utf8StringOfString(String text) {
        if (text == null) return null;
        return text;
    }

    /**
     * Backslashes are escaped before quotes; if quotes went first, the backslashes added for them
     * would be doubled again. For example, the input say "hi" becomes say \"hi\".
     */
    private static String escapeJson(String text) {
        if (text == null) return null;
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Subclass hook called by encode() after encodeType, where the object writes its own fields
     * with the encodeX methods.
     */
    public abstract void updateEncoder();

    /**
     * Subclass hook called by decode() after decodeType while the dictionary is still open, so
     * decodeX calls made here can find values.
     */
    public abstract void updateDecoder();

    /**
     * Called by encode() right after the "class" entry and before updateEncoder.
     */
    public abstract void encodeType();

    /**
     * Called by decode() before updateDecoder, while the dictionary is open.
     */
    public abstract void decodeType();

    /**
     * Value written under the "class" key at the start of every encode() output.
     */
    public abstract String coderClassName();

    /**
     * Writes the key prefix and tells the caller whether to append the value; every encodeX method
     * depends on it. It returns false without writing anything when no buffer is open, the encoder
     * is closed, or the key is null or empty, so the value is skipped too. Example:
     * encodeInteger(3, "a") then encodeBoolean(true, "b") builds {"a":3,"b":true and closeEncoder
     * adds the last brace.
     */
    public boolean encodeKey(String key) {
        if (mEncoderString != null && !_encodeClosed) {
            if (TextUtils.isEmpty(key)) return false;
            if (_encodeStarted) {
                mEncoderString.append(",\"" + key + "\":");
            } else {
                mEncoderString.append("{\"" + key + "\":");
            }
            _encodeStarted = true;
            return true;
        }
        return false;
    }

    /**
     * Returns false when no decoder is open; otherwise the native dictionary answers.
     */
    public boolean decoderContainKey(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryContainKey(mDecoderDictionary, key);
        }
        return false;
    }

    /**
     * A null or empty list is written as null, not []. Each element is escaped and wrapped in
     * quotes.
     */
    public void encodeStringArray(List<String> array, String key) {
        if (encodeKey(key)) {
            if (array != null && array.size() > 0) {
                mEncoderString.append("[");
                String jsonObjectString;
                for (int i = 0; i < array.size(); i++) {
                    jsonObjectString = escapeJson(utf8StringOfString(array.get(i)));
                    mEncoderString.append("\"" + jsonObjectString + "\"");
                    // Only elements before the last get a comma, so two elements produce exactly
                    // one separator.
                    if (i != array.size() - 1) {
                        mEncoderString.append(",");
                    }
                }
                mEncoderString.append("]");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    /**
     * Uses the same native lookup as decodeObjectArray; returns null when no decoder is open.
     */
    public String[] decodeStringArray(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetObjectJsonArray(mDecoderDictionary, key);
        }
        return null;
    }

    /**
     * Each element runs its own encode() pass on its own buffer, and the result is stored as an
     * escaped JSON string, not a nested object. So decodeObjectArray hands back the elements' JSON
     * texts for the caller to decode. A null or empty list is written as null.
     */
    public void encodeArray(List<NSCoder> array, String key) {
        if (encodeKey(key)) {
            if (array != null && array.size() > 0) {
                mEncoderString.append("[");
                String jsonObjectString;
                for (int i = 0; i < array.size(); i++) {
                    jsonObjectString = escapeJson(utf8StringOfString(array.get(i).encode()));
                    mEncoderString.append("\"" + jsonObjectString + "\"");
                    if (i != array.size() - 1) {
                        mEncoderString.append(",");
                    }
                }
                mEncoderString.append("]");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    /**
     * Returns each element as JSON text, matching how encodeArray stores them; returns null when
     * no decoder is open.
     */
    public String[] decodeObjectArray(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetObjectJsonArray(mDecoderDictionary, key);
        }
        return null;
    }

    public void encodeBoolean(boolean value, String key) {
        if (encodeKey(key)) {
            // StringBuffer prints true or false, which are valid JSON literals.
            mEncoderString.append(value);
        }
    }

    public boolean decodeBoolean(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetBoolean(mDecoderDictionary, key);
        }
        return false;
    }

    /**
     * Without an open decoder, def is returned directly; otherwise def is passed on to the native
     * lookup.
     */
    public boolean decodeBooleanDefault(String key, boolean def) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDefaultBoolean(mDecoderDictionary, key, def);
        }
        return def;
    }

    /**
     * Writes {"r":..,"g":..,"b":..,"a":..}, or the literal null for a null color.
     */
    public void encodeColor(ColorF value, String key) {
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"r\":" + value.r + ",\"g\":" + value.g + ",\"b\":" + value.b + ",\"a\":" + value.a + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public ColorF decodeColor(String key) {
        if (mDecoderDictionary != 0) {
            float[] data = ZYNativeLib.dictionaryGetColor(mDecoderDictionary, key);
            // A null array from the native lookup makes the method return null instead of a color.
            if (data != null) {
                return new ColorF(data[0], data[1], data[2], data[3]);
            }
        }
        return null;
    }

    /**
     * A null value writes nothing, not even the key, whereas encodeColor writes null. Otherwise
     * the value's own encode() output is escaped and stored as a quoted string.
     */
    public void encodeValue(NSValue value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            String jsonObjectString = escapeJson(value.encode());
            mEncoderString.append('"');
            mEncoderString.append(jsonObjectString);
            mEncoderString.append('"');
        }
    }

    public void encodeFloat(float value, String key) {
        if (encodeKey(key)) {
            // Floats print through Float.toString, so 0.5f is written as 0.5 and 2f as 2.0.
            mEncoderString.append(value);
        }
    }

    public float decodeFloat(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetFloat(mDecoderDictionary, key);
        }
        return 0;
    }

    public float decodeFloatDefault(String key, float def) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDefaultFloat(mDecoderDictionary, key, def);
        }
        return def;
    }

    /**
     * A null array omits the key, while an empty array writes []. Example: {1f, 2.5f} under "v"
     * writes "v":[1.0,2.5].
     */
    public void encodeFloatArray(float[] arrayObject, String key){
        if (arrayObject == null) {
            return;
        }
        if (encodeKey(key)) {
            mEncoderString.append('[');
            for (int i = 0; i < arrayObject.length; i++) {
                mEncoderString.append(arrayObject[i]);
                if (i != arrayObject.length - 1) {
                    mEncoderString.append(',');
                }
            }
            mEncoderString.append(']');
        }
    }

    public float[] decodeFloatArray(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetFloatArray(mDecoderDictionary, key);
        }
        return null;
    }

    public void encodeDouble(double value, String key) {
        if (encodeKey(key)) {
            mEncoderString.append(value);
        }
    }

    public double decodeDouble(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDouble(mDecoderDictionary, key);
        }
        return 0;
    }

    public double decodeDoubleDefault(String key, double def) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDefaultDouble(mDecoderDictionary, key, def);
        }
        return def;
    }

    /**
     * Same layout as encodeFloatArray, with double elements.
     */
    public void encodeDoubleArray(double[] arrayObject, String key) {
        if (arrayObject == null) {
            return;
        }
        if (encodeKey(key)) {
            mEncoderString.append('[');
            for (int i = 0; i < arrayObject.length; i++) {
                mEncoderString.append(arrayObject[i]);
                if (i != arrayObject.length - 1) {
                    mEncoderString.append(',');
                }
            }
            mEncoderString.append(']');
        }
    }

    public double[] decodeDoubleArray(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDoubleArray(mDecoderDictionary, key);
        }
        return null;
    }

    public void encodeInteger(int value, String key) {
        if (encodeKey(key)) {
            mEncoderString.append(value);
        }
    }

    public int decodeInteger(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetInt(mDecoderDictionary, key);
        }
        return 0;
    }

    public int decodeIntegerDefault(String key, int def) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDefaultInt(mDecoderDictionary, key, def);
        }
        return def;
    }

    /**
     * Same layout as encodeFloatArray; {1,2,3} is written as [1,2,3].
     */
    public void encodeIntArray(int[] arrayObject, String key) {
        if (arrayObject == null) {
            return;
        }
        if (encodeKey(key)) {
            mEncoderString.append('[');
            for (int i = 0; i < arrayObject.length; i++) {
                mEncoderString.append(arrayObject[i]);
                if (i != arrayObject.length - 1) {
                    mEncoderString.append(',');
                }
            }
            mEncoderString.append(']');
        }
    }

    public int[] decodeIntArray(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetIntArray(mDecoderDictionary, key);
        }
        return null;
    }

    public void encodeLong(long value, String key) {
        if (encodeKey(key)) {
            mEncoderString.append(value);
        }
    }

    public long decodeLong(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetLong(mDecoderDictionary, key);
        }
        return 0;
    }

    public long decodeLongDefault(String key, long def) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetDefaultLong(mDecoderDictionary, key, def);
        }
        return def;
    }

    /**
     * Stores the nested object's complete encode() output, its "class" entry included, as an
     * escaped string. Unlike encodeUnknown, this method does not check for null before calling
     * nsObject.encode().
     */
    public void encodeObject(NSCoder nsObject, String key) {
        encodeString(nsObject.encode(), key);
    }

    /**
     * Returns the stored JSON text rather than a decoded object; returns null when no decoder is
     * open.
     */
    public String decodeObject(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetObjectJson(mDecoderDictionary, key);
        }
        return null;
    }

    /**
     * A null point omits the key; otherwise the method writes {"x":..,"y":..}, which is the layout
     * decodePoint reads.
     */
    public void encodePoint(PointF value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"x\":" + value.x + ",\"y\":" + value.y + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public PointF decodePoint(String key) {
        if (mDecoderDictionary != 0) {
            float[] data = ZYNativeLib.dictionaryGetPoint(mDecoderDictionary, key);
            if (data != null) {
                return new PointF(data[0], data[1]);
            }
        }
        return null;
    }

    /**
     * The integer Point is written with the same x/y keys as the PointF overload.
     */
    public void encodePoint(Point value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"x\":" + value.x + ",\"y\":" + value.y + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    /**
     * Writes left, top, right, bottom; decodeRect passes the four returned values to RectF in that
     * same constructor order.
     */
    public void encodeRect(RectF value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"left\":" + value.left + ",\"top\":" + value.top + ",\"right\":" + value.right + ",\"bottom\":" + value.bottom + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public RectF decodeRect(String key) {
        if (mDecoderDictionary != 0) {
            float[] data = ZYNativeLib.dictionaryGetRect(mDecoderDictionary, key);
            if (data != null) {
                return new RectF(data[0], data[1], data[2], data[3]);
            }
        }
        return null;
    }

    /**
     * The integer Rect uses the same four keys as the RectF overload.
     */
    public void encodeRect(Rect value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"left\":" + value.left + ",\"top\":" + value.top + ",\"right\":" + value.right + ",\"bottom\":" + value.bottom + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    /**
     * Writes width and height; decodeSize builds a SizeF from the first two returned values.
     */
    public void encodeSize(SizeF value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"width\":" + value.getWidth() + ",\"height\":" + value.getHeight() + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public SizeF decodeSize(String key) {
        if (mDecoderDictionary != 0) {
            float[] data = ZYNativeLib.dictionaryGetSize(mDecoderDictionary, key);
            if (data != null) {
                return new SizeF(data[0], data[1]);
            }
        }
        return null;
    }

    /**
     * The integer Size uses the same width/height keys as the SizeF overload.
     */
    public void encodeSize(Size value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                mEncoderString.append("{\"width\":" + value.getWidth() + ",\"height\":" + value.getHeight() + "}");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    /**
     * Null writes the JSON literal null; otherwise the text goes through escapeJson and is wrapped
     * in quotes.
     */
    public void encodeString(String s, String key) {
        if (encodeKey(key)) {
            if (s != null) {
                String jsonObjectString = escapeJson(utf8StringOfString(s));
                mEncoderString.append("\"" + jsonObjectString + "\"");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public String decodeString(String key) {
        if (mDecoderDictionary != 0) {
            return ZYNativeLib.dictionaryGetString(mDecoderDictionary, key);
        }
        return null;
    }

    /**
     * Matrix.getValues fills nine values in row-major 3x3 order, and they are written as a flat
     * nine-element array. decodeTransform hands the returned array to Matrix.setValues, which
     * reads the same order. A null matrix omits the key.
     */
    public void encodeTransform(Matrix value, String key) {
        if (value == null) {
            return;
        }
        if (encodeKey(key)) {
            if (value != null) {
                float[] data = new float[9];
                value.getValues(data);
                mEncoderString.append("[" + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + data[4] + "," + data[5] + "," + data[6] + "," + data[7] + "," + data[8] + "]");
            } else {
                mEncoderString.append("null");
            }
        }
    }

    public Matrix decodeTransform(String key) {
        if (mDecoderDictionary != 0) {
            float[] data = ZYNativeLib.dictionaryGetTransform(mDecoderDictionary, key);
            if (data != null) {
                Matrix r = new Matrix();
                r.setValues(data);
                return r;
            }
        }
        return null;
    }

    /**
     * Same output as encodeObject, except that a null value writes nothing, key included.
     */
    public void encodeUnknown(NSCoder value, String key) {
        if (value == null) {
            return;
        }
        encodeString(value.encode(), key);
    }

    /**
     * A second call returns at once. If no key was written it appends {}, so the output is still a
     * JSON object. An open buffer from openEncoder is needed.
     */
    public void closeEncoder() {
        if (_encodeClosed) return;
        if (_encodeStarted) {
            mEncoderString.append("}");
        } else {
            mEncoderString.append("{}");
        }
        _encodeClosed = true;
    }

    /**
     * Starts a fresh buffer and clears both flags, discarding any unfinished output.
     */
    public void openEncoder() {
        mEncoderString = null;
        mEncoderString = new StringBuffer();
        _encodeStarted = false;
        _encodeClosed = false;
    }

    /**
     * Closes the object if needed and hands over the text. The buffer is then dropped, so a second
     * call returns null until openEncoder runs again.
     */
    public String getEncodeString() {
        if (mEncoderString == null) return null;
        closeEncoder();
        String r = mEncoderString.toString();
        mEncoderString = null;
        return r;
    }

    /**
     * The "class" entry always comes first, then encodeType and updateEncoder add fields. Example:
     * a subclass that only calls encodeInteger(1, "n") produces {"class":<coderClassName>,"n":1}.
     */
    public String encode() {
        openEncoder();
        encodeString(coderClassName(), "class");
        encodeType();
        updateEncoder();
        closeEncoder();
        String r = mEncoderString.toString();
        mEncoderString = null;
        return r;
    }

    /**
     * The hooks run even when no dictionary was created; their decodeX calls then return defaults.
     * The result reports whether a dictionary exists. The handle is released before returning, so
     * decodeX works only inside the hooks.
     */
    public boolean decode(String data) {
        boolean b = openDecoder(data);
        decodeType();
        updateDecoder();
        closeDecoder();
        return b;
    }

    /**
     * Adopts an existing native dictionary instead of parsing JSON. The handle is released at the
     * end without a matching retain, so the caller hands over its reference.
     */
    public boolean decode(long data) {
        boolean b = openDecoder(data);
        decodeType();
        updateDecoder();
        closeDecoder();
        return b;
    }

    private boolean openDecoder(String data) {
        // A dictionary left from an earlier open is released first, so replacing the handle does
        // not lose it unreleased.
        if (mDecoderDictionary != 0) {
            ZYNativeLib.ZYRelease(mDecoderDictionary);
            mDecoderDictionary = 0;
        }
        mDecoderDictionary = ZYNativeLib.createDictionaryWithJson(data);
        return mDecoderDictionary != 0;
    }

    private boolean openDecoder(long data) {
        if (mDecoderDictionary != 0) {
            ZYNativeLib.ZYRelease(mDecoderDictionary);
            mDecoderDictionary = 0;
        }
        mDecoderDictionary = data;
        return data != 0;
    }

    private void closeDecoder() {
        if (mDecoderDictionary != 0) {
            ZYNativeLib.ZYRelease(mDecoderDictionary);
            mDecoderDictionary = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeDecoder();
    }
}
