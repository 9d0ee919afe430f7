package com.mobile.game.sdklib.event;

/** EventBus event for the main screen; type 1 carries the emulator check's answer. */
public class MainEvent {
    /**
     * YiDunDelegate posts type 1, and isEmulator holds the answer only for that type.
     */
    private final int type;
    private final boolean isEmulator;

    public MainEvent(int type, boolean isEmulator) {
        this.type = type;
        this.isEmulator = isEmulator;
    }

    public int getType() {
        return type;
    }

    public boolean isEmulator() {
        return isEmulator;
    }
}
