package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Error message with a retry hint, readable in the current tagged format or V1.
 */
public final class ErrorResponseMessage extends GruntMessage {

    public String message = "";
    public RetryMode retryMode = RetryMode.DEFAULT;


    public ErrorResponseMessage() {
        super("ErrorResponse1");
    }

    /**
     * The same header rules as the other messages apply: 0x2B is tagged, 0x2A plus three zero
     * bytes is V1, and an empty stream keeps the defaults.
     */
    public ErrorResponseMessage(GruntInputStream in) throws IOException {
        super("ErrorResponse1", in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
            return;
        }
        final int header = in.read();
        if (header == 0x2B) {
            // Read message
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        message = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read retryMode (ordinal)
            if (in.available() != 0) {
                // This is the last field, so there is no RETURN case and anything unexpected
                // simply keeps the default.
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ: {
                        int ordinal = PackingUtils.unpackInt(in);
                        // An unknown ordinal falls back to DEFAULT, so values from newer senders
                        // are still read.
                        if (ordinal < 0 || ordinal >= RetryMode.values().length)
                            ordinal = RetryMode.DEFAULT.ordinal();
                        retryMode = RetryMode.values()[ordinal];
                        break;
                    }
                    default:
                        // Not present. Keep default
                        break;
                }
            }
        } else if (header == 0x2A) {
            if (in.read() != 0x00
                    || in.read() != 0x00
                    || in.read() != 0x00) {
                return;
            }
            setVersion(GruntVersion.V1);

            // Read message
            message = PackingUtils.unpackString(in);

            // Read retryMode (ordinal), preceded by a 0x2A marker
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            int ordinal = PackingUtils.unpackInt(in);
            if (ordinal < 0 || ordinal >= RetryMode.values().length)
                ordinal = RetryMode.DEFAULT.ordinal();
            retryMode = RetryMode.values()[ordinal];
        } else {
            throw new RuntimeException("Incompatable grunt version '" + header + "'");
        }
    }


    @Override
    public final void writeData(GruntOutputStream out) throws IOException {

        out.write((byte) 0x10);
        PackingUtils.packString(out, message);

        out.write((byte) 0x10);
        PackingUtils.packInt(out, retryMode.ordinal());
    }

    /**
     * The marker-before-field layout must match the V1 reader in the constructor.
     */
    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.message);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packInt(out, this.retryMode.ordinal());
    }

}
