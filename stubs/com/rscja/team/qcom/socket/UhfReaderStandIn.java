package com.rscja.team.qcom.socket;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.command.CommandBuilder;
import com.rscja.team.qcom.deviceapi.UhfProtocol;
import com.rscja.team.qcom.packet.PacketCodec;
import com.rscja.team.qcom.packet.PacketParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a network UHF reader (no reader on this machine): a TCP server on the loopback
 * address, its port the system property uhf.reader.port (0, the default, takes a free one). It
 * answers each command frame under command + 1: the version with its version text, the GPIO state
 * with one byte a GPIO input (both low), any other with no data. After the inventory command it
 * streams a tag frame for each tag in its field, a round every 50 ms, until the next command. A
 * run places the tags, and can make it fall silent.
 */
public class UhfReaderStandIn implements Closeable {
    private final ServerSocket server;
    private final List<UHFTAGInfo> field = new CopyOnWriteArrayList<>();
    private volatile boolean silent = false;

    public UhfReaderStandIn() throws IOException {
        server = new ServerSocket(Integer.getInteger("uhf.reader.port", 0), 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "UhfReaderStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void setTagsInField(UHFTAGInfo... tags) {
        field.clear();
        field.addAll(Arrays.asList(tags));
    }

    /** A silent reader reads commands and answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(50);
                serve(client.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                // the client went away, or the reader was closed
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        PacketParser commands = new PacketParser();
        byte[] buffer = new byte[1024];
        boolean inventory = false;
        while (!server.isClosed()) {
            int length;
            try {
                length = in.read(buffer);
            } catch (SocketTimeoutException e) {
                length = 0;
            }
            if (length < 0) {
                return;
            }
            commands.parse(Arrays.copyOf(buffer, length));
            for (PacketCodec.ResponsePacket command; (command = commands.getCurrentPacket()) != null && !silent; ) {
                inventory = command.getCommand() == UhfProtocol.CMD_INVENTORY;
                if (!inventory) {
                    out.write(PacketCodec.encode(command.getCommand() + 1, answer(command.getCommand())));
                }
            }
            if (inventory && !silent) {
                for (UHFTAGInfo tag : field) {
                    byte[] epc = tag.getEpcBytes();
                    byte[] data = Arrays.copyOf(epc, epc.length + 1);
                    data[epc.length] = (byte) Integer.parseInt(tag.getRssi());
                    out.write(PacketCodec.encode(UhfProtocol.CMD_INVENTORY + 1, data));
                }
            }
        }
    }

    private static byte[] answer(int command) {
        switch (command) {
            case UhfProtocol.CMD_GET_VERSION:
                return "V1.0".getBytes();
            case CommandBuilder.CMD_GET_GPIO_STATE:
                return new byte[2];
            default:
                return new byte[0];
        }
    }
}
