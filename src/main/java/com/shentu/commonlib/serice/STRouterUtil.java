package com.shentu.commonlib.serice;

/**
 * Holds the router that the main module sets at start, for the modules that do not import it.
 */
public class STRouterUtil {
    private static STRouter router;

    public static void setRouter(STRouter r) {
        router = r;
    }

    /**
     * Null until setRouter runs, and the latest router set wins.
     */
    public static STRouter getRouter() {
        return router;
    }
}
