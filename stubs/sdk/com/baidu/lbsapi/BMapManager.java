// Stand-in for the Baidu panorama SDK: the panorama manager (nothing to initialise).
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public void init(MKGeneralListener listener) {
    }
}
