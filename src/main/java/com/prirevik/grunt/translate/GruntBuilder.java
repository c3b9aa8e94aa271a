package com.prirevik.grunt.translate;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Collects the settings of a connection. Timeouts are in milliseconds, 0 waits without limit.
 * Callbacks go to the executor if one is set, else to the handler, else run on the reading thread.
 */
public class GruntBuilder {
	final GruntMessageFactory factory;
	String address;
	int port;
	Handler handler;
	Executor executor;
	int connectTimeout;
	int sendTimeout;
	Class<? extends ConnectionWrapper> wrapperClass;
	GruntConnectionListener connectionListener;

	public GruntBuilder(GruntMessageFactory factory) {
		this.factory = factory;
	}

	public GruntBuilder setAddress(String address) {
		this.address = address;
		return this;
	}

	public GruntBuilder setPort(int port) {
		this.port = port;
		return this;
	}

	public GruntBuilder setHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	public GruntBuilder setExecutor(Executor executor) {
		this.executor = executor;
		return this;
	}

	public GruntBuilder setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public GruntBuilder setSendTimeout(int sendTimeout) {
		this.sendTimeout = sendTimeout;
		return this;
	}

	public GruntBuilder setConnectionWrapper(Class<? extends ConnectionWrapper> wrapperClass) {
		this.wrapperClass = wrapperClass;
		return this;
	}

	public GruntBuilder setConnectionListener(GruntConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
		return this;
	}

	public GruntConnection buildConnection() throws GruntException {
		if (this.address == null) {
			throw new GruntException("No address set");
		}
		ConnectionWrapper wrapper = null;
		if (this.wrapperClass != null) {
			try {
				wrapper = this.wrapperClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw (GruntException)new GruntException("Cannot create connection wrapper " + this.wrapperClass.getName()).initCause(e);
			}
		}
		return new GruntConnection(this, wrapper);
	}
}
