package com.zalvidor.game.activity;

/**
 * Told whether the permission that STGameActivity asked for was granted.
 */
public interface PermissionInterface {
    /**
     * granted is true only when the asked permission was granted.
     */
    void requestPermissionResult(boolean granted);
}
