/*
 * Keeps participants, each named by an id, in step on a shared timeline. A caller that is ahead of
 * the slowest registered participant is made to sleep briefly. sync records the caller's time,
 * while removeSync and removeSyncExclude drop participants so they no longer hold the others back.
 */
package com.zy.videoeditor;

import java.util.ArrayList;
import java.util.List;

public class IHTimelineSynchronizer{
    public float currentTime = 0.0f;
    public float frameRate = 30.0f;

    public List<TLSynchronizer> synchronizers = new ArrayList<>();

    public class TLSynchronizer{
        public float time = 0.0f;
        public int id = 0;
    }

    public float nextFrameTime(){
        return currentTime + 1.0f/frameRate;
    }

    /**
     * Stores the caller's time, adding a new entry for an unseen id, then finds the slowest stored
     * time. If the caller leads it by more than two frames, the caller sleeps (time - slowest) *
     * frameRate / 2.2 ms, clamped to 1..50. For example, at 30 fps with the caller at 1.0 and the
     * slowest at 0.8, the 0.2 s gap exceeds 0.067 s, so it sleeps 2 ms.
     */
    public void sync(int id, float time){
        boolean existed = false;
        float ct = time;
        for(TLSynchronizer sync : synchronizers){
           if(sync.id == id){
               sync.time = time;
               existed = true;
           }

           if(sync.time > ct){
               ct = sync.time;
           }
        }

        if(!existed){
            TLSynchronizer sync = new TLSynchronizer();
            sync.time = time;
            sync.id = id;
            synchronizers.add(sync);
        }

        // find the slowest time
        float slowest = time;
        for(TLSynchronizer sync : synchronizers){
            if(sync.time < slowest)
                slowest = sync.time;
        }

        if(slowest < time - 2.0/frameRate){
            long sleepMills = Math.max(1, Math.min((int)((time - slowest) * frameRate /2.2), 50));
            // The rate of slowest is lower than the common rate.
            try{
                Thread.sleep(sleepMills);
            }
            catch (InterruptedException e){
                // Restores the interrupt flag so that callers further up can still see the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void removeSync(int id){
        for(int i=0;i<synchronizers.size();i++){
            TLSynchronizer tls = synchronizers.get(i);
            if(tls.id == id) {
                synchronizers.remove(i);
                break;
            }
        }
    }

    /**
     * Keeps only the entries whose id appears in ids. The index advances only when nothing was
     * removed, because a removal shifts the next entry into slot i.
     */
    public void removeSyncExclude(int[] ids){
        for(int i=0;i<synchronizers.size();){
            boolean existed = false;
            TLSynchronizer tls = synchronizers.get(i);
            for(int j=0;j<ids.length;j++){
                if(tls.id == ids[j]){
                    existed = true;
                    break;
                }
            }

            if(existed == false){
                synchronizers.remove(i);
                continue;
            }

            ++i;
        }
    }
}
