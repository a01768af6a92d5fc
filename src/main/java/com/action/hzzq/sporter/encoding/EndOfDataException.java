package com.action.hzzq.sporter.encoding;

import java.io.IOException;

/**  数据结束时抛出此异常以结束编码循环，属于正常情况，不表示错误
 */
public class EndOfDataException extends IOException {

    /**
     * Constructs an end of data exception.
     */
    public EndOfDataException() {
    }
}
