/*
 * A message that carries one string, uRL, with a reader and a writer for each of two wire layouts.
 * The decoding constructor picks the layout from the next byte: no bytes left gives an empty V1
 * message, 42 plus three zero bytes gives the separator layout, 43 gives the tagged one, and
 * anything else throws.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ButtonURL extends GruntMessage {

    /**
     * The full name of this class
     */
    private static final String FULL_NAME = "ButtonURL1";

    // Constructors
    public ButtonURL() {
        super("ButtonURL1");
    }

    public ButtonURL(final GruntInputStream buffer) throws IOException {
        super("ButtonURL1", buffer);
        if (buffer.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int v = buffer.read();
            if (v == 42) {
                // If any of the three bytes is nonzero, no version is set and uRL stays empty.
                if ((buffer.read() == 0) && (buffer.read() == 0) && (buffer.read() == 0)) {
                    setVersion(GruntVersion.V1);
                    // Passing true makes innerReadV1 read uRL without first checking for a
                    // separator int.
                    innerReadV1(buffer, true);
                }
            } else if (v == 43) {
                innerRead(buffer);
            } else {
                throw new RuntimeException("Incompatable grunt version '" + v + "'");
            }
        }
    }

    // The button URL
    public String uRL = "";

    /**
     * uRL is set only when bytes remain and shouldReadNext with tag 16 returns READ; otherwise it
     * stays empty.
     */
    protected void innerRead(final GruntInputStream buffer) throws IOException {
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.uRL = PackingUtils.unpackString(buffer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With firstFieldRead false, uRL is read only if bytes remain and the next int is 42.
     */
    protected void innerReadV1(final GruntInputStream buffer, final boolean firstFieldRead) throws IOException {
        if (firstFieldRead || ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42))) {
            this.uRL = PackingUtils.unpackString(buffer);
        }
    }

    /**
     * Byte 16 is the tag innerRead checks before uRL.
     */
    public void writeData(final GruntOutputStream buffer) throws IOException {
        buffer.write(16);
        PackingUtils.packString(buffer, this.uRL);
    }

    /**
     * The int 42 is the separator innerReadV1 expects before uRL.
     */
    public void writeDataV1(final GruntOutputStream buffer) throws IOException {
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.uRL);
    }
}
