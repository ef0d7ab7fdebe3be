/*
 * Holds the geometry, appearance, content bitmaps and time window of a node in a UI tree, and
 * keeps an Android Matrix in step with center, bounds, angle and scale. Public setters call a
 * matching data* method to change state and then dataDisplayIfNeed, which is empty here so
 * subclasses can redraw. Tree edits also call setNeedLayout, which climbs to the root, and send
 * UINotification callbacks that bubble through every ancestor. updateEncoder writes the fields by
 * key, saving any in-memory bitmap as a PNG under the uikit folder and storing only its path;
 * updateDecoder reads them back and replays them through the data* setters. Timeline queries use
 * the object's own start and end times unless another IFTimeline is bound, which then answers
 * range and clipping.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.util.SizeF;

import com.zy.gpunodeslib.ColorF;
import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;
import java.util.List;

/**
 * Subclasses supply the tree through getParent and getChilds, plus hit testing and coordinate
 * conversion; this class stores state and routes changes and notifications.
 */
public abstract class UIObject extends NSObject implements UINativeInterface,IFTimeline {
    //data
    public String _name = null;
    /**
     * Local copy of the tag; getTag reads only this field, never the value handed to the
     * superclass.
     */
    public int _tag = 0;
    public int _type = UIObject.UIOBJECT;
    public int _dataType = UIObject.DATATYPE_UNDEFINED;
    /**
     * The geometry code reads only right and bottom, as width and height; dataSetFrame keeps left
     * and top at 0, so the bounds live in the object's own space.
     */
    public RectF _bounds = new RectF(0,0,0,0);
    /**
     * Center in the parent's space; rotation and scale in the matrix pivot on this point.
     */
    public PointF _center = new PointF(0,0);
    public float _angle = 0;
    public float _scale = 1;
    /**
     * Top-left of the unrotated, unscaled frame; the geometry setters keep it equal to center
     * minus half the bounds size.
     */
    public PointF _translation = new PointF(0,0);
    /**
     * Packed ARGB int; the decoder skips a stored 0, so a fully transparent black is not
     * reapplied.
     */
    public int _backgroundColor = 0;
    public float _startTime = (float)(0);
    /**
     * A very large end time serves as an open-ended window; the decoder uses the same value when
     * the key is absent.
     */
    public float _endTime = (float)(5e20);
    public boolean _hidden = false;
    public float _alpha = 1f;
    public boolean _clipToBounds = false;
    public boolean _maskToBounds = false;
    public Bitmap _content = null;
    public String _contentPath = null;
    public int _contentMode = 0;
    public int _contentRotationMode = 0;
    /**
     * On decode, a stored range with both sides 0 is not applied and the current range stays.
     */
    public Size _contentRedrawRange = new Size(0,0);
    public Bitmap _backgroundContent = null;
    public String _backgroundContentPath = null;
    public int _backgroundContentMode = 0;
    public int _backgroundRotationMode = 0;
    public Bitmap _foregroundContent = null;
    public String _foregroundContentPath = null;
    public int _foregroundContentMode = 0;
    public int _foregroundRotationMode = 0;
    /**
     * -1 is also the fallback the decoder uses when this key is absent.
     */
    public int _maskMode = -1;
    public float _cornerRadius = 0;
    public float _borderWidth = 0;
    public ColorF _borderColor = new ColorF(0,0,0,0);
    public float _shadowOpacity = (float)(0);
    public float _shadowRadius = (float)(0);
    public ColorF _shadowColor = new ColorF(0,0,0,1);
    public PointF _shadowOffset = new PointF(0,0);
    public RectF _padding = new RectF(0,0,0,0);
    public boolean _hitTestCoverChilds = false;
    public UIAnimation _animation = null;
    public double _animationStartTime = 0;
    public double _animationTime = 0;
    public boolean _animationLoop = false;
    /**
     * JSON text kept as is and written or read under its own key; this class never parses it.
     */
    private String _bindCoderJson = null;
    /**
     * When set, range and clipping queries are forwarded to this timeline instead of being
     * answered here.
     */
    private IFTimeline _bindTimeline = null;
    /**
     * initType is abstract and runs from this constructor, so an override runs before its own
     * class's field initializers have run.
     */
    public UIObject(){
        initType();
    }
    private static String UIKitObjectSaveRootPath = null;
    /**
     * Builds the folder path on the first call, creates the folder if it is missing and caches the
     * string in a static shared by all instances; later calls return the cache without touching
     * the disk.
     */
    public static String UIKitSaveRootPath(){
        if(UIKitObjectSaveRootPath == null){
            UIKitObjectSaveRootPath = ResourcesUtils.userDocumentPath() + File.separator + "uikit";

            File file = new File(UIKitObjectSaveRootPath);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        return UIKitObjectSaveRootPath;
    }
    public static final int DATATYPE_UNDEFINED = -1;
    //type
    public static final int UIOBJECT = 0;
    public static final int UILAYER = 1;
    public static final int UIVIEW = 2;
    public static final int UILABEL = 3;
    public static final int UIIMAGEVIEW = 4;
    public static final int UIWINDOW = 5;
    public static final int UIIMAGELAYER = 6;
    public static final int UILABELLAYER = 7;
    public static final int UIVIDEOLAYER = 8;
    public static final int UITRANSITIONLAYER = 9;
    public static final int UIVIDEOVIEW = 10;
    public static final int UIMOSAIC = 11;
    //callback
    public UINotification mUINotification = null;
    /**
     * Final and changed in place; getMatrix returns this same instance, so editing the returned
     * matrix changes the object's transform.
     */
    public final Matrix _matrix = new Matrix();
    /**
     * Package-private; only setTimelineTime calls it.
     */
    IFTimelineListener mTimelineListener = null;


    @Override
    public void setTag(int obj_tag){
        super.setTag(obj_tag);
        this._tag = obj_tag;
    }
    @Override
    public int getTag(){
        return this._tag;
    }
    public void setType(int obj_type){
        this._type = obj_type;
    }
    public int getType(){
        return this._type;
    }
    public void setDataType(int obj_type){
        this._dataType = obj_type;
    }
    public int getDataType(){
        return this._dataType;
    }
    /**
     * Both sizes subtract origin from extent; with the zero origin set by dataSetFrame they equal
     * right and bottom.
     */
    public float getWidth(){
        return _bounds.right-_bounds.left;
    }
    public float getHeight(){
        return _bounds.bottom-_bounds.top;
    }
    public Matrix getMatrix(){
        return _matrix;
    }
    /**
     * Returns a new matrix on each call; the stored transform is not changed.
     */
    public Matrix inverseMatrix(){
        Matrix inverse = new Matrix();
        _matrix.invert(inverse);
        return inverse;
    }
    public void setNotification(UINotification cb){
        this.mUINotification = cb;
    }
    public void setBindTimeline(IFTimeline timeline){
        _bindTimeline = timeline;
    }
    public void setBindCoderJson(String coder){
        this._bindCoderJson = coder;
    }
    public String getBindCoderJson(){
        return _bindCoderJson;
    }
    public abstract void initType();
    @Override
    public void updateEncoder(){
        encodeString(this._name, "_name");
        encodeInteger(this._tag, "_tag");
        encodeInteger(this._type, "_type");
        encodeInteger(this._dataType, "_dataType");
        encodeRect(this._bounds, "_bounds");
        encodePoint(this._center, "_center");
        encodeFloat(this._angle, "_angle");
        encodeFloat(this._scale, "_scale");
        encodeInteger(this._backgroundColor, "_backgroundColor");
        encodeFloat(this._startTime, "_startTime");
        encodeFloat(this._endTime, "_endTime");
        encodeBoolean(this._hidden, "_hidden");
        encodeFloat(this._alpha, "_alpha");
        encodeBoolean(this._clipToBounds, "_clipToBounds");
        encodeBoolean(this._maskToBounds, "_maskToBounds");

        encodeInteger(this._contentMode, "_contentMode");
        encodeInteger(this._contentRotationMode, "_contentRotationMode");
        encodeSize(this._contentRedrawRange, "_contentRedrawRange");
        encodeInteger(this._backgroundContentMode, "_backgroundContentMode");
        encodeInteger(this._backgroundRotationMode, "_backgroundRotationMode");
        encodeInteger(this._foregroundContentMode, "_foregroundContentMode");
        encodeInteger(this._foregroundRotationMode, "_foregroundRotationMode");
        encodeInteger(this._maskMode, "_maskMode");
        encodeFloat(this._cornerRadius, "_cornerRadius");
        encodeFloat(this._borderWidth, "_borderWidth");
        encodeColor(this._borderColor, "_borderColor");
        encodeFloat(this._shadowOpacity, "_shadowOpacity");
        encodeFloat(this._shadowRadius, "_shadowRadius");
        encodeColor(this._shadowColor, "_shadowColor");
        encodePoint(this._shadowOffset, "_shadowOffset");
        // A bitmap without a path is saved once as a PNG whose name carries the current time in
        // milliseconds. The path is kept in _contentPath, so the next encode reuses that file
        // instead of writing a new one.
        if(_content!=null){//数据存储
            if(_contentPath==null){
                long now = System.currentTimeMillis();
                _contentPath = UIKitSaveRootPath() + "/uiobject/layer_content_" + now + ".png";
                File file = new File(_contentPath);
                if(!file.exists()){
                    ResourcesUtils.savePngBitmapToPath(_content, _contentPath);
                }
            }
            encodeString(_contentPath, "_contentPath");
        }
        // Same save-once rule as the content bitmap, with its own file prefix.
        if(_backgroundContent!=null){//数据存储
            if(_backgroundContentPath==null){
                long now = System.currentTimeMillis();
                _backgroundContentPath = UIKitSaveRootPath() + "/uiobject/layer_background_content_" + now + ".png";
                File file = new File(_backgroundContentPath);
                if(!file.exists()){
                    ResourcesUtils.savePngBitmapToPath(_backgroundContent, _backgroundContentPath);
                }
            }
            encodeString(_backgroundContentPath, "_backgroundContentPath");
        }
        // Same save-once rule again, for the foreground bitmap.
        if(_foregroundContent!=null){//数据存储
            if(_foregroundContentPath==null){
                long now = System.currentTimeMillis();
                _foregroundContentPath = UIKitSaveRootPath() + "/uiobject/layer_foreground_content_" + now + ".png";
                File file = new File(_foregroundContentPath);
                if(!file.exists()){
                    ResourcesUtils.savePngBitmapToPath(_foregroundContent, _foregroundContentPath);
                }
            }
            encodeString(_foregroundContentPath, "_foregroundContentPath");
        }
        //绑定参数
        if(_bindCoderJson!=null) encodeString(_bindCoderJson, "_bindCoderJson");
    }
    @Override
    public void updateDecoder(){
        this._name = decodeString("_name");
        this._tag = decodeInteger("_tag");
        this._type = decodeInteger("_type");
        this._dataType = decodeInteger("_dataType");
        RectF bounds = decodeRect("_bounds");
        PointF center = decodePoint("_center");
        float angle = decodeFloat("_angle");
        float scale = decodeFloat("_scale");
        int backgroundColor = decodeInteger("_backgroundColor");
        float startTime = decodeFloat("_startTime");
        // Keys read with a Default variant fall back to the field's initial value when absent, so
        // older data without them decodes to the same defaults.
        float endTime = decodeFloatDefault("_endTime",(float)(5e20));
        boolean hidden = decodeBoolean("_hidden");
        float alpha = decodeFloatDefault("_alpha",(float)(1.0));

        boolean clipToBounds = decodeBooleanDefault("_clipToBounds",false);
        boolean maskToBounds = decodeBooleanDefault("_maskToBounds",false);
        int contentMode = decodeIntegerDefault("_contentMode",0);
        int contentRotationMode = decodeIntegerDefault("_contentRotationMode",0);
        SizeF contentRedrawRange = decodeSize("_contentRedrawRange");
        int backgroundContentMode = decodeIntegerDefault("_backgroundContentMode",0);
        int backgroundRotationMode = decodeIntegerDefault("_backgroundRotationMode",0);
        int foregroundContentMode = decodeIntegerDefault("_foregroundContentMode",0);
        int foregroundRotationMode = decodeIntegerDefault("_foregroundRotationMode",0);
        int maskMode = decodeIntegerDefault("_maskMode",-1);
        float cornerRadius = decodeFloat("_cornerRadius");
        float borderWidth = decodeFloat("_borderWidth");
        ColorF borderColor = decodeColor("_borderColor");
        float shadowOpacity = decodeFloat("_shadowOpacity");
        float shadowRadius = decodeFloat("_shadowRadius");
        ColorF shadowColor = decodeColor("_shadowColor");
        PointF shadowOffset = decodePoint("_shadowOffset");
        decodeRect("_padding");
        String content = decodeString("_contentPath");
        String backgroundContent = decodeString("_backgroundContentPath");
        String foregroundContent = decodeString("_foregroundContentPath");
        _bindCoderJson = decodeString("_bindCoderJson");

        //template
        this.dataSetBounds(bounds);
        // dataSetBounds has just rebuilt the matrix around the old center; dataSetCenter then
        // shifts it by the difference. Example: old center (0,0) and stored (50,40) move both
        // translation and matrix by (50,40).
        this.dataSetCenter(center.x,center.y);
        // Angle and scale are applied as relative changes on top of the matrix built by the bounds
        // step, which resets it, so they must come after that step.
        this.dataSetAngle(angle);
        this.dataSetScale(scale);
        this.dataSetAlpha(alpha);
        this.dataSetHidden(hidden);
        this.dataSetClipToBounds(clipToBounds);
        this.dataSetMaskToBounds(maskToBounds);
        this.dataSetContentMode(contentMode);
        this.dataSetContentRotationMode(contentRotationMode);
        this.dataSetBackgroundContentMode(backgroundContentMode);
        this.dataSetBackgroundRotationMode(backgroundRotationMode);
        this.dataSetForegroundContentMode(foregroundContentMode);
        this.dataSetForegroundRotationMode(foregroundRotationMode);
        this.dataSetMaskMode(maskMode);
        this.dataSetCornerRadius(cornerRadius);
        this.dataSetBorderWidth(borderWidth);
        this.dataSetShadowOpacity(shadowOpacity);
        this.dataSetShadowRadius(shadowRadius);
        // A null color or offset leaves the current value in place.
        if(shadowColor!=null) this.dataSetShadowColor(shadowColor.r,shadowColor.g,shadowColor.b,shadowColor.a);
        if(shadowOffset!=null) this.dataSetShadowOffset(shadowOffset.x,shadowOffset.y);
        if(borderColor!=null) this.dataSetBorderColor(borderColor.r,borderColor.g,borderColor.b,borderColor.a);
        // Applied only when width or height is positive, truncated to int.
        if(contentRedrawRange!=null&&(contentRedrawRange.getWidth()>0||contentRedrawRange.getHeight()>0)) this.dataSetContentRedrawRange((int)contentRedrawRange.getWidth(),(int)contentRedrawRange.getHeight());
        // stored color channels are 0..255, dataSetBackgroundColor expects 0..1
        if(backgroundColor!=0)  this.dataSetBackgroundColor(Color.red(backgroundColor)/255.0f,Color.green(backgroundColor)/255.0f,Color.blue(backgroundColor)/255.0f,Color.alpha(backgroundColor)/255.0f);
        //bitmap
        if(content!=null&&new File(content).exists()) this.dataSetContent(content);
        // Like the content path just above, the background and foreground paths are loaded only
        // when the file still exists. A missing file leaves the current bitmap and path as they
        // were.
        if(backgroundContent!=null&&new File(backgroundContent).exists()) this.dataSetBackgroundContent(backgroundContent);
        if(foregroundContent!=null&&new File(foregroundContent).exists()) this.dataSetForegroundContent(foregroundContent);
        //time
        this.dataSetTimeline(startTime,endTime);
    }
    @Override
    public void encodeType(){
    }
    @Override
    public void decodeType(){
    }
    @Override
    public void release(){
        _content = null;
        _contentPath = null;
        _backgroundContent = null;
        _backgroundContentPath = null;
        _foregroundContent = null;
        _foregroundContentPath = null;
        if(_animation!=null){
            _animation.release();
            _animation = null;
        }
        this.mUINotification = null;
    }
    public abstract UIObject hitTest(PointF point);
    public abstract boolean containSuperPoint(PointF point);
    public abstract boolean containPoint(PointF point);
    public abstract boolean pointInside(PointF point);
    public abstract PointF convertPointFrom(PointF point,UIObject from);
    public abstract PointF convertPointTo(PointF point,UIObject to);
    public abstract RectF convertRectTo(RectF rect,UIObject to);
    public abstract RectF convertRectFrom(RectF rect,UIObject from);
    public abstract Matrix matrixTo(UIObject to);
    public abstract Matrix matrixFrom(UIObject from);
    public abstract UIObject treeTest(UIObject object,UIObject stopObj);
    /**
     * Each public setter pairs a data* change with dataDisplayIfNeed, an empty hook here that
     * subclasses can use to redraw.
     */
    public void setFrame(RectF frame){
        this.dataSetFrame(frame);
        this.dataDisplayIfNeed();
    }
    public void setBounds(RectF bounds){
        this.dataSetBounds(bounds);
        this.dataDisplayIfNeed();
    }
    public void setCenter(float x,float y){
        this.dataSetCenter(x,y);
        this.dataDisplayIfNeed();
    }
    public void setAngle(float angle){
        this.dataSetAngle(angle);
        this.dataDisplayIfNeed();
    }
    public void setScale(float scale){
        this.dataSetScale(scale);
        this.dataDisplayIfNeed();
    }
    public void setTranslation(float x,float y){
        this.dataSetTranslation(x,y);
        this.dataDisplayIfNeed();
    }
    public void setBackgroundColor(float r,float g,float b,float a){
        this.dataSetBackgroundColor(r,g,b,a);
        this.dataDisplayIfNeed();
    }
    public void setHidden(boolean hidden){
        this.dataSetHidden(hidden);
        this.dataDisplayIfNeed();
    }
    public void setAlpha(float alpha){
        this.dataSetAlpha(alpha);
        this.dataDisplayIfNeed();
    }
    public void setClipToBounds(boolean clipToBounds){
        this.dataSetClipToBounds(clipToBounds);
        this.dataDisplayIfNeed();
    }
    public void setMaskToBounds(boolean maskToBounds){
        this.dataSetMaskToBounds(maskToBounds);
        this.dataDisplayIfNeed();
    }
    public void setContentMode(int contentMode){
        this.dataSetContentMode(contentMode);
        this.dataDisplayIfNeed();
    }
    public void setContentRedrawRange(int width,int height){
        this.dataSetContentRedrawRange(width,height);
        this.dataDisplayIfNeed();
    }

    public void setContent(Bitmap content){
        _content = content;
        this.dataSetContent(content);
        this.dataDisplayIfNeed();
    }
    public void setBackgroundContent(Bitmap backgroundContent){
        this.dataSetBackgroundContent(backgroundContent);
        this.dataDisplayIfNeed();
    }
    public void setMaskMode(int maskMode){
        this.dataSetMaskMode(maskMode);
        this.dataDisplayIfNeed();
    }
    public void setContentRotationMode(int contentRotationMode){
        this.dataSetContentRotationMode(contentRotationMode);
        this.dataDisplayIfNeed();
    }
    public void setCornerRadius(float cornerRadius){
        this.dataSetCornerRadius(cornerRadius);
        this.dataDisplayIfNeed();
    }
    public void setBorderWidth(float borderWidth){
        this.dataSetBorderWidth(borderWidth);
        this.dataDisplayIfNeed();
    }
    public void setBorderColor(float r,float g,float b,float a){
        this.dataSetBorderColor(r,g,b,a);
        this.dataDisplayIfNeed();
    }
    public void setShadowOpacity(float shadowOpacity){
        this.dataSetShadowOpacity(shadowOpacity);
        this.dataDisplayIfNeed();
    }
    public void setShadowRadius(float shadowRadius){
        this.dataSetShadowRadius(shadowRadius);
        this.dataDisplayIfNeed();
    }
    public void setShadowColor(float r,float g,float b,float a){
        this.dataSetShadowColor(r,g,b,a);
        this.dataDisplayIfNeed();
    }
    public void setShadowOffset(float x,float y){
        this.dataSetShadowOffset(x,y);
        this.dataDisplayIfNeed();
    }
    /**
     * Besides the display hook, marks layout up the tree and sends timeline notices to every
     * ancestor and to the parent's childsTimelineDidChanged.
     */
    public void setTimeline(float startTime,float endTime){
        this.dataSetTimeline(startTime,endTime);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.timelineOnChange();
    }
    /**
     * Only stores the animation; no display hook or notification runs.
     */
    public void setAnimation(UIAnimation animation){
        this.dataSetAnimation(animation);
    }
    /**
     * Axis-aligned around the center, using the bounds size only; angle and scale are not applied.
     * Example: center (60,45) with bounds right 100 and bottom 50 gives (10,20,110,70).
     */
    public RectF getFrame(){
        return new RectF(_center.x-_bounds.right/2,
                _center.y-_bounds.bottom/2,
                _center.x+_bounds.right/2,
                _center.y+_bounds.bottom/2);
    }
    /**
     * Rebuilt from right and bottom with a zero origin.
     */
    public RectF getBounds(){
        return new RectF(0,0,_bounds.right,_bounds.bottom);
    }
    public PointF getCenter(){
        return new PointF(_center.x,_center.y);
    }
    public float getAngle(){
        return _angle;
    }
    public float getScale(){
        return _scale;
    }
    public PointF getTranslation(){
        return new PointF(_translation.x,_translation.y);
    }
    public float getAlpha(){
        return _alpha;
    }
    public boolean getHidden(){
        return _hidden;
    }
    public boolean getClipToBounds(){
        return _clipToBounds;
    }
    public int getBackgroundColor(){
        return _backgroundColor;
    }
    @Override
    public void setTimelineName(String timelineName){
        this._name = timelineName;
    }
    @Override
    public String getTimelineName(){
        return _name;
    }

    @Override
    public int getTimelineType(){
        return TL_STICKER;
    }
    @Override
    public float getTimelineStartTime(){
        return _startTime;
    }
    @Override
    public float getTimelineEndTime(){
        Math.min(this._endTime-this._startTime,getTimelineRange());
        return this._endTime;
    }
    /**
     * With nothing bound, the range is the same open-ended value used as the default end time.
     */
    @Override
    public float getTimelineRange(){
        if(_bindTimeline!=null){
            return _bindTimeline.getTimelineRange();
        }
        return (float)(5e20);
    }
    @Override
    public boolean canClip(){
        if(_bindTimeline!=null){
            return _bindTimeline.canClip();
        }
        return false;
    }
    @Override
    public void clip(float startTime,float endTime){
        if(_bindTimeline!=null){
            _bindTimeline.clip(startTime,endTime);
        }
    }
    @Override
    public float getClipStartTime(){
        if(_bindTimeline!=null){
            return _bindTimeline.getClipStartTime();
        }
        return getTimelineStartTime();
    }
    @Override
    public float getClipEndTime(){
        if(_bindTimeline!=null){
            return _bindTimeline.getClipEndTime();
        }
        return getTimelineEndTime();
    }
    public UIAnimation getAnimation(){
        return _animation;
    }

    @Override
    public void setTimelineTime(float startTime,float endTime){
        this.dataSetTimeline(startTime,endTime);
        if(mTimelineListener!=null) mTimelineListener.timelineDidUpdated(this);
    }

    @Override
    public void setTimelineListener(IFTimelineListener cb){
        this.mTimelineListener = cb;
    }
    public abstract UIObject getParent();
    public abstract List<UIObject> getChilds();
    /**
     * Each add, insert or remove updates the data, calls the display hook and marks layout up to
     * the root. It then sends notices naming the child that was added or removed.
     */
    public void addChild(UIObject object){
        this.dataAddSubUi(object);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.childsStockOnChange(object);
    }
    public void insertChildAtIndex(UIObject object,int index){
        this.dataInsertSubUiAtIndex(object,index);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.childsStockOnChange(object);
    }
    public void insertChildAboveChild(UIObject object,UIObject rootNode){
        this.dataInsertSubUiAboveUi(object,rootNode);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.childsStockOnChange(object);
    }
    public void insertChildBelowChild(UIObject object,UIObject rootNode){
        this.dataInsertSubUiBelowUi(object,rootNode);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.childsStockOnChange(object);
    }
    /**
     * Reordering calls the display hook and layout but sends no childsStockDidChanged notice.
     */
    public void bringChildToFront(UIObject object){
        this.dataBringSubUiToFront(object);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
    }
    public void bringToFront(){
        this.dataBringToFront();
        this.dataDisplayIfNeed();
        this.setNeedLayout();
    }
    public void removeChild(UIObject child){
        this.dataRemoveSubUi(child);
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        this.childsStockOnChange(child);
    }
    /**
     * Checks direct children only, comparing references.
     */
    public boolean containChild(UIObject node){
        if(node==null) return false;
        List<UIObject> childs = this.getChilds();
        if(childs!=null){
            for(UIObject sub:childs){
                if(sub==node){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Scans all direct children first, then recurses into each child in order, so a direct match
     * is found without descending.
     */
    public boolean treeContainChild(UIObject node){
        if(node==null) return false;
        List<UIObject> childs = this.getChilds();
        if(childs!=null){
            for(UIObject sub:childs){
                if(sub==node){
                    return true;
                }
            }
            for(UIObject sub:childs){
                if(sub.treeContainChild(node)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Does nothing on a root; otherwise removal goes through the parent so the parent's notices
     * fire.
     */
    public void removeFromParent(){
        var parent = this.getParent();
        if(parent!=null){
            parent.removeChild(this);
        }
    }
    /**
     * The list is read before removal so a notice is sent only when there were children; null as
     * the child means all were removed.
     */
    public void removeAllChilds(){
        var currentChilds = this.getChilds();
        this.dataRemoveAllSubUis();
        this.dataDisplayIfNeed();
        this.setNeedLayout();
        if (currentChilds!=null && currentChilds.size()>0){
            this.childsStockOnChange(null);
        }
    }
    /**
     * Climbs to the root and does nothing else in this class, so overrides decide what marking
     * layout means.
     */
    public void setNeedLayout(){
        var parent = this.getParent();
        if(parent!=null){
            parent.setNeedLayout();
        }
    }
    /**
     * Calls onLayout once on each direct child; onLayout is empty in this class.
     */
    public void layoutChilds(){
        List<UIObject> childs = this.getChilds();
        if(childs!=null){
            for(UIObject sub:childs){
                sub.onLayout();
            }
        }
    }
    public void onLayout(){
    }
    public void startAnimation(){
    }
    public void endAnimation(){
    }
    public void animationUpdateTime(float time){
    }
    /**
     * Calls this object's hook, then repeats on every ancestor up to the root, passing the
     * original parent and child unchanged.
     */
    public void notifyInheritChanged(UIObject parent,UIObject child){
        inheritDidChanged(parent,child);
        var uiparent = this.getParent();
        if(uiparent!=null){
            uiparent.notifyInheritChanged(parent, child);
        }
    }
    public void inheritDidChanged(UIObject parent,UIObject child){
        if(this.mUINotification!=null){
            this.mUINotification.inheritDidChanged(parent,child);
        }
    }
    /**
     * Same bubbling as notifyInheritChanged, for timeline changes.
     */
    public void notifyInheritTimelineChanged(UIObject parent,UIObject child){
        inheritTimelineDidChanged(parent,child);
        var uiparent = this.getParent();
        if(uiparent!=null){
            uiparent.notifyInheritTimelineChanged(parent, child);
        }
    }
    public void inheritTimelineDidChanged(UIObject parent,UIObject child){
        if(this.mUINotification!=null){
            this.mUINotification.inheritTimelineDidChanged(parent,child);
        }
    }
    /**
     * The inherit notice reaches every ancestor; the stock notice goes only to this object's own
     * callback.
     */
    private void childsStockOnChange(UIObject child){
        this.notifyInheritChanged(this,child);
        this.notifyChildsStockChanged(child);
    }
    /**
     * For a root the parent is null: the inherit notice is still sent with a null parent, and only
     * the parent-level notice is skipped.
     */
    private void timelineOnChange(){
        var parent = this.getParent();
        this.notifyInheritTimelineChanged(parent,this);
        if(parent!=null){
            parent.notifyChildsTimelineChanged(this);
        }
    }
    public void notifyChildsStockChanged(UIObject child){
        if(this.mUINotification!=null){
            this.mUINotification.childsStockDidChanged(this,child);
        }
    }
    public void notifyChildsTimelineChanged(UIObject child){
        if(this.mUINotification!=null){
            this.mUINotification.childsTimelineDidChanged(this,child);
        }
    }
    public void notifyChildFrameChanged(UIObject child){
        if(this.mUINotification!=null){
            this.mUINotification.childFrameDidChanged(this,child);
        }
    }
    public void clear(){
    }

    /**
     * With no animation the object counts as finished at any time; otherwise the end comes from
     * _endTime, not from the animation.
     */
    public boolean isAnimationEndedAtTime(float time) {
        if(_animation==null){
            return true;
        }
        return _endTime<=time;
    }

    public boolean isTimelineEndAtTime(float time) {
        return _endTime<=time;
    }

    /**
     * Alpha under 0.01 counts as invisible even when not hidden.
     */
    public boolean visible(){
        return (!_hidden&&_alpha>=0.01);
    }
    public boolean isClipToBounds(){
        return _clipToBounds;
    }
    //UI实现基础API
    @Override
    public void dataSetFrame(RectF frame){
        // Replaces geometry with an unrotated, unscaled rectangle: angle and scale are reset and
        // the matrix is a pure translation. Example: frame (10,20,110,70) gives bounds
        // (0,0,100,50), center (60,45) and translation (10,20). A null frame is ignored and no
        // notice is sent.
        if(frame==null) return;
        float left = frame.left;
        float top = frame.top;
        float width = frame.right-frame.left;
        float height = frame.bottom-frame.top;
        _bounds.left = 0;
        _bounds.top = 0;
        _bounds.right = width;
        _bounds.bottom = height;
        _center.x = left+width/2;
        _center.y = top+height/2;
        _translation.x = frame.left;
        _translation.y = frame.top;
        _angle = 0;
        _scale = 1;
        _matrix.reset();
        _matrix.postTranslate(frame.left,frame.top);
        // Each geometry setter ends by telling the parent through notifyChildFrameChanged, when
        // there is a parent.
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetBounds(RectF rect){
        // Takes rect.right and rect.bottom as width and height, ignores the rect's left and top,
        // and keeps the current center. Example: center (60,45) with rect (0,0,40,30) gives
        // translation (40,30).
        if(rect==null) return;
        float width = rect.right;
        float height = rect.bottom;
        _bounds.right = width;
        _bounds.bottom = height;
        float tx = _center.x-width/2;
        float ty = _center.y-height/2;
        _translation.x = tx;
        _translation.y = ty;
        // Rebuilt from scratch in the order translate, rotate about the center, scale about the
        // center. The relative updates in dataSetCenter, dataSetAngle and dataSetScale assume this
        // layout.
        _matrix.reset();
        _matrix.postTranslate(tx,ty);
        _matrix.postRotate(_angle,_center.x,_center.y);
        _matrix.postScale(_scale,_scale,_center.x,_center.y);
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetCenter(float x,float y){
        // Moves by the difference only. Rotation and scale pivot on the center, so
        // post-translating the whole matrix by the same delta matches a full rebuild.
        float dx = x-_center.x;
        float dy = y-_center.y;
        _center.x = x;
        _center.y = y;
        _translation.x += dx;
        _translation.y += dy;
        _matrix.postTranslate(dx,dy);
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetTranslation(float x,float y){
        // The center is derived as half the bounds plus the new top-left; bounds 100x50 with
        // (10,20) give center (60,45). The matrix is then rebuilt in the same order as
        // dataSetBounds.
        _translation.x = x;
        _translation.y = y;
        _center.x = _bounds.right/2+x;
        _center.y = _bounds.bottom/2+y;
        _matrix.reset();
        _matrix.postTranslate(x,y);
        _matrix.postRotate(_angle,_center.x,_center.y);
        _matrix.postScale(_scale,_scale,_center.x,_center.y);
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetAngle(float angle){
        // Undoes the old rotation around the center before applying the new one, so the net turn
        // is the difference; going from 30 to 45 rotates 15 more. Rotation and uniform scaling
        // about the same point commute, so this works even though scale was applied last.
        _matrix.postRotate(-_angle,_center.x,_center.y);
        _angle = angle;
        _matrix.postRotate(angle,_center.x,_center.y);
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetScale(float scale){
        // Zero is rejected because a later call divides by the stored scale to undo it. Example:
        // going from 2 to 3 post-scales by 0.5, then by 3, for a net 1.5.
        if(scale==0) return;
        _matrix.postScale(1/_scale,1/_scale,_center.x,_center.y);
        _scale = scale;
        _matrix.postScale(scale,scale,_center.x,_center.y);
        UIObject parent = this.getParent();
        if(parent!=null){
            parent.notifyChildFrameChanged(this);
        }
    }
    @Override
    public void dataSetBackgroundColor(float r,float g,float b,float a){
        // Each float times 255 is truncated, masked to 8 bits and packed as ARGB; r=1, g=0.5, b=0,
        // a=1 gives 0xFFFF7F00.
        _backgroundColor = ((int)(r*255.0f)&0xff)<<16 | ((int)(a*255.0f)&0xff)<<24
                | ((int)(g*255.0f)&0xff)<<8 | (int)(b*255.0f)&0xff;
    }
    @Override
    public void dataSetAlpha(float alpha){
        // Clamps to 0..1, so setAlpha(1.5) stores 1 and setAlpha(-2) stores 0.
        if(alpha<0){
            alpha = 0;
        }else if(alpha>1){
            alpha = 1;
        }
        _alpha = alpha;
    }
    @Override
    public void dataSetClipToBounds(boolean clipToBounds){
        _clipToBounds = clipToBounds;
    }
    @Override
    public void dataSetMaskToBounds(boolean maskToBounds){
        _maskToBounds = maskToBounds;
    }
    @Override
    public void dataSetHidden(boolean hidden){
        _hidden = hidden;
    }
    //graphics
    @Override
    public void dataSetContent(Bitmap content){
        // Setting a bitmap directly clears the stored path. A path under the uikit folder counts
        // as a file this class saved and is deleted first; any other path is only forgotten.
        if(_contentPath!=null){
            if(_contentPath.contains(UIKitSaveRootPath())){
                ResourcesUtils.deleteFile(_contentPath);
            }
            _contentPath = null;
        }
        _content = content;
    }
    @Override
    public void dataSetContent(String content){
        // The bitmap setter runs first and clears the old path, so the new path has to be assigned
        // after it; null clears both bitmap and path.
        if(content!=null){
            this.dataSetContent(ResourcesUtils.getBitmap(content));
        }else{
            this.dataSetContent((Bitmap)null);
        }
        _contentPath = content;
    }
    @Override
    public void dataSetContentMode(int contentMode){
        _contentMode = contentMode;
    }
    @Override
    public void dataSetContentRotationMode(int contentRotationMode){
        _contentRotationMode = contentRotationMode;
    }
    /**
     * Replaces the Size object, since Size cannot be changed in place.
     */
    public void dataSetContentRedrawRange(int width,int height){
        _contentRedrawRange = new Size(width,height);
    }
    @Override
    public void dataSetBackgroundContent(Bitmap backgroundContent){
        // Same path rules as the content setters: delete if under the uikit folder, then forget.
        if(_backgroundContentPath!=null){
            if(_backgroundContentPath.contains(UIKitSaveRootPath())){
                ResourcesUtils.deleteFile(_backgroundContentPath);
            }
            _backgroundContentPath = null;
        }
        _backgroundContent = backgroundContent;
    }
    @Override
    public void dataSetBackgroundContent(String backgroundContent){
        if(backgroundContent!=null){
            this.dataSetBackgroundContent(ResourcesUtils.getBitmap(backgroundContent));
        }else{
            this.dataSetBackgroundContent((Bitmap)null);
        }
        _backgroundContentPath = backgroundContent;
    }
    @Override
    public void dataSetBackgroundContentMode(int backgroundContentMode){
        _backgroundContentMode = backgroundContentMode;
    }
    @Override
    public void dataSetBackgroundRotationMode(int backgroundRotationMode){
        _backgroundRotationMode = backgroundRotationMode;
    }
    @Override
    public void dataSetForegroundContent(Bitmap foregroundContent){
        // Same path rules as the content setters, for the foreground bitmap.
        if(_foregroundContentPath!=null){
            if(_foregroundContentPath.contains(UIKitSaveRootPath())){
                ResourcesUtils.deleteFile(_foregroundContentPath);
            }
            _foregroundContentPath = null;
        }
        _foregroundContent = foregroundContent;
    }
    @Override
    public void dataSetForegroundContent(String foregroundContent){
        if(foregroundContent!=null){
            this.dataSetForegroundContent(ResourcesUtils.getBitmap(foregroundContent));
        }else{
            this.dataSetForegroundContent((Bitmap)null);
        }
        _foregroundContentPath = foregroundContent;
    }
    @Override
    public void dataSetForegroundContentMode(int foregroundContentMode){
        _foregroundContentMode = foregroundContentMode;
    }
    @Override
    public void dataSetForegroundRotationMode(int foregroundRotationMode){
        _foregroundRotationMode = foregroundRotationMode;
    }
    @Override
    public void dataSetMaskMode(int maskMode){
        _maskMode = maskMode;
    }
    @Override
    public void dataSetCornerRadius(float cornerRadius){
        _cornerRadius = cornerRadius;
    }
    @Override
    public void dataSetBorderWidth(float borderWidth){
        _borderWidth = borderWidth;
    }
    @Override
    public void dataSetBorderColor(float r,float g,float b,float a){
        _borderColor.r = r;
        _borderColor.g = g;
        _borderColor.b = b;
        _borderColor.a = a;
    }
    @Override
    public void dataSetShadowRadius(float shadowRadius){
        _shadowRadius = shadowRadius;
    }
    @Override
    public void dataSetShadowOpacity(float shadowOpacity){
        _shadowOpacity = shadowOpacity;
    }
    @Override
    public void dataSetShadowOffset(float x,float y){
        _shadowOffset.x = x;
        _shadowOffset.y = y;
    }
    @Override
    public void dataSetShadowColor(float r,float g,float b,float a){
        _shadowColor.r = r;
        _shadowColor.g = g;
        _shadowColor.b = b;
        _shadowColor.a = a;
    }
    //time
    @Override
    public void dataSetTimeline(float startTime,float endTime){
        // Stores both values with no check that start precedes end.
        _startTime = startTime;
        _endTime = endTime;
    }
    /**
     * The data* hooks from here on are empty in this class and act as override points;
     * dataIsAnimationEndAtTime reports true.
     */
    @Override
    public void dataUpdateTime(float time){
    }
    @Override
    public void dataSetNeedDisplay(){
    }
    @Override
    public void dataDisplayIfNeed(){
    }
    @Override
    public void dataDisplay(){
    }
    @Override
    public void dataRestoreState(){
    }

    /**
     * Runs the restore hook, then the display hook.
     */
    public void restoreState(){
        this.dataRestoreState();
        this.dataDisplayIfNeed();
    }
    /**
     * These wrappers forward straight to the data* hooks and do no other work.
     */
    public void setNeedDisplay(){
        this.dataSetNeedDisplay();
    }
    public void displayIfNeed(){
        this.dataDisplayIfNeed();
    }
    public void display(){
        this.dataDisplay();
    }
    /**
     * Only toggles the flag; hit testing itself is left to subclasses.
     */
    public void enableHitTestCoverChilds(){
        _hitTestCoverChilds = true;
    }
    public void disableHitTestCoverChilds(){
        _hitTestCoverChilds = false;
    }
    /**
     * Only stores the reference; the previous animation is not released here, unlike in release.
     */
    @Override
    public void dataSetAnimation(UIAnimation animation){
        _animation = animation;
    }
    @Override
    public void dataApplyAnimation(){
    }
    @Override
    public void dataStartAnimation(){
    }
    @Override
    public void dataEndAnimation(){
    }
    @Override
    public void dataUpdateAnimationTime(float time){
    }
    @Override
    public boolean dataIsAnimationEndAtTime(float time){
        return true;
    }
    @Override
    public String coderClassName(){
        return "UIObject";
    }
    //static
    public static void trapToRect(RectF rect, float[] vertices) {
        // Starts inverted at plus and minus infinity so the first point sets all four edges.
        // Vertices are interleaved x,y pairs, and an odd trailing value is ignored.
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for(var i=1; i<vertices.length; i+=2){
            // Each coordinate is rounded to one decimal first, so 0.04 becomes 0.0 and 1.26
            // becomes 1.3. The pairs (0.04,1.26) and (3,-2) give the rect (0,-2,3,1.3).
            var x = Math.round(vertices[i-1]*10.0f)/10.0f;
            var y = Math.round(vertices[i]*10.0f)/10.0f;
            rect.left = (x<rect.left)?x:rect.left;
            rect.top = (y<rect.top)?y:rect.top;
            rect.right = (x>rect.right)?x:rect.right;
            rect.bottom = (y>rect.bottom)?y:rect.bottom;
        }
        // Sorting swaps edges so left is at most right and top at most bottom. With no pairs the
        // loop never runs, and the result spans from minus to plus infinity.
        rect.sort();
    }
}
