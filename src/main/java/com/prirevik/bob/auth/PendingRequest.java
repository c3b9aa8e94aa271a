package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

/**
 * A single run record with two wire layouts: a tagged layout written by writeData and a V1 layout
 * written by writeDataV1. Both write the thirteen fields in one fixed order, and the readers rely
 * on that order, not on any field identity.
 */
public final class PendingRequest extends GruntMessage {

   public String name;
   public Platform difficulty;
   public Integer attempts;
   public Date startTime;
   public Date endTime;
   public Long elapsedMillis;
   public Integer wave;
   public Integer kills;
   public Integer coins;
   public String mapName;
   public Integer stars;
   public Integer gold;
   public Integer rank;

   /**
    * Every field starts non-null because both writers unbox or dereference each one; a null field
    * makes writeData or writeDataV1 throw NullPointerException.
    */
   public PendingRequest() {
      super("Run1");
      this.name = "";
      this.difficulty = Platform.DEFAULT;
      this.attempts = Integer.valueOf(0);
      this.startTime = new Date(0L);
      this.endTime = new Date(0L);
      this.elapsedMillis = Long.valueOf(0L);
      this.wave = Integer.valueOf(0);
      this.kills = Integer.valueOf(0);
      this.coins = Integer.valueOf(0);
      this.mapName = "";
      this.stars = Integer.valueOf(0);
      this.gold = Integer.valueOf(0);
      this.rank = Integer.valueOf(0);
   }

