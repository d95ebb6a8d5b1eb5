// Stand-in for Tencent COS Android's CosXmlServiceConfig (not served): region and scheme of the COS endpoint
// https://cos.<region>.myqcloud.example (COS itself cannot be reached here), which the host setting maps to the local
// replacement server.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder b) {
        region = b.region;
        https = b.https;
    }

    public String getEndpoint() {
        return (https ? "https" : "http") + "://cos." + region + ".myqcloud.example";
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
