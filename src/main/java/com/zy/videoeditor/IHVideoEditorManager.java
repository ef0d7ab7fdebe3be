package com.zy.videoeditor;

import com.zy.UIKit.UINotification;
import com.zy.UIKit.UIObject;

/**
 * 视频编辑器
 *
 */
public class IHVideoEditorManager implements UINotification {

    public IHVideoEditor mVideoEditor;

    /**
     * Registers this manager for the editor's UI notifications. Every callback below is empty, so
     * the notifications arrive and are ignored.
     */
    public void setVideoEditor(IHVideoEditor videoEditor) {
        this.mVideoEditor = videoEditor;
        if (this.mVideoEditor != null) {
            this.mVideoEditor.setUINotification(this);
        }
    }

    /**
     * 时间轴变化的委托回调
     * @param node 变化的时间轴节点
     * @param timeline 变化之后的时间轴
     */
    @Override
    public void childsTimelineDidChanged(UIObject node, UIObject timeline) {

    }

    /**
     * 编辑对象主库变化的委托回调
     * @param child 变化的子视图
     * @param stock 变化的主库
     */
    @Override
    public void childsStockDidChanged(UIObject child, UIObject stock) {

    }

    /**
     * 视图继承链的时间轴发生变化委托回调
     * @param timeline 变化后的时间轴视图
     * @param inheritedObject 继承链的对象
     */
    @Override
    public void inheritTimelineDidChanged(UIObject timeline, UIObject inheritedObject) {

    }

    @Override
    public void childFrameDidChanged(UIObject child, UIObject object) {

    }

    /**
     * 视图继承变化的委托回调
     * @param child 变化的子视图
     * @param parent 继承视图
     */
    @Override
    public void inheritDidChanged(UIObject child, UIObject parent) {

    }
}
