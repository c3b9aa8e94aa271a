package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A list of PendingRequest records. The tagged layout stores them column-wise inside a group, and the V1
 * layout stores them row-wise, each run as its own V1 body.
 */
public final class PendingRequestBatch extends GruntMessage {

   /**
    * Elements must be PendingRequest instances; both writers and the column readers cast each element and
    * throw ClassCastException otherwise.
    */
   public List requests;

   public PendingRequestBatch() {
      super("Runs1");
      this.requests = new ArrayList(0);
   }

   public PendingRequestBatch(GruntInputStream stream) throws IOException {
      super("Runs1", stream);
      this.requests = new ArrayList(0);
      // An empty stream is treated as V1 with an empty list.
      if(stream.available() == 0) {
         this.setVersion(GruntVersion.V1);
      } else {
         // 42 followed by three zero bytes marks the V1 layout, 43 the tagged layout
         int version = stream.read();
         if(version == 42) {
            if(stream.read() == 0 && stream.read() == 0 && stream.read() == 0) {
               this.setVersion(GruntVersion.V1);
               // After the version header, the V1 stream holds the run count followed by each
               // run's body.
               this.readLegacyRuns(stream);
            }

         } else if(version != 43) {
            // Unchecked RuntimeException for any other first byte, as in PendingRequest.
            throw new RuntimeException("Incompatable grunt version \'" + version + "\'");
         } else {
            this.readGroupedRuns(stream);
         }
      }
   }

   // Reads the tagged layout, where each field is stored column-wise for all runs
   private void readGroupedRuns(GruntInputStream stream) throws IOException {
      // This first tag comes before the group that holds the count and every column. writeData
      // writes it before enterGroup, so the tag and the group calls must stay in that order on
      // both sides.
      if(stream.available() != 0) {
         switch(this.shouldReadNext(16, stream)) {
         case READ:
            stream.enterGroup();
            // The same count check guards both layouts.
            int count = readRunCount(stream);
            this.requests = new ArrayList(count);

            // The list is filled with default runs first so each column loop below fills the same
            // runs in list order. A column missing from the stream leaves that field at its
            // default for every run.
            for(int index = 0; index < count; ++index) {
               PendingRequest run = new PendingRequest();
               this.requests.add(run);
            }

            // Each column is one tag followed by one value per run. With two runs that is: tag,
            // name of run 0, name of run 1, tag, difficulty of run 0, difficulty of run 1, and so
            // on. These blocks must match the column order of writeData.
            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.name = PackingUtils.unpackString(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     int ordinal = PackingUtils.unpackInt(stream);
                     // Out-of-range ordinals fall back to Platform.DEFAULT, as in PendingRequest.
                     run.difficulty = ordinal >= 0 && ordinal < Platform.values().length?Platform.values()[ordinal]:Platform.DEFAULT;
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.attempts = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.startTime = new Date(PackingUtils.unpackLong(stream));
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.endTime = new Date(PackingUtils.unpackLong(stream));
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.elapsedMillis = PackingUtils.unpackLong(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.wave = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.kills = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.coins = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.mapName = PackingUtils.unpackString(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.stars = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.gold = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  Iterator iterator = this.requests.iterator();

                  while(iterator.hasNext()) {
                     PendingRequest run = (PendingRequest)iterator.next();
                     run.rank = PackingUtils.unpackInt(stream);
                  }
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            // Pairs with the enterGroup above; the writer closes the group right after the rank
            // column.
            stream.exitGroup();
            break;
         default:
         }
      }
   }

   // Every run written to the stream takes at least one byte, so the count cannot exceed the bytes left
   private static int readRunCount(GruntInputStream stream) throws IOException {
      // With 3 bytes left, a count of 5 is rejected, while 0 is accepted and gives an empty list.
      // The bound also keeps a corrupt count from setting the ArrayList capacity that follows.
      int count = PackingUtils.unpackInt(stream);
      if(count < 0 || count > stream.available()) {
         throw new IOException("Invalid run count \'" + count + "\'");
      }
      return count;
   }

   private void readLegacyRuns(GruntInputStream stream) throws IOException {
      int count = readRunCount(stream);
      this.requests = new ArrayList(count);

      for(int index = 0; index < count; ++index) {
         PendingRequest run = new PendingRequest();
         // False because each V1 run starts with its own 42 marker, written by PendingRequest.writeDataV1,
         // which readBody must check.
         run.readBody(stream, false);
         this.requests.add(run);
      }

   }

   @Override
   public final void writeData(GruntOutputStream stream) throws IOException {
      // Matches the tag that readGroupedRuns checks before entering the group.
      stream.write(16);
      stream.enterGroup();
      PackingUtils.packInt(stream, this.requests.size());
      // Column-wise from here: one tag, then that field for every run in list order.
      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packString(stream, run.name);
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.difficulty.ordinal());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.attempts.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packLong(stream, run.startTime.getTime());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packLong(stream, run.endTime.getTime());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packLong(stream, run.elapsedMillis.longValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.wave.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.kills.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.coins.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packString(stream, run.mapName);
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.stars.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.gold.intValue());
      }

      stream.write(16);

      for(PendingRequest run : (List<PendingRequest>)this.requests) {
         PackingUtils.packInt(stream, run.rank.intValue());
      }

      stream.exitGroup();
   }

   @Override
   public final void writeDataV1(GruntOutputStream stream) throws IOException {
      // Marker 42, then the count, then each run's full V1 body with its own markers;
      // readLegacyRuns reads them back in that sequence.
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.requests.size());
      Iterator iterator = this.requests.iterator();

      while(iterator.hasNext()) {
         PendingRequest run = (PendingRequest)iterator.next();
         run.writeDataV1(stream);
      }

   }
}
