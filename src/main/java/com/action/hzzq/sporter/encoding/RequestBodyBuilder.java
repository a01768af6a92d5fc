/*
 * Base64 encoder that gives LineEncoder an atom of 3 input bytes, a block of 57 bytes and the
 * per-atom encoding, so encode only hands the data to encodeToString.
 */
package com.action.hzzq.sporter.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码器：每 3 个字节编成 4 个字符，每行 57 个字节（76 个字符）。
 */
public class RequestBodyBuilder extends LineEncoder {

    private static final char[] ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "abcdefghijklmnopqrstuvwxyz0123456789+/").toCharArray();

    /**
     * The Base64 text of data.
     */
    public String encode(byte[] data) {
        return encodeToString(data);
    }

    @Override
    protected int getAtomSize() {
        return 3;
    }

    @Override
    protected int getBlockSize() {
        return 57;
    }

    @Override
    protected void encodeAtom(OutputStream out, byte[] data, int offset, int len) throws IOException {
        // Bytes are masked to 0..255 so the right shifts bring in no sign bits; a missing second
        // or third byte counts as 0.
        int b0 = data[offset] & 0xff;
        int b1 = len > 1 ? data[offset + 1] & 0xff : 0;
        int b2 = len > 2 ? data[offset + 2] & 0xff : 0;
        // Example: M a n (0x4D 0x61 0x6E) gives indexes 19, 22, 5 and 46, which is TWFu; the
        // single byte M gives TQ==, because the last two characters become =.
        out.write(ALPHABET[b0 >>> 2]);
        out.write(ALPHABET[((b0 << 4) & 0x30) | (b1 >>> 4)]);
        out.write(len > 1 ? ALPHABET[((b1 << 2) & 0x3c) | (b2 >>> 6)] : '=');
        out.write(len > 2 ? ALPHABET[b2 & 0x3f] : '=');
    }
}
