package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

/**
 * Sent by the heartbeat thread every heartbeat delay to keep the connection to the payment server alive. It has no
 * fields: only the header is checked, and both write methods emit no body.
 */
public final class HeartBeat extends GruntMessage {

    public HeartBeat() {
        super("HeartBeat1");
    }

    public HeartBeat(final GruntInputStream buffer) throws IOException {
        super("HeartBeat1", buffer);
        if (buffer.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int v = buffer.read();
            if (v == 42) {
                if ((buffer.read() == 0) && (buffer.read() == 0) && (buffer.read() == 0)) {
                    setVersion(GruntVersion.V1);
                }
            } else if (v != 43) {
                throw new RuntimeException("Incompatable grunt version '" + v + "'");
            }
        }
    }

    @Override
    public void writeData(final GruntOutputStream buffer) {
    }

    @Override
    public void writeDataV1(final GruntOutputStream buffer) {
    }
}
