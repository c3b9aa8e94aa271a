/*
 * Sends game messages to a server on one background thread and falls back to a file when delivery
 * fails. Each send task opens a new connection through GruntBuilder with DeflateConnectionWrapper
 * framing. It sends its message or list, flushes anything saved in the "messageBuffer" file, and
 * closes the connection unless a reply listener is attached. The serialized messages are appended
 * to that file when opening or sending fails, or when activity.isConnected() returns true so no
 * connection is tried. The next successful send reads the file back, batches Session,
 * PendingRequest, PageViewMessage and ErrorReportMessage records into one message per kind, and
 * deletes the file.
 */
package com.prirevik.bob.network;

import android.content.Context;
import android.os.Handler;

import com.prirevik.bob.GameActivity;
import com.prirevik.bob.auth.BobMessageFactory;
import com.prirevik.bob.auth.ErrorReportMessage;
import com.prirevik.bob.auth.ErrorReportsMessage;
import com.prirevik.bob.auth.PageViewMessage;
import com.prirevik.bob.auth.PageViewsMessage;
import com.prirevik.bob.auth.PendingRequest;
import com.prirevik.bob.auth.PendingRequestBatch;
import com.prirevik.bob.auth.Session;
import com.prirevik.bob.auth.Sessions;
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

public final class NetworkProvider {
   final GameActivity activity;
   final Handler handler;
   final String host;
   /**
    * A reused serialization buffer; only the executor's single thread touches it, so tasks never
    * interleave their writes.
    */
   final GruntOutputStream outBuffer;
   final int port;
   private final Executor executor;
   final GruntConnectionListener listener;

   public NetworkProvider(GameActivity activity, String address) {
      this.activity = activity;
      // A value with one colon gives host and port, and a value without a colon uses port 10010.
      // More than one colon throws, and a non-numeric port throws NumberFormatException from
      // parseInt.
      String[] parts = address.split(":");
      if(parts.length == 2) {
         this.host = parts[0];
         this.port = Integer.parseInt(parts[1]);
      } else {
         if(parts.length != 1) {
            throw new IllegalArgumentException("Invalid server address");
         }

         this.host = parts[0];
         this.port = 10010;
      }

      // One worker thread runs tasks in submission order, so sends and accesses to the buffer file
      // never overlap.
      this.executor = Executors.newSingleThreadExecutor(new NetworkProvider.ReporterThreadFactory());
      this.listener = new NetworkProvider.ConnectionListener();
      // A Handler binds to the Looper of the thread that constructs it, so this constructor must
      // run on a thread that has one; the Handler is passed to each connection.
      this.handler = new Handler();
      this.outBuffer = new GruntOutputStream();
   }

   /**
    * Fire-and-forget send: the message is buffered on failure, and the connection is closed once
    * done.
    */
   public final void sendMessage(GruntMessage message) {
      this.sendMessageWithListener(message, true, null, null);
   }

   /**
    * bufferOnFailure chooses between two outcomes: save the message for later with a quiet log, or
    * drop it with an error log and a silent ACRA report. A non-null sendListener is registered
    * under sendListenerClass and keeps the connection open afterwards.
    */
   public final void sendMessageWithListener(final GruntMessage message, final boolean bufferOnFailure, final GruntListener sendListener, final Class sendListenerClass) {
      this.executor.execute(new Runnable() {
         @Override
         public void run() {
            GruntConnection connection = null;
            GruntConnection opened;
            // A connection is attempted only while isConnected() is false. Otherwise opened stays
            // null, and the message is buffered or dropped according to bufferOnFailure.
            if(!NetworkProvider.this.activity.isConnected()) {
               try {
                  // 40000 ms connect and send timeouts.
                  opened = (new GruntBuilder(BobMessageFactory.getInstance())).setAddress(NetworkProvider.this.host).setPort(NetworkProvider.this.port).setHandler(NetworkProvider.this.handler).setConnectTimeout(40000).setSendTimeout(40000).setConnectionWrapper(DeflateConnectionWrapper.class).setConnectionListener(NetworkProvider.this.listener).buildConnection();
                  opened.open();
               } catch (GruntException e) {
                  if(bufferOnFailure) {
                     NetworkProvider.this.activity.log("NetworkProvider", "Failed to open connection to send message: " + message.getFullName());
                  } else {
                     NetworkProvider.this.activity.error("NetworkProvider", "Failed to open connection to send message: " + message.getFullName());
                     ErrorReporter.getInstance().handleSilentException(e);
                  }

                  opened = null;
               }
            } else {
               opened = null;
            }

            if(opened != null) {
               try {
                  if(sendListener != null) {
                     message.setListener(sendListenerClass, sendListener);
                  }

                  opened.send(message);
                  // connection is set only after both this send and the buffer flush succeed, so a
                  // failure in either one also routes this message to the buffer file.
                  NetworkProvider.this.sendBufferedMessages(opened);
                  connection = opened;
               } catch (GruntException e) {
                  if(bufferOnFailure) {
                     NetworkProvider.this.activity.log("NetworkProvider", "Failed to send message: " + message.getFullName());
                  } else {
                     NetworkProvider.this.activity.error("NetworkProvider", "Failed to send message: " + message.getFullName(), e);
                     ErrorReporter.getInstance().handleSilentException(e);
                  }

                  // Closed here because connection stays null, so the close at the end of the task
                  // skips it.
                  opened.close();
               }
            }

            if(bufferOnFailure && connection == null) {
               try {
                  // MODE_APPEND keeps earlier saved records, so the file grows with each failed
                  // send until a flush deletes it.
                  FileOutputStream output = NetworkProvider.this.activity.openFileOutput("messageBuffer", Context.MODE_APPEND);
                  try {
                     // Reset first so only this message's bytes are written.
                     NetworkProvider.this.outBuffer.reset();
                     message.writeAll(NetworkProvider.this.outBuffer);
                     output.write(NetworkProvider.this.outBuffer.toByteArray());
                  } finally {
                     output.close();
                  }
               } catch (IOException e) {
                  NetworkProvider.this.activity.error("NetworkProvider", "Failed to save message: " + message.getFullName(), e);
                  ErrorReporter.getInstance().handleSilentException(e);
               }
            }

            // With a listener the connection is left open so the reply can reach it; it is not
            // closed here.
            if(sendListener == null && connection != null) {
               connection.close();
            }

         }
      });
   }

