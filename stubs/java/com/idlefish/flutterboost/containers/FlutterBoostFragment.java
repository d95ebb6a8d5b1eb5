// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterBoostFragment (not served): a plain
// FlutterFragment on the FlutterBoost engine whose arguments hold the page url, its params and unique id.
// The page events (back, resume, new intent, leave hint) would go to Dart: here they do nothing.
package com.idlefish.flutterboost.containers;

import android.content.Intent;
import android.os.Bundle;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.android.FlutterFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a FlutterFragment on the cached engine FlutterBoost.ENGINE_ID, then merges the url,
 * params, unique id and destroy flag into its arguments; urlParams stores a HashMap copy of the
 * map, or null.
 */
public class FlutterBoostFragment extends FlutterFragment {
    public static final String ARG_URL = "url";
    public static final String ARG_URL_PARAM = "url_param";
    public static final String ARG_UNIQUE_ID = "unique_id";
    public static final String ARG_DESTROY_ENGINE = "destroy_engine_with_fragment";

    public void onBackPressed() {
    }

    public void onPostResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onUserLeaveHint() {
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private final Bundle args = new Bundle();

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroy) {
            args.putBoolean(ARG_DESTROY_ENGINE, destroy);
            return this;
        }

        public CachedEngineFragmentBuilder uniqueId(String uniqueId) {
            args.putString(ARG_UNIQUE_ID, uniqueId);
            return this;
        }

        public CachedEngineFragmentBuilder url(String url) {
            args.putString(ARG_URL, url);
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            args.putSerializable(ARG_URL_PARAM, params == null ? null : new HashMap<>(params));
            return this;
        }

        public <T extends FlutterBoostFragment> T build() {
            T fragment = new FlutterFragment.CachedEngineFragmentBuilder(fragmentClass, FlutterBoost.ENGINE_ID).build();
            fragment.getArguments().putAll(args);
            return fragment;
        }
    }
}
