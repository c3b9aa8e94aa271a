/*
 * Delivers GruntMessages to a game server from a single background thread, opening a fresh
 * connection for each send and making none while the game is active. When no connection opens or a
 * send fails, the messages are serialized and appended to the private file "messageBuffer". After
 * a later successful send, sendStoredMessages reads that file back, batches the stored messages by
 * type, sends them and then deletes the file. Because the executor has one thread, these tasks use
 * the shared outputStream and the buffer file one at a time.
 */
package com.prirevik.bob.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prirevik.bob.GameActivity;
import com.prirevik.bob.messages.ErrorReport;
import com.prirevik.bob.messages.ErrorReports;
import com.prirevik.bob.messages.MessageFactory;
import com.prirevik.bob.messages.PageView;
import com.prirevik.bob.messages.PageViews;
import com.prirevik.bob.messages.Run;
import com.prirevik.bob.messages.Runs;
import com.prirevik.bob.messages.Session;
import com.prirevik.bob.messages.Sessions;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntConnectionListener;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.acra.ErrorReporter;

public class ReportSink {
  static final String TAG = ReportSink.class.getName();

  final GameActivity activity;

  private final Executor executor;
  final String host;

  final int port;
  final GruntConnectionListener listener;

  /**
   * Created on the thread that constructs the sink, so it is bound to that thread's Looper; every
   * connection is given this handler.
   */
  final Handler handler;
  /**
   * Reused by every task and reset before each serialization; this relies on tasks running one at
   * a time on the executor thread.
   */
  final GruntOutputStream outputStream;
  /**
   * Reads "messageBuffer" until the stream is empty and sends its contents over an already open
   * connection. Session, Run, PageView and ErrorReport messages are each gathered into one
   * container message, and any other type is sent on its own.
   */
  private void sendStoredMessages(final GruntConnection connection) throws GruntException {
    Sessions sessions = null;
    Runs runs = null;
    PageViews pageViews = null;
    ErrorReports errorReports = null;
    LinkedList<GruntMessage> others = null;
    FileInputStream inputStream = null;
    try {
      // A missing file leaves inputStream null, and the method then does nothing.
      inputStream = activity.openFileInput("messageBuffer");
    } catch ( FileNotFoundException e ) {
      // no buffer exists, that's ok
    }
    if ( inputStream != null ) {
      try {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] bbuf = new byte[1024];
        int b;
        while ( (b = inputStream.read(bbuf)) != -1 ) {
          buf.write(bbuf, 0, b);
        }
        bbuf = buf.toByteArray();
        buf.close();
        final GruntInputStream intputStream = new GruntInputStream(bbuf);
        // batch stored messages of the same kind into one container message
        while ( intputStream.available() > 0 ) {
          GruntMessage message = MessageFactory.getInstance().readMessage(intputStream);
          if ( message != null ) {
            if ( message instanceof Session ) {
              if ( sessions == null ) sessions = new Sessions();
              sessions.sessions.add((Session) message);
            } else if ( message instanceof Run ) {
              if ( runs == null ) runs = new Runs();
              runs.runs.add((Run) message);
            } else if ( message instanceof PageView ) {
              if ( pageViews == null ) pageViews = new PageViews();
              pageViews.pageViews.add((PageView) message);
            } else if ( message instanceof ErrorReport ) {
              if ( errorReports == null ) errorReports = new ErrorReports();
              errorReports.reports.add((ErrorReport) message);
            } else {
              if ( others == null ) others = new LinkedList<GruntMessage>();
              others.add(message);
            }
          }
        }
        intputStream.close();
      } catch ( IOException e ) {
        // After a read error the buffer is deleted, but whatever was parsed before the failure is
        // still sent below.
        Log.e(TAG, "Failed to read in stored messages", e);
        ErrorReporter.getInstance().handleSilentException(e);

        activity.deleteFile("messageBuffer");
      } finally {
        try {
          inputStream.close();
        } catch ( IOException e ) {
          // nothing more to do
        }
      }
      // Unbatched messages go first, in the order they were stored, followed by one container for
      // each batched type.
      if ( others != null ) {
        for ( GruntMessage message : others ) {
          connection.send(message);
        }
      }
      if ( sessions != null ) connection.send(sessions);
      if ( runs != null ) connection.send(runs);
      if ( pageViews != null ) connection.send(pageViews);
      if ( errorReports != null ) connection.send(errorReports);
      // Reached only if every send above returned; a GruntException skips this line, so the buffer
      // stays on disk for the next attempt.
      activity.deleteFile("messageBuffer");
    }
  }

  /**
   * Accepts "host" or "host:port": "host:9000" gives port 9000, and a bare "host" gives port
   * 10010. Two or more colons throw IllegalArgumentException, and a non-numeric port fails in
   * Integer.parseInt.
   */
  public ReportSink(final GameActivity activity, final String server) {
    this.activity = activity;
    String[] sections = server.split(":");
    if ( sections.length == 2 ) {
      host = sections[0];
      port = Integer.parseInt(sections[1]);
    } else if ( sections.length == 1 ) {
      host = sections[0];
      port = 10010;
    } else {
      throw new IllegalArgumentException("Invalid server address");
    }
    // A single worker thread runs send tasks one after another in submission order. An Exception
    // escaping the runnable it is handed is logged instead of leaving the thread.
    executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public final Thread newThread(final Runnable r) {
        return new Thread(new Runnable() {
          @Override
          public final void run() {
            try {
              r.run();
            } catch ( Exception e ) {
              Log.e(TAG, "Problem in Executor Thread", e);
            }
          }
        });
      }
    });
    listener = new GruntConnectionListener() {
      @Override
      public final void onOpen(final GruntConnection conn) {
        Log.i(TAG, "Connection to " + host + ":" + port + " opened");
      }

      @Override
      public final void onClose(final GruntConnection conn) {
        Log.i(TAG, "Connection to " + host + ":" + port + " closed");
      }
    };
    handler = new Handler();
    outputStream = new GruntOutputStream();
  }

  /**
   * Sends the whole list over one connection and then any stored messages. Buffering on failure is
   * fixed on and no message listener is attached, so an opened connection is closed at the end and
   * a failure appends the list to the buffer file.
   */
  public final void sendAll(final List<? extends GruntMessage> list) {
    final boolean bufferOnFailure = true;
    final GruntListener messageListener = null;
    final Class listenerType = null;
    final Runnable runnable = null;
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        GruntConnection connection = null;
        try {
          // While the game is active, connection stays null and the messages go straight to the
          // buffer file.
          if ( !activity.isGameActive() ) {
            // 40 * 1000 = 40000 is used for both the connect and send timeouts, and
            // CompressingWrapper handles compression and the rolling XOR on the wire.
            connection = new GruntBuilder(MessageFactory.getInstance()).setAddress(host).setPort(port).setHandler(handler).setConnectTimeout(40 * 1000).setSendTimeout(40 * 1000).setConnectionWrapper(CompressingWrapper.class).setConnectionListener(listener).buildConnection();
            connection.open();
          }
        } catch ( GruntException e ) {
          if ( !bufferOnFailure ) {
            Log.w(TAG, "Failed to open connection to send messages");
            ErrorReporter.getInstance().handleSilentException(e);
          } else Log.i(TAG, "Failed to open connection to send messages");
          connection = null;
        }
        if ( connection != null ) {
          try {
            for ( GruntMessage message : list ) {
              if ( messageListener != null ) message.setListener(listenerType, messageListener);
              connection.send(message);
            }
            // Stored messages go out only after the new ones have been sent on the same
            // connection.
            sendStoredMessages(connection);
          } catch ( GruntException e ) {
            if ( !bufferOnFailure ) {
              Log.w(TAG, "Failed to send messages", e);
              ErrorReporter.getInstance().handleSilentException(e);
            } else Log.i(TAG, "Failed to send messages");
            // Setting connection to null sends the messages to the buffer below and skips the
            // final close.
            connection.close();
            connection = null;
          }
        }
        // keep unsent messages on disk so they go out with the next successful connection
        if ( bufferOnFailure && connection == null ) {
          try {
            // MODE_APPEND adds to earlier buffered messages instead of replacing them. Messages
            // are written back to back with writeAll, and sendStoredMessages reads them back that
            // way until the stream is empty.
            FileOutputStream fileOutputStream = activity.openFileOutput("messageBuffer", Context.MODE_APPEND);
            try {
              outputStream.reset();
              for ( GruntMessage message : list ) {
                message.writeAll(outputStream);
              }
              fileOutputStream.write(outputStream.toByteArray());
            } finally {
              fileOutputStream.close();
            }
          } catch ( IOException e ) {
            Log.e(TAG, "Failed to save messages", e);
            ErrorReporter.getInstance().handleSilentException(e);
          }
        }
        if ( messageListener == null && connection != null ) connection.close();
        else if ( runnable != null && connection == null ) handler.post(runnable);
      }
    });
  }

  public final void send(final GruntMessage message) {
    send(message, true, null, null);
  }

  /**
   * Sends one message on its own connection, then any stored messages. A non-null messageListener
   * is attached under listenerType before sending. If bufferOnFailure is true, a failure appends
   * the message to the buffer file and is logged at info level; if false, the failure is logged as
   * a warning and reported to ErrorReporter, and nothing is buffered.
   */
  public final void send(final GruntMessage message, final boolean bufferOnFailure,
      final GruntListener messageListener, final Class listenerType) {
    final Runnable runnable = null;
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        GruntConnection connection = null;
        try {
          if ( !activity.isGameActive() ) {
            connection = new GruntBuilder(MessageFactory.getInstance()).setAddress(host).setPort(port).setHandler(handler).setConnectTimeout(40 * 1000).setSendTimeout(40 * 1000).setConnectionWrapper(CompressingWrapper.class).setConnectionListener(listener).buildConnection();
            connection.open();
          }
        } catch ( GruntException e ) {
          if ( !bufferOnFailure ) {
            Log.w(TAG, "Failed to open connection to send message: " + message.getFullName());
            ErrorReporter.getInstance().handleSilentException(e);
          } else Log.i(TAG, "Failed to open connection to send message: " + message.getFullName());
          connection = null;
        }
        if ( connection != null ) {
          try {
            if ( messageListener != null ) message.setListener(listenerType, messageListener);
            connection.send(message);
            sendStoredMessages(connection);
          } catch ( GruntException e ) {
            if ( !bufferOnFailure ) {
              Log.w(TAG, "Failed to send message: " + message.getFullName(), e);
              ErrorReporter.getInstance().handleSilentException(e);
            } else Log.i(TAG, "Failed to send message: " + message.getFullName());
            connection.close();
            connection = null;
          }
        }
        // keep the unsent message on disk so it goes out with the next successful connection
        if ( bufferOnFailure && connection == null ) {
          try {
            FileOutputStream fileOutputStream = activity.openFileOutput("messageBuffer", Context.MODE_APPEND);
            try {
              outputStream.reset();
              message.writeAll(outputStream);
              fileOutputStream.write(outputStream.toByteArray());
            } finally {
              fileOutputStream.close();
            }
          } catch ( IOException e ) {
            Log.e(TAG, "Failed to save message: " + message.getFullName(), e);
            ErrorReporter.getInstance().handleSilentException(e);
          }
        }
        // When a listener was given, the connection is not closed here.
        if ( messageListener == null && connection != null ) connection.close();
        else if ( runnable != null && connection == null ) handler.post(runnable);
      }
    });
  }
}
