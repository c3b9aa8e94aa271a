package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Message holding a list of ErrorReportMessage entries, written column-wise in the current format and
 * entry-by-entry in the V1 format.
 */
public final class ErrorReportsMessage extends GruntMessage {

    public List reports = new ArrayList(0);


    public ErrorReportsMessage() {
        super("ErrorReports1");
    }

    /**
     * Header byte selects the format: 0x2B is the current tagged format, 0x2A is V1 and must be
     * followed by three zero bytes. An empty stream leaves the defaults and marks the message V1.
     */
    public ErrorReportsMessage(GruntInputStream in) throws IOException {
        super("ErrorReports1", in);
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
                // A bad V1 padding byte means the stream is corrupt.
                throw new IOException("Invalid V1 header padding");
            }
            setVersion(GruntVersion.V1);
            readDataV1(in);
        } else {
            // Any other header fails with an unchecked exception rather than an IOException.
            throw new RuntimeException("Incompatable grunt version '" + header + "'");
        }
    }

    /**
     * Reads the reports group. The count comes first, then each field as one column covering every
     * report, so every column must have exactly the count's number of values.
     */
    private void readData(GruntInputStream in) throws IOException {
        // Read all fields in group
        if (in.available() == 0)
            return;
        switch (shouldReadNext((byte)0x10, in)) {
            case READ:
                break;
            default:
                // Not present. Keep default
                return;
        }
        in.enterGroup();

        // The count is bounded by available bytes, so a corrupt count fails before a huge list is
        // allocated.
        int listElements0 = readElementCount(in);
        reports = new ArrayList(listElements0);

        // Placeholder reports are created up front so each column below can fill one field across
        // all of them in order.
        for (int i0 = 0; i0 < listElements0; i0++) {
        	ErrorReportMessage e0 = new ErrorReportMessage();
        	reports.add(e0);
        }

        // Read message
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
                        e1.message = PackingUtils.unpackString(in);
                    }
                    break;
                // Returning here skips exitGroup, so the group is left open for the caller to
                // handle.
                case RETURN:
                    // Return immediately, leaving the group open
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }

        // Read platform (ordinal)
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
                        int ordinal = PackingUtils.unpackInt(in);
                        // An out-of-range ordinal falls back to Platform.DEFAULT instead of
                        // failing the whole read.
                        if (ordinal < 0 || ordinal >= Platform.values().length)
                            ordinal = Platform.DEFAULT.ordinal();
                        e1.platform = Platform.values()[ordinal];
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

        // Read timestamp
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ:
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
                        e1.timestamp = new Date(PackingUtils.unpackLong(in));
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

        // Read details: all sizes, then all keys, then all values
        if (in.available() != 0) {
            switch (shouldReadNext((byte)0x10, in)) {
                case READ: {
                    List       mapElements = new ArrayList();
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
                        // Every report's map is replaced even when its size is zero, so an empty
                        // map is always present after this column is read.
                        e1.details = new HashMap(0);
                        mapElements.add(readElementCount(in));
                    }

                    List         keys = new ArrayList();
                    int index = 0;
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        it1.next();
                        keys.add(new ArrayList());
                        int mapElements1 = (Integer) mapElements.get(index);
                        for (int i1 = 0; i1 < mapElements1; i1++)  {
                            String e2 = PackingUtils.unpackString(in);
                            ((List) keys.get(index)).add(e2);
                        }
                        index++;
                    }

                    List          values = new ArrayList();
                    index = 0;
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        it1.next();
                        values.add(new ArrayList());
                        int mapElements1 = (Integer) mapElements.get(index);
                        for (int i1 = 0; i1 < mapElements1; i1++)  {
                            String e2 = PackingUtils.unpackString(in);
                            ((List) values.get(index)).add(e2);
                        }
                        index++;
                    }

                    index = 0;
                    for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
                        ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
                        List             keys1 = (List) keys.get(index);
                        List             values1 = (List) values.get(index);
                        int mapElements1 = (Integer) mapElements.get(index);
                        // A repeated key within one report keeps only the last value, so the map
                        // can end up smaller than its written size.
                        for (int i1 = 0; i1 < mapElements1; i1++)
                            e1.details.put(keys1.get(i1), values1.get(i1));
                        index++;
                    }
                    break;
                }
                case RETURN:
                    // Return immediately, leaving the group open
                    return;
                default:
                    // Not present. Keep default
                    break;
            }
        }
        // Only reached when all columns were read or absent; early RETURN paths never exit the
        // group.
        in.exitGroup();
    }

    /**
     * Rejects negative counts and counts larger than the remaining bytes. Every element needs at
     * least one byte, so a larger count cannot be valid.
     */
    private static int readElementCount(GruntInputStream in) throws IOException {
        int count = PackingUtils.unpackInt(in);
        if (count < 0 || count > in.available())
            throw new IOException("Invalid element count " + count);
        return count;
    }

    /**
     * V1 layout is a count followed by each report's own fields in sequence.
     */
    private void readDataV1(GruntInputStream in) throws IOException {
    	int listElements = readElementCount(in);
		reports = new ArrayList(listElements);
		for (int j = 0; j < listElements; j++) {
			ErrorReportMessage e = new ErrorReportMessage();
			e.readFields(in, false);
			reports.add(e);
		}
    }


    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        out.write((byte) 0x10);
        out.enterGroup();

        PackingUtils.packInt(out, reports.size());

        out.write((byte) 0x10);
        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            PackingUtils.packString(out, e1.message);
        }

        out.write((byte) 0x10);
        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            // Platform is written as an ordinal, so reordering Platform constants changes what
            // older readers decode.
            PackingUtils.packInt(out, e1.platform.ordinal());
        }

        out.write((byte) 0x10);
        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            PackingUtils.packLong(out, e1.timestamp.getTime());
        }

        out.write((byte) 0x10);
        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            PackingUtils.packInt(out, e1.details.size());
        }

        // Keys are remembered per details map so that the values are written in the same order as
        // their keys. A second iteration of the map is not relied upon to match the first.
        Map  keys = new IdentityHashMap();
        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            keys.put(e1.details, new ArrayList());
            for (Iterator it2 = e1.details.keySet().iterator(); it2.hasNext(); ) {
                String e2 = (String) it2.next();
                PackingUtils.packString(out, e2);
                ((List) keys.get(e1.details)).add(e2);
            }
        }

        for (Iterator it1 = reports.iterator(); it1.hasNext(); ) {
            ErrorReportMessage e1 = (ErrorReportMessage) it1.next();
            for (Iterator it2 = ((List) keys.get(e1.details)).iterator(); it2.hasNext(); ) {
                String e2 = (String) it2.next();
                PackingUtils.packString(out, (String) e1.details.get(e2));
            }
        }
        out.exitGroup();
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // 0x2A is written with packInt, so the reader's single-byte 0x2A check plus three zero
        // bytes must match how packInt encodes it.
        PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packInt(out, this.reports.size());
		for (Iterator it = this.reports.iterator(); it.hasNext(); ((ErrorReportMessage)it.next()).writeDataV1(out));
    }

}
