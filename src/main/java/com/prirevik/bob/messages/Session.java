/*
 * Session1 message holding one session's id, platform kind, start and end times and duration in
 * seconds, with two wire layouts. The stream constructor reads a leading version byte. A 42
 * followed by three zero bytes selects the V1 layout, which readBody decodes. A 43 selects the
 * tagged layout that writeData produces, where each field is preceded by 16 and read only when
 * shouldReadNext answers READ. Both readers fill fields in the same fixed order the writers use
 * and stop early when input runs out, so trailing fields keep their defaults. Sessions also calls
 * readBody for each element of a V1 list.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class Session extends GruntMessage {

    public String sessionId;
    /**
     * Stored on the wire as its ordinal, so reordering Platform constants changes the meaning of
     * messages that are already encoded.
     */
    public Platform kind;
    /**
     * Encoded as epoch milliseconds via getTime(), and the default Date(0L) is the epoch itself.
     */
    public Date startTime;
    public Date endTime;
    public Integer durationSeconds;

    /**
     * These defaults matter because the decoding constructor overwrites only the fields it
     * actually finds in the input.
     */
    public Session() {
        super("Session1");
        sessionId = "";
        kind = Platform.DEFAULT;
        startTime = new Date(0L);
        endTime = new Date(0L);
        durationSeconds = Integer.valueOf(0);
    }

    public Session(GruntInputStream inputStream) throws IOException {
        super("Session1", inputStream);
        sessionId = "";
        kind = Platform.DEFAULT;
        startTime = new Date(0L);
        endTime = new Date(0L);
        durationSeconds = Integer.valueOf(0);
        // With nothing left after the base header, the message is taken as V1 with every field at
        // its default.
        if (inputStream.available() == 0)
            setVersion(GruntVersion.V1);
        else {
            int grunt_version = inputStream.read();
            switch (grunt_version) {
                case 42: // '*'
                    // The V1 header is four bytes, 42 then three zeros. readBody is forced because
                    // that leading byte has already been consumed here.
                    if (inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0) {
                        setVersion(GruntVersion.V1);
                        readBody(inputStream, true);
                    }
                    break;

                case 43: // '+'
                    // Each field follows the same pattern: skip when the stream is exhausted, read
                    // the field on READ, and on RETURN leave the constructor with the rest at
                    // their defaults.
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                sessionId = PackingUtils.unpackString(inputStream);
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                int ordinal = PackingUtils.unpackInt(inputStream);
                                // Ordinals outside Platform.values() fall back to DEFAULT rather
                                // than throwing. For example, with three constants both -1 and 3
                                // decode as DEFAULT.
                                kind = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                startTime = new Date(PackingUtils.unpackLong(inputStream));
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                endTime = new Date(PackingUtils.unpackLong(inputStream));
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                durationSeconds = Integer.valueOf(PackingUtils.unpackInt(inputStream));
                                break;
                        }
                    break;

                default:
                    // Any other leading byte is rejected with an unchecked exception, not an
                    // IOException.
                    throw new RuntimeException((new StringBuilder()).append("Incompatable grunt version '").append(grunt_version).append("'").toString());
            }
        }
    }

    // Reads the V1 body; when force is false the leading 42 marker is read from the stream first.
    protected final void readBody(GruntInputStream inputStream, boolean force) throws IOException {
        // When force is false, the stream must still hold data and its first packed int must be 42
        // before anything is read. Each later field is guarded by another packed 42, so a missing
        // or different marker stops decoding and leaves that field and all after it at their
        // defaults.
        if (force || inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
            sessionId = PackingUtils.unpackString(inputStream);
            if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                int ordinal = PackingUtils.unpackInt(inputStream);
                kind = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                    startTime = new Date(PackingUtils.unpackLong(inputStream));
                    if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                        endTime = new Date(PackingUtils.unpackLong(inputStream));
                        if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42)
                            durationSeconds = Integer.valueOf(PackingUtils.unpackInt(inputStream));
                    }
                }
            }
        }
    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // The 16 written before each field is the value the tagged reader passes to
        // shouldReadNext, and the fields must stay in this order to decode.
        out.write(16);
        PackingUtils.packString(out, sessionId);
        out.write(16);
        PackingUtils.packInt(out, kind.ordinal());
        out.write(16);
        PackingUtils.packLong(out, startTime.getTime());
        out.write(16);
        PackingUtils.packLong(out, endTime.getTime());
        out.write(16);
        PackingUtils.packInt(out, durationSeconds);
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // Each field is preceded by a packed 42, matching the markers readBody checks, including
        // the first one when force is false.
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, sessionId);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, kind.ordinal());
        PackingUtils.packInt(out, 42);
        PackingUtils.packLong(out, startTime.getTime());
        PackingUtils.packInt(out, 42);
        PackingUtils.packLong(out, endTime.getTime());
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, durationSeconds);
    }
}
