/*
 * Stores and reloads the metadata of one editor draft: its name, summary, creation and edit times,
 * original and output size, duration and a thumbnail. The constructor derives the info-file and
 * icon paths from the document path and loads any existing info file. updateEncoder and
 * updateDecoder map the fields to keys of the inherited NSCoder format, and save writes the
 * encoded text back to the info file. The icon is kept as a separate PNG file at mIconPath.
 */
package com.zy.videoeditor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zy.UIKit.NSCoder;
import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;

public class IHVideoEditorDocumentInfo extends NSCoder {
    /**
     * Path of the encoded info text, derived from the document path; both save and decode use it.
     */
    private String mInfoSavePath = null;
    /**
     * Bitmap waiting to be written as a PNG; updateEncoder writes it to mIconPath and then clears
     * it.
     */
    private Bitmap mIcon = null;

    /**
     * Keys for the stored record; the size and duration fields are stored under their field names
     * instead.
     */
    public static final String KeyDocumentPath     = "documentPath";
    public static final String KeyCreatedMillisTime    = "createdMillisTime";
    public static final String KeyCreatedTime    = "createdTime";
    public static final String KeyEditMillisTime    = "editedMillisTime";
    public static final String KeyEditTime    = "editedTime";
    public static final String KeyDocShowName = "docShowName";
    public static final String KeyDocSummary = "docSummary";

    public String mDocumentFullPath = null;

    public long   mCreatedMillisTime = 0;
    public String mCreatedFormatTime = null;

    public long   mEditMillisTime = 0;
    public String mEditFormatTime = null;

    public String mDocumentShowName = null;
    public String mDocumentSummary = null;

    public String mIconPath = null;

    public int mOriginWidth = 0, mOriginHeight = 0;
    /**
     * Output size; it falls back to the origin size until it is set, see setOriginSize.
     */
    public int mDimensionWidth = 0, mDimensionHeight = 0;
    public float mDuration = 0;
    public IHVideoEditorDocumentInfo(String documentFullPath){
        mDocumentFullPath = documentFullPath;

        mInfoSavePath = IHVideoEditorDocumentManager.DraftInfoPathWidthDocument(mDocumentFullPath);
        mIconPath = IHVideoEditorDocumentManager.DraftIconPathWithDocument(mDocumentFullPath);

        File infoFile = new File(mInfoSavePath);
        if(infoFile.exists()) {
            String readString = ResourcesUtils.readTextFile(mInfoSavePath);
            decode(readString);
        }
    }


    @Override
    public void updateEncoder() {
        // Every encode stamps a new edit time; the creation time and a date-based name are filled
        // in only when none was loaded.
        mEditMillisTime = System.currentTimeMillis();
        mEditFormatTime = ResourcesUtils.getFormatDateAndTime();
        if(mCreatedFormatTime == null){
            mCreatedFormatTime = mEditFormatTime; mCreatedMillisTime = mEditMillisTime;
        }
        if(mDocumentShowName == null){
            mDocumentShowName = ResourcesUtils.getFormatDate();
        }
        encodeInteger(mOriginWidth, "mOriginWidth");
        encodeInteger(mOriginHeight, "mOriginHeight");
        encodeInteger(mDimensionWidth, "mDimensionWidth");
        encodeInteger(mDimensionHeight, "mDimensionHeight");
        encodeFloat(mDuration,"mDuration");
        encodeString(mDocumentFullPath, IHVideoEditorDocumentInfo.KeyDocumentPath);

        encodeLong(mCreatedMillisTime, IHVideoEditorDocumentInfo.KeyCreatedMillisTime);
        encodeString(mCreatedFormatTime, IHVideoEditorDocumentInfo.KeyCreatedTime);

        encodeLong(mEditMillisTime, IHVideoEditorDocumentInfo.KeyEditMillisTime);
        encodeString(mEditFormatTime, IHVideoEditorDocumentInfo.KeyEditTime);

        encodeString(mDocumentShowName, IHVideoEditorDocumentInfo.KeyDocShowName);
        // A null summary is left out of the record rather than written.
        if(mDocumentSummary != null){
            encodeString(mDocumentSummary, IHVideoEditorDocumentInfo.KeyDocSummary);
        }

        if(mIcon != null){
            // Clearing the reference keeps the same bitmap from being written again on the next
            // encode.
            ResourcesUtils.savePngBitmapToPath(mIcon, mIconPath);
            mIcon = null;
        }
    }

    @Override
    public void updateDecoder() {
        // A path given to the constructor wins; the stored path is read only when the field is
        // null.
        if(mDocumentFullPath == null){
            mDocumentFullPath = decodeString(IHVideoEditorDocumentInfo.KeyDocumentPath);
        }

        mCreatedMillisTime = decodeLong(IHVideoEditorDocumentInfo.KeyCreatedMillisTime);
        mCreatedFormatTime = decodeString(IHVideoEditorDocumentInfo.KeyCreatedTime);

        mEditMillisTime = decodeLong(IHVideoEditorDocumentInfo.KeyEditMillisTime);
        mEditFormatTime = decodeString(IHVideoEditorDocumentInfo.KeyEditTime);

        mDocumentShowName = decodeString(IHVideoEditorDocumentInfo.KeyDocShowName);
        mDocumentSummary = decodeString(IHVideoEditorDocumentInfo.KeyDocSummary);
        mOriginWidth = decodeInteger("mOriginWidth");
        mOriginHeight = decodeInteger("mOriginHeight");
        mDimensionWidth = decodeInteger("mDimensionWidth");
        mDimensionHeight = decodeInteger("mDimensionHeight");
        mDuration = decodeFloat("mDuration");
    }

    @Override
    public String coderClassName() {
        return "IHVideoEditorDocumentInfo";
    }

    @Override
    public void encodeType() {

    }

    @Override
    public void decodeType() {

    }

    public void setDocumentName(String name){
        // Null or empty names are ignored, so the current name stays.
        if(TextUtils.isEmpty(name))return;
        mDocumentShowName = name;
    }

    public String getName(){
        return mDocumentShowName;
    }

    public void setOriginSize(int originWidth, int originHeight){
        mOriginWidth = originWidth; mOriginHeight = originHeight;
        // Only a zero output dimension is replaced: a fresh info given 1920x1080 gets the
        // dimension 1920x1080, but a later setOriginSize(1280, 720) leaves the dimension at
        // 1920x1080.
        if(mDimensionWidth == 0 || mDimensionHeight == 0){
            mDimensionWidth = mOriginWidth; mDimensionHeight = mOriginHeight;
        }
    }

    public void setDimension(int width, int height){
        mDimensionWidth = width;
        mDimensionHeight = height;
    }

    public void setDuration(float duration){
        mDuration = duration;
    }

    public float getDuration(){
        return mDuration;
    }

    public void setIcon(Bitmap iconBitmap){
        mIcon = iconBitmap;
        save();
    }

    public void save(){
        // The whole record is re-encoded each time and written to mInfoSavePath.
        String infoEncoder = encode();
        ResourcesUtils.saveTextFile(mInfoSavePath, infoEncoder);
    }

    public void decode(){
        // Reloads from disk; does nothing when the path is null or the info file is missing,
        // leaving the fields as they are.
        if(mInfoSavePath == null)return;
        File infoFile = new File(mInfoSavePath);
        if(infoFile.exists()) {
            String readString = ResourcesUtils.readTextFile(mInfoSavePath);
            decode(readString);
        }
    }

    public Bitmap getIcon(){
        // Reads the icon file at mIconPath on each call rather than returning the pending bitmap.
        return ResourcesUtils.getBitmap(mIconPath);
    }
}