   /**
    * Fields are set to their defaults before reading so any field the stream does not supply, in
    * either layout, keeps its default.
    */
   public PendingRequest(GruntInputStream stream) throws IOException {
      super("Run1", stream);
      this.name = "";
      this.difficulty = Platform.DEFAULT;
      this.attempts = Integer.valueOf(0);
      this.startTime = new Date(0L);
      this.endTime = new Date(0L);
      this.elapsedMillis = Long.valueOf(0L);
      this.wave = Integer.valueOf(0);
      this.kills = Integer.valueOf(0);
      this.coins = Integer.valueOf(0);
      this.mapName = "";
      this.stars = Integer.valueOf(0);
      this.gold = Integer.valueOf(0);
      this.rank = Integer.valueOf(0);
      // An empty stream is treated as V1 with every field left at its default.
      if(stream.available() == 0) {
         this.setVersion(GruntVersion.V1);
      } else {
         // 42 followed by three zero bytes marks the V1 layout, 43 the tagged layout
         int version = stream.read();
         if(version == 42) {
            if(stream.read() == 0 && stream.read() == 0 && stream.read() == 0) {
               this.setVersion(GruntVersion.V1);
               this.readBody(stream, true);
            }

         } else if(version != 43) {
            // Any other first byte fails with an unchecked RuntimeException, not IOException, so
            // callers that catch only IOException will not see it.
            throw new RuntimeException("Incompatable grunt version \'" + version + "\'");
         } else {
            // Every tag has the same value 16, so a field is known only by its position. These
            // blocks must stay in writeData order, and a new field can only be appended after rank
            // in both places. A stream that ends early leaves the remaining fields at their
            // defaults.
            if(stream.available() != 0) {
               // READ reads the field, RETURN stops reading so later fields keep their defaults,
               // and any other result moves on to the next position without reading a value.
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.name = PackingUtils.unpackString(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  int ordinal = PackingUtils.unpackInt(stream);
                  // The enum travels as its ordinal, so reordering or removing Platform constants
                  // changes the meaning of stored values. An ordinal outside the current range
                  // becomes Platform.DEFAULT instead of throwing.
                  this.difficulty = ordinal >= 0 && ordinal < Platform.values().length?Platform.values()[ordinal]:Platform.DEFAULT;
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.attempts = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  // Times travel as epoch milliseconds; a stored 0 gives the same value as the
                  // default new Date(0L).
                  this.startTime = new Date(PackingUtils.unpackLong(stream));
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.endTime = new Date(PackingUtils.unpackLong(stream));
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.elapsedMillis = PackingUtils.unpackLong(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.wave = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.kills = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.coins = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.mapName = PackingUtils.unpackString(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.stars = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.gold = PackingUtils.unpackInt(stream);
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            // Rank is the last field, so nothing follows it and no RETURN case is needed.
            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.rank = PackingUtils.unpackInt(stream);
                  break;
               default:
               }
            }

         }
      }
   }

   // Reads the V1 layout, where each field is preceded by a 42 marker
   protected final void readBody(GruntInputStream stream, boolean markerRead) throws IOException {
      // markerRead is true when the caller has already consumed the leading header, as the stream
      // constructor does. Runs passes false because each run in its list begins with its own
      // marker. Each later field is read only while bytes remain and its marker equals 42. The
      // first miss stops reading and leaves that field and all after it unchanged.
      if(markerRead || stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
         this.name = PackingUtils.unpackString(stream);
         if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
            int ordinal = PackingUtils.unpackInt(stream);
            this.difficulty = ordinal >= 0 && ordinal < Platform.values().length?Platform.values()[ordinal]:Platform.DEFAULT;
            if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
               this.attempts = PackingUtils.unpackInt(stream);
               if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                  this.startTime = new Date(PackingUtils.unpackLong(stream));
                  if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                     this.endTime = new Date(PackingUtils.unpackLong(stream));
                     if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                        this.elapsedMillis = PackingUtils.unpackLong(stream);
                        if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                           this.wave = PackingUtils.unpackInt(stream);
                           if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                              this.kills = PackingUtils.unpackInt(stream);
                              if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                                 this.coins = PackingUtils.unpackInt(stream);
                                 if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                                    this.mapName = PackingUtils.unpackString(stream);
                                    if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                                       this.stars = PackingUtils.unpackInt(stream);
                                       if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                                          this.gold = PackingUtils.unpackInt(stream);
                                          if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
                                             this.rank = PackingUtils.unpackInt(stream);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public final void writeData(GruntOutputStream stream) throws IOException {
      // Tag 16 comes before every field, matching the shouldReadNext(16, ...) checks in the stream
      // constructor; this order is the order the reader expects.
      stream.write(16);
      PackingUtils.packString(stream, this.name);
      stream.write(16);
      PackingUtils.packInt(stream, this.difficulty.ordinal());
      stream.write(16);
      PackingUtils.packInt(stream, this.attempts.intValue());
      stream.write(16);
      PackingUtils.packLong(stream, this.startTime.getTime());
      stream.write(16);
      PackingUtils.packLong(stream, this.endTime.getTime());
      stream.write(16);
      PackingUtils.packLong(stream, this.elapsedMillis.longValue());
      stream.write(16);
      PackingUtils.packInt(stream, this.wave.intValue());
      stream.write(16);
      PackingUtils.packInt(stream, this.kills.intValue());
      stream.write(16);
      PackingUtils.packInt(stream, this.coins.intValue());
      stream.write(16);
      PackingUtils.packString(stream, this.mapName);
      stream.write(16);
      PackingUtils.packInt(stream, this.stars.intValue());
      stream.write(16);
      PackingUtils.packInt(stream, this.gold.intValue());
      stream.write(16);
      PackingUtils.packInt(stream, this.rank.intValue());
   }

   @Override
   public final void writeDataV1(GruntOutputStream stream) throws IOException {
      // Each field is preceded by the marker 42 that readBody checks, in the same order as
      // readBody's nesting.
      PackingUtils.packInt(stream, 42);
      PackingUtils.packString(stream, this.name);
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.difficulty.ordinal());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.attempts.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packLong(stream, this.startTime.getTime());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packLong(stream, this.endTime.getTime());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packLong(stream, this.elapsedMillis.longValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.wave.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.kills.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.coins.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packString(stream, this.mapName);
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.stars.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.gold.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.rank.intValue());
   }
}
