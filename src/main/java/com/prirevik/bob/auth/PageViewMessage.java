/*
 * Models a page view as a page name, a Platform value, referrer and url strings and a timestamp,
 * and encodes it in two layouts chosen by the first byte. For byte 42 the constructor checks three
 * zero bytes and hands off to readFields, which walks the fields behind 42 markers as writeDataV1
 * writes them. For byte 43 it reads each field after a shouldReadNext check with tag 16, matching
 * writeData. In both, reading stops at the first missing field and the rest keep their defaults.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;

public final  class PageViewMessage extends GruntMessage {

    public String pageName = "";
    public Platform platform = Platform.DEFAULT;
    public String referrer = "";
    public String url = "";
    /**
     * Defaults to Date(0), the epoch, when no timestamp is read; on the wire it travels as getTime
     * milliseconds in a long.
     */
    public java.util.Date timestamp = new java.util.Date(0);

    /**
     * Constructor used to read data from an input stream
     */
    public PageViewMessage(com.prirevik.grunt.translate.util.GruntInputStream in) throws java.io.IOException {
        super("PageView1", in);
        // No bytes after the name gives a V1 message with all defaults.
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
                // Parsing goes on only if all three bytes are zero; otherwise the constructor
                // returns with no version set and every field at its default.
                if (in.read() != 0 || in.read() != 0 || in.read() != 0)
                    return;
                setVersion(com.prirevik.grunt.translate.GruntVersion.V1);
                // With required true, readFields reads pageName at once rather than first
                // consuming a 42 marker; each later field still needs one.
                readFields(in, true);
                return;
            }
            case 43:
            {
                if (in.available() != 0)
                {
                    // shouldReadNext with tag 16 decides each field: READ parses it, and RETURN
                    // exits with the rest at their defaults.
                    switch (shouldReadNext(16, in))
                    {
                        case READ:
                            this.pageName = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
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
                            // Out-of-range ordinals, such as -1, give DEFAULT rather than an
                            // exception.
                            this.platform = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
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
                            this.referrer = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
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
                            this.url = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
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
                            // The long is taken as milliseconds since the epoch, as Date defines
                            // it.
                            this.timestamp = new java.util.Date(com.prirevik.grunt.translate.util.PackingUtils.unpackLong(in));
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
    public PageViewMessage() {
        super("PageView1");
    }

    /**
     * Reads the marker layout into the fields. With required false, it first needs bytes left and
     * a 42 marker before pageName, and returns with nothing changed otherwise. With required true,
     * that first check is skipped because the short-circuit never evaluates the right side. Each
     * later field needs its own marker, so a stream holding pageName, a marker and a platform
     * ordinal, then ending, leaves referrer, url and timestamp at their defaults.
     */
    protected final void readFields(com.prirevik.grunt.translate.util.GruntInputStream in, boolean required) throws java.io.IOException {
        if (!required && (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42))
            return;
        this.pageName = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
        if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
            return;
        final int valIndex = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
        this.platform = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
        if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
            return;
        this.referrer = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
        if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
            return;
        this.url = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
        if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
            return;
        // Same millisecond reading as the tagged layout uses.
        this.timestamp = new java.util.Date(com.prirevik.grunt.translate.util.PackingUtils.unpackLong(in));
    }

    /**
     * Five 16 tags, one before each field, in the order case 43 reads them.
     */
    @Override
    public final void writeData(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.pageName);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.platform.ordinal());
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.referrer);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.url);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packLong(out, this.timestamp.getTime());
    }

    /**
     * The order here must match readFields, and a 42 marker precedes every field, including
     * pageName.
     */
    @Override
    public final void writeDataV1(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.pageName);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.platform.ordinal());
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.referrer);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.url);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packLong(out, this.timestamp.getTime());
    }

}
