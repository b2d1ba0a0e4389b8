package com.rscja.team.qcom.packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the frames in raw bytes as they arrive, split or joined, and keeps each whole frame
 * with a right checksum as a response until it is claimed. Bytes that start no frame are dropped.
 */
public class PacketParser {
    /** Unclaimed responses beyond this many are dropped, oldest first. */
    private static final int MAX_KEPT = 256;
    /**
     * The bytes after the last whole frame, kept for the next call because a frame may be split
     * across reads.
     */
    private byte[] pending = new byte[0];
    /**
     * Oldest first.
     */
    private final LinkedList<PacketCodec.ResponsePacket> responses = new LinkedList<>();
    private PacketCodec.ResponsePacket latestPacket;

    public synchronized void parse(byte[] data) {
        // The kept bytes come first, then the new ones.
        byte[] bytes = Arrays.copyOf(pending, pending.length + data.length);
        System.arraycopy(data, 0, bytes, pending.length, data.length);
        int start = 0;
        // Fewer than 8 bytes cannot hold a frame, so they wait in pending.
        while (start + PacketCodec.FRAME_OVERHEAD <= bytes.length) {
            // Resynchronises one byte at a time on A5 5A.
            if ((bytes[start] & 0xFF) != 0xA5 || bytes[start + 1] != 0x5A) {
                start++;
                continue;
            }
            int length = (bytes[start + 2] & 0xFF) << 8 | (bytes[start + 3] & 0xFF);
            // A frame longer than the bytes so far waits for more. A stray A5 5A with a large
            // length holds parsing until that many bytes have come.
            if (length >= PacketCodec.FRAME_OVERHEAD && start + length > bytes.length) {
                break;
            }
            PacketCodec.ResponsePacket packet = PacketCodec.decode(bytes, start, length);
            if (packet == null) {
                // Skips a single byte, not the whole length, so a real frame that starts inside a
                // rejected one is still found.
                start++;
                continue;
            }
            latestPacket = packet;
            responses.add(packet);
            // Keeps at most 256 unclaimed responses. latestPacket still reflects the newest one.
            if (responses.size() > MAX_KEPT) {
                responses.removeFirst();
            }
            start += length;
        }
        // Bytes before start are dropped. Those from start on, up to 7 or a partial frame, are
        // kept.
        pending = Arrays.copyOfRange(bytes, start, bytes.length);
    }

    /**
     * Claims the unclaimed responses under command, or answers null when there is none. This frame
     * carries no host id, so hostId picks nothing.
     */
    public synchronized List<PacketCodec.ResponsePacket> findResponses(int command, int hostId) {
        // Matches are removed in order; others keep their place.
        List<PacketCodec.ResponsePacket> found = new ArrayList<>();
        for (Iterator<PacketCodec.ResponsePacket> it = responses.iterator(); it.hasNext(); ) {
            PacketCodec.ResponsePacket packet = it.next();
            if (packet.getCommand() == command) {
                found.add(packet);
                it.remove();
            }
        }
        // Null, not an empty list, when nothing matches.
        return found.isEmpty() ? null : found;
    }

    /** The last response parsed, claimed or not. */
    public synchronized PacketCodec.ResponsePacket getLatestPacket() {
        // Claiming does not clear this.
        return latestPacket;
    }

    /** Claims the oldest unclaimed response, or answers null when there is none. */
    public synchronized PacketCodec.ResponsePacket getCurrentPacket() {
        return responses.pollFirst();
    }
}
