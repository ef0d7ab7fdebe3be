// Stand-in for Google Mobile Ads 19.x (initialization.InitializationStatus): the state of the ad adapters.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
