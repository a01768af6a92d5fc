/*
 * Checked IOException subclass that carries a message describing an encoding failure.
 */
package com.action.hzzq.sporter.encoding;

import java.io.IOException;

/**
 * 编码异常
 */
public class EncodingException extends IOException {

    /**
     * 生成一个编码异常
     */
    public EncodingException(String s) {
        super(s);
    }
}
