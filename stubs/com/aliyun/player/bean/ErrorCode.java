// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.bean;

/** Error kinds that the player reports, each with its numeric value. */
public enum ErrorCode {
    ERROR_GENERAL_EPERM(0x20030001),
    ERROR_GENERAL_UNKNOWN(0x20030000),
    ERROR_NETWORK_UNKNOWN(0x20010000),
    ERROR_NETWORK_COULD_NOT_CONNECT(0x20010005);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
