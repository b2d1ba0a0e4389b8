/*
 * Builds a PacketCodec frame under CMD_GET_GPIO_STATE (0x1A) with no data, eight bytes long.
 */
package com.rscja.team.qcom.command;

import com.rscja.team.qcom.packet.PacketCodec;

public class CommandBuilder {
    public static final int CMD_GET_GPIO_STATE = 0x1A;

    public byte[] getGpioStateCommand() {
        return PacketCodec.encode(CMD_GET_GPIO_STATE, new byte[0]);
    }
}
