/*
 * Carries a user update of eight fields: level, timestamp, name, count, rank, expire time, status
 * and enabled. All of it is decoded inside the stream constructor. After the superclass
 * constructor, a single header byte selects the V1 path (0x2A then three zero bytes), the tagged
 * path (0x2B), or a RuntimeException for any other value. Both writers emit the eight fields in
 * the fixed order the readers walk, so a field inserted anywhere but the end shifts how every
 * later field is read.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.ReadAction;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class UserInfoUpdate extends GruntMessage
{
   /**
    * Each field keeps the default given here unless the stream supplies it; a truncated stream
    * leaves every field after the cut at its default.
    */
   public Integer level = 0;

   public Long timestamp = 0L;

   public String name = "";

   public Integer count = 0;

   public Integer rank = 0;

   public Long expireTime = 0L;

   public Integer status = 0;

   public Boolean enabled = false;


   public UserInfoUpdate()
   {
      super("UserInfoUpdate1");
   }

   public UserInfoUpdate(GruntInputStream in) throws IOException
   {
      super("UserInfoUpdate1", in);

      // An empty body makes a V1 message with every field at its default.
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

         // Level is read directly after the header; every later V1 field is guarded by a packed
         // 0x2A marker that must be present and equal.
         level = PackingUtils.unpackInt(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         timestamp = PackingUtils.unpackLong(in);

         // For example, a V1 body holding level, marker, timestamp and then a different int stops
         // here: name through enabled keep their defaults, and the mismatching int is already
         // consumed.
         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         name = PackingUtils.unpackString(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         count = PackingUtils.unpackInt(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         rank = PackingUtils.unpackInt(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         expireTime = PackingUtils.unpackLong(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         status = PackingUtils.unpackInt(in);

         if(in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A) return;

         enabled = PackingUtils.unpackBoolean(in);

         return;
      }
      else if(header == 0x2B) //tagged fields
      {
         ReadAction action = null;


         // The available check runs first, so a stream that ends exactly after a field returns
         // without asking shouldReadNext for another tag.
         if(in.available() == 0) return;
         // Tag 0x10 is checked before each of the eight fields: RETURN stops decoding, READ reads
         // the value, and any other action skips the field and keeps its default.
         action = shouldReadNext(0x10, in);
         switch(action)
         {
         case RETURN: return;
         case READ:
            level = PackingUtils.unpackInt(in);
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
            timestamp = PackingUtils.unpackLong(in);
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
            name = PackingUtils.unpackString(in);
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
            count = PackingUtils.unpackInt(in);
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
            rank = PackingUtils.unpackInt(in);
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
            expireTime = PackingUtils.unpackLong(in);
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
            enabled = PackingUtils.unpackBoolean(in);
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
   public void writeData(GruntOutputStream out) throws IOException
   {
      // The tagged layout writes a raw 0x10 byte before each field, matching the tag the reader
      // checks.
      out.write(0x10);
      PackingUtils.packInt(out, level);
      out.write(0x10);
      PackingUtils.packLong(out, timestamp);
      out.write(0x10);
      PackingUtils.packString(out, name);
      out.write(0x10);
      PackingUtils.packInt(out, count);
      out.write(0x10);
      PackingUtils.packInt(out, rank);
      out.write(0x10);
      PackingUtils.packLong(out, expireTime);
      out.write(0x10);
      PackingUtils.packInt(out, status);
      out.write(0x10);
      PackingUtils.packBoolean(out, enabled);
   }

   @Override
   public void writeDataV1(GruntOutputStream out) throws IOException
   {
      // The V1 layout writes a packed int 0x2A before each field, the first included; timestamp
      // and expireTime go out as longs and name as a string.
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, level);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packLong(out, timestamp);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packString(out, name);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, count);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, rank);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packLong(out, expireTime);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packInt(out, status);
      PackingUtils.packInt(out, 0x2A);
      PackingUtils.packBoolean(out, enabled);
   }
}
