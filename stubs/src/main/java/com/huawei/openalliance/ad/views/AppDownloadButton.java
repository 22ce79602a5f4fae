// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.Button;

public class AppDownloadButton extends Button {

    public AppDownloadButton(Context context) {
        super(context);
        setText("下载");
    }
}
