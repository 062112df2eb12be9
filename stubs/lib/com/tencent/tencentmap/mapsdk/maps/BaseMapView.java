// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): BaseMapView, the view a TencentMap lives
// in, with the lifecycle calls its host forwards.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseMapView extends FrameLayout {
    public BaseMapView(Context context) {
        super(context);
    }

    public abstract TencentMap getMap();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();
}
