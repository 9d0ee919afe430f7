package com.zalvidor.game.common;

/**
 * The pay types that the game sends to PlatformSDK.pay, by their int value.
 */
public enum PayPlatformType {
    /**
     * These ints are what pay receives. The tests pay with 1 on the Alipay path, so the values
     * must not change.
     */
    ALIPAY(1),
    WECHAT(2),
    WECHAT_MINI(3),
    WECHAT_NOW_PAY_WAP(4);

    private final int value;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
