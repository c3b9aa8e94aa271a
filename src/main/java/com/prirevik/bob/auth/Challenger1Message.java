/*
 * Carries a challenge record of eight fields and converts it to and from a Grunt stream in two
 * layouts. The stream constructor reads a leading version byte to pick a parser. A 42 leads to
 * readFieldsV1, where each field follows a packed int 42 marker. A 43 leads to an inline parser,
 * where each field follows a 16 tag checked by shouldReadNext. writeData and writeDataV1 emit the
 * matching layouts, so each reader and its writer must keep the same field order. Fields left
 * unread keep their initializer defaults.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class Challenger1Message extends GruntMessage {
    //FIELDS
    public String name = "";
    public String description = "";
    public Integer level = 0;
    /**
     * Zero milliseconds, the epoch; written as getTime() and rebuilt with new Date on reading.
     */
    public Date startTime = new Date(0);
    public Integer rank = 0;
    public Integer attempts = 0;
    /**
     * Stored on the wire as its ordinal, so reordering the Rank constants changes how existing
     * data decodes.
     */
    public Rank status = Rank.NONE;
    public Long expiry = 0L;
    
    
    /**
     * Init the class with empty values
     */
    public Challenger1Message() {
        super("Challenger1");
    }
    /**
     * Init the class with the data from the input stream
     */
    public Challenger1Message(GruntInputStream is) throws IOException {
        super("Challenger1", is);
        // An empty stream is accepted as a V1 message with every field at its default.
        if (is.available() == 0) {
            setVersion(GruntVersion.V1);
            return;
        }
        int version = is.read();
        switch (version) {
        case 42: {
                // The three bytes after 42 must all be zero; the && chain stops reading at the
                // first nonzero byte, and then no fields are read and no version is set in this
                // branch. Passing true tells readFieldsV1 that the first marker is already
                // consumed.
                if ((((is.read() == 0) && (is.read() == 0)) 
                        && (is.read() == 0))) {
                    setVersion(GruntVersion.V1);
                    readFieldsV1(is, true);
                }
                break;
            }
        case 43: {
                if (is.available() != 0) {
                    // shouldReadNext decides from the 16 tag whether the next field is present:
                    // READ unpacks it, while RETURN ends the constructor, leaving this and every
                    // later field at its default. The same guard repeats for each field, in
                    // writeData order.
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            name = PackingUtils.unpackString(is);
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            description = PackingUtils.unpackString(is);
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            level = PackingUtils.unpackInt(is);
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            startTime = new Date(PackingUtils.unpackLong(is));
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            rank = PackingUtils.unpackInt(is);
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            attempts = PackingUtils.unpackInt(is);
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            int ord = PackingUtils.unpackInt(is);
                            // Ordinals outside 0 to values().length - 1 decode as NONE instead of
                            // throwing, so for example an ordinal of -1 gives NONE.
                            status = ((ord >= 0) && (ord < Rank.values().length))
                                     ? Rank.values()[ord]
                                     : Rank.NONE;
                            break;
                        }
                    case RETURN: {
                            return;
                        }
                    
                    }
                }
                if (is.available() != 0) {
                    switch (shouldReadNext(16, is)) {
                    case READ: {
                            expiry = PackingUtils.unpackLong(is);
                            break;
                        }
                    // An empty RETURN has the same effect here as the others, since expiry is the
                    // last field and the switch falls to the break.
                    case RETURN: {
                            
                        }
                    
                    }
                }
                break;
            }
        default: {
                // Any other version byte, for example 7, fails the whole read with an unchecked
                // exception.
                throw new RuntimeException(("Incompatable grunt version '" 
                        + version + "'"));
            }
        
        }
    }
    /**
     * Alternative mechanism to read V1
     */
    protected final void readFieldsV1(GruntInputStream is, 
            boolean token) throws IOException 
    {
        // When token is set, the first field's marker has already been consumed
        if (!token && ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)))
                return;
        name = PackingUtils.unpackString(is);
        // Each marker is consumed by unpackInt before it is compared, so a wrong marker is lost
        // from the stream and parsing stops with the remaining fields at their defaults.
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        description = PackingUtils.unpackString(is);
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        level = PackingUtils.unpackInt(is);
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        startTime = new Date(PackingUtils.unpackLong(is));
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        rank = PackingUtils.unpackInt(is);
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        attempts = PackingUtils.unpackInt(is);
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        {
            // Same range check as the version 43 parser: an invalid ordinal maps to NONE.
            int ord = PackingUtils.unpackInt(is);
            status = (((ord >= 0) && (ord < Rank.values().length)))
                     ? Rank.values()[ord]
                     : Rank.NONE;
        }
        if ((is.available() == 0) || (PackingUtils.unpackInt(is) != 42)) return;
        expiry = PackingUtils.unpackLong(is);
    }
    /**
     * Write the data out to the output stream
     */
    public final void writeData(GruntOutputStream os) throws IOException {
        // The single byte 16 before each field is the tag the version 43 parser passes to
        // shouldReadNext; it is written raw with os.write, not packed like the V1 markers.
        os.write(16);
        PackingUtils.packString(os, name);
        os.write(16);
        PackingUtils.packString(os, description);
        os.write(16);
        PackingUtils.packInt(os, level);
        os.write(16);
        PackingUtils.packLong(os, startTime.getTime());
        os.write(16);
        PackingUtils.packInt(os, rank);
        os.write(16);
        PackingUtils.packInt(os, attempts);
        os.write(16);
        // Ordinal rather than name, decoded back through Rank.values() with a fallback to NONE.
        PackingUtils.packInt(os, status.ordinal());
        os.write(16);
        PackingUtils.packLong(os, expiry);
    }
    /**
     * Write the data with the V1 methodology
     */
    public final void writeDataV1(GruntOutputStream os) throws IOException {
        // A packed int 42 marker precedes every field, including the first, which readFieldsV1
        // checks only when token is false.
        PackingUtils.packInt(os, 42);
        PackingUtils.packString(os, name);
        PackingUtils.packInt(os, 42);
        PackingUtils.packString(os, description);
        PackingUtils.packInt(os, 42);
        PackingUtils.packInt(os, level);
        PackingUtils.packInt(os, 42);
        PackingUtils.packLong(os, startTime.getTime());
        PackingUtils.packInt(os, 42);
        PackingUtils.packInt(os, rank);
        PackingUtils.packInt(os, 42);
        PackingUtils.packInt(os, attempts);
        PackingUtils.packInt(os, 42);
        PackingUtils.packInt(os, status.ordinal());
        PackingUtils.packInt(os, 42);
        PackingUtils.packLong(os, expiry);
    }
}
