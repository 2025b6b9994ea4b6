package com.nhn.android.navernotice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *
 * 이 클래스는 String과 Serializable Object와의 변환에 도움이 되는 static utility method를
 * 제공합니다. serialize()는 Serializable Object를 String으로 변환하고, deserialize()는
 * String을 Serializable Object로 변환합니다. 어플리케이션 개발시 SharedPreference에
 * Serializable Object를 저장하는 경우, serialize() method를 사용하여 미리 String으로 변환하여
 * 저장할 수 있습니다. 또한, 이 String 객체를 다시 SharedPreference에서 불러온 후 deserialize()를
 * 이용해서 Serializable Object로 변환할 수 있습니다.
 */
public class SerializationHelper {

    /**
     * Null becomes "", which deserialize turns back into null, so a null value round-trips.
     */
    public static String serialize(Serializable o) throws IOException {
        if (o == null) {
            return "";
        }

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);

            oout.writeObject(o);
            // Closing flushes the buffered object data, so it must happen before toByteArray.
            oout.close();
            return toHexString(bout.toByteArray());
        }
        catch (Exception e) {
            // Any failure is rethrown as an IOException carrying only the message.
            throw new IOException("Serialization error: " + e.getMessage());
        }
    }

    public static Object deserialize(String s) throws IOException {
        if (s == null || s.length() == 0) {
            return null;
        }

        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(fromHexString(s));
            ObjectInputStream oin = new ObjectInputStream(bin);
            return oin.readObject();
        }
        catch (Exception e) {
            throw new IOException("Deserialization error: " + e.getMessage());
        }
    }

    /**
     * 각 byte를 'a'~'p' 범위의 두 문자로 변환한다.
     */
    public static String toHexString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();

        for (int i = 0; i < buf.length; ++i) {
            // Each nibble maps to 'a' + 0..15, so byte 0x3C becomes "dm"; the mask drops the sign
            // bits that >> copies from negative bytes.
            strbuf.append((char) (((buf[i] >> 4) & 0xF) + 'a'));
            strbuf.append((char) (((buf[i]) & 0xF) + 'a'));
        }

        return strbuf.toString();
    }

    public static byte[] fromHexString(String s) {
        // Expects an even-length run of 'a'..'p' pairs; an odd length makes charAt(i + 1) throw.
        byte[] buf = new byte[s.length() / 2];

        for (int i = 0; i < s.length(); i += 2) {
            // For "dm": 3 << 4 = 48, plus 12 gives 60 (0x3C); high nibbles of 8 or more wrap to
            // negative bytes.
            buf[i / 2] = (byte) ((s.charAt(i) - (byte) 'a') << 4);
            buf[i / 2] += s.charAt(i + 1) - (byte) 'a';
        }

        return buf;
    }

}
