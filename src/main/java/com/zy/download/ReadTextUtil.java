/*
 * Reads UTF-8 text from an absolute path (leading '/') or otherwise from app assets. readTextFile
 * returns the whole text or null. readTextStream takes its start line, line count and string flag
 * from the listener, passes lines to readLineDone, then calls readFinish with the text and true,
 * or null and false on failure.
 */
package com.zy.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ReadTextUtil {
    /**
     * readLineStartIndex is a zero-based start, and a negative value becomes 0; readLineNum is a
     * count of lines, and 0 or less means read to the end.
     */
    public interface ReadTextListener{
        void readFinish(String string, boolean read);//read为false代表读取失败
        int readLineStartIndex();
        boolean isGetString();
        int readLineNum();
        void readLineDone(String string, int lineId);
    }

    public static String readTextFile(Context context, String assetsPath) {
        try {
            InputStream is = null;
            // Any other path is opened from assets; with a null context no stream opens and null
            // is returned.
            if(assetsPath.charAt(0) == '/'){
                //绝对地址，读取路径文件
                is = new FileInputStream(assetsPath);
            }else if(context != null){
                is = context.getAssets().open(assetsPath);
            }
            if(is == null){
                return null;
            }
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuffer stringBuffer = new StringBuffer("");
            try {
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so '\n' is added back after every line,
                    // including the last one.
                    stringBuffer.append(line);
                    stringBuffer.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                closeQuietly(br);
            }
            return stringBuffer.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }


    public static void readTextStream(Context context, String assetsPath, ReadTextListener readTextListener) {
        if(TextUtils.isEmpty(assetsPath)){
            if(readTextListener != null){
                readTextListener.readFinish(null, false);
            }
            return;
        }
        int startIndex;
        int endIndex;
        boolean isGetString = true;
        if(readTextListener != null){
            isGetString = readTextListener.isGetString();
        }
        if(readTextListener != null){
            startIndex = readTextListener.readLineStartIndex();
        }else {
            startIndex = 0;
        }
        if(readTextListener != null){
            endIndex = readTextListener.readLineNum();
        }else {
            endIndex = -1;
        }
        boolean isSuc = false;
        try {
            if(startIndex < 0){
                startIndex = 0;
            }
            // endIndex is a count of lines from startIndex, not an end position.
            if(endIndex <= 0){
                endIndex = Integer.MAX_VALUE;
            }
            InputStream is = null;
            if(assetsPath.charAt(0) == '/'){
                //绝对地址，读取路径文件
                is = new FileInputStream(assetsPath);
            }else if(context != null){
                is = context.getAssets().open(assetsPath);
            }
            if(is == null){
                // This return still runs the outer finally, which reports readFinish(null, false).
                return;
            }
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            int lineId = 0;
            StringBuffer stringBuffer = null;
            if(isGetString){
                stringBuffer = new StringBuffer("");
            }
            try {
                while ((line = br.readLine()) != null) {
                    // Lines before startIndex get no callback but are still counted and added to
                    // the string.
                    if(lineId >= startIndex){
                        if(readTextListener != null){
                            readTextListener.readLineDone(line, lineId);
                        }
                    }
                    if(isGetString){
                        stringBuffer.append(line);
                        stringBuffer.append("\n");
                    }

                    lineId++;
                    if((lineId - startIndex) >= endIndex){
                        //停止读取流了
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Both finally blocks still run: the reader is closed and a failed finish is
                // reported.
                return;
            } finally {
                closeQuietly(br);
            }
            String str = null;
            if(isGetString){
                str = stringBuffer.toString();
            }
            // This is set before readFinish(true), so the finally block does not also report a
            // failure.
            isSuc = true;
            if(readTextListener != null){
                readTextListener.readFinish(str, true);
            }
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This catches every exit that missed the success path: an unopened stream, a read
            // error or a caught exception.
            if(!isSuc && readTextListener != null){
                //失败了
                readTextListener.readFinish(null, false);
            }
        }
    }
}
