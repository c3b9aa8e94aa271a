/*
 * Carries a nonce request made of a device id string and a list of key strings, decoded from
 * either the V1 layout or the tagged layout and encoded by matching writers. After the superclass
 * constructor, one header byte decides the path. A 0x2A with three zero bytes goes to
 * readLegacyFields, 0x2B goes to readFields, and anything else throws RuntimeException. All four
 * read and write paths share the same field order, device id then keys.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.ReadAction;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AndroidRequestNonce extends GruntMessage
{
   public String deviceId = "";

   public List keys = new ArrayList(0);


   public AndroidRequestNonce()
   {
      super("AndroidRequestNonce1");
   }

   public AndroidRequestNonce(GruntInputStream in) throws IOException
   {
      super("AndroidRequestNonce1", in);

      // With nothing left to read, the message becomes V1 with an empty device id and no keys.
      if(in.available() == 0)
      {
         setVersion(GruntVersion.V1);
         return;
      }

      int header = in.read();

      if(header == 0x2A) //V1
      {
         // the V1 type id must be zeros, otherwise nothing is read
         if(in.read() != 0 || in.read() != 0 || in.read() != 0) return;

         setVersion(GruntVersion.V1);
         readLegacyFields(in);

         return;
      }
      else if(header == 0x2B) //tagged fields
      {
         readFields(in);

         return;
      }
      else
      {
         throw new RuntimeException("Incompatable grunt version '" + header + "'");
      }
   }

   /**
    * A negative count, or one above the remaining bytes, throws IOException before any list is
    * allocated; for example 7 with 2 bytes left.
    */
   private static int readCount(GruntInputStream in) throws IOException
   {
      int count = PackingUtils.unpackInt(in);
      if(count < 0 || count > in.available())
      {
         throw new IOException("Invalid element count " + count);
      }
      return count;
   }

   private void readFields(GruntInputStream in) throws IOException
   {
      ReadAction action = null;


      if(in.available() == 0) return;
      // shouldReadNext with tag 0x10 decides each field: READ consumes the value, RETURN stops
      // decoding early, and any other action keeps the default and goes on to the next field.
      action = shouldReadNext(0x10, in);
      switch(action)
      {
      case RETURN: return;
      case READ:
         deviceId = PackingUtils.unpackString(in);
         break;
      default:
         break;
      }

      if(in.available() == 0) return;
      action = shouldReadNext(0x10, in);
      switch(action)
      {
      case RETURN: return;
      case READ:
         int keysCount = readCount(in);
         keys = new ArrayList(keysCount);

         for(int i = 0; i < keysCount; i++)
         {
            String keysContainer = PackingUtils.unpackString(in);
            keys.add(keysContainer);
         }
         break;
      default:
         break;
      }

      return;
   }

   private void readLegacyFields(GruntInputStream in) throws IOException
   {
      deviceId = PackingUtils.unpackString(in);

      // For example, a V1 body holding a device id followed by a packed int other than 0x2A
      // returns here, so keys stays empty; the mismatching int has already been consumed.
      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      int keysCount = readCount(in);
      keys = new ArrayList(keysCount);

      for(int i = 0; i < keysCount; i++)
      {
         String keysContainer = PackingUtils.unpackString(in);
         keys.add(keysContainer);
      }

      return;
   }

   @Override
   public final void writeData(GruntOutputStream out) throws IOException
   {
      out.write(0x10);
      PackingUtils.packString(out, deviceId);
      out.write(0x10);
      PackingUtils.packInt(out, keys.size());
      // Each key is cast to String; an element of any other type throws ClassCastException while
      // writing.
      for(Object keysContainer : keys)
      {
         PackingUtils.packString(out, (String)keysContainer);
      }
   }

   @Override
   public final void writeDataV1(GruntOutputStream out) throws IOException
   {
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packString(out, deviceId);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, keys.size());
      for(Object keysContainer : keys)
      {
         PackingUtils.packString(out, (String)keysContainer);
      }
   }
}
