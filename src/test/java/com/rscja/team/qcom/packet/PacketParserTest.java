/*
 * Plain JUnit tests of the UHF frame codec and parser. They cover encoding a command with its
 * data, rebuilding frames from a stream split or joined across reads, dropping a frame with a bad
 * check byte, and UhfProtocol's reading of a tag frame.
 */
package com.rscja.team.qcom.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.UhfProtocol;

import java.util.Arrays;

import org.junit.Test;

public class PacketParserTest {
    /**
     * A5 5A header, 00 0A for a ten-byte frame, command 82, two zero data bytes, check byte 88 and
     * 0D 0A. 88 equals the XOR of the length, command and data bytes: 0A ^ 82 = 88.
     */
    private static final byte[] INVENTORY = {(byte) 0xA5, 0x5A, 0x00, 0x0A, (byte) 0x82, 0x00, 0x00, (byte) 0x88, 0x0D, 0x0A};

    /**
     * Joins the arrays in order, growing a copy each time and placing each part at its end.
     */
    private static byte[] join(byte[]... parts) {
        byte[] joined = new byte[0];
        for (byte[] part : parts) {
            joined = Arrays.copyOf(joined, joined.length + part.length);
            System.arraycopy(part, 0, joined, joined.length - part.length, part.length);
        }
        return joined;
    }

    @Test
    public void encodesTheFrameSocketManagerSends() {
        assertArrayEquals(INVENTORY, PacketCodec.encode(0x82, new byte[2]));
    }

    @Test
    public void framesSplitAcrossReadsOrJoinedInOneAreEachKept() {
        PacketParser parser = new PacketParser();
        // Three stray bytes come first, then a 12-byte version reply, a 0x1B frame and the
        // inventory frame. Cutting the reads at 6 and 22 leaves the version and 0x1B frames
        // straddling reads.
        byte[] stream = join(new byte[] {0x13, 0x0D, 0x0A}, PacketCodec.encode(0x03, "V1.0".getBytes()), PacketCodec.encode(0x1B, new byte[2]), INVENTORY);
        parser.parse(Arrays.copyOfRange(stream, 0, 6));
        assertNull(parser.getLatestPacket());
        parser.parse(Arrays.copyOfRange(stream, 6, 22));
        parser.parse(Arrays.copyOfRange(stream, 22, stream.length));
        assertEquals(0x82, parser.getLatestPacket().getCommand());
        // findResponses removes what it returns, so asking for 0x03 again gives null.
        assertEquals("V1.0", new String(parser.findResponses(0x03, -1).get(0).getData()));
        assertNull(parser.findResponses(0x03, -1));
        // getCurrentPacket hands out the remaining frames oldest first, one per call, then null;
        // the version frame was already taken.
        assertEquals(0x1B, parser.getCurrentPacket().getCommand());
        assertEquals(0x82, parser.getCurrentPacket().getCommand());
        assertNull(parser.getCurrentPacket());
    }

    @Test
    public void aFrameWithABadChecksumIsDropped() {
        PacketParser parser = new PacketParser();
        byte[] bad = INVENTORY.clone();
        // Byte 7 is the check byte. Changing it drops only this frame, and the next frame in the
        // same read is still parsed.
        bad[7] = 0x11;
        parser.parse(join(bad, PacketCodec.encode(0x03, new byte[0])));
        assertEquals(0x03, parser.getCurrentPacket().getCommand());
        assertNull(parser.getCurrentPacket());
    }

    @Test
    public void tagFrameGivesTheTagAndOtherFramesNone() {
        // Tag frame data is the EPC bytes followed by one RSSI byte: E20034, then C4, which as a
        // signed byte is -60.
        UHFTAGInfo tag = UhfProtocol.getInstance().parseTagData(PacketCodec.encode(0x83, new byte[] {(byte) 0xE2, 0x00, 0x34, (byte) 0xC4}));
        assertEquals("E20034", tag.getEPC());
        assertEquals("-60", tag.getRssi());
        assertNull(UhfProtocol.getInstance().parseTagData(PacketCodec.encode(0x03, "V1.0".getBytes())));
        // A tag frame with only the RSSI byte, a non-tag command and a frame cut to nine bytes
        // each give null.
        assertNull(UhfProtocol.getInstance().parseTagData(PacketCodec.encode(0x83, new byte[] {(byte) 0xC4})));
        assertNull(UhfProtocol.getInstance().parseTagData(Arrays.copyOf(INVENTORY, 9)));
    }
}
