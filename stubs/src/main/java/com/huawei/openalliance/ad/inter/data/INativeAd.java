// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {

    ImageInfo getIcon();

    List<ImageInfo> getImageInfos();

    String getTitle();

    String getDescription();

    String getLabel();

    boolean isValid();

    boolean isExpired();

    void setAutoDownloadApp(boolean auto);
}
