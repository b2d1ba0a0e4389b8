/*
 * Owns a single TCP socket and provides connect, send, close and receive to the reader. Observers
 * get DISCONNECTED at the start of every connect and on close, and CONNECTED after a connect
 * succeeds. The socket's 100 ms read timeout bounds each blocking read. receive(boolean) either
 * blocks once or reads only what is available, and read, receive(int) and clearBuffer are built on
 * it. Connect, close, write and receive(boolean) are synchronized on the instance, so they wait
 * for one another. Writes requested on the Android main thread are handed to an internal pool,
 * because network I/O is not allowed there.
 */
package com.rscja.team.qcom.socket;

import static com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED;
import static com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED;

import android.os.Looper;
import android.util.Log;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.i.DeviceLog;
import com.rscja.utility.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 底层操作Socket类
 */
class SocketTransport extends Observable {

	private Socket socket = null;
	private OutputStream outputStream;
	private InputStream inputStream;
	private String host;
	private int port = 0;
	/**
	 * Scratch buffer shared by all reads under the instance lock; one read returns at most 2048
	 * bytes.
	 */
	private byte[] receiveBuffer = new byte[2048];
	private String tag = "SocketTcpBase";
	/**
	 * Runs writes that were requested from the main thread.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(20);

	private boolean isSocketConnected() {
		// close nulls socket, which is what makes this false after a close.
		if (socket != null && socket.isConnected()) {
			return true;
		}
		return false;
	}


	public boolean connect() {
		System.out.println("connect()");
		// Reconnects to the host and port stored by the last connect(host, port); returns false if
		// none was ever stored.
		if (host == null || host.isEmpty()) {
			return false;
		}
		return connect(host, port);
	}

	public synchronized boolean connect(String host, int port) {
		if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp connect( " + host + "," + port + ")");

		this.host = host;
		this.port = port;
		notifyStatus(DISCONNECTED);
		if (socket == null) {
			try {

				socket = new Socket();
				// Connect timeout is 5 s; on failure socket is nulled so the next call builds a
				// fresh one.
				socket.connect(new InetSocketAddress(host, port), 5000);
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				// A read that waits 100 ms without data throws SocketTimeoutException, an
				// IOException, which receive turns into null.
				socket.setSoTimeout(100);

			} catch (UnknownHostException e) {
				Log.e(tag, "connect() ex: UnknownHostException");
				socket = null;
				return false;
			} catch (IOException e) {
				Log.e(tag, "connect() IOException ex: " + e.toString());
				socket = null;
				return false;
			}
		} else {
			try {
				if (!socket.isConnected()) {
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "connect() .....");
					socket.connect(new InetSocketAddress(host, port), 5000);
					outputStream = socket.getOutputStream();
					inputStream = socket.getInputStream();
				} else {
					// An already connected socket is kept and reported CONNECTED again.
					Log.e(tag, "connect() already connected");
				}

			} catch (IOException e) {
				Log.e(tag, "connect()2 ex: IOException");
				return false;
			}
		}
		notifyStatus(CONNECTED);
		Log.e(tag, "connect() true");
		return true;
	}

	public boolean send(byte[] data) {

		// Returns true once the write has run or been queued; for a main-thread call the write's
		// result does not reach the caller.
		if (isSocketConnected() && inputStream != null) {
			// 主线程中不能进行网络写操作
			if (Looper.myLooper() == Looper.getMainLooper()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						write(data);
					}
				});
			} else {
				write(data);
			}

			return true;
		} else {
			Log.e(tag, "receiveOnThread disConnect");
			return false;
		}

	}

	/**
	 * Each shutdown is tried separately, so one failure does not skip the rest; DISCONNECTED is
	 * notified and socket nulled even when no socket existed.
	 */
	public synchronized boolean close() {
		if (socket != null) {

			if (socket.isConnected()) {
				if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp close() already connected");
			}

			try {
				if (socket.isConnected()) {
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp close()  socket.shutdownInput()");
					socket.shutdownInput();
				}
			} catch (IOException e) {
				if(DeviceLog.isEnabled())DeviceLog.logError(tag, "SocketTcpIp close()  socket.shutdownInput() IOException");
			}

			try {
				if (socket.isConnected()) {
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp close()  socket.shutdownOutput()");
					socket.shutdownOutput();
				}
			} catch (IOException e) {
				if(DeviceLog.isEnabled())DeviceLog.logError(tag, "SocketTcpIp close()  socket.shutdownOutput() IOException");
			}

			try {
				if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp close()");
				socket.close();
			} catch (IOException e) {
				DeviceLog.logError(tag, "SocketTcpIp close() IOException");
			}

		}

		notifyStatus(DISCONNECTED);
		socket = null;
		return true;
	}

