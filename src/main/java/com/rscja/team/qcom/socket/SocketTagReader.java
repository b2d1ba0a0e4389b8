/*
 * Streams UHF tag reports from a TCP reader and also carries single command/response exchanges
 * over the same socket. A successful connect creates a thread pool. startInventory then runs two
 * tasks: one copies raw bytes from the transport into byteQueue, the other splits them into CR
 * LF–terminated frames, parses each with UhfProtocol and queues the tags for pollTag. The shared
 * running flag ends both tasks, and while it is set, send and sendAndReceive refuse to write.
 * Connection status follows the transport's notifications through update. disconnect stops the
 * tasks, drops the pool and closes the socket, so inventory needs a new connect.
 */
package com.rscja.team.qcom.socket;

import static com.rscja.deviceapi.interfaces.ConnectionStatus.CONNECTED;
import static com.rscja.deviceapi.interfaces.ConnectionStatus.DISCONNECTED;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.deviceapi.UhfProtocol;
import com.rscja.team.qcom.i.DeviceLog;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketTagReader implements Observer {

	/**
	 * Read once at construction; gates logging and sets the idle sleep length in the reader task.
	 */
	public boolean debug =  DeviceLog.isEnabled();
	private ConnectionStatus connectionStatus = DISCONNECTED;
	String logTag = StringUtility.TAG_PREFIX + "SocketManage";
	/**
	 * Volatile because caller threads write it and both pool tasks read it in their loops;
	 * clearing it is what ends them.
	 */
	private volatile boolean running = false;

	SocketTransport transport = new SocketTransport();

	ExecutorService executor = null;
	/**
	 * socket数据缓存队列
	 */
	LinkedBlockingQueue<Byte> byteQueue = new LinkedBlockingQueue<Byte>(20480);

	/**
	 * The parser task fills it with offer, which drops a tag when 10240 are waiting; pollTag
	 * drains it.
	 */
	LinkedBlockingQueue<UHFTAGInfo> tagQueue = new LinkedBlockingQueue<UHFTAGInfo>(10240);

	UhfProtocol protocol = UhfProtocol.getInstance();

	/**
	 * Bytes of the frame being assembled; only the parser task touches it, and it clears it on
	 * start.
	 */
	ArrayList<Byte> frameBuffer = new ArrayList<Byte>();

	/**
	 * The parser's wait per poll, so it rechecks running at least every 10 ms when no bytes
	 * arrive.
	 */
	private int pollTimeoutMs= 10;

	private byte[] responseBuffer = new byte[1024];

	public SocketTagReader() {

		// The transport's CONNECTED/DISCONNECTED notifications arrive in update.
		transport.addObserver(this);


	}

	private void stopExecutor(){

		// Clearing running first lets both loops leave on their own; shutdownNow then interrupts a
		// blocked put or poll.
		running = false;
		//停止线程池,如果停止成功当不再允许添加新的任务；
		if (executor != null) {
			executor.shutdownNow();
			try {
				// Waits up to 5 s; executor is nulled either way, and the next connect builds a
				// new pool.
				executor.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				if (debug)Log.d(logTag, "stopInventoryThread e= " + e.toString());
			}

			if (debug)Log.d(logTag, "executorService.isTerminated() = " + executor.isTerminated());

			executor = null;
		}

	}

	public boolean sendData(byte[] bs){
		return transport.send(bs);
	}

	public boolean isRunning() {
		return running;
	}

	private class InventoryRunnable implements Runnable {
		@Override
		public void run() {

			while (running) {

				byte[] bytes = transport.read();

				if (bytes != null && bytes.length > 0) {
					for (int i=0;i< bytes.length;i++) {
						// put waits while byteQueue holds 20480 bytes, until the parser takes some;
						// stopExecutor's interrupt ends the wait.
						try {
							byteQueue.put(bytes[i]);
						} catch (InterruptedException e) {
							break;
						}
					}
				} else {
					try {
						if(debug) {
							Thread.sleep(100L);
						}else{
							Thread.sleep(1L);
						}
					} catch (InterruptedException e) {
					}
				}
			}

			if(debug)Log.d(logTag, "-----------------InventoryRunnable  return------------------");

		}
	}

	public void startInventory() {
		// executor is created only by a successful connect(). Before that, or after disconnect(),
		// no inventory starts.
		if (running || executor == null) {
			return;
		}
		// Drops bytes and tags left over from an earlier run.
		byteQueue.clear();
		tagQueue.clear();
		// Must be set before the tasks start, or their while loops would exit at once.
		running = true;
		executor.execute(new InventoryRunnable());
		executor.execute(new ParseTagRunnable());
	}

	private class ParseTagRunnable implements Runnable{
		@Override
		public void run() {
			frameBuffer.clear();
			while (running) {
				try {
					Byte poll = byteQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS);
					if(poll != null){
						frameBuffer.add(poll);
					}
					// A frame ends at 0x0D 0x0A; when the last two entries match, the whole list,
					// terminator included, goes to parseTagData.
					if (frameBuffer.size() > 1) {
						//结束符
						if (frameBuffer.get(frameBuffer.size() - 2) == 0xD &&
								frameBuffer.get(frameBuffer.size() - 1) == 0xA) {

							UHFTAGInfo tag = protocol.parseTagData(toByteArray(frameBuffer, frameBuffer.size()));
							// Frames that parseTagData rejects with null are discarded.
							if (tag != null) {
								tagQueue.offer(tag);
							}
							frameBuffer.clear();
							continue;
						}
						// With no terminator within 1025 bytes, the partial frame is dropped so
						// the buffer cannot grow without limit.
						if (frameBuffer.size() > 1024) {
							if (debug)Log.d(logTag, "ParseTagRunnable  list.size()>1024  clear()");
							frameBuffer.clear();
						}
					}
				} catch (InterruptedException e) {
					if(debug)Log.d(logTag, "ParseTagRunnable  InterruptedException =" + e.toString());
				}

			}
		}
	}

	/**
	 * Sleeps 100 ms, clears running, then sleeps 50 ms; it does not wait for the tasks to end, and
	 * tags already queued stay available to pollTag.
	 */
	public void stopRunning(){

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		running = false;

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void update(Observable observable, Object o) {
		System.out.println("SocketManage update status=" + o.toString());

		// Any status other than CONNECTED is recorded as DISCONNECTED.
		if (o == CONNECTED) {
			connectionStatus = CONNECTED;
		} else {
			connectionStatus = DISCONNECTED;
		}
	}

	public void removeConnectionObserver(Observer observer) {
		transport.deleteObserver(observer);
	}

	public UHFTAGInfo pollTag(){
		try {
			// A zero wait: returns the next tag, or null when none is queued.
			return tagQueue.poll(0,TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void addConnectionObserver(Observer observer) {
		transport.addObserver(observer);
	}

	public ConnectionStatus getConnectStatus() {
		if(debug)Log.d(logTag, "getConnectStatus()　curr_status＝"+connectionStatus + "  isRuning="+running+"  startTime="+System.currentTimeMillis());
		if (connectionStatus == DISCONNECTED) {
			return DISCONNECTED;
		}
		// When idle, the stored status is checked by sending a version request; no reply within
		// 3500 ms closes the transport, which also notifies DISCONNECTED. During inventory nothing
		// can be sent, so the stored value is returned.
		if(!running){
			//处于停止循环读卡状态才可以编辑
			if(debug)Log.d(logTag, "getConnectStatus()　getVersionSendData");
			byte[] result = sendAndReceive(protocol.getVersionSendData());
			if (result == null || result.length == 0) {
				if(debug)Log.d(logTag, "getConnectStatus()　STATUS_DISCONNECT   endTime="+System.currentTimeMillis());
				transport.close();
				return DISCONNECTED;
			}
			if(debug)Log.d(logTag, "getConnectStatus()　STATUS_CONNECT endTime="+System.currentTimeMillis());
			return CONNECTED;

		}else{
			return connectionStatus;
		}
	}

	public boolean connect(String host, int port) {
		boolean isSucceed = transport.connect(host, port);
		// A pool is created only when none exists, so reconnecting without disconnect reuses it.
		if(isSucceed && executor == null){
			executor = Executors.newFixedThreadPool(20);
		}
		return isSucceed;
	}

	public boolean disconnect() {
		stopRunning();
		stopExecutor();
		return transport.close();
	}

	public boolean send(byte[] bs) {
		if (running){
			if(debug)Log.d(logTag,"盘点中,发送数据失败!");
			return false;
		}
		return transport.send(bs);
	}

	/**
	 * @param endIndex 结束下标
	 */
	private  byte[] toByteArray(ArrayList<Byte> list,int endIndex){
		// Null when the list is shorter than endIndex; the caller passes the list size, so the
		// whole frame is copied.
		if(list == null || list.size() < endIndex){
			return null;
		}
		byte[] bytes = new byte[endIndex];
		for (int index = 0; index < endIndex; index++) {
			bytes[index] = list.get(index);
		}
		return bytes;
	}

	public byte[] sendAndReceive(byte[] data) {

		if (running) {
			if(debug)Log.d(logTag, "盘点中,收发数据失败!");
			return null;
		}
		if(debug)Log.d(logTag, "sendAndreceive()");

		// Unread bytes are drained first, so the reply read next follows this request.
		transport.clearBuffer();
		if (send(data)) {

			Arrays.fill(responseBuffer,(byte)0);

			// Returns the first chunk read within 3500 ms, which may hold only part of a reply.
			return transport.receive(3500);
		}
		return null;
	}
}
