package com.mobile.game.sdklib.third;

/** Events that SDKManager fans out to the delegates. */
public enum SDKEvent {
    /**
     * A new constant gets null from conversionParams, so the ad delegates skip it.
     */
    REGISTER,
    LOGIN,
    CREATE_ROLE,
    PAY,
    PAY_FINISH,
    PAY_FINISH_BY_SERVER,
    BUGLY_SET_CHANNEL,
    TOUCH_EVENT,
    LOGOUT
}
