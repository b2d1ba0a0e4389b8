/*
 * Declares the operations a socket transport offers (connect, raw reads and writes, packet send,
 * disconnect, status query) and extends Observable so implementations can notify registered
 * observers.
 */
package com.rscja.team.qcom.socket;

import java.util.Observable;

/**
 * Socket communication interface (based on Observer pattern)
 */
public abstract class SocketChannel extends Observable {

    public abstract boolean connect(String ip, int port);

    public abstract byte[] readBytes(int length);

    public abstract boolean sendPacket(byte[] packet);

    public abstract boolean writeBytes(byte[] data);

    public abstract byte[] disconnect();

    public abstract byte[] readData();

    public abstract boolean isConnected();

}
