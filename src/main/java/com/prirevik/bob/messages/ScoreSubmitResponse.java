/*
 * Response message carrying one Integer rank. It is decoded from either the V1 layout (first byte
 * 42, three zero bytes, then the rank) or the tagged layout (first byte 43, with the rank gated by
 * shouldReadNext). writeData and writeDataV1 write it back out in those two layouts.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class ScoreSubmitResponse extends GruntMessage {

    public Integer rank;
    
    public ScoreSubmitResponse() {
        super("ScoreSubmitResponse1");
        this.rank = 0;
    }
    
    public ScoreSubmitResponse(GruntInputStream grunt_) throws IOException {
        super("ScoreSubmitResponse1", grunt_);
        this.rank = 0;
        // An empty stream yields V1 with rank 0.
        if (grunt_.available() == 0) {
            this.setVersion(GruntVersion.V1);
            return;
        }
        final int version = grunt_.read();
        if (version == 42) {
            // Version 1 header: the marker is followed by three zero bytes
            if (grunt_.read() == 0 && grunt_.read() == 0 && grunt_.read() == 0) {
                this.setVersion(GruntVersion.V1);
                this.rank = PackingUtils.unpackInt(grunt_);
            }
            // Also reached when a byte after 42 is nonzero, leaving rank at 0 and no version set
            // here.
            return;
        }
        if (version != 43) {
            throw new RuntimeException("Incompatable grunt version '" + version + "'");
        }
        if (grunt_.available() != 0) {
            // Only READ unpacks the rank; every other result keeps 0.
            switch (this.shouldReadNext(16, grunt_)) {
                case READ:
                    this.rank = PackingUtils.unpackInt(grunt_);
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public final void writeData(GruntOutputStream grunt_) throws IOException {
        // Tag byte 16 precedes the rank, matching the single shouldReadNext check in the reader.
        grunt_.write(16);
        PackingUtils.packInt(grunt_, this.rank);
    }
    
    @Override
    public final void writeDataV1(GruntOutputStream grunt_) throws IOException {
        // packInt(42) precedes the rank as a field marker.
        PackingUtils.packInt(grunt_, 42);
        PackingUtils.packInt(grunt_, this.rank);
    }
}
