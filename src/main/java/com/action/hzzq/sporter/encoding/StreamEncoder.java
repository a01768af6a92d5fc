/*
 * Drives encoding through overridable hooks around a PushbackInputStream: a header, then repeated
 * blocks whose length comes from readBlockSize, then a trailer. Each block is split into atoms and
 * followed by a line end. The loop has no normal exit and ends only when a hook throws
 * EndOfDataException, which is caught and followed by writeTrailer. encodeAtom has to be
 * overridden for any output to be written, since the default throws at once.
 */
package com.action.hzzq.sporter.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

/**
 *  流编码器的抽象基类，实现了按块、按原子块编码的公共逻辑。
 */
public abstract class StreamEncoder {
    /**
     * 编码输出流中写入一些开始相关的编码信息
     */
    protected void writeHeader(PushbackInputStream pinput,
            OutputStream output) throws IOException {
    }

    /**
     * 编码输出流中写入一些结束相关的编码信息
     */
    protected void writeTrailer(PushbackInputStream pinput,
            OutputStream output) throws IOException {
    }

    /**
     * 返回下一块的字节数，默认为块大小。
     * 子类可以重写该方法，从输入流中读取块的长度。
     */
    protected int readBlockSize(PushbackInputStream pinput,
            OutputStream output) throws IOException {
        return getBlockSize();
    }

    /**
     * 编码输出流中写入一些行结束相关的编码信息
     */
    protected void writeLineEnd(PushbackInputStream pinput,
            OutputStream output) throws IOException {

    }
    /**
     * 编码块中给定原子块大小的原子块，默认实现抛出 EndOfDataException 以结束编码
     */
    protected void encodeAtom(PushbackInputStream pinput, OutputStream output,
                              int atomSize) throws IOException {
        throw new EndOfDataException();
    }

    /**
     * 从输入流读取最多 atomSize 个字节到缓冲区的 offset 处，没有数据时返回 -1
     */
    protected int readBytes(InputStream input, byte buffer[], int offset,
            int atomSize) throws IOException {
        int i, j;
        for (i = 0; i < atomSize; i++) {
            if ((j = input.read()) != -1)
                buffer[i + offset] = (byte) j;
            else {
                if (i == 0)
                    return -1;
                else
                    break;
            }
        }
        // A short count means the stream ended partway through an atom, e.g. 2 when only 2 of 3
        // requested bytes remain.
        return i;
    }

    public void encode(InputStream input, OutputStream output)
            throws IOException {
        // The pushback wrapper lets hooks push bytes they have peeked at back into the stream
        // before encodeAtom reads them.
        PushbackInputStream pushbackinputstream = new PushbackInputStream(input);
        writeHeader(pushbackinputstream, output);
        int i = 0;
        try {
            do {
                int j = readBlockSize(pushbackinputstream, output);
                int amountLeft;
                // Encodes full atoms while another full atom still ends strictly inside the block.
                // With block 10 and atom 3 this covers bytes 0 to 8 and leaves 1 byte. With block
                // 9 it stops at 6, leaving exactly one full atom for the step below.
                for (amountLeft = 0; amountLeft + getAtomSize() < j; amountLeft += getAtomSize()) {
                    encodeAtom(pushbackinputstream, output, getAtomSize());
                    i += getAtomSize();
                }
                // The block's last atom is full when it fits exactly; otherwise it carries the
                // remainder, j - amountLeft.
                if (amountLeft + getAtomSize() == j) {
                    encodeAtom(pushbackinputstream, output, getAtomSize());
                    i += getAtomSize();
                } else {
                    encodeAtom(pushbackinputstream, output, j - amountLeft);
                    i += j - amountLeft;
                }
                writeLineEnd(pushbackinputstream, output);
            } while (true);
        } catch (EndOfDataException endofdataexception) {
            writeTrailer(pushbackinputstream, output);
        }
    }

    public byte[] encodeString(String theString) throws IOException {
        // This deprecated getBytes overload stores only the low 8 bits of each char, one byte per
        // char, so chars above U+00FF lose their high bits.
        byte[] sourceArr = new byte[theString.length()];
        theString.getBytes(0, theString.length(), sourceArr, 0);
        ByteArrayInputStream bis = new ByteArrayInputStream(sourceArr);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        encode(bis, bos);
        return (bos.toByteArray());
    }

    public byte[] encodeStream(InputStream pis) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        encode(pis, bos);
        return (bos.toByteArray());
    }

    public ByteBuffer encodeToBuffer(String theString) throws IOException {
        // ByteBuffer.wrap shares the newly encoded array without copying it.
        return (ByteBuffer.wrap(encodeString(theString)));
    }

    public ByteBuffer encodeToBuffer(InputStream pis) throws IOException {
        return (ByteBuffer.wrap(encodeStream(pis)));
    }

    protected abstract int getAtomSize();

    protected abstract int getBlockSize();
}