    private synchronized boolean write(byte[] data) {

		if (isSocketConnected() && outputStream != null) {
			try {
				if (data != null && data.length > 0) {
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp send() data=" + StringUtility.bytesHexString(data, data.length));
					outputStream.write(data);
					return true;
				}

			} catch (IOException e) {
				if(DeviceLog.isEnabled())DeviceLog.logError(tag, "SocketTcpIp send() IOException");
				// A failed write closes the connection, which notifies DISCONNECTED.
				close();
			}

		} else if(DeviceLog.isEnabled())DeviceLog.logError(tag, "send 失败,outputStream=" + outputStream + "  isConnected()=" + isSocketConnected());

		return false;
	}

	/**
	 * With pendingOnce true, blocks on one read until data or the 100 ms timeout; with false,
	 * reads only if available() > 0. Returns a copy of the bytes read, or null on no data, end of
	 * stream (len -1) or IOException.
	 */
	public synchronized byte[] receive(boolean pendingOnce) {
		if (!isSocketConnected() || inputStream == null) {
			if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive()  isConnected()=" +  isSocketConnected());
			return null;
		}

		try {
			if (pendingOnce) {
				for (int i = 0; i < receiveBuffer.length; i++) {
					receiveBuffer[i] = 0;
				}
				int len = inputStream.read(receiveBuffer);
				if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive len=" + len);
				if (len > 0) {
					byte[] data = Arrays.copyOf(receiveBuffer, len);
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive data=" + StringUtility.bytesHexString(data, data.length));
					return data;
				}
			} else {
				if (inputStream.available() > 0) {
					for (int i = 0; i < receiveBuffer.length; i++) {
						receiveBuffer[i] = 0;
					}
					int len = inputStream.read(receiveBuffer);
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive len=" + len);
					if (len > 0) {
						byte[] data = Arrays.copyOf(receiveBuffer, len);
						if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive data=" + StringUtility.bytesHexString(data, data.length));
						return data;
					}
				}else{
					if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "receive()2 len=0");
				}
			}
		} catch (IOException ex) {
			if(DeviceLog.isEnabled())DeviceLog.logDebug(tag, "SocketTcpIp receive() IOException ="+ex.toString());
		}
		return null;
	}

	/**
	 * What has arrived, without waiting; null when nothing has.
	 */
	public byte[] read() {
		return receive(false);
	}

	/**
	 * Waits up to timeoutMs for data; null when none came.
	 */
	public byte[] receive(int timeoutMs) {
		// Repeats blocking reads of up to 100 ms each until data arrives, the socket is gone or
		// the deadline passes; timeoutMs 3500 allows about 35 empty reads.
		long endMs = System.currentTimeMillis() + timeoutMs;
		byte[] data = receive(true);
		while (data == null && isSocketConnected() && System.currentTimeMillis() < endMs) {
			data = receive(true);
		}
		return data;
	}

	/**
	 * Drops what has arrived and not been read.
	 */
	public void clearBuffer() {
		// Stops once available() reports no bytes.
		while (receive(false) != null) {
		}
	}

    private void notifyStatus(ConnectionStatus status) {
        // Without setChanged, notifyObservers would notify no one.
        setChanged();
		notifyObservers(status);
    }

}
