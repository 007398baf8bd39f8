package com.cn.melribex.Bluetooth;

/**
 * Byte and hex helpers for the vehicle frames.
 */
public class BytesUtils {

    /**
     * Hex text of the bytes for the logs, two upper-case digits a byte, e.g. {0xAA, 0x01} gives
     * "AA01".
     */
    public static String BytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xFF));
            }
        }
        return builder.toString();
    }

    /**
     * Four binary digits a hex digit, leading zeros kept: "05" gives "00000101".
     */
    public static String hexString2binaryString(String hexString) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hexString.length(); i++) {
            String bits = Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            builder.append("0000".substring(bits.length())).append(bits);
        }
        return builder.toString();
    }
}
