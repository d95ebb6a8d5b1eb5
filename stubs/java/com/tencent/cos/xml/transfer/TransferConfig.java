// Stand-in for Tencent COS Android's TransferConfig (not served): the defaults only.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
