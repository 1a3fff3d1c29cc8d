/*
 * Static helpers for binary packets. They read and write big-endian unsigned integers of any byte
 * width in place, take the body from the end of a packet, and slice and join byte arrays.
 */
package app.live.chat;

/**
 * IM 数据包的编解码：包头各字段按大端序写入、读出，包体与包头按字节拼接
 */
public class PacketCodec {

    /**
     * 从 offset 读出 length 个字节的无符号整数（大端序）
     */
    public static long readNumber(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Shifts in one byte at a time, and & 0xFF stops sign extension; for example, bytes
            // 0x01 0x02 read as 258. More than 8 bytes pushes out the high bits.
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * 把 value 以 length 个字节（大端序）写到 offset 处，返回写完后的位置
     */
    public static int writeNumber(byte[] bytes, long value, int offset, int length) {
        // Fills from the last byte backward, so the low byte lands at offset + length - 1. Bits
        // beyond length bytes are dropped: 258 written into 1 byte gives 0x02.
        for (int i = length - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return offset + length;
    }

    /**
     * 整包末尾的 bodyLength 个字节，即包体
     */
    public static byte[] readBody(byte[] packet, int bodyLength) {
        if (bodyLength <= 0) {
            return new byte[0];
        }
        // A bodyLength larger than the packet gives a negative start, so the result is null.
        return subBytes(packet, packet.length - bodyLength, bodyLength);
    }

    /**
     * 从 start 起取 length 个字节；越界时返回 null
     */
    public static byte[] subBytes(byte[] bytes, int start, int length) {
        if (start < 0 || length < 0 || start + length > bytes.length) {
            return null;
        }
        byte[] out = new byte[length];
        System.arraycopy(bytes, start, out, 0, length);
        return out;
    }

    /**
     * Both arrays must be non-null; the result holds first followed by second.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
