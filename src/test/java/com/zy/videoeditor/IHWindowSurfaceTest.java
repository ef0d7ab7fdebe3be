/*
 * Builds an IHWindowSurface and gives its touch view a proxy UIEventListener that counts calls by
 * method name. It then feeds the view a down event and an up event at the same point, 10 ms apart,
 * and expects exactly one windowOnTouchDown and one windowOnTouchUp.
 */
package com.zy.videoeditor;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** The editor's window passes each touch on to the editor's listener. */
@RunWith(RobolectricTestRunner.class)
public class IHWindowSurfaceTest {

    @Test
    public void aTapReportsOneDownAndOneUp() {
        IHWindowSurface window = new IHWindowSurface(RuntimeEnvironment.getApplication());
        Map<String, Integer> calls = new HashMap<>();
        window.mTouchView.setTouchEventListener((IHVideoEditor.UIEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IHVideoEditor.UIEventListener.class},
                (proxy, method, args) -> {
                    // Counts start at 1 on the first call to a method and add 1 on each later
                    // call.
                    calls.merge(method.getName(), 1, Integer::sum);
                    // Callbacks that return boolean get true; any other gets null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        window.mTouchView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.mTouchView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, (int) calls.get("windowOnTouchDown"));
        assertEquals(1, (int) calls.get("windowOnTouchUp"));
    }
}
