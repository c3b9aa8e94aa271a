/*
 * Carries a purchase verification request of three strings: receipt, signature and purchase token.
 * All decoding sits inline in the stream constructor rather than in helper methods. The first byte
 * after the superclass constructor chooses the V1 path (0x2A then three zero bytes), the tagged
 * path (0x2B), or a RuntimeException. Both writers emit the three strings in the order the readers
 * expect.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.ReadAction;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class AndroidRequestVerification extends GruntMessage
{
   public String receipt = "";

   public String signature = "";

   public String purchaseToken = "";


   public AndroidRequestVerification()
   {
      super("AndroidRequestVerification1");
   }

   public AndroidRequestVerification(GruntInputStream in) throws IOException
   {
      super("AndroidRequestVerification1", in);

      // An empty body gives a V1 message whose three strings are all empty.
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

         receipt = PackingUtils.unpackString(in);

         // Each V1 field after receipt needs a packed 0x2A marker first; if the stream ends or the
         // marker differs, the remaining strings stay empty.
         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         signature = PackingUtils.unpackString(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         purchaseToken = PackingUtils.unpackString(in);

         return;
      }
      else if(header == 0x2B) //tagged fields
      {
         ReadAction action = null;


         if(in.available() == 0) return;
         // Tag 0x10 gates each field: RETURN stops decoding, READ fills the field, and other
         // actions skip it with its default kept.
         action = shouldReadNext(0x10, in);
         switch(action)
         {
         case RETURN: return;
         case READ:
            receipt = PackingUtils.unpackString(in);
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
            signature = PackingUtils.unpackString(in);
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
            purchaseToken = PackingUtils.unpackString(in);
            break;
         default:
            break;
         }

         return;
      }
      else
      {
         throw new RuntimeException("Incompatable grunt version '" + header + "'");
      }
   }

   @Override
   public final void writeData(GruntOutputStream out) throws IOException
   {
      out.write(0x10);
      PackingUtils.packString(out, receipt);
      out.write(0x10);
      PackingUtils.packString(out, signature);
      out.write(0x10);
      PackingUtils.packString(out, purchaseToken);
   }

   @Override
   public final void writeDataV1(GruntOutputStream out) throws IOException
   {
      // V1 output puts a packed 0x2A before every string, including the first.
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packString(out, receipt);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packString(out, signature);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packString(out, purchaseToken);
   }
}