   /**
    * Same flow as sendMessageWithListener, for a whole list on one connection, with buffering
    * always on and no listener, so a connection that succeeds is always closed at the end.
    */
   public final void sendMessages(final List messages) {
      this.executor.execute(new Runnable() {
         // Fields fixed to buffering on and no listener, so each check below takes only one
         // branch.
         private final boolean bufferOnFailure = true;
         private final GruntListener sendListener = null;
         private final Class sendListenerClass = null;

         @Override
         public void run() {
            GruntConnection connection = null;
            GruntConnection opened;
            if(!NetworkProvider.this.activity.isConnected()) {
               try {
                  opened = (new GruntBuilder(BobMessageFactory.getInstance())).setAddress(NetworkProvider.this.host).setPort(NetworkProvider.this.port).setHandler(NetworkProvider.this.handler).setConnectTimeout(40000).setSendTimeout(40000).setConnectionWrapper(DeflateConnectionWrapper.class).setConnectionListener(NetworkProvider.this.listener).buildConnection();
                  opened.open();
               } catch (GruntException e) {
                  if(this.bufferOnFailure) {
                     NetworkProvider.this.activity.log("NetworkProvider", "Failed to open connection to send messages");
                  } else {
                     NetworkProvider.this.activity.error("NetworkProvider", "Failed to open connection to send messages");
                     ErrorReporter.getInstance().handleSilentException(e);
                  }

                  opened = null;
               }
            } else {
               opened = null;
            }

            if(opened != null) {
               try {
                  // A failure partway through leaves connection null, so the whole list, including
                  // messages already sent, is appended to the buffer.
                  for(GruntMessage message : (List<GruntMessage>)messages) {
                     if(this.sendListener != null) {
                        message.setListener(this.sendListenerClass, this.sendListener);
                     }

                     opened.send(message);
                  }

                  NetworkProvider.this.sendBufferedMessages(opened);
                  connection = opened;
               } catch (GruntException e) {
                  if(this.bufferOnFailure) {
                     NetworkProvider.this.activity.log("NetworkProvider", "Failed to send messages");
                  } else {
                     NetworkProvider.this.activity.error("NetworkProvider", "Failed to send messages", e);
                     ErrorReporter.getInstance().handleSilentException(e);
                  }

                  opened.close();
               }
            }

            if(this.bufferOnFailure && connection == null) {
               try {
                  FileOutputStream output = NetworkProvider.this.activity.openFileOutput("messageBuffer", Context.MODE_APPEND);
                  try {
                     NetworkProvider.this.outBuffer.reset();

                     // All messages go into one buffer write, as consecutive records.
                     for(GruntMessage message : (List<GruntMessage>)messages) {
                        message.writeAll(NetworkProvider.this.outBuffer);
                     }

                     output.write(NetworkProvider.this.outBuffer.toByteArray());
                  } finally {
                     output.close();
                  }
               } catch (IOException e) {
                  NetworkProvider.this.activity.error("NetworkProvider", "Failed to save messages", e);
                  ErrorReporter.getInstance().handleSilentException(e);
               }
            }

            if(this.sendListener == null && connection != null) {
               connection.close();
            }

         }
      });
   }

