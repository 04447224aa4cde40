/*
 * Converts between byte pairs and signed 16-bit PCM samples in either byte order, and averages two
 * samples back into a byte pair in that same order.
 */
package app.recorder.util;

/**
 * PCM转化，求平均值等
 */
public class PcmByteConverter {
    /**
     * 将两个16bit采样（各由两个byte组成）求平均值，再转换为2bytes
     *
     * @param bigEnough 输入与输出的byte排列顺序：大端则为true,小端则为false
     * @return byte[2]
     */
    public static byte[] averageToBytes(byte b1, byte b2, byte b3, byte b4, boolean bigEnough) {
        short afterConvert1 = bytesToShort(b1, b2, bigEnough);//转化两bytes时要指定顺序
        short afterConvert2 = bytesToShort(b3, b4, bigEnough);
        // Halving each before adding keeps the sum inside short range: 30000 and 30000 give
        // 15000+15000=30000, where adding first would reach 60000 and overflow. Integer division
        // truncates, so 3 and 3 average to 2.
        short average = (short) (afterConvert1 / 2 + afterConvert2 / 2);
        return shortToBytes(average, bigEnough);
    }

    /**
     * @param b1        第一个byte
     * @param b2        第二个byte
     * @param bigEnough 大端地址，则为true,小端地址则为false
     * @return short
     */
    public static short bytesToShort(byte b1, byte b2, boolean bigEnough) {
        short s = 0;
        short s0;
        short s1;
        if (bigEnough) {
            // Masking with 0xff stops sign extension; without it byte 0x80 becomes -128 and would
            // set all upper bits. Big-endian 0x12,0x34 gives 0x1234.
            s0 = (short) (b1 & 0xff);
            s1 = (short) (b2 & 0xff);
            s0 <<= 8;
            s |= s0;
            s |= s1;
        } else {
            s0 = (short) (b2 & 0xff);
            s1 = (short) (b1 & 0xff);
            s0 <<= 8;
            s |= s0;
            s |= s1;
        }
        return s;
    }

    /**
     * short 转换为两个byte
     *
     * @param bSmallEnough 为true时高八bit放在第一个byte（大端），为false时低八bit放在第一个byte（小端）
     */
    public static byte[] shortToBytes(short value, boolean bSmallEnough) {
        byte[] bs = new byte[2];
        if (bSmallEnough) {
            bs[1] = (byte) (value & 0xff);//低八bit的value
            bs[0] = (byte) ((value >> 8) & 0xff);//高八bit的value
        } else {
            bs[0] = (byte) (value & 0xff);//低八bit的value
            bs[1] = (byte) ((value >> 8) & 0xff);//高八bit的value
        }
        return bs;
    }
}
