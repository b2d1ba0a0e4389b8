/*
 * Tests the socket link to a UHF reader against a UhfReaderStandIn listening on the loopback
 * address. They cover SocketManager's connect, command replies, GPIO polling and its dropping of a
 * reader that goes silent, SocketTagReader's inventory and tag polling, and how both handle a
 * refused port.
 */
package com.rscja.team.qcom.socket;

import static com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED;
import static com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.command.CommandBuilder;
import com.rscja.team.qcom.deviceapi.UhfProtocol;
import com.rscja.team.qcom.packet.PacketCodec;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    private static final String LOOPBACK = "127.0.0.1";

    /**
     * Checks the condition every 20 ms until it holds or the timeout passes. It returns either
     * way, so the asserts after it are what report a timeout.
     */
    private static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long endMs = System.currentTimeMillis() + timeoutMs;
        while (!condition.call() && System.currentTimeMillis() < endMs) {
            Thread.sleep(20);
        }
    }

    /**
     * Binding port 0 gets a free port from the system, and the socket is closed on return, so a
     * connect to that port is normally refused.
     */
    private static int refusedPort() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    @Test
    public void managerAnswersCommandsPollsGpioAndDropsASilentReader() throws Exception {
        try (UhfReaderStandIn reader = new UhfReaderStandIn()) {
            SocketManager manager = new SocketManager();
            List<Object> statuses = new CopyOnWriteArrayList<>();
            // The observer records every status change in the order it arrives.
            manager.addConnectionObserver((observable, status) -> statuses.add(status));
            assertTrue(manager.connect(LOOPBACK, reader.getPort(), true));
            assertEquals(Arrays.asList(CONNECTED), statuses);
            PacketCodec.ResponsePacket version = manager.sendCommandAndWait(UhfProtocol.getInstance().getVersionSendData());
            // A reply carries the request's command plus one, so the version answer is
            // CMD_GET_VERSION + 1.
            assertEquals(UhfProtocol.CMD_GET_VERSION + 1, version.getCommand());
            assertEquals("V1.0", new String(version.getData()));
            List<PacketCodec.ResponsePacket> gpio = new ArrayList<>();
            // GPIO state replies arrive with no request from the test. The wait collects the first
            // batch found under CMD_GET_GPIO_STATE + 1 within two seconds.
            await(() -> {
                List<PacketCodec.ResponsePacket> states = manager.fetchResponses(CommandBuilder.CMD_GET_GPIO_STATE + 1, -1);
                // addAll is true only for a non-empty batch, which ends the wait.
                return states != null && gpio.addAll(states);
            }, 2000);
            assertArrayEquals(new byte[2], gpio.get(0).getData());
            // Once the reader stops answering, the manager reports DISCONNECTED within ten
            // seconds, and later commands return null.
            reader.setSilent(true);
            await(() -> statuses.contains(DISCONNECTED), 10000);
            assertEquals(Arrays.asList(CONNECTED, DISCONNECTED), statuses);
            assertEquals(DISCONNECTED, manager.getConnectionStatus());
            assertEquals(null, manager.sendCommandAndWait(UhfProtocol.getInstance().getVersionSendData()));
        }
    }

    @Test
    public void tagReaderPollsEachTagInTheReadersFieldDuringAnInventory() throws Exception {
        try (UhfReaderStandIn reader = new UhfReaderStandIn()) {
            reader.setTagsInField(new UHFTAGInfo("E2801160600002084D5B2D31", "-52"), new UHFTAGInfo("3034257BF7194E40", "-61"));
            SocketTagReader tagReader = new SocketTagReader();
            // Starting an inventory before connecting does nothing, and the reader is not running.
            tagReader.startInventory();
            assertFalse(tagReader.isRunning());
            assertTrue(tagReader.connect(LOOPBACK, reader.getPort()));
            assertEquals(CONNECTED, tagReader.getConnectStatus());
            // sendAndReceive returns the raw reply frame, which is decoded here to read the
            // version data.
            byte[] version = tagReader.sendAndReceive(UhfProtocol.getInstance().getVersionSendData());
            assertArrayEquals("V1.0".getBytes(), PacketCodec.decode(version, 0, version.length).getData());
            // The inventory command is sent first, and startInventory then starts the reading that
            // pollTag draws from.
            assertTrue(tagReader.sendData(PacketCodec.encode(UhfProtocol.CMD_INVENTORY, new byte[2])));
            tagReader.startInventory();
            Set<String> polled = new HashSet<>();
            await(() -> {
                // Drains the tags available now. The set absorbs repeat reads of a tag, and the
                // wait ends once both tags have been seen.
                for (UHFTAGInfo tag; (tag = tagReader.pollTag()) != null; ) {
                    polled.add(tag.getEPC() + " " + tag.getRssi());
                }
                return polled.size() == 2;
            }, 3000);
            // While the inventory runs, send returns false.
            assertFalse(tagReader.send(UhfProtocol.getInstance().getVersionSendData()));
            tagReader.stopRunning();
            assertFalse(tagReader.isRunning());
            assertEquals(new HashSet<>(Arrays.asList("E2801160600002084D5B2D31 -52", "3034257BF7194E40 -61")), polled);
            assertTrue(tagReader.disconnect());
            assertEquals(DISCONNECTED, tagReader.getConnectStatus());
        }
    }

    @Test
    public void refusedConnectionGivesFalseAndDisconnected() throws Exception {
        int port = refusedPort();
        SocketManager manager = new SocketManager();
        // A refused connection returns false and leaves both classes DISCONNECTED, without
        // throwing.
        assertFalse(manager.connect(LOOPBACK, port, true));
        assertEquals(DISCONNECTED, manager.getConnectionStatus());
        SocketTagReader tagReader = new SocketTagReader();
        assertFalse(tagReader.connect(LOOPBACK, port));
        assertEquals(DISCONNECTED, tagReader.getConnectStatus());
    }
}
