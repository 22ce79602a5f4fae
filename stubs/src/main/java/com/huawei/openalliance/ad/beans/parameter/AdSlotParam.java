// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.beans.parameter;

import java.util.List;

public class AdSlotParam {

    private List<String> adIds;
    private boolean test;
    private int deviceType;
    private int orientation;

    public List<String> getAdIds() {
        return adIds;
    }

    public static class Builder {

        private List<String> adIds;
        private boolean test;
        private int deviceType;
        private int orientation;

        public Builder setAdIds(List<String> adIds) {
            this.adIds = adIds;
            return this;
        }

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlotParam build() {
            AdSlotParam param = new AdSlotParam();
            param.adIds = adIds;
            param.test = test;
            param.deviceType = deviceType;
            param.orientation = orientation;
            return param;
        }
    }
}
