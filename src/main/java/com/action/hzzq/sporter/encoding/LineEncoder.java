/*
 * Turns bytes into text by reading the input in fixed-size blocks, writing an optional per-line
 * prefix, and handing each block to encodeAtom in atom-sized slices. The last slice is shorter
 * when the block does not divide evenly. Subclasses supply the block size, the atom size and the
 * atom encoding, and the hook methods here write nothing by default. encode leaves no line break
 * after a final short block, while encodeBuffer ends every block with one. The byte-array and
 * ByteBuffer variants all lead into these two stream methods.
 */
package com.action.hzzq.sporter.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * 字符编码类提供了将8位二进制编码为文本表达式的算法。
 * 该类旨在用于基于块的编码方法, 实现了多数编码所需的一个流功能和一个块功能的逻辑。
 */

public abstract class LineEncoder {
	 /**
	  * Wraps the current output; initStream sets it at the start of each encode and newLine writes
	  * through it, so newLine cannot run before initStream.
	  */
	 protected PrintStream printStream;

	    protected void initStream(OutputStream output) throws IOException {
	        printStream = new PrintStream(output);
	    }
	 
	 /** 
	     * 编码结束后向输出流写入结尾信息。
	     */

	    protected void writePrefix(OutputStream output) throws IOException {
	    }
	    protected void writeLinePrefix(OutputStream output, int length)
	            throws IOException {
	    }

	    protected void newLine(OutputStream output) throws IOException {
	        printStream.println();
	    }

	    /**
	     * Reads one byte at a time until the buffer is full or the stream ends, so the count is
	     * short only at end of input. For example, it returns 2 for a 2-byte tail with a 3-byte
	     * buffer. It returns 0 on an exhausted stream, which stops both encoding loops.
	     */
	    protected int readBlock(InputStream In, byte buffer[])
	            throws IOException {
	        int amountLeft, total, curbyte;
	        total = 0;
	        amountLeft = buffer.length;
	        for (int i = 0; i < amountLeft; i++) {
	            curbyte = In.read();
	            if (curbyte == -1)
	                return total;
	            buffer[i] = (byte) curbyte;
	            total++;
	        }

	        return buffer.length;
	    }
	    public void encode(InputStream inStream, OutputStream outStream)
	            throws IOException {
	        int j, k, l;
	        // Example with block 57 and atom 3: 60 input bytes give a full line, a line break,
	        // then a 3-byte line with no break. Exactly 57 bytes give one line and a break, then
	        // an empty read that ends the loop.
	        byte buffer[] = new byte[getBlockSize()];
	        initStream(outStream);
	        do {
	            k = readBlock(inStream, buffer);
	            if (k == 0)
	                break;
	            writeLinePrefix(outStream, k);
	            // The last slice takes whatever is left: with k=10 and atom 3 the slices are 3, 3,
	            // 3 and 1.
	            for (j = 0; j < k; j += getAtomSize())
	                if (j + getAtomSize() <= k)
	                    encodeAtom(outStream, buffer, j, getAtomSize());
	                else
	                    encodeAtom(outStream, buffer, j, k - j);

	            if (k < getBlockSize())
	                break;
	            newLine(outStream);
	        } while (true);
	        // writePrefix runs once after the last block, and it is the only output on empty
	        // input.
	        writePrefix(outStream);
	    }
	    public void encode(byte aBuffer[], OutputStream outStream)
	            throws IOException {
	        ByteArrayInputStream inStream = new ByteArrayInputStream(aBuffer);
	        encode(inStream, outStream);
	    }
	    public String encodeToString(byte aBuffer[]) {
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	        ByteArrayInputStream inStream = new ByteArrayInputStream(aBuffer);
	        try {
	            encode(inStream, outStream);
	            // ISO-8859-1 maps each byte to exactly one char, so the encoded bytes come back
	            // unchanged as text; any failure, including an IOException from a subclass hook,
	            // is rethrown as an Error.
	            return outStream.toString("8859_1");
	        } catch (Exception exception) {
	            throw new Error("CharacterEncoder.encode internal error"); // 内部错误！
	        }
	    }

