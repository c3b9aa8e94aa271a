/*
 * Sessions1 message carrying a list of Session records. The stream constructor reads a version
 * byte and dispatches on it. A 42 with three zero bytes goes to readLegacyData, which reads a size
 * and then decodes each element through Session.readBody. A 43 goes to readGroupedData, which
 * reads the tagged, column-wise layout written by writeData. Both readers check the list size with
 * readSize before allocating. writeDataV1 emits each element through Session.writeDataV1, so the
 * per-element V1 encoding is shared with Session.
 */
package com.prirevik.bob.messages;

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

public final class Sessions extends GruntMessage {

    /**
     * Raw list that must hold only Session instances, because every reader and writer casts its
     * elements to Session.
     */
    public List sessions;

    public Sessions() {
        super("Sessions1");
        sessions = new ArrayList(0);
    }

    public Sessions(GruntInputStream inputStream) throws IOException {
        super("Sessions1", inputStream);
        sessions = new ArrayList(0);
        // Empty remaining input yields a V1 message with an empty list.
        if (inputStream.available() == 0)
            setVersion(GruntVersion.V1);
        else {
            int grunt_version = inputStream.read();
            switch (grunt_version) {
                case 42: // '*'
                    if (inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0) {
                        setVersion(GruntVersion.V1);
                        readLegacyData(inputStream);
                    }
                    break;

                case 43: // '+'
                    readGroupedData(inputStream);
                    break;

                default:
                    throw new RuntimeException((new StringBuilder()).append("Incompatable grunt version '").append(grunt_version).append("'").toString());
            }
        }
    }
    
    // Grouped format: the list size followed by one column per session field.
    private void readGroupedData(GruntInputStream inputStream) throws IOException {
		if (inputStream.available() == 0)
	        return;
		// Unless shouldReadNext answers READ for the group tag, the method returns with the list
		// left empty.
		switch (shouldReadNext(16, inputStream)) {
			case READ:
	        // Group entry and exit must pair with enterGroup/exitGroup in writeData. An early
	        // RETURN also calls exitGroup before leaving.
	        inputStream.enterGroup();
	        int size = readSize(inputStream);
	        sessions = new ArrayList(size);
	        // Every Session starts with its defaults, so any column that is missing, or cut short
	        // by RETURN, leaves those defaults in place for all elements.
	        for (int i = 0; i < size; i++) {
	            Session el = new Session();
	            sessions.add(el);
	        }
	        if (inputStream.available() != 0) {
			switch (shouldReadNext(16, inputStream)) {
			case READ:
                // Columns are read one field at a time across all elements. With two sessions the
                // stream holds both ids, then both kinds, then both start times, and so on.
                for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
                    Session el =  (Session)iterator.next();
                    el.sessionId = PackingUtils.unpackString(inputStream);
                }

                break;
			case RETURN:
				inputStream.exitGroup();
				return;
			}
	        }
	        if (inputStream.available() != 0) {
			switch (shouldReadNext(16, inputStream)) {
			case READ:
				for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
	                Session el =  (Session)iterator.next();
					int ordinal = PackingUtils.unpackInt(inputStream);
					// Uses the same out-of-range fallback to DEFAULT that Session applies.
					el.kind = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
	            }
				break;
			case RETURN:
				inputStream.exitGroup();
				return;
			}
	        }
	        if (inputStream.available() != 0) {
			switch (shouldReadNext(16, inputStream)) {
			case READ:
				for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
	                Session el =  (Session)iterator.next();
	                el.startTime = new Date(PackingUtils.unpackLong(inputStream));
	            }
				break;
			case RETURN:
				inputStream.exitGroup();
				return;
			}
	        }
	        if (inputStream.available() != 0) {
			switch (shouldReadNext(16, inputStream)) {
			case READ:
				for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
	                Session el =  (Session)iterator.next();
	                el.endTime = new Date(PackingUtils.unpackLong(inputStream));
	            }
				break;
			case RETURN:
				inputStream.exitGroup();
				return;
			}
	        }
	        if (inputStream.available() != 0) {
			switch (shouldReadNext(16, inputStream)) {
			case READ:
				for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
	                Session el =  (Session)iterator.next();
	                el.durationSeconds = Integer.valueOf(PackingUtils.unpackInt(inputStream));
	            }
				break;
			case RETURN:
				inputStream.exitGroup();
				return;
			}
	        }
	        inputStream.exitGroup();
	    	break;
	    // Any other answer from shouldReadNext returns before enterGroup, so there is no group to
	    // close.
	    default:
			return;

		}
    }  

    // Each encoded session takes at least one byte, so a valid size never exceeds the remaining input.
    private static int readSize(GruntInputStream inputStream) throws IOException {
        int size = PackingUtils.unpackInt(inputStream);
        // For example, a size of 5 with 3 bytes left, or any negative size, throws IOException
        // before the list is allocated.
        if (size < 0 || size > inputStream.available())
            throw new IOException("Invalid sessions list size " + size);
        return size;
    }

    private void readLegacyData(GruntInputStream inputStream) throws IOException {
        // Unlike the grouped layout, V1 stores each session whole, one after another.
        int size = readSize(inputStream);
        sessions = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            Session el = new Session();
            // force is false, so each element must begin with its own packed 42 marker, as
            // Session.writeDataV1 writes it.
            el.readBody(inputStream, false);
            sessions.add(el);
        }

    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // The 16 and the enterGroup that follows mirror the shouldReadNext and enterGroup calls in
        // readGroupedData, and the size is written inside the group.
        out.write(16);
        out.enterGroup();
        PackingUtils.packInt(out, sessions.size());
        // Each column is written in full across all sessions before the next, in the order
        // readGroupedData expects.
        out.write(16);
        for (Session el : (List<Session>) sessions)
            PackingUtils.packString(out, el.sessionId);

        out.write(16);
        for (Session el : (List<Session>) sessions)
            PackingUtils.packInt(out, el.kind.ordinal());

        out.write(16);
        for (Session el : (List<Session>) sessions)
            PackingUtils.packLong(out, el.startTime.getTime());

        out.write(16);
        for (Session el : (List<Session>) sessions)
            PackingUtils.packLong(out, el.endTime.getTime());

        out.write(16);
        // intValue() is called on each element's duration, so a null durationSeconds throws here.
        for (Session el : (List<Session>) sessions)
            PackingUtils.packInt(out, el.durationSeconds.intValue());

        out.exitGroup();
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt(out, 42);
        // The list size follows a packed 42 marker, and then each session writes its own
        // marker-delimited fields.
        PackingUtils.packInt(out, sessions.size());
        for (Session session : (List<Session>) sessions)
            session.writeDataV1(out);

    }
}
