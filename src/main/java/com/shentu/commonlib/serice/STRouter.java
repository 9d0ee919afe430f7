package com.shentu.commonlib.serice;

import android.content.Context;

/**
 * What a module that cannot import the main module calls to reach its screens.
 */
public interface STRouter {
    /**
     * Implemented by the main module and registered through STRouterUtil.setRouter.
     */
    void openMainActivity(Context context);
}
