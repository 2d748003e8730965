/*
 * Encodes bytes as standard Base64 text with '=' padding, inserts a newline after each 76 encoded
 * characters, and builds the String in the given charset.
 */
package com.ellaza.android.maps.util;

import java.io.UnsupportedEncodingException;

/**
 * 这个类是用来做base64编码的。
 * **/
public final class Base64Encoder {

    private static final byte[] alphabet = new byte[] { 'A', 'B', 'C', 'D',
            'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
            'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/' };

    public static String encode(byte[] data, String encoding)
            throws UnsupportedEncodingException {
        // The buffer holds 4n/3 rounded down, plus one slot per 76 characters for newlines and 3
        // spare; 5 bytes give 6 + 0 + 3 = 9 slots for 8 output characters.
        int out = (data.length << 2) / 3;
        byte[] result = new byte[out + (out / 76 + 3)];
        int i, s, f;
        f = s = 0;
        for (i = 0; i < data.length - (data.length % 3); i += 3) {
            result[f++] = alphabet[((data[i] & 0xff) >> 2)];
            result[f++] = alphabet[((data[i] & 3) << 4)
                    | ((data[i + 1] & 0xff) >> 4)];
            result[f++] = alphabet[((data[i + 1] & 0xF) << 2)
                    | (data[i + 2] & 0xff) >> 6];
            result[f++] = alphabet[(data[i + 2] & 0x3F)];
            // s counts the newlines written, so f - s counts encoded characters, and each multiple
            // of 76 adds a newline.
            if ((f - s) % 76 == 0 && f != 0) {
                s++;
                result[f++] = 0x0a;
            }
        }
        // One leftover byte gives two characters and '==', two give three characters and '='; 'Ma'
        // becomes 'TWE='.
        switch (data.length % 3) {
        case 1:
            result[f++] = alphabet[(data[i] & 0xff) >> 2];
            result[f++] = alphabet[(data[i] & 3) << 4];
            result[f++] = '=';
            result[f++] = '=';
            break;
        case 2:
            result[f++] = alphabet[(data[i] & 0xff) >> 2];
            result[f++] = alphabet[((data[i] & 3) << 4)
                    | ((data[i + 1] & 0xff) >> 4)];
            result[f++] = alphabet[((data[i + 1] & 0xf) << 2)];
            result[f++] = '=';
            break;
        }
        return new String(result, 0, f, encoding);
    }
}
