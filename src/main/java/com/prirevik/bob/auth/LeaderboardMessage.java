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
 * The response for a request for high scores.
 */
public final class LeaderboardMessage extends GruntMessage {

    /**
     * Boxed Integer; unboxed when packed, so setting it to null makes writing fail.
     */
    public Integer total = 0;
    public List entries = new ArrayList(0);


    public LeaderboardMessage() {
        super("HighScoresResponse1");
    }

    public LeaderboardMessage(GruntInputStream in) throws IOException {
        super("HighScoresResponse1", in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
            return;
        }
        final int header = in.read();
        if (header == 0x2B) {
        	readData(in);
        } else if (header == 0x2A) {
        	if (in.read() != 0x00
                    || in.read() != 0x00
                    || in.read() != 0x00) {
                return;
            }
            setVersion(GruntVersion.V1);
            readDataV1(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + header + "'");
        }
        
    }

    /**
     * The total comes first, outside the group, then the entries group: the count followed by the
     * score, date, name, sequence and note columns.
     */
    private void readData(GruntInputStream in) throws IOException {
        // Read total
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    total = PackingUtils.unpackInt(in);
                    break;
                case RETURN:
                    // Return immediately
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }

        // Read entries group
        if (in.available() == 0)
            return;
        // If the group tag is missing, the entries list keeps its default and the group is never
        // entered.
        switch (shouldReadNext((byte)0x10, in)) {
            case READ:
                break;
            default:
                // Not present. Keep default
                return;
        }
        in.enterGroup();
        
        // The count is bounded by the remaining bytes before the list is sized.
        int listElements = readElementCount(in);
		entries = new ArrayList(listElements);
		for (int i = 0; i < listElements; i++) {
			Score e = new Score();
			entries.add(e);
		}

        // Read scores
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    	Score e = (Score) it.next();
                        e.score = PackingUtils.unpackInt(in);
                    }
                    break;
                // Returning here leaves the group open without exitGroup.
                case RETURN:
                    // Return immediately, leaving the group open
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }

        // Read dates
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    	Score e = (Score) it.next();
                        e.date = new Date(PackingUtils.unpackLong(in));
                    }
                    break;
                case RETURN:
                    // Return immediately, leaving the group open
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }

        // Read names
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    	Score e = (Score) it.next();
                        e.playerName = PackingUtils.unpackString(in);
                    }
                    break;
                case RETURN:
                    // Return immediately, leaving the group open
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }

        // Read sequences
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    	Score e = (Score) it.next();
                        e.sequence = PackingUtils.unpackLong(in);
                    }
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }

        // Read notes
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    	Score e = (Score) it.next();
                        e.note = PackingUtils.unpackString(in);
                    }
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        in.exitGroup();
    }
    
    private static int readElementCount(GruntInputStream in) throws IOException {
        int count = PackingUtils.unpackInt(in);
        if (count < 0 || count > in.available())
            throw new IOException("Invalid element count " + count);
        return count;
    }

    /**
     * In V1, the total is always present. Entries follow only after a 0x2A marker, each reading
     * its own fields.
     */
    private void readDataV1(GruntInputStream in) throws IOException {
    	this.total = PackingUtils.unpackInt(in);
    	
    	// Entries follow only after a 0x2A marker
    	if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
    		return;
    	
    	int listElements = readElementCount(in);
		entries = new ArrayList(listElements);
		for (int i = 0; i < listElements; i++) {
			Score e = new Score();
			e.readV1Fields(in, false);
			entries.add(e);
		}
    }


    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        out.write((byte) 0x10);
        PackingUtils.packInt(out, total);

        out.write((byte) 0x10);
        out.enterGroup();
        
        PackingUtils.packInt(out, this.entries.size());
        
		out.write((byte) 0x10);
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			Score e = (Score) it.next();
		    PackingUtils.packInt(out, e.score);
		}

		out.write((byte) 0x10);
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			Score e = (Score) it.next();
		    PackingUtils.packLong(out, e.date.getTime());
		}
		
		out.write((byte) 0x10);
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			Score e = (Score) it.next();
		    PackingUtils.packString(out, e.playerName);
		}

		out.write((byte) 0x10);
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			Score e = (Score) it.next();
		    PackingUtils.packLong(out, e.sequence);
		}

		out.write((byte) 0x10);
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			Score e = (Score) it.next();
		    PackingUtils.packString(out, e.note);
		}
		out.exitGroup();
    }
    
    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
    	// This marker sequence must match readDataV1: the total, a 0x2A marker, then the count and
    	// each entry.
    	PackingUtils.packInt(out, 0x2A);
        PackingUtils.packInt(out, this.total);
        PackingUtils.packInt(out, 0x2A);
        
        PackingUtils.packInt(out, this.entries.size());
        for (Iterator it = this.entries.iterator(); it.hasNext(); ((Score)it.next()).writeDataV1(out));
    }

}
