/*
 * Holds a string ringId, a Platform source and an integer count, and reads or writes them in two
 * layouts. The stream constructor picks the layout by the first byte. A 42 means the layout
 * writeDataV1 produces, with a 42 marker before each field, and a 43 means the one writeData
 * produces, with a 16 tag before each field. Reading stops at the first field that is absent, and
 * unread fields keep their defaults.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;

public final  class LifeRingUsedMessage extends GruntMessage {

    /**
     * These defaults survive any early stop in parsing, so a partial message still carries these
     * values.
     */
    public String ringId = "";

    public Platform source = Platform.DEFAULT;

    public Integer count = 0;

    /**
     * Constructor used to read data from an input stream
     */
    public LifeRingUsedMessage(com.prirevik.grunt.translate.util.GruntInputStream in) throws java.io.IOException {
        super("LifeRingUsed1", in);
        // A body with no bytes is taken as a V1 message with all defaults.
        if (in.available() == 0)
        {
            setVersion(com.prirevik.grunt.translate.GruntVersion.V1);
            return;
        }
        final int version = in.read();
        switch (version)
        {
            case 42:
            {
                // The 42 must be followed by three zero bytes. If not, the constructor returns
                // with no version set and every field at its default.
                if (in.read() != 0 || in.read() != 0 || in.read() != 0)
                    return;
                setVersion(com.prirevik.grunt.translate.GruntVersion.V1);
                this.ringId = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
                // Each later field needs bytes left and a 42 marker ahead of it, so a stream that
                // ends after ringId leaves source at DEFAULT and count at 0.
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                final int valIndex = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                // An ordinal outside the Platform values, such as -1, falls back to DEFAULT rather
                // than throwing.
                this.source = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                this.count = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                return;
            }
            case 43:
            {
                if (in.available() != 0)
                {
                    // Asked with tag 16 before each field: READ reads the field, and RETURN ends
                    // the constructor and leaves later fields at their defaults.
                    switch (shouldReadNext(16, in))
                    {
                        case READ:
                            this.ringId = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
                            break;

                        case RETURN:
                            return;
                    }
                }
                if (in.available() != 0)
                {
                    switch (shouldReadNext(16, in))
                    {
                        case READ:
                        {
                            final int valIndex = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                            this.source = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
                            break;
                        }

                        case RETURN:
                            return;
                    }
                }
                if (in.available() != 0)
                {
                    switch (shouldReadNext(16, in))
                    {
                        case READ:
                            this.count = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                            break;

                        case RETURN:
                            return;
                    }
                }
                return;
            }
        }
        throw new RuntimeException("Incompatable grunt version '" + version + "'");
    }

    /**
     * Constructor used to initialize a new message
     */
    public LifeRingUsedMessage() {
        super("LifeRingUsed1");
    }

    /**
     * Order must match case 43: a 16 tag, then ringId, the source ordinal and count. Reordering
     * Platform constants changes which value a reader decodes.
     */
    @Override
    public final void writeData(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.ringId);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.source.ordinal());
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.count);
    }

    /**
     * Mirrors case 42, which expects a 42 marker before each field after ringId.
     */
    @Override
    public final void writeDataV1(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.ringId);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.source.ordinal());
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.count);
    }

}
