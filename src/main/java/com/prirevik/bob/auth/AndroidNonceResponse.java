/*
 * Carries a nonce reply: a long nonce, a list of extra nonce strings, an int status and a success
 * flag. The stream constructor chooses a decoding by its first byte. A 0x2A followed by three zero
 * bytes selects the V1 layout read by readLegacyFields, 0x2B selects the tagged layout read by
 * readFields, and any other byte throws. writeData and writeDataV1 emit the four fields in the
 * same order the two readers consume them, so a field added or moved must change in a reader and
 * its writer together.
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

public class AndroidNonceResponse extends GruntMessage
{
   /**
    * These public defaults stay in place for any field the stream ends before, skips or fails to
    * mark.
    */
   public Long nonce = 0L;

   public List extraNonces = new ArrayList(0);

   public Integer status = 0;

   public Boolean success = false;


   public AndroidNonceResponse()
   {
      super("AndroidNonceResponse1");
   }

   public AndroidNonceResponse(GruntInputStream in) throws IOException
   {
      super("AndroidNonceResponse1", in);

      // An empty body after the superclass constructor yields a V1 message with every field at its
      // default.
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
    * Rejects negative counts and counts above the bytes still available, so a corrupt count fails
    * with IOException before a list is sized from it; for example a count of 5 with 3 bytes left
    * throws.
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
      // Each field is gated by shouldReadNext with tag 0x10, the byte writeData puts before every
      // field: RETURN ends decoding, READ reads the value, and any other action leaves the field
      // at its default and moves on.
      action = shouldReadNext(0x10, in);
      switch(action)
      {
      case RETURN: return;
      case READ:
         nonce = PackingUtils.unpackLong(in);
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
         // The list is replaced rather than appended to, so a decoded message holds only the
         // strings from the stream.
         int extraNoncesCount = readCount(in);
         extraNonces = new ArrayList(extraNoncesCount);

         for(int i = 0; i < extraNoncesCount; i++)
         {
            String extraNoncesContainer = PackingUtils.unpackString(in);
            extraNonces.add(extraNoncesContainer);
         }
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
         status = PackingUtils.unpackInt(in);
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
         success = PackingUtils.unpackBoolean(in);
         break;
      default:
         break;
      }

      return;
   }

   private void readLegacyFields(GruntInputStream in) throws IOException
   {
      // The first V1 field has no marker of its own. Each later field must be preceded by a packed
      // 0x2A. An empty stream or any other value ends reading and leaves the remaining fields at
      // their defaults, and a mismatching marker int is consumed all the same.
      nonce = PackingUtils.unpackLong(in);

      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      int extraNoncesCount = readCount(in);
      extraNonces = new ArrayList(extraNoncesCount);

      for(int i = 0; i < extraNoncesCount; i++)
      {
         String extraNoncesContainer = PackingUtils.unpackString(in);
         extraNonces.add(extraNoncesContainer);
      }

      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      status = PackingUtils.unpackInt(in);

      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      success = PackingUtils.unpackBoolean(in);

      return;
   }

   @Override
   public void writeData(GruntOutputStream out) throws IOException
   {
      out.write(0x10);
      PackingUtils.packLong(out, nonce);
      out.write(0x10);
      PackingUtils.packInt(out, extraNonces.size());
      // Elements of the raw list are cast to String, so an element of any other type makes writing
      // throw ClassCastException.
      for(Object extraNoncesContainer : extraNonces)
      {
         PackingUtils.packString(out, (String)extraNoncesContainer);
      }
      out.write(0x10);
      PackingUtils.packInt(out, status);
      out.write(0x10);
      PackingUtils.packBoolean(out, success);
   }

   @Override
   public void writeDataV1(GruntOutputStream out) throws IOException
   {
      // Unlike writeData, every field here, the first included, is preceded by a packed int 0x2A.
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packLong(out, nonce);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, extraNonces.size());
      for(Object extraNoncesContainer : extraNonces)
      {
         PackingUtils.packString(out, (String)extraNoncesContainer);
      }
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, status);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packBoolean(out, success);
   }
}
