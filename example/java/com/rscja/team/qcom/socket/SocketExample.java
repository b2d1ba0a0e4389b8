package com.rscja.team.qcom.socket;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.UhfProtocol;
import com.rscja.team.qcom.packet.PacketCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network UHF reader's library calls, as the README runs them: starts the stand-in reader on
 * the loopback address with two tags in its field, connects a SocketTagReader, runs an inventory
 * for a second and prints each tag polled.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketExample {

    @Test
    public void run() throws Exception {
        try (UhfReaderStandIn reader = new UhfReaderStandIn()) {
            reader.setTagsInField(new UHFTAGInfo("E2801160600002084D5B2D31", "-52"), new UHFTAGInfo("3034257BF7194E4000000001", "-61"));
            SocketTagReader tagReader = new SocketTagReader();
            System.out.println("connect 127.0.0.1:" + reader.getPort() + ": " + tagReader.connect("127.0.0.1", reader.getPort()));
            System.out.println("status: " + tagReader.getConnectStatus());
            // The inventory command goes out as one whole frame: 2 zero data bytes plus the 8
            // bytes of framing make 10 bytes.
            tagReader.sendData(PacketCodec.encode(UhfProtocol.CMD_INVENTORY, new byte[2]));
            tagReader.startInventory();
            // Polls every 100 ms for about a second. Each pass drains the tags queued so far,
            // until pollTag answers null.
            for (long endMs = System.currentTimeMillis() + 1000; System.currentTimeMillis() < endMs; Thread.sleep(100)) {
                for (UHFTAGInfo tag; (tag = tagReader.pollTag()) != null; ) {
                    System.out.println("tag: EPC " + tag.getEPC() + " RSSI " + tag.getRssi());
                }
            }
            // Inventory is stopped before the disconnect, and the status is printed after it.
            tagReader.stopRunning();
            System.out.println("disconnect: " + tagReader.disconnect() + ", status: " + tagReader.getConnectStatus());
        }
    }
}
