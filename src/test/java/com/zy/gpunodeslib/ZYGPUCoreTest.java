/*
 * Checks the GPU event queue through the static ZYUIUtils entry points. Events queued one after
 * another must run in order on a single worker thread that is not the caller. waitGLEvent must
 * block until its event has run, and a nested wait from inside an event must finish before the
 * outer event goes on. waitPendingEvents must drain the queue, and destroy followed by create must
 * give a new core with a working thread. Each test creates the environment itself, and tearDown
 * destroys it.
 */
package com.zy.gpunodeslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The GPU queue as the app uses it, through ZYUIUtils. */
@RunWith(RobolectricTestRunner.class)
public class ZYGPUCoreTest {

    @After
    public void tearDown() {
        // After this call gpuCore is null, as theCoreIsMadeAgainAfterDestroy asserts, so no core
        // or thread carries over into the next test.
        ZYUIUtils.DestroyGPUEnviroment();
    }

    @Test
    public void eventsRunInOrderOnOneThreadAndWaitReturnsAfterItsEvent() {
        ZYUIUtils.CreateGPUEnviroment();
        // Both collections are synchronized wrappers because the events write to them on the GL
        // thread while the test thread reads them.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
        for (int i = 0; i < 20; i++) {
            final int n = i;
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    threads.add(Thread.currentThread());
                }
            });
        }
        // Index 0 is set by the nested event. Index 1 copies index 0 right after the nested wait
        // returns, so index 1 is true only if the nested runnable had already run by then, not
        // merely at some later point.
        final boolean[] nestedRan = {false, false};
        // This is queued behind the twenty events, so once this wait returns they have all run and
        // order can be read with no further sync.
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                order.add(20);
                // a wait from the GL thread itself runs in place
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        nestedRan[0] = true;
                    }
                });
                nestedRan[1] = nestedRan[0];
            }
        });
        // The twenty queued values 0 to 19 plus the 20 from the waited event give 21 entries.
        assertEquals(21, order.size());
        for (int i = 0; i <= 20; i++) assertEquals(i, (int) order.get(i));
        assertEquals(1, threads.size());
        assertTrue(!threads.contains(Thread.currentThread()));
        assertTrue(nestedRan[1]);
    }

    @Test
    public void waitPendingEventsReturnsOnceTheQueueIsEmpty() throws Exception {
        ZYUIUtils.CreateGPUEnviroment();
        ZYGPUCore core = (ZYGPUCore) ZYUIUtils.gpuCore;
        final CountDownLatch gate = new CountDownLatch(1);
        final AtomicInteger ran = new AtomicInteger();
        // This first event blocks the worker on the gate, so the three events after it stay queued
        // and the count below is not racing them.
        core.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (int i = 0; i < 3; i++) {
            core.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ran.incrementAndGet();
                }
            });
        }
        // The blocked event is counted too, so the count is 1 + 3 = 4.
        assertEquals(4, core.eventCount());
        gate.countDown();
        // The gate is opened only just before this call, so waitPendingEvents has to wait out the
        // three counters and leave the count at 0.
        core.waitPendingEvents();
        assertEquals(3, ran.get());
        assertEquals(0, core.eventCount());
    }

    @Test
    public void theCoreIsMadeAgainAfterDestroy() {
        ZYUIUtils.CreateGPUEnviroment();
        // The first core is kept so the test can check that creating again after a destroy builds
        // a different object.
        ZYGPURender first = ZYUIUtils.gpuCore;
        ZYUIUtils.DestroyGPUEnviroment();
        assertNull(ZYUIUtils.gpuCore);
        ZYUIUtils.CreateGPUEnviroment();
        assertNotSame(first, ZYUIUtils.gpuCore);
        final Thread[] ranOn = {null};
        // A wait on the rebuilt core must still run on a worker thread other than the caller.
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ranOn[0] = Thread.currentThread();
            }
        });
        assertTrue(ranOn[0] != null && ranOn[0] != Thread.currentThread());
    }
}
