/*
 * Manages one socket link to a device. It wraps a SocketTransport, relays that transport's
 * connection changes to its own observers, and runs a background ReceiveDataThread that feeds each
 * received byte chunk into a PacketParser. Senders write through sendCommand and then poll the
 * parser for a response whose command code is one higher than the one sent. The receive thread
 * also sends a GPIO state request at intervals and, when enabled, closes the link after about five
 * seconds without data. connectionStatus changes only through update, so addConnectionObserver
 * must be called for the transport's status to reach this class.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.command.CommandBuilder;
import com.rscja.team.qcom.i.DeviceLog;
import com.rscja.team.qcom.packet.PacketCodec;
import com.rscja.team.qcom.packet.PacketParser;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SocketManager extends Observable implements Observer {

    private String logTag = "SocketManageAx";
    /**
     * Starts DISCONNECTED. While it is, sendCommandWithTimeout and fetchResponses return null
     * without touching the socket.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private PacketParser packetParser = new PacketParser();
    private SocketTransport transport = new SocketTransport();

    private ReceiveDataThread receiveThread = null;
    private boolean autoCheckConnect = true;
    /**
     * Silence limit for the automatic disconnect, compared against wall-clock time in the receive
     * thread.
     */
    private int readTimeoutMs = 5000;
    public CommandBuilder commandBuilder = new CommandBuilder();
    /**
     * When false, the receive thread stops reading and parsing and holds its silence timer, so a
     * pause never counts toward the automatic disconnect.
     */
    private boolean isParse = true;
    /**
     * Enables the periodic GPIO state request sent from the receive thread.
     */
    private boolean checkGpio = true;
    /**
     * Time of the previous send, used only to decide whether to log the pacing message.
     */
    private long lastSendTime = SystemClock.elapsedRealtime();
    /**
     * The single 10-byte command that sendCommand paces with extra sleeps. It is compared byte for
     * byte, so data of any other length or content is sent without delay.
     */
    private final byte[] frameHeader = new byte[]{(byte) 165, 90, 0, 10, (byte) 130, 0, 0, (byte) 136, 13, 10};

    @Override
    public synchronized void update(Observable o, Object arg) {
        // arg must be a ConnectionStatus, or this cast throws.
        ConnectionStatus status = (ConnectionStatus) arg;
        // Forwards only real transitions: CONNECTED after CONNECTED, or DISCONNECTED after
        // DISCONNECTED, is dropped, and any other status value is ignored.
        if (status == ConnectionStatus.CONNECTED) {
            if (this.connectionStatus != ConnectionStatus.CONNECTED) {
                if (DeviceLog.isEnabled()){
                    DeviceLog.logDebug(logTag, "更新连接状态，已连接");
                }
                this.connectionStatus = ConnectionStatus.CONNECTED;
                this.notifyStatus(ConnectionStatus.CONNECTED);
            }
        } else {
            if (status == ConnectionStatus.DISCONNECTED) {
                if (this.connectionStatus != ConnectionStatus.DISCONNECTED) {
                    if (DeviceLog.isEnabled()){
                        DeviceLog.logDebug(logTag, "更新连接状态，已断开");
                    }
                    this.connectionStatus = ConnectionStatus.DISCONNECTED;
                    this.notifyStatus(ConnectionStatus.DISCONNECTED);
                }
            }
        }
    }

    public void setParseEnabled(boolean enabled){
        this.isParse = enabled;
    }

    /**
     * Stops the receive thread by flag only and does not join it, so the thread may finish a
     * receive or parse in progress after close returns. Clearing the field lets a later connect
     * start a fresh thread.
     */
    public synchronized boolean close() {
        if (DeviceLog.isEnabled())
            DeviceLog.logDebug(logTag, "close()!");

        if (this.receiveThread != null) {
            this.receiveThread.shutdown();
            this.receiveThread = null;
            if (DeviceLog.isEnabled()) {
                DeviceLog.logDebug(logTag, "receiveDataThread=null");
            }
        }

        boolean ok = this.transport.close();

        if (DeviceLog.isEnabled())
            DeviceLog.logDebug(logTag, "close end()!");

        return ok;
    }

    /**
     * Get connection status
     *
     * @return ConnectionStatus
     */
    public synchronized ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    public PacketParser getPacketParser() {
        return this.packetParser;
    }

    public byte[] readData() {
        // Reads straight from the transport. Bytes taken here bypass the parser, and the receive
        // thread reads the same transport concurrently unless parsing is off.
        return this.transport.receive(false);
    }

    public PacketCodec.ResponsePacket getLatestPacket() {
        return this.packetParser.getLatestPacket();
    }

    public PacketCodec.ResponsePacket getCurrentPacket() {
        return this.packetParser.getCurrentPacket();
    }

    /**
     * Restores both receive-thread switches to their defaults.
     */
    public void resetFlags() {
        this.isParse = true;
        this.checkGpio = true;
    }

    /**
     * Synchronized, so the pacing sleeps below hold the lock and delay any other sender, including
     * the receive thread's GPIO poll.
     */
    public synchronized boolean sendCommand(byte[] data) {
        long now = SystemClock.elapsedRealtime();
        boolean gpio = false;

        if (this.matchesFrameHeader(data)) {
            gpio = true;
            // The gap only decides whether to log; the 100 ms sleep below happens for every
            // matching command.
            if (now - this.lastSendTime < 50L) {
                if (DeviceLog.isEnabled())
                    DeviceLog.logDebug(logTag, "SocketTcpIp 发送盘点命令数据延时100毫秒!");
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }

        this.lastSendTime = now;

        boolean sent = this.transport.send(data);
        // A further 50 ms after sending, so each matching command holds sendCommand for at least
        // 150 ms.
        if (gpio) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }
        return sent;
    }

    public synchronized boolean connect(String ip, int port, boolean autoCheckConnectSate) {
        // autoCheckConnect is taken from each call.
        this.autoCheckConnect = autoCheckConnectSate;

        boolean ok = this.transport.connect(ip, port);

        if (DeviceLog.isEnabled())
            DeviceLog.logDebug(logTag, "connect =" + ok + " receiveDataThread=" + this.receiveThread);

        if (ok) {
            // A thread still running from an earlier connect is reused, not replaced.
            if (this.receiveThread == null) {
                if (DeviceLog.isEnabled())
                    DeviceLog.logDebug(logTag, "connect 开启接收数据的线程!");

                this.receiveThread = new ReceiveDataThread();
                this.receiveThread.start();
            }
        } else {
            // Notifies observers only if the status was not already DISCONNECTED, so a first
            // failure from the initial state is silent.
            this.update(null, ConnectionStatus.DISCONNECTED);
        }

        return ok;
    }

    public void addConnectionObserver(Observer connectionObserver) {
        // Hooks this manager onto the transport on every call. java.util.Observable ignores an
        // observer already added, so repeated calls do not double the updates.
        this.transport.addObserver(this);
        this.addObserver(connectionObserver);
    }

    private void notifyStatus(ConnectionStatus status) {
        this.setChanged();
        this.notifyObservers(status);
    }

    public void setCheckGpioEnabled(boolean enabled) {
        this.checkGpio = enabled;
    }

    public PacketCodec.ResponsePacket sendCommandAndWait(byte[] data) {
        // hostId -1 is passed to the parser unchanged; the wait lasts up to 2000 ms.
        return this.sendCommandWithTimeout(data, -1, 2000);
    }

    public void printSampleData() {
        // Polls readData 20 times at 100 ms spacing (about 2 s) and prints only each chunk's
        // length; chunks read here never reach the parser.
        for(int i = 0; i < 20; ++i) {
            byte[] data = this.readData();
            if (data != null) {
                System.out.println("data=" + data.length);
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }

    }

    public PacketCodec.ResponsePacket sendCommandForResponse(byte[] data, int hostId) {
        return this.sendCommandWithTimeout(data, hostId, 2000);
    }

    /**
     * Checks the connection once before sending, then polls the parser every millisecond until a
     * response arrives or timeoutMs passes on the wall clock; either failure returns null. data
     * needs at least five bytes, since byte 4 is read.
     */
    public PacketCodec.ResponsePacket sendCommandWithTimeout(byte[] data, int hostId, int timeoutMs) {
        long nowMs = System.currentTimeMillis();

        if (this.connectionStatus == ConnectionStatus.DISCONNECTED) {
            return null;
        } else if (!this.sendCommand(data)) {
            return null;
        } else {
            // the response is expected under the command code following the sent one
            int responseCommand = (data[4] & 255) + 1;

            do {
                if (System.currentTimeMillis() - nowMs >= timeoutMs) {
                    return null;
                }

                List<PacketCodec.ResponsePacket> packets = this.packetParser.findResponses(responseCommand, hostId);
                if (packets != null) {
                    // Only the first packet of the list is returned.
                    return packets.get(0);
                }

                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Non-blocking counterpart: a single lookup that returns null when disconnected.
     */
    public List<PacketCodec.ResponsePacket> fetchResponses(int command, int hostId) {
        if (this.connectionStatus == ConnectionStatus.DISCONNECTED)
            return null;
        return this.packetParser.findResponses(command, hostId);
    }

    private boolean matchesFrameHeader(byte[] data) {
        if (data != null && data.length == this.frameHeader.length) {
            for (int i = 0; i < data.length; ++i) {
                if (this.frameHeader[i] != data[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    class ReceiveDataThread extends Thread {

        /**
         * Used only for timed waits, so that shutdown can wake a waiting loop early.
         */
        private Object lock = new Object();
        private volatile boolean stopped = false;
        final int pollIntervalMs = 200;
        /**
         * Wall-clock time of the current loop pass; the other timestamps are measured against it.
         */
        private long lastCheckTime = System.currentTimeMillis();
        private long lastReceiveTime = this.lastCheckTime;
        private long lastGpioSendTime = this.lastCheckTime;
        /**
         * Count of consecutive passes with no data; any received chunk or a parsing pause resets
         * it.
         */
        private int errorCount = 0;

        ReceiveDataThread() {
        }

        /**
         * notifyAll only cuts short a wait already in progress, so run sees the flag on its next
         * loop check.
         */
        public void shutdown() {
            this.stopped = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }

        }

        @Override
        public void run() {
            while (!this.stopped) {
                this.lastCheckTime=System.currentTimeMillis();
                if (DeviceLog.isEnabled())
                    DeviceLog.logDebug(SocketManager.this.logTag, "ReceiveDataThread! autoCheckConnectStatus=" + SocketManager.this.autoCheckConnect + "  isParse=" + SocketManager.this.isParse + "  isCheckGPIO=" + SocketManager.this.checkGpio + " sendGPIOTime=" + this.lastGpioSendTime + "  receiveTime=" + this.lastReceiveTime + "  currTime=" + this.lastCheckTime + " ErrorCount=" + this.errorCount);
                // With parsing off, the loop skips reading, the GPIO poll and the silence check.
                // It also resets the silence counters, so resuming does not trigger an immediate
                // disconnect.
                if (!SocketManager.this.isParse) {
                    this.lastReceiveTime = this.lastCheckTime;
                    this.errorCount = 0;
                    synchronized (this.lock) {
                        try {
                            this.lock.wait(100L);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }

                byte[] data = SocketManager.this.transport.receive(false);
                if (data != null) {
                    this.lastReceiveTime = this.lastCheckTime;
                    SocketManager.this.packetParser.parse(data);
                    this.errorCount = 0;
                } else {
                    // Each empty read waits up to 100 ms, so 31 empty passes take roughly 3.1 s
                    // unless shutdown wakes the wait early.
                    ++this.errorCount;
                    synchronized (this.lock) {
                        try {
                            this.lock.wait(100L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                long time = this.lastCheckTime - this.lastGpioSendTime;
                // A negative gap means the wall clock went back. Both timers restart from now
                // instead of waiting for the clock to catch up.
                if (time < 0L) {
                    if (DeviceLog.isEnabled()) {
                        DeviceLog.logError(SocketManager.this.logTag, "时间被修改了，重新设置发送gpio数据的时间!currTime=" + this.lastCheckTime + " sendGPIOTime=" + this.lastGpioSendTime + "时间差=" + time);
                    }

                    this.lastGpioSendTime = this.lastCheckTime;
                    this.lastReceiveTime = this.lastCheckTime;
                }

                // Fires when more than 200 ms have passed since the last request. The send runs on
                // this thread and holds the sendCommand lock, including any pacing sleeps.
                if (SocketManager.this.checkGpio && this.lastCheckTime - this.lastGpioSendTime > this.pollIntervalMs) {
                    if (DeviceLog.isEnabled())
                        DeviceLog.logDebug(SocketManager.this.logTag, "发送数据获取GPIO状态! autoCheckConnectStatus=" + SocketManager.this.autoCheckConnect);

                    SocketManager.this.sendCommand(SocketManager.this.commandBuilder.getGpioStateCommand());
                    this.lastGpioSendTime = this.lastCheckTime;
                }

                // Both limits must hold: more than 30 empty reads in a row, and more than
                // readTimeoutMs since data last arrived. Example: with empty reads every 100 ms,
                // the count passes 30 after about 3.1 s, but the close waits until the gap exceeds
                // 5000 ms.
                if (SocketManager.this.autoCheckConnect && this.errorCount > 30 && this.lastCheckTime - this.lastReceiveTime > SocketManager.this.readTimeoutMs) {
                    this.errorCount = 0;
                    if (DeviceLog.isEnabled())
                        DeviceLog.logError(SocketManager.this.logTag, "5秒钟没有数据返回,主动断开连接!");
                    this.shutdown();
                    // The field is cleared before close so that close does not call shutdown on
                    // this same thread; the loop ends by return.
                    SocketManager.this.receiveThread = null;
                    SocketManager.this.close();
                    return;
                }
            }
        }
    }
}
