package com.zalvidor.main.activity;

import android.content.Context;
import android.content.Intent;

import com.shentu.commonlib.serice.STRouter;
import com.zalvidor.main.flutter.FlutterUtil;

/**
 * Opens STMainActivity on the engine that FlutterUtil cached, or on a new engine when none is
 * cached.
 */
public class STRouterImpl implements STRouter {
    @Override
    public void openMainActivity(Context context) {
        // Without a cached engine, the activity makes and owns its own engine and starts Dart
        // cold.
        Intent intent = FlutterUtil.hasCachedEngine()
                ? STMainActivity.withCachedEngine(FlutterUtil.ENGINE_ID).build(context)
                : STMainActivity.withNewEngine().build(context);
        context.startActivity(intent);
    }
}
