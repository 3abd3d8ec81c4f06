/*
 * Turns strings into a reversible text form. Each string is Base64-encoded, then each Base64
 * character is shifted by a key character chosen from its index plus DataSafeUtil.code, and the
 * results are written as decimal numbers joined by "_" between the "z" and "m" markers.
 * computeData and processResult chain this with optional gzip in opposite orders: they encode
 * before compressing and unzip before decoding. Both sides agree only while DataSafeUtil.code
 * holds the same value.
 */
package com.c3733.sdk.update.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;

public class Encrypt {

    public static final String START_WORD = "z";
    public static final String END_WORD = "m";
    public static final String INSERT_WORD = "_";
    private static final char[] KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ*!/+=#".toCharArray();


    public static String encode(String src) {
        if (src == null) {
            return "";
        }

        String base64str = encodeStr(src);
        StringBuffer dest = new StringBuffer();
        char[] data = base64str.toCharArray();

        dest.append(START_WORD);
        for (int i = 0; i < data.length; i++) {
            char d = data[i];
            // char plus char is int addition, so the decimal sum is appended, not a character.
            // With code 0, a leading 'Y' (89) plus KEY_CHARS[0] '0' (48) becomes "137". floorMod
            // keeps the index in range when code is negative.
            dest.append(d + KEY_CHARS[Math.floorMod(i + DataSafeUtil.code, KEY_CHARS.length)]);
            dest.append(INSERT_WORD);

        }
        // Drops the separator left after the last number.
        dest.deleteCharAt(dest.length() - 1);
        dest.append(END_WORD);

        return dest.toString();
    }

    public static String decode(String code) {
        if (code == null) {
            return null;
        }

        // Input without both markers yields "" rather than null, so callers see null only for null
        // input.
        if (!code.startsWith(START_WORD) || !code.endsWith(END_WORD)) {
            return "";
        }

        StringBuffer codeStr = new StringBuffer(code);
        codeStr.deleteCharAt(0);
        codeStr.deleteCharAt(codeStr.length() - 1);
        String[] numbers = codeStr.toString().split(INSERT_WORD);
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < numbers.length; i++) {
            // Reverses encode by subtracting the same key character at the same index. A
            // non-numeric piece makes parseInt throw NumberFormatException, which is not caught
            // here.
            buffer.append((char) (Integer.parseInt(numbers[i])
                    - KEY_CHARS[Math.floorMod(i + DataSafeUtil.code, KEY_CHARS.length)]));
        }
        return decodeStr(buffer.toString());

    }


    public static String decode2(String code) {
        if (code == null) {
            return null;
        }
        // Same scheme as decode, but framed by "x" and "y" instead of START_WORD and END_WORD.
        if (!code.startsWith("x") || !code.endsWith("y")) {
            return "";
        }

        StringBuffer codeStr = new StringBuffer(code);
        codeStr.deleteCharAt(0);
        codeStr.deleteCharAt(codeStr.length() - 1);
        String[] numbers = codeStr.toString().split(INSERT_WORD);
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < numbers.length; i++) {

            buffer.append((char) (Integer.parseInt(numbers[i])
                    - KEY_CHARS[Math.floorMod(i + DataSafeUtil.code, KEY_CHARS.length)]));
        }
        return decodeStr(buffer.toString());
    }


    public static String decodeStr(String s) {
        // Both Base64 conversions use the platform default charset for getBytes and new String.
        return new String(Base64.decodeBase64(s.getBytes()));

    }

    public static String encodeStr(String s) {
        // Chunked output inserts a CRLF after every 76 characters and at the end, so those
        // line-break characters are also shifted and encoded by encode.
        return new String(Base64.encodeBase64Chunked(s.getBytes()));
    }


    public static byte[] compress(byte[] bytesInput) {
        // Returns null, after printing the stack trace, if compression throws.
        byte[] bytesOutput = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytesInput);
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            compress(in, byteout);
            bytesOutput = byteout.toByteArray();
            byteout.flush();
            byteout.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesOutput;
    }

    /**
     * 使用gzip进行压缩
     */
    public static void compress(InputStream inputStream, OutputStream outputStream) throws Exception {


        GZIPOutputStream gzipOutput = new GZIPOutputStream(outputStream);
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            gzipOutput.write(buffer, 0, len);
        }
        // finish writes the gzip trailer, and close also closes the caller's output stream.
        gzipOutput.finish();
        gzipOutput.close();
    }

    /**
     * 使用gzip进行解压缩
     */
    public static String unzip(byte[] bytesInput) {
        if (bytesInput == null || bytesInput.length == 0) {
            return null;
        }
        return unzip(new ByteArrayInputStream(bytesInput));
    }

    /**
     * 使用gzip进行解压缩
     */
    public static String unzip(InputStream is) {
        if (is == null) {
            return null;
        }
        GZIPInputStream gunzip = null;
        ByteArrayOutputStream byteout = null;
        try {
            gunzip = new GZIPInputStream(is);
            byteout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // Loops while read returns more than zero. The collected bytes become a String in the
            // default charset, and any failure returns null.
            while ((len = gunzip.read(buffer)) > 0) {
                byteout.write(buffer, 0, len);
            }
            return new String(byteout.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteout != null) {
                try {
                    byteout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static byte[] computeData(String params, boolean encrypt, boolean zip) {

        if (params == null) {
            return null;
        }
        // Encrypt comes first and zip second, because processResult unzips before decoding.
        if (encrypt || zip) {
            String content = params;
            if (encrypt) {
                content = encode(params);
            }

            return zip ? compress(content.getBytes()) : content.getBytes();
        } else {
            return params.getBytes();
        }

    }

    public static String processResult(byte[] result, boolean encrypt, boolean zip) {
        if (result == null || result.length == 0) {
            return null;
        }
        String content;
        if (zip) {
            // A failed unzip yields null, and decode(null) then returns null too.
            content = unzip(result);
        } else {
            content = new String(result);
        }
        if (encrypt) {
            content = decode(content);
        }

        return content;

    }

    public static String processResult(InputStream in, boolean encrypt, boolean zip) {
        if (in == null) {
            return null;
        }
        String content;
        if (zip) {
            content = unzip(in);
        } else {
            // Unzipped stream text goes through inputStream2String, which joins lines with '\n'
            // and drops the final line break before decoding.
            content = FileUtil.inputStream2String(in);
        }
        if (encrypt) {
            content = decode(content);
        }
        return content;
    }
}
