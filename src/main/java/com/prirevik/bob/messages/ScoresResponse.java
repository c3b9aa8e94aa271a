/*
 * Response message with a total score and a player rank, both Integers defaulting to 0. The stream
 * constructor decodes either the V1 layout, selected by first byte 42, or the tagged layout,
 * selected by 43. writeData and writeDataV1 emit the same two fields in the same order.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class ScoresResponse extends GruntMessage {

    public Integer totalScore;
    public Integer playerRank;
    
    public ScoresResponse() {
        super("ScoresResponse1");
        this.totalScore = 0;
        this.playerRank = 0;
    }
    
    public ScoresResponse(GruntInputStream grunt_) throws IOException {
        super("ScoresResponse1", grunt_);
        this.totalScore = 0;
        this.playerRank = 0;
        // An empty stream yields V1 with both fields 0.
        if (grunt_.available() == 0) {
            this.setVersion(GruntVersion.V1);
            return;
        }
        final int version = grunt_.read();
        if (version == 42) {
            // Version 1 header: the marker is followed by three zero bytes
            if (grunt_.read() == 0 && grunt_.read() == 0 && grunt_.read() == 0) {
                this.setVersion(GruntVersion.V1);
                this.totalScore = PackingUtils.unpackInt(grunt_);
                // playerRank is read only if data remains and the next unpacked int equals 42;
                // that marker int is consumed either way.
                if (grunt_.available() != 0 && PackingUtils.unpackInt(grunt_) == 42) {
                    this.playerRank = PackingUtils.unpackInt(grunt_);
                }
            }
            // Also reached when a byte after 42 is nonzero, which leaves both fields 0.
            return;
        }
        if (version != 43) {
            throw new RuntimeException("Incompatable grunt version '" + version + "'");
        }
        if (grunt_.available() != 0) {
            // RETURN here ends decoding before playerRank, which stays 0; any other non-READ
            // result moves on to playerRank.
            switch (this.shouldReadNext(16, grunt_)) {
                case READ:
                    this.totalScore = PackingUtils.unpackInt(grunt_);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (grunt_.available() != 0) {
            switch (this.shouldReadNext(16, grunt_)) {
                // Only READ sets playerRank; since it is the last field, every other result leaves
                // it 0.
                case READ:
                    this.playerRank = PackingUtils.unpackInt(grunt_);
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public final void writeData(GruntOutputStream grunt_) throws IOException {
        // Each value is preceded by tag byte 16, the byte the reader hands to shouldReadNext.
        grunt_.write(16);
        PackingUtils.packInt(grunt_, this.totalScore);
        grunt_.write(16);
        PackingUtils.packInt(grunt_, this.playerRank);
    }
    
    @Override
    public final void writeDataV1(GruntOutputStream grunt_) throws IOException {
        // Each value follows packInt(42); the V1 reader checks this marker only before playerRank.
        PackingUtils.packInt(grunt_, 42);
        PackingUtils.packInt(grunt_, this.totalScore);
        PackingUtils.packInt(grunt_, 42);
        PackingUtils.packInt(grunt_, this.playerRank);
    }
}
