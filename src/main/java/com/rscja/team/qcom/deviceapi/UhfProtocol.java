package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.packet.PacketCodec;
import com.rscja.utility.StringUtility;

/**
 * The network reader's UHF commands. A tag frame is the inventory's response (under 0x83): the
 * tag's EPC bytes, then its RSSI as one signed byte in dBm.
 */
public class UhfProtocol {
    public static final int CMD_GET_VERSION = 0x02;
    /**
     * The reader answers a command under command + 1, so the inventory's tags come under 0x83.
     */
    public static final int CMD_INVENTORY = 0x82;
    private static final UhfProtocol instance = new UhfProtocol();

    public static UhfProtocol getInstance() {
        return instance;
    }

    public byte[] getVersionSendData() {
        return PacketCodec.encode(CMD_GET_VERSION, new byte[0]);
    }

    /** The tag in a tag frame, or null for a frame that holds no tag. */
    public UHFTAGInfo parseTagData(byte[] frame) {
        // A null frame answers null without decoding. decode rejects bad framing, a bad checksum
        // and trailing bytes.
        PacketCodec.ResponsePacket packet = frame == null ? null : PacketCodec.decode(frame, 0, frame.length);
        // At least 2 data bytes are needed: one EPC byte and the RSSI byte.
        if (packet == null || packet.getCommand() != CMD_INVENTORY + 1 || packet.getData().length < 2) {
            return null;
        }
        byte[] data = packet.getData();
        // The last byte is signed, so 0xCC gives "-52". A 13-byte payload gives a 12-byte EPC.
        return new UHFTAGInfo(StringUtility.bytesHexString(data, data.length - 1), String.valueOf(data[data.length - 1]));
    }
}
