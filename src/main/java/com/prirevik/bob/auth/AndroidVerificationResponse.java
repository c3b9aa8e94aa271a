/*
 * Carries the answer to a verification request: a list of valid receipt strings, an int result and
 * a valid flag. The constructor reads one header byte. It sends 0x2A followed by three zero bytes
 * to readLegacyFields and 0x2B to readFields, and it throws on any other value. writeData writes
 * the tagged layout and writeDataV1 the V1 layout, both in the order list, result, flag, which
 * both readers rely on.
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

public class AndroidVerificationResponse extends GruntMessage
{
   /**
    * These public defaults remain for any field the stream does not reach.
    */
   public List validReceipts = new ArrayList(0);

   public Integer result = 0;

   public Boolean valid = false;


   public AndroidVerificationResponse()
   {
      super("AndroidVerificationResponse1");
   }

   public AndroidVerificationResponse(GruntInputStream in) throws IOException
   {
      super("AndroidVerificationResponse1", in);

      // With nothing after the superclass constructor, the message is V1 with an empty list,
      // result 0 and valid false.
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
    * Guards list sizing: a count below zero or greater than the remaining bytes throws
    * IOException, e.g. a count of -1, or a count of 10 with 4 bytes left.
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
      // The receipt list comes first; shouldReadNext with tag 0x10 decides whether to read it,
      // stop, or skip ahead to result.
      action = shouldReadNext(0x10, in);
      switch(action)
      {
      case RETURN: return;
      case READ:
         int validReceiptsCount = readCount(in);
         // A fresh list sized to the checked count replaces the default one.
         validReceipts = new ArrayList(validReceiptsCount);

         for(int i = 0; i < validReceiptsCount; i++)
         {
            String validReceiptsContainer = PackingUtils.unpackString(in);
            validReceipts.add(validReceiptsContainer);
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
         result = PackingUtils.unpackInt(in);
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
         valid = PackingUtils.unpackBoolean(in);
         break;
      default:
         break;
      }

      return;
   }

   private void readLegacyFields(GruntInputStream in) throws IOException
   {
      // The count is read right after the header with no marker before it; a bad count throws
      // IOException from readCount instead of returning with defaults.
      int validReceiptsCount = readCount(in);
      validReceipts = new ArrayList(validReceiptsCount);

      for(int i = 0; i < validReceiptsCount; i++)
      {
         String validReceiptsContainer = PackingUtils.unpackString(in);
         validReceipts.add(validReceiptsContainer);
      }

      // Result and valid each need a preceding packed 0x2A; otherwise reading stops and they keep
      // their defaults, with the mismatching int already consumed.
      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      result = PackingUtils.unpackInt(in);

      if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

      valid = PackingUtils.unpackBoolean(in);

      return;
   }

   @Override
   public void writeData(GruntOutputStream out) throws IOException
   {
      out.write(0x10);
      PackingUtils.packInt(out, validReceipts.size());
      // Each element is cast to String, so a non-String entry throws ClassCastException while
      // writing.
      for(Object validReceiptsContainer : validReceipts)
      {
         PackingUtils.packString(out, (String)validReceiptsContainer);
      }
      out.write(0x10);
      PackingUtils.packInt(out, result);
      out.write(0x10);
      PackingUtils.packBoolean(out, valid);
   }

   @Override
   public void writeDataV1(GruntOutputStream out) throws IOException
   {
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, validReceipts.size());
      for(Object validReceiptsContainer : validReceipts)
      {
         PackingUtils.packString(out, (String)validReceiptsContainer);
      }
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, result);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packBoolean(out, valid);
   }
}
