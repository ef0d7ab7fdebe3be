/*
 * Pairs each Java action with a native action created in the constructor (which passes this) and
 * released in finalize. Subclasses implement the time and target callbacks, and call the two
 * notify methods to ask the native action to add or drop a target, identified by the handle its
 * ZYActionTarget returns.
 */
package com.zy.gpunodeslib;

public abstract class ZYAction {

    // interface
    public interface ZYActionTarget {
        public long getNativeTarget();
    }

    private long _nativeAction = 0;
    public ZYAction()
    {
        // The handle lives as long as this object; getNativeAction and the notify methods all use
        // it, and finalize frees it.
        _nativeAction = ZYNativeLib.createZYAction(this);
    }
    @Override
    protected void finalize() throws Throwable {
        ZYNativeLib.ZYRelease(_nativeAction);
        super.finalize();
    }

    public abstract void actionWillUpateAtTime(float time);
    public abstract void actionDidUpdatedAtTime(float time);

    public abstract void targetWillUpdateAtTime(ZYActionTarget target, float time);
    public abstract void targetDidUpdatedAtTime(ZYActionTarget target, float time);

    public abstract void targetOnGenerateAtTime(ZYActionTarget target, float time);
    public abstract void targetOnRemoveAtTime(ZYActionTarget target, float time);

    // call from sub kind to delete target
    public final void notifyToRemoveTarget(ZYActionTarget target){
        // Only the target's native handle crosses to native code, so getNativeTarget must return a
        // live handle.
        ZYNativeLib.actionNotifyToRemoveTarget(_nativeAction, target.getNativeTarget());
    }

    // call from sub kind to generate a new target
    public final void notifyToGenerateTarget(){
        ZYNativeLib.actionNotifyToGenerateTarget(_nativeAction);
    }

    public final long getNativeAction(){
        return _nativeAction;
    }
}
