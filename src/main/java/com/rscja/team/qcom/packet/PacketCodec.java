package com.rscja.team.qcom.packet;

/**
 * The reader's frame: A5 5A, the whole frame's length (2 bytes), the command, its data, a checksum
 * (XOR of the length, command and data bytes), 0D 0A.
 */
public class PacketCodec {
    /**
     * 2 header bytes, 2 length bytes, 1 command byte, 1 checksum byte and 2 tail bytes.
     */
    static final int FRAME_OVERHEAD = 8;

    public static byte[] encode(int command, byte[] data) {
        // The length counts the whole frame, so 2 data bytes give 10. Over 65527 data bytes, the
        // length no longer fits its 2 bytes.
        int length = data.length + FRAME_OVERHEAD;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        // The length is big-endian.
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) command;
        System.arraycopy(data, 0, frame, 5, data.length);
        // The checksum covers frame[2] up to frame[length - 4], so the slot it goes into and the
        // tail never count.
        frame[length - 3] = checksum(frame, 0, length);
        frame[length - 2] = 0x0D;
        frame[length - 1] = 0x0A;
        return frame;
    }

    /**
     * The response held in bytes[offset, offset + length), or null unless it is one whole frame of
     * that length with a right checksum.
     */
    public static ResponsePacket decode(byte[] bytes, int offset, int length) {
        // The size check comes first, so the byte reads after it stay inside the array. The length
        // field must equal length exactly.
        if (length < FRAME_OVERHEAD || bytes.length < offset + length
                || (bytes[offset] & 0xFF) != 0xA5 || bytes[offset + 1] != 0x5A
                || ((bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF)) != length
                || bytes[offset + length - 3] != checksum(bytes, offset, length)
                || bytes[offset + length - 2] != 0x0D || bytes[offset + length - 1] != 0x0A) {
            return null;
        }
        // The data is copied out, so the packet shares no bytes with the buffer.
        byte[] data = new byte[length - FRAME_OVERHEAD];
        System.arraycopy(bytes, offset + 5, data, 0, data.length);
        // The command is read unsigned, 0 to 255.
        return new ResponsePacket(bytes[offset + 4] & 0xFF, data);
    }

    private static byte checksum(byte[] frame, int offset, int length) {
        byte sum = 0;
        for (int i = offset + 2; i < offset + length - 3; i++) {
            sum ^= frame[i];
        }
        return sum;
    }

    public static class ResponsePacket {
        private final int command;
        private final byte[] data;

        ResponsePacket(int command, byte[] data) {
            this.command = command;
            this.data = data;
        }

        public int getCommand() {
            return command;
        }

        public byte[] getData() {
            return data;
        }
    }
}
