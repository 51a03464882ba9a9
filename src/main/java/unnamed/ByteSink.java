/*
 * Receives a whole block of bytes at once through one write call.
 */
package unnamed;

/**
 * 接收整块数据的对象(数据包类型18)
 */
public interface ByteSink {
    void write(byte[] data);
}
