package com.cyvivan.sdk.utils;

import java.util.Arrays;

/**
 * 构建蓝牙指令
 */
public class BleCmd {
    public static final byte SET_DEFEND = (byte) 0x20;
    public static final byte GET_STATUS = (byte) 0x21;
    public static final byte SET_SERVER = (byte) 0x22;
    public static final byte SET_SADDLE = (byte) 0x24;
    public static final byte SET_BACK_WHEEL = (byte) 0x25;
    public static final byte REBOOT = (byte) 0x26;
    public static final byte SET_ACC = (byte) 0x27;
    public static final byte SET_VOICE = (byte) 0x28;
    public static final byte SHUTDOWN = (byte) 0x30;
    private byte[] token;

    /**
     * Stores the caller's array as is, so later changes to it reach built commands.
     */
    public BleCmd(byte[] token) {
        this.token = token;
    }

    public byte[] buildCmd(byte cmd, byte[] data) {
        // Passes BleUtil a copy, so whatever it does with the array leaves this command's token
        // unchanged for later builds.
        return buildFrame(cmd, data, Arrays.copyOf(token, token.length));
    }

    private byte[] buildFrame(byte cmd, byte[] data, byte[] token) {
        return BleUtil.buildCmd(cmd, data, token);
    }
}
