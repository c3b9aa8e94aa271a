/*
 * Holds one score record (an integer score, a timestamp and a text label) and converts it to and
 * from a stream in one of two layouts. The reading constructor picks the layout from the first
 * byte and fills the fields. Any field it does not reach keeps its default of 0, the epoch date or
 * "". writeData emits the tagged layout and writeDataV1 the marker layout, and each must list the
 * fields in the same order as the matching reader.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class HighScoreEntry extends GruntMessage {

   public Integer score;
   public Date timestamp;
   public String label;

   public HighScoreEntry() {
      super("Score1");
      this.score = Integer.valueOf(0);
      this.timestamp = new Date(0L);
      this.label = "";
   }

   public HighScoreEntry(GruntInputStream stream) throws IOException {
      super("Score1", stream);
      // Defaults are set before reading, so a stream that stops early still yields a complete
      // object.
      this.score = Integer.valueOf(0);
      this.timestamp = new Date(0L);
      this.label = "";
      // An empty stream is taken as V1 with every field at its default.
      if(stream.available() == 0) {
         this.setVersion(GruntVersion.V1);
      } else {
         // 42 followed by three zero bytes marks the V1 layout, 43 the tagged layout
         int version = stream.read();
         if(version == 42) {
            // If any of the three bytes is not zero, nothing more is read and all fields stay at
            // their defaults.
            if(stream.read() == 0 && stream.read() == 0 && stream.read() == 0) {
               this.setVersion(GruntVersion.V1);
               // The four bytes just read act as the first marker, so true tells readBody not to
               // look for it again.
               this.readBody(stream, true);
            }

         } else if(version != 43) {
            throw new RuntimeException("Incompatable grunt version \'" + version + "\'");
         } else {
            // Each field is guarded separately, so a stream that ends after the score leaves the
            // timestamp and label at their defaults.
            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.score = PackingUtils.unpackInt(stream);
                  break;
               // On RETURN the remaining fields are skipped and keep their defaults.
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.timestamp = new Date(PackingUtils.unpackLong(stream));
                  break;
               case RETURN:
                  return;
               default:
               }
            }

            if(stream.available() != 0) {
               switch(this.shouldReadNext(16, stream)) {
               case READ:
                  this.label = PackingUtils.unpackString(stream);
                  break;
               default:
               }
            }

         }
      }
   }

   // Reads the V1 layout, where each field is preceded by a 42 marker
   protected final void readBody(GruntInputStream stream, boolean markerRead) throws IOException {
      // When markerRead is false, the leading marker is consumed even if it is not 42, and then
      // nothing is assigned.
      if(markerRead || stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
         this.score = PackingUtils.unpackInt(stream);
         if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
            this.timestamp = new Date(PackingUtils.unpackLong(stream));
            if(stream.available() != 0 && PackingUtils.unpackInt(stream) == 42) {
               this.label = PackingUtils.unpackString(stream);
            }
         }
      }
   }

   @Override
   public final void writeData(GruntOutputStream stream) throws IOException {
      // Writes the value 16 before each field, the same value the reader passes to shouldReadNext
      // for every field.
      stream.write(16);
      PackingUtils.packInt(stream, this.score.intValue());
      stream.write(16);
      PackingUtils.packLong(stream, this.timestamp.getTime());
      stream.write(16);
      PackingUtils.packString(stream, this.label);
   }

   @Override
   public final void writeDataV1(GruntOutputStream stream) throws IOException {
      // Writes the marker and field sequence that readBody reads back, in the same order.
      PackingUtils.packInt(stream, 42);
      PackingUtils.packInt(stream, this.score.intValue());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packLong(stream, this.timestamp.getTime());
      PackingUtils.packInt(stream, 42);
      PackingUtils.packString(stream, this.label);
   }
}