   // Sends the messages stored in the buffer file, collecting the batchable kinds into one message each
   private void sendBufferedMessages(GruntConnection connection) throws GruntException {
      // A missing file means nothing was saved; input stays null and the flush is skipped.
      FileInputStream input = null;
      try {
         input = this.activity.openFileInput("messageBuffer");
      } catch (FileNotFoundException e) {
         // nothing buffered
      }

      if(input != null) {
         LinkedList<GruntMessage> others = null;
         Sessions sessions = null;
         PendingRequestBatch pendingRequests = null;
         PageViewsMessage pageViews = null;
         ErrorReportsMessage errorReports = null;

         try {
            // The whole file is read into memory before parsing, because GruntInputStream is built
            // from a byte array.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];

            while(true) {
               int read = input.read(chunk);
               if(read == -1) {
                  break;
               }

               bytes.write(chunk, 0, read);
            }

            byte[] data = bytes.toByteArray();
            bytes.close();
            GruntInputStream messageStream = new GruntInputStream(data);

            // Records are parsed back to back until the stream is exhausted; a null from
            // readMessage is skipped.
            while(messageStream.available() > 0) {
               GruntMessage message = BobMessageFactory.getInstance().readMessage(messageStream);
               if(message != null) {
                  // Batchable kinds are gathered into one container per kind, created on first
                  // use. For example, three saved Session records and one other message go out as
                  // that message followed by one Sessions holding three.
                  if(message instanceof Session) {
                     if(sessions == null) {
                        sessions = new Sessions();
                     }

                     sessions.sessions.add((Session)message);
                  } else if(message instanceof PendingRequest) {
                     if(pendingRequests == null) {
                        pendingRequests = new PendingRequestBatch();
                     }

                     pendingRequests.requests.add((PendingRequest)message);
                  } else if(message instanceof PageViewMessage) {
                     if(pageViews == null) {
                        pageViews = new PageViewsMessage();
                     }

                     pageViews.pageViews.add((PageViewMessage)message);
                  } else if(message instanceof ErrorReportMessage) {
                     if(errorReports == null) {
                        errorReports = new ErrorReportsMessage();
                     }

                     errorReports.reports.add((ErrorReportMessage)message);
                  } else {
                     if(others == null) {
                        others = new LinkedList<>();
                     }

                     others.add(message);
                  }
               }
            }

            messageStream.close();
         } catch (IOException e) {
            this.activity.error("NetworkProvider", "Failed to read in stored messages", e);
            ErrorReporter.getInstance().handleSilentException(e);
            this.activity.deleteFile("messageBuffer");
         } finally {
            try {
               input.close();
            } catch (IOException e) {
               // nothing more to do
            }
         }

         // A send may throw GruntException, which propagates before the delete at the end, so the
         // file is kept for the next attempt.
         if(others != null) {
            for(GruntMessage message : others) {
               connection.send(message);
            }
         }

         if(sessions != null) {
            connection.send(sessions);
         }

         if(pendingRequests != null) {
            connection.send(pendingRequests);
         }

         if(pageViews != null) {
            connection.send(pageViews);
         }

         if(errorReports != null) {
            connection.send(errorReports);
         }

         // Reached only after every send succeeded.
         this.activity.deleteFile("messageBuffer");
      }
   }

   /**
    * Logs connection opens and closes with the host and port.
    */
   private class ConnectionListener implements GruntConnectionListener {
      private ConnectionListener() {
      }

      @Override
      public void onClose(GruntConnection connection) {
         NetworkProvider.this.activity.log("NetworkProvider", "Connection to " + NetworkProvider.this.host + ":" + NetworkProvider.this.port + " closed");
      }

      @Override
      public void onOpen(GruntConnection connection) {
         NetworkProvider.this.activity.log("NetworkProvider", "Connection to " + NetworkProvider.this.host + ":" + NetworkProvider.this.port + " opened");
      }
   }

   /**
    * Catches any Exception a task throws and reports it through activity.error, so a failing send
    * is logged with its stack trace; Errors are not caught.
    */
   private class ReporterThreadFactory implements ThreadFactory {
      private ReporterThreadFactory() {
      }

      @Override
      public Thread newThread(final Runnable runnable) {
         return new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  runnable.run();
               } catch (Exception e) {
                  NetworkProvider.this.activity.error("NetworkProvider", "Problem in Executor Thread", e);
               }
            }
         });
      }
   }
}
