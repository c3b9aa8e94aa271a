/*
 * Score submission message holding a payload string, a Platform score type and a HighScoreEntry.
 * The stream constructor first sets every field to its default, then picks a decoder from the
 * first byte. Byte 42 selects the V1 layout, where optional fields follow int markers of 42. Byte
 * 43 selects the tagged layout, where shouldReadNext gates each field and the score sits inside a
 * group. writeData and writeDataV1 emit these two layouts in the same field order, so the readers
 * and writers must change together.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class ScoreSubmitRequest extends GruntMessage {

    public String     payload;
    public Platform   scoreType;
    public HighScoreEntry score;

    
    public ScoreSubmitRequest() {
        super("ScoreSubmit1");
        payload = "";
        scoreType = Platform.DEFAULT;
        score = new HighScoreEntry();
    }
    
    public ScoreSubmitRequest(GruntInputStream grunt_) throws IOException {
        super("ScoreSubmit1", grunt_);
        this.payload = "";
        this.scoreType = Platform.DEFAULT;
        this.score = new HighScoreEntry();
        // An empty stream decodes as V1 with every field left at its default.
        if (grunt_.available() == 0) {
            this.setVersion(GruntVersion.V1);
            return;
        }
        final int version = grunt_.read();
        if (version == 42) {
            // Version 1 header: the marker is followed by three zero bytes
            if (grunt_.read() == 0 && grunt_.read() == 0 && grunt_.read() == 0) {
                this.setVersion(GruntVersion.V1);
                this.payload = PackingUtils.unpackString(grunt_);
                // The marker int is consumed even when it is not 42; a wrong marker or an
                // exhausted stream ends decoding, leaving the later fields at their defaults.
                if (grunt_.available() != 0 && PackingUtils.unpackInt(grunt_) == 42) {
                    final int platformNum = PackingUtils.unpackInt(grunt_);
                    // An out-of-range ordinal such as -1 or values().length maps to DEFAULT rather
                    // than indexing past the array.
                    this.scoreType = ((platformNum >= 0 && platformNum < Platform.values().length) ? Platform.values()[platformNum] : Platform.DEFAULT);
                    if (grunt_.available() != 0 && PackingUtils.unpackInt(grunt_) == 42) {
                        this.score = new HighScoreEntry();
                        this.score.readFields(grunt_, false);
                    }
                }
            }
            // Also reached when a byte after 42 is nonzero; then nothing past the header is read
            // and no version is set here.
            return;
        }
        // Any first byte other than 42 or 43 throws an unchecked RuntimeException, not an
        // IOException.
        if (version != 43) {
            throw new RuntimeException("Incompatable grunt version '" + version + "'");
        }
        if (grunt_.available() != 0) {
            // For each field, READ unpacks it and RETURN stops decoding with the remaining fields
            // at their defaults; any other result skips to the next field.
            switch (this.shouldReadNext(16, grunt_)) {
                case READ:
                    this.payload = PackingUtils.unpackString(grunt_);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (grunt_.available() != 0) {
            switch (this.shouldReadNext(16, grunt_)) {
                case READ: {
                    final int platformNum2 = PackingUtils.unpackInt(grunt_);
                    this.scoreType = ((platformNum2 >= 0 && platformNum2 < Platform.values().length) ? Platform.values()[platformNum2] : Platform.DEFAULT);
                    break;
                }
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (grunt_.available() != 0) {
            switch (this.shouldReadNext(16, grunt_)) {
                case READ:
                    // points, time and name are read inside a group, matching the
                    // enterGroup/exitGroup pair in writeData; a fresh HighScoreEntry means any
                    // unread member keeps its default.
                    grunt_.enterGroup();
                    this.score = new HighScoreEntry();
                    if (grunt_.available() != 0) {
                        switch (this.shouldReadNext(16, grunt_)) {
                            case READ:
                                this.score.points = PackingUtils.unpackInt(grunt_);
                                break;
                            case RETURN:
                                return;
                            default:
                                break;
                        }
                    }
                    if (grunt_.available() != 0) {
                        switch (this.shouldReadNext(16, grunt_)) {
                            case READ:
                                // time travels as epoch milliseconds, the value writeData takes
                                // from getTime().
                                this.score.time = new Date(PackingUtils.unpackLong(grunt_));
                                break;
                            case RETURN:
                                return;
                            default:
                                break;
                        }
                    }
                    if (grunt_.available() != 0) {
                        switch (this.shouldReadNext(16, grunt_)) {
                            case READ:
                                this.score.name = PackingUtils.unpackString(grunt_);
                                break;
                            case RETURN:
                                return;
                            default:
                                break;
                        }
                    }
                    grunt_.exitGroup();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public final void writeData(GruntOutputStream grunt_) throws IOException {
        // Each field is preceded by the byte 16 that the reader passes to shouldReadNext; if
        // score.time is null, getTime() throws NullPointerException.
        grunt_.write(16);
        PackingUtils.packString(grunt_, this.payload);
        grunt_.write(16);
        // Only the ordinal is stored, so reordering the Platform constants changes how existing
        // data decodes.
        PackingUtils.packInt(grunt_, this.scoreType.ordinal());
        grunt_.write(16);
        grunt_.enterGroup();
        grunt_.write(16);
        PackingUtils.packInt(grunt_, this.score.points);
        grunt_.write(16);
        PackingUtils.packLong(grunt_, this.score.time.getTime());
        grunt_.write(16);
        PackingUtils.packString(grunt_, this.score.name);
        grunt_.exitGroup();
    }
    
    @Override
    public final void writeDataV1(GruntOutputStream grunt_) throws IOException {
        // Each field is preceded by packInt(42), the marker the V1 reader checks before scoreType
        // and score; the score entry writes its own fields.
        PackingUtils.packInt(grunt_, 42);
        PackingUtils.packString(grunt_, this.payload);
        PackingUtils.packInt(grunt_, 42);
        PackingUtils.packInt(grunt_, this.scoreType.ordinal());
        PackingUtils.packInt(grunt_, 42);
        this.score.writeDataV1(grunt_);
    }
}
