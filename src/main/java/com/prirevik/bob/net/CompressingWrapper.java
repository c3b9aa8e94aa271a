/*
 * Compresses outgoing byte arrays with a Deflater and scrambles them with a rolling XOR, and
 * reverses both steps for incoming arrays: wrapOut deflates then XORs, and wrapIn un-XORs then
 * inflates. Each direction keeps its own key bytes and key position across calls, so both ends
 * must pass every byte through exactly once and in stream order for the keys to stay in step.
 * closeIn and closeOut capture a stack trace that a later failing wrap logs.
 */
package com.prirevik.bob.net;

import android.util.Log;

import com.prirevik.grunt.translate.ConnectionWrapper;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressingWrapper implements ConnectionWrapper {

  private Exception inError = null;
  private Exception outError = null;
  // rolling XOR keys, one per direction, both starting from the same bytes
  private byte[] inKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
  private byte[] outKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

  private final Inflater inflater = new Inflater();
  private final Deflater deflater = new Deflater();

  private byte[] inBuffer = new byte[512];
  private byte[] outBuffer = new byte[512];

  private int inPos = 0;
  private int outPos = 0;

  @Override
  public byte[] wrapIn( byte[] raw ) throws IOException {
    try {
      // undo the rolling XOR, advancing the key for every byte
      for ( int i = 0; i < raw.length; i++ ) {
        byte next = raw[i];
        // Mix in the neighbouring key byte, then rotate left by one bit with the high bit wrapping
        // into bit 0; for example 0x81 becomes 0x03.
        inKey[inPos] = (byte) (inKey[inPos] ^ inKey[(inPos + 1) % inKey.length]);
        if ( (inKey[inPos] & 0x80) == 0x80 ) inKey[inPos] = (byte) ((inKey[inPos] << 1) | 0x1);
        else inKey[inPos] = (byte) (inKey[inPos] << 1);
        // Step the position backwards with wraparound (0, 7, 6, ...). The data byte is XORed with
        // the key byte at the new position, not the one just updated.
        inPos = (inPos + inKey.length - 1) % inKey.length;

        raw[i] = (byte) (next ^ inKey[inPos]);
      }

      int pos = 0;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Resetting here makes each call decode one fresh deflate stream, and all chunks of that
      // call are fed to the same inflater in order.
      inflater.reset();
      // the payload is a sequence of chunks, each prefixed with a 4-byte little-endian length
      while ( pos < raw.length ) {
        // Little-endian length: bytes 0x2C 0x01 0x00 0x00 give 300.
        int size = raw[pos++] & 0xFF;
        size += raw[pos++] << 8;
        size += raw[pos++] << 16;
        size += raw[pos++] << 24;

        inflater.setInput(raw, pos, size);
        pos += size;

        int inflated;
        while ( true ) {
          try {
            inflated = inflater.inflate(inBuffer, 0, inBuffer.length);
          } catch ( DataFormatException e ) {
            throw new IOException("Problem inflating data");
          }
          // Zero means the inflater needs the next chunk or the stream has ended.
          if ( inflated == 0 ) break;
          buf.write(inBuffer, 0, inflated);
        }
      }
      inflater.reset();
      return buf.toByteArray();
    } catch ( IOException e ) {
      if ( inError != null ) Log.w("magic", "Error when wraping in, but connection already closed", inError);
      throw e;
    } catch ( RuntimeException e ) {
      if ( inError != null ) Log.w("magic", "Error when wraping in, but connection already closed", inError);
      throw e;
    }
  }

  @Override
  public byte[] wrapOut( byte[] raw ) throws IOException {
    try {
      deflater.reset();
      deflater.setInput(raw);

      ByteArrayOutputStream buf = new ByteArrayOutputStream();

      int bytes;
      while ( true ) {
        // Drain until the deflater wants more input. Each piece is at most outBuffer.length (512)
        // bytes and is preceded by the length that wrapIn reads back.
        bytes = deflater.deflate(outBuffer);
        if ( bytes == 0 ) break;
        PackingUtils.packInt(buf, bytes);
        buf.write(outBuffer, 0, bytes);
      }

      // finish() makes the deflater flush what it still holds; draining until finished() writes
      // the end of the stream.
      deflater.finish();
      while ( !deflater.finished() ) {
        bytes = deflater.deflate(outBuffer);
        if ( bytes == 0 ) break;
        PackingUtils.packInt(buf, bytes);
        buf.write(outBuffer, 0, bytes);
      }

      deflater.reset();
      raw = buf.toByteArray();

      // apply the rolling XOR, advancing the key for every byte
      for ( int i = 0; i < raw.length; i++ ) {
        byte next = raw[i];
        outKey[outPos] = (byte) (outKey[outPos] ^ outKey[(outPos + 1) % outKey.length]);
        if ( (outKey[outPos] & 0x80) == 0x80 ) outKey[outPos] = (byte) ((outKey[outPos] << 1) | 0x1);
        else outKey[outPos] = (byte) (outKey[outPos] << 1);
        outPos = (outPos + outKey.length - 1) % outKey.length;

        raw[i] = (byte) (next ^ outKey[outPos]);
      }
      return raw;
    } catch ( IOException e ) {
      if ( outError != null ) Log.w("magic", "Error when wraping in, but connection already closed", outError);
      throw e;
    } catch ( RuntimeException e ) {
      if ( outError != null ) Log.w("magic", "Error when wraping in, but connection already closed", outError);
      throw e;
    }
  }

  @Override
  public void closeIn() {
    inError = new Exception();
    inflater.end();
  }

  @Override
  public void closeOut() {
    outError = new Exception();
    inflater.end();
    deflater.end();
  }
}
