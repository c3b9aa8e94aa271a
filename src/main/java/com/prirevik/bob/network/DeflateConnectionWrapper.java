/*
 * Frames, compresses and scrambles a connection's bytes in both directions. wrapOut deflates a
 * payload into length-prefixed chunks, then XORs every output byte with a rolling key. wrapIn
 * reverses this: it XORs first, then inflates each chunk. Each direction keeps its own key bytes
 * and position across calls. The key advances once per byte whatever the data is, so the two ends
 * stay in step only if they process the same number of bytes in the same order. closeIn and
 * closeOut record an exception whose stack trace is logged if a later wrap call fails.
 */
package com.prirevik.bob.network;

import android.util.Log;

import com.prirevik.grunt.translate.ConnectionWrapper;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateConnectionWrapper implements ConnectionWrapper{
   private byte[] inBuffer;
   private int inPos;
   private byte[] outBuffer;
   private int outPos;
   /**
    * Set by closeIn or closeOut; its stack trace is logged if a wrap call fails afterwards,
    * pointing at where the connection was closed.
    */
   private Exception inError = null;
   private Exception outError = null;
   // Initial states of the rolling XOR keys for each direction
   private byte[] inKey = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   private byte[] outKey = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   private final Inflater inflater = new Inflater();
   private final Deflater deflater = new Deflater();


   /**
    * Inflate and deflate work through these 512-byte scratch buffers, so each inflate or deflate
    * call yields at most 512 bytes.
    */
   public DeflateConnectionWrapper() {
      this.inBuffer = new byte[512];
      this.outBuffer = new byte[512];
   }

   @Override
   public void closeIn() {
      this.inError = new Exception();
      this.inflater.end();
   }

   @Override
   public void closeOut() {
      this.outError = new Exception();
      this.inflater.end();
      this.deflater.end();
   }

   @Override
   public byte[] wrapIn(byte[] data) throws IOException {
      try {
         // The XOR pass overwrites the caller's array in place before inflating.
         for(int index = 0; index < data.length; ++index) {
            byte value = data[index];
            byte[] key = this.inKey;
            // Key step: mix the next key byte (wrapping from slot 7 to slot 0) into the current
            // one, then rotate it left one bit. The branch below carries the high bit into bit 0,
            // so 0x81 becomes 0x03.
            key[this.inPos] ^= key[(this.inPos + 1) % this.inKey.length];
            if((this.inKey[this.inPos] & 128) == 128) {
               key = this.inKey;
               key[this.inPos] = (byte)(key[this.inPos] << 1 | 1);
            } else {
               key = this.inKey;
               key[this.inPos] = (byte)(key[this.inPos] << 1);
            }

            // The position moves backward one slot (0 -> 7 -> 6 ...), and the byte is XORed with
            // the key byte at the new slot, not the one just updated.
            this.inPos = (this.inPos + this.inKey.length - 1) % this.inKey.length;
            data[index] = (byte)(value ^ this.inKey[this.inPos]);
         }

         ByteArrayOutputStream output = new ByteArrayOutputStream();
         // Reset before the chunk loop, not between chunks, so all chunks of one call are inflated
         // as a single deflate stream.
         this.inflater.reset();

         // Each chunk is a 4-byte little-endian length followed by that many deflated bytes
         int length;
         for(int position = 0; position < data.length; position += 4 + length) {
            length = (data[position] & 0xff) + (data[position + 1] << 8) + (data[position + 2] << 16) + (data[position + 3] << 24);
            this.inflater.setInput(data, position + 4, length);

            int inflated;
            do {
               try {
                  inflated = this.inflater.inflate(this.inBuffer, 0, this.inBuffer.length);
               } catch (DataFormatException e) {
                  throw new IOException("Problem inflating data");
               }

               // Zero means the inflater needs more input or has reached the end of the stream, so
               // the loop moves on to the next chunk.
               if(inflated == 0) {
                  break;
               }

               output.write(this.inBuffer, 0, inflated);
            } while(inflated != 0);
         }

         // Reset again so the next call starts a fresh stream.
         this.inflater.reset();
         return output.toByteArray();
      } catch (IOException e) {
         // The failure is rethrown unchanged; the close trace is only extra context.
         if(this.inError != null) {
            Log.w("magic", "Error when wraping in, but connection already closed", this.inError);
         }

         throw e;
      } catch (RuntimeException e) {
         if(this.inError != null) {
            Log.w("magic", "Error when wraping in, but connection already closed", this.inError);
         }

         throw e;
      }
   }

   @Override
   public byte[] wrapOut(byte[] data) throws IOException {
      try {
         // A fresh stream per call, matching the resets in wrapIn.
         this.deflater.reset();
         this.deflater.setInput(data);
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         while(true) {
            // Before finish is called, deflate returns 0 once it has taken all input and wants
            // more; that is the cue to finish and drain the rest.
            int deflated = this.deflater.deflate(this.outBuffer);
            if(deflated == 0) {
               this.deflater.finish();

               while(!this.deflater.finished()) {
                  deflated = this.deflater.deflate(this.outBuffer);
                  if(deflated == 0) {
                     break;
                  }

                  // Each chunk goes out as its byte count from PackingUtils.packInt followed by up
                  // to 512 bytes, which is the framing wrapIn walks.
                  PackingUtils.packInt(output, deflated);
                  output.write(this.outBuffer, 0, deflated);
               }

               this.deflater.reset();
               data = output.toByteArray();

               // Scrambling runs on the whole framed output after compression, the mirror of
               // wrapIn, using the same key step on the separate out key.
               for(int index = 0; index < data.length; ++index) {
                  byte value = data[index];
                  byte[] key = this.outKey;
                  key[this.outPos] ^= key[(this.outPos + 1) % this.outKey.length];
                  if((this.outKey[this.outPos] & 128) == 128) {
                     key = this.outKey;
                     key[this.outPos] = (byte)(key[this.outPos] << 1 | 1);
                  } else {
                     key = this.outKey;
                     key[this.outPos] = (byte)(key[this.outPos] << 1);
                  }

                  this.outPos = (this.outPos + this.outKey.length - 1) % this.outKey.length;
                  data[index] = (byte)(value ^ this.outKey[this.outPos]);
               }

               return data;
            }

            PackingUtils.packInt(output, deflated);
            output.write(this.outBuffer, 0, deflated);
         }
      } catch (IOException e) {
         if(this.outError != null) {
            Log.w("magic", "Error when wraping in, but connection already closed", this.outError);
         }

         throw e;
      } catch (RuntimeException e) {
         if(this.outError != null) {
            Log.w("magic", "Error when wraping in, but connection already closed", this.outError);
         }

         throw e;
      }
   }
}
