package com.prirevik.grunt.translate;

import android.os.Handler;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One TCP connection. Each send is one frame: an int length and the message (name and body), passed
 * through the wrapper's wrapOut when there is one. A thread reads the frames that arrive, unwraps
 * them and reads message after message until the frame is used up; each message goes to the first
 * waiting one-shot listener of its class, else to the listener set for its class.
 */
public class GruntConnection {
	// Closes a socket whose send has taken longer than the send timeout
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Grunt send timer");
		thread.setDaemon(true);
		return thread;
	});

	private final GruntMessageFactory factory;
	private final String address;
	private final int port;
	private final Handler handler;
	private final Executor executor;
	private final int connectTimeout;
	private final int sendTimeout;
	private final ConnectionWrapper wrapper;
	private final GruntConnectionListener connectionListener;
	private final Map<Class, GruntListener> listeners = new HashMap<>();
	private final LinkedList<Object[]> replyListeners = new LinkedList<>();
	private final Object sendLock = new Object();
	private Socket socket;
	private OutputStream output;
	private volatile boolean closed;

	GruntConnection(GruntBuilder builder, ConnectionWrapper wrapper) {
		this.factory = builder.factory;
		this.address = builder.address;
		this.port = builder.port;
		this.handler = builder.handler;
		this.executor = builder.executor;
		this.connectTimeout = builder.connectTimeout;
		this.sendTimeout = builder.sendTimeout;
		this.wrapper = wrapper;
		this.connectionListener = builder.connectionListener;
	}

	public void open() throws GruntException {
		Socket opened = new Socket();
		try {
			opened.connect(new InetSocketAddress(this.address, this.port), this.connectTimeout);
			opened.setTcpNoDelay(true);
			synchronized (this.sendLock) {
				this.socket = opened;
				this.output = new BufferedOutputStream(opened.getOutputStream());
			}
		} catch (IOException e) {
			try {
				opened.close();
			} catch (IOException ignored) {
			}
			throw (GruntException)new GruntException("Cannot connect to " + this.address + ":" + this.port).initCause(e);
		}
		Thread reader = new Thread(this::readFrames, "Grunt reader " + this.address + ":" + this.port);
		reader.setDaemon(true);
		reader.start();
		if (this.connectionListener != null) {
			deliver(() -> this.connectionListener.onOpen(this));
		}
	}

	public void send(GruntMessage message) throws GruntException {
		synchronized (this.sendLock) {
			if (this.output == null || this.closed) {
				throw new GruntException("Not connected");
			}
			if (message.listener != null) {
				synchronized (this.replyListeners) {
					this.replyListeners.add(new Object[] {message.listenerClass, message.listener});
				}
			}
			ScheduledFuture<?> timeout = null;
			try {
				GruntOutputStream frame = new GruntOutputStream();
				message.writeAll(frame);
				byte[] data = frame.toByteArray();
				if (this.wrapper != null) {
					data = this.wrapper.wrapOut(data);
				}
				if (this.sendTimeout > 0) {
					final Socket sending = this.socket;
					timeout = TIMER.schedule(() -> {
						try {
							sending.close();
						} catch (IOException ignored) {
						}
					}, this.sendTimeout, TimeUnit.MILLISECONDS);
				}
				PackingUtils.packInt(this.output, data.length);
				this.output.write(data);
				this.output.flush();
			} catch (IOException | RuntimeException e) {
				close();
				throw (GruntException)new GruntException("Failed to send " + message.getFullName()).initCause(e);
			} finally {
				if (timeout != null) {
					timeout.cancel(false);
				}
			}
		}
	}

	public void setListener(Class messageType, GruntListener listener) {
		synchronized (this.listeners) {
			this.listeners.put(messageType, listener);
		}
	}

	public void close() {
		synchronized (this) {
			if (this.closed) {
				return;
			}
			this.closed = true;
		}
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException ignored) {
		}
		synchronized (this.sendLock) {
			if (this.wrapper != null) {
				this.wrapper.closeOut();
			}
		}
		if (this.connectionListener != null) {
			deliver(() -> this.connectionListener.onClose(this));
		}
	}

	private void readFrames() {
		try {
			DataInputStream input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
			while (true) {
				int length = PackingUtils.unpackInt(input);
				if (length < 0) {
					throw new IOException("Invalid frame length " + length);
				}
				byte[] data = new byte[length];
				input.readFully(data);
				if (this.wrapper != null) {
					data = this.wrapper.wrapIn(data);
				}
				GruntInputStream frame = new GruntInputStream(data);
				while (frame.available() > 0) {
					GruntMessage message = this.factory.readMessage(frame);
					if (message == null) {
						// Unknown name: its body can't be told from what follows
						break;
					}
					dispatch(message);
				}
			}
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			// End of stream, a closed socket or a frame that can't be read ends the connection
		} finally {
			if (this.wrapper != null) {
				synchronized (this.sendLock) {
					this.wrapper.closeIn();
				}
			}
			close();
		}
	}

	private void dispatch(final GruntMessage message) {
		GruntListener target = null;
		synchronized (this.replyListeners) {
			for (Iterator<Object[]> iterator = this.replyListeners.iterator(); iterator.hasNext();) {
				Object[] entry = iterator.next();
				if (((Class)entry[0]).isInstance(message)) {
					iterator.remove();
					target = (GruntListener)entry[1];
					break;
				}
			}
		}
		if (target == null) {
			synchronized (this.listeners) {
				target = this.listeners.get(message.getClass());
			}
		}
		if (target != null) {
			final GruntListener listener = target;
			deliver(() -> listener.onReceive(this, message));
		}
	}

	private void deliver(Runnable callback) {
		if (this.executor != null) {
			this.executor.execute(callback);
		} else if (this.handler != null) {
			this.handler.post(callback);
		} else {
			callback.run();
		}
	}
}
