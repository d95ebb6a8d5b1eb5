// Stand-in for the AWS Android SDK's AWSConfiguration (aws-android-sdk-core, not served): the JSON it is built from.
package com.amazonaws.mobile.config;

import org.json.JSONObject;

public class AWSConfiguration {
    private final JSONObject json;

    public AWSConfiguration(JSONObject json) {
        this.json = json;
    }

    public JSONObject optJsonObject(String key) {
        return json.optJSONObject(key);
    }
}