	    /**
	     * Returns the backing array itself when it spans exactly the remaining bytes, otherwise
	     * copies them; either way the buffer's position ends at its limit, so the ByteBuffer is
	     * consumed.
	     */
	    private byte[] toByteArray(ByteBuffer byteBuff) {
	        byte rv[] = null;
	        if (byteBuff.hasArray()) {
	            rv = byteBuff.array();
	            if (rv.length != byteBuff.capacity()
	                    || rv.length != byteBuff.remaining())
	                rv = null;
	            else
	                byteBuff.position(byteBuff.limit());
	        }
	        if (rv == null) {
	            rv = new byte[byteBuff.remaining()];
	            byteBuff.get(rv);
	        }
	        return rv;
	    }

	    public void encode(ByteBuffer bb, OutputStream out) throws IOException {
	        byte buf[] = toByteArray(bb);
	        encode(buf, out);
	    }

	    public String encodeToString(ByteBuffer bb) {
	        byte buf[] = toByteArray(bb);
	        return encodeToString(buf);
	    }

	    /** 
	     * 将输入流编码后写入输出流，每一块（包括最后一块）之后都换行
	     */

	    public void encodeBuffer(InputStream inStream, OutputStream outStream)
	            throws IOException {
	        int j;
	        int k;
	        byte tmpbuffer[] = new byte[getBlockSize()];
	        initStream(outStream);
	        do {
	            k = readBlock(inStream, tmpbuffer);
	            if (k == 0)
	                break;
	            writeLinePrefix(outStream, k);
	            for (j = 0; j < k; j += getAtomSize())
	                if (j + getAtomSize() <= k)
	                    encodeAtom(outStream, tmpbuffer, j, getAtomSize());
	                else
	                    encodeAtom(outStream, tmpbuffer, j, k - j);

	            // Unlike encode, the break follows every block, and the loop stops after a short
	            // block; 60 bytes with block 57 give two lines, each ending in a break.
	            newLine(outStream);
	        } while (k >= getBlockSize());
	        writePrefix(outStream);
	    }

	    /** 
	     * 将指定的缓冲区默认编码成流 
	     */
	    public void encodeBuffer(byte aBuffer[], OutputStream outStream)
	            throws IOException {
	        ByteArrayInputStream inStream = new ByteArrayInputStream(aBuffer);
	        encodeBuffer(inStream, outStream);
	    }
	    /** 
	     * 将指定的缓冲区默认编码成字符串  
	     */
	    public String encodeBufferToString(byte aBuffer[]) {
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	        try {
	            encodeBuffer(aBuffer, outStream);
	        } catch (Exception exception) {
	            throw new Error("CharacterEncoder.encodeBuffer internal error");
	        }
	        // Decodes with the platform default charset, whereas encodeToString uses ISO-8859-1.
	        return outStream.toString();
	    }

	    /** 
	     * 将指定的缓冲区默认编码成流
	     */
	    public void encodeBuffer(ByteBuffer bb, OutputStream out)
	            throws IOException {
	        byte buf[] = toByteArray(bb);
	        encodeBuffer(buf, out);
	    }

	    /** 
	     * 将指定的缓冲区默认编码成字符串 
	     */
	    public String encodeBufferToString(ByteBuffer bb) {
	        byte buf[] = toByteArray(bb);
	        return encodeBufferToString(buf);
	    }

	    /** 
	     * 获取这个编码器使用的原子块大小 
	     */
	    protected abstract int getAtomSize();

	    /** 
	     * 编码单个原子块
	     */   
	    protected abstract void encodeAtom(OutputStream outstream,
					       byte abyte0[], int i, int k)
			throws IOException;
     /** 
     * 返回单个操作的编码块中的字节数量。 
    */
    protected abstract int getBlockSize();
}
