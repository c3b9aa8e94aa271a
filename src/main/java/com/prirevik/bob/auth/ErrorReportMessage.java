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
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ErrorReportMessage extends GruntMessage {

    public ErrorReportMessage() {
        super("ErrorReport1");
    }

    /**
     * @param message - A description of the error
     */
    public String message = "";

    /**
     * @param platform - The client platform
     */
    public Platform platform = Platform.DEFAULT;

    /**
     * @param timestamp - The timestamp of the error
     */
    public Date timestamp = new Date(0L);

    /**
     * @param details - Additional details about the error
     */
    public Map details = new HashMap<>(0);

    private void readFieldsV2(GruntInputStream in) throws IOException {
    if (in.available() == 0) { return; }
    switch (shouldReadNext(16, in)) {
    case RETURN:
        return;
    case READ:
        message = PackingUtils.unpackString(in);
        break;
    default:
        break;
    }

    if (in.available() == 0) { return; }
    switch (shouldReadNext(16, in)) {
    case RETURN:
        return;
    case READ:
        int platformLen = PackingUtils.unpackInt(in);
        platform = (platformLen < 0 || platformLen >= Platform.values().length) ? Platform.DEFAULT : Platform.values()[platformLen];
        break;
    default:
        break;
    }

    if (in.available() == 0) { return; }
    switch (shouldReadNext(16, in)) {
    case RETURN:
        return;
    case READ:
        timestamp = new Date(PackingUtils.unpackLong(in));
        break;
    default:
        break;
    }

    if (in.available() == 0) { return; }
    switch (shouldReadNext(16, in)) {
    case READ:
        // all keys are written first, then all values in the same order
        List _l2_details = new ArrayList();
details = new HashMap(0);
_l2_details.add(PackingUtils.unpackInt(in));
List _l2_details_len = new ArrayList();
_l2_details_len.add(new ArrayList());
for (int i = 0; i < (int) _l2_details.get(0); i++) {
String _what_2_details_len = PackingUtils.unpackString(in);
((List) _l2_details_len.get(0)).add(_what_2_details_len);
}
List _l2_details_val = new ArrayList();
_l2_details_val.add(new ArrayList());
for (int i = 0; i < (int) _l2_details.get(0); i++) {
String _what_2_details_val = PackingUtils.unpackString(in);
((List) _l2_details_val.get(0)).add(_what_2_details_val);
}
for (int i = 0; i < (int) _l2_details.get(0); i++) {
details.put(((List) _l2_details_len.get(0)).get(i), ((List) _l2_details_val.get(0)).get(i));
}
        break;
    default:
        break;
    }

    }

    protected final void readFields(GruntInputStream in, boolean checkSentinel) throws IOException {
        // when the flag is set the leading 42 marker has already been consumed
        if (!checkSentinel && (in.available() == 0 || PackingUtils.unpackInt(in) != 42)) {
            return;
        }

        message = PackingUtils.unpackString(in);

        if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
        int platformLen = PackingUtils.unpackInt(in);
        platform = (platformLen < 0 || platformLen >= Platform.values().length) ? Platform.DEFAULT : Platform.values()[platformLen];

        if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
        timestamp = new Date(PackingUtils.unpackLong(in));

        if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
        int detailsCount = PackingUtils.unpackInt(in);
details = new HashMap(Math.max(0, Math.min(detailsCount, in.available())));
for (int i = 0; i < detailsCount; i++) {
String l2_key = PackingUtils.unpackString(in);
String l2_value = PackingUtils.unpackString(in);
details.put(l2_key, l2_value);
}
    }

@Override
public final void writeData(GruntOutputStream _out) throws IOException {
_out.write(16);
PackingUtils.packString(_out, message);
_out.write(16);
PackingUtils.packInt(_out, platform.ordinal());
_out.write(16);
PackingUtils.packLong(_out, timestamp.getTime());
_out.write(16);
PackingUtils.packInt(_out, details.size());
Map _l2_details = new HashMap();
_l2_details.put(details, new ArrayList<String>());
for (Object _each_details : details.keySet()) {
PackingUtils.packString(_out, (String) _each_details);
((List<String>) _l2_details.get(details)).add((String) _each_details);
}
for (String _what_details : (List<String>) _l2_details.get(details)) {
PackingUtils.packString(_out, (String) details.get(_what_details));
}
}

@Override
public final void writeDataV1(GruntOutputStream _out) throws IOException {
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, message);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, platform.ordinal());
PackingUtils.packInt(_out, 42);
PackingUtils.packLong(_out, timestamp.getTime());
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, details.size());
for (Map.Entry _each1_details : (Set<Map.Entry>) details.entrySet()) {
PackingUtils.packString(_out, (String) _each1_details.getKey());
PackingUtils.packString(_out, (String) _each1_details.getValue());
}
}
public ErrorReportMessage(GruntInputStream in) throws IOException {
        super("ErrorReport1", in);

        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int startByte = in.read();
            if (startByte == 42) {
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    this.readFields(in, true);
                }
            } else if (startByte == 43) {
                this.readFieldsV2(in);            
            } else {
                throw new RuntimeException("Incompatable grunt version '" + startByte + "'");
            }
        }
    }
}
