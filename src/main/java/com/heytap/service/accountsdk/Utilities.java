/*
 * Turns text into int, long, float, double or boolean values, returning a fallback instead of
 * throwing on null or unparsable input, and converts between byte arrays and UTF-8 strings. It
 * also formats 16-byte arrays and MD5 digests as lowercase hex. Every getInt overload calls the
 * three-argument form, which supplies radix 10 and default 0 when they are omitted. The only
 * shared state is the constant hex table.
 */
package com.heytap.service.accountsdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utilities {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving its lowercase hex digit.
     */
    private static final char[] HEXADECIMAL = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public Utilities() {
    }

    /**
     * @param radix     指定字符串的进制
     * @param str 源字符串
     * @param defaultValue  转换失败的替代值
     * @return 转换后的 int 数值
     */
    public static int getInt(int radix, String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Parsing as long and then casting truncates to the low 32 bits: "4294967297" becomes
            // 1. Text outside the long range throws and yields defaultValue.
            return (int) Long.parseLong(str.trim(), radix);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static String encode(byte[] data) {
        // Only 16-byte input is formatted; any other length returns null.
        if (data.length != 16) {
            return null;
        }
        char[] chars = new char[32];
        for (int i = 0; i < data.length; ++i) {
            // Byte 0xA7 (-89) gives 160 >> 4 = 10, which is 'a', and then 7, which is '7'.
            chars[i * 2] = HEXADECIMAL[(data[i] & 240) >> 4];
            chars[i * 2 + 1] = HEXADECIMAL[data[i] & 15];
        }
        return new String(chars);
    }

    public static String getUTF8String(byte[] tmp) {
        return tmp == null ? "" : getUTF8String(tmp, 0, tmp.length);
    }

    public static String getUTF8String(byte[] tmp, int start, int length) {
        if (tmp == null) {
            return "";
        }
        try {
            // start and length are not checked here; bounds outside tmp make the String
            // constructor throw.
            return new String(tmp, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static int getInt(String str) {
        return getInt(10, str);
    }

    public static int getInt(int radix, String str) {
        return getInt(radix, str, 0);
    }

    public static int getInt(String str, int defaultValue) {
        return getInt(10, str, defaultValue);
    }

    public static String escapeSpecialCharForUrlSegments(String url) {
        // Only these four characters are replaced; all others pass through unchanged.
        return url.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D").replace("|", "%7C");
    }

    public static boolean getBoolean(String str) {
        // Any nonzero integer gives true. Null, "true" or other unparsable text parses to 0 and
        // gives false.
        return getInt(str) != 0;
    }

    public static double getDouble(String str) {
        if (str == null) {
            return 0.0D;
        } else {
            double value = 0.0D;
            try {
                // On a parse failure value keeps 0.0, so bad text and "0" both return 0.0.
                value = Double.parseDouble(str.trim());
            } catch (NumberFormatException ignored) {
            }
            return value;
        }
    }

    public static float getFloat(String str) {
        if (str == null) {
            return 0.0F;
        } else {
            try {
                return Float.parseFloat(str.trim());
            } catch (NumberFormatException e) {
                return 0.0F;
            }
        }
    }

    public static long getLong(String str) {
        if (str == null) {
            return 0L;
        } else {
            long value = 0L;
            try {
                value = Long.parseLong(str.trim());
            } catch (NumberFormatException ignored) {
            }
            return value;
        }
    }

    public static String getMD5(byte[] input) {
        // Stays empty if the MD5 algorithm is unavailable.
        String md5Str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(input);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 keeps negative bytes from sign-extending. Values below 16 get a
                // leading "0", so 0x05 becomes "05" and every byte adds exactly two characters.
                int t = bytes[i] & 255;
                if (t < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(t));
            }
            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
        }
        return md5Str;
    }

    public static byte[] getUTF8Bytes(String info) {
        if (info == null) {
            return new byte[0];
        } else {
            try {
                byte[] res = info.getBytes("UTF-8");
                return res;
            } catch (UnsupportedEncodingException e) {
                // Fall back to modified UTF-8, stripping the 2-byte length prefix
                try {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(bo);
                    output.writeUTF(info);
                    byte[] result = bo.toByteArray();
                    bo.close();
                    output.close();
                    byte[] b = new byte[result.length - 2];
                    System.arraycopy(result, 2, b, 0, b.length);
                    return b;
                } catch (IOException e1) {
                    // This also covers writeUTF rejecting strings whose encoding exceeds 65535
                    // bytes.
                    return new byte[0];
                }
            }
        }
    }

    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; " " does not.
        return str == null || str.equals("");
    }
}
