package com.ai.bss.infrastructure.util;

import java.nio.charset.StandardCharsets;

/**
 * Hex text of strings sent in binary protocols.
 */
public class HexStringUtil {

    public static String encodeHex(String str) {
        StringBuilder hex = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte gives two upper-case hex digits; for example "é" is two bytes and
            // yields C3A9. A null string throws NullPointerException.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
