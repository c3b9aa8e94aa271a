/*
 * Reads and writes a record of a string ringId, a reason held as a Platform value and an integer
 * count, in either of two layouts chosen by the first byte of the stream. Byte 42 selects the
 * marker layout of writeDataV1, in which a 42 precedes every field. Byte 43 selects the tagged
 * layout of writeData, in which each field follows a 16 tag. Parsing stops quietly at the first
 * missing field, and any other first byte throws.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;

public final  class LifeRingsAwardedMessage extends GruntMessage {

    public String ringId = "";

    /**
     * Typed as Platform, so reason travels as an ordinal and is decoded with the same bounds check
     * used for platforms elsewhere.
     */
    public Platform reason = Platform.DEFAULT;

    public Integer count = 0;

    /**
     * Constructor used to read data from an input stream
     */
    public LifeRingsAwardedMessage(com.prirevik.grunt.translate.util.GruntInputStream in) throws java.io.IOException {
        super("LifeRingsAwarded1", in);
        // No bytes after the name means a V1 message carrying only defaults.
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
                // Failing the three-zero check returns early; the version is then left unset and
                // every field keeps its default.
                if (in.read() != 0 || in.read() != 0 || in.read() != 0)
                    return;
                setVersion(com.prirevik.grunt.translate.GruntVersion.V1);
                this.ringId = com.prirevik.grunt.translate.util.PackingUtils.unpackString(in);
                // A missing or wrong marker ends parsing; for example, a stream ending after
                // ringId yields reason DEFAULT and count 0.
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                final int valIndex = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                // An index from 0 up to one less than the number of Platform values selects that
                // value; anything else becomes DEFAULT.
                this.reason = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                this.count = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                return;
            }
            case 43:
            {
                if (in.available() != 0)
                {
                    // Only READ consumes the field; on RETURN the constructor exits and the
                    // remaining fields keep their defaults.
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
                            this.reason = (valIndex >= 0 && valIndex < Platform.values().length) ? Platform.values()[valIndex] : Platform.DEFAULT;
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
        // Reached for any version byte besides 42 and 43.
        throw new RuntimeException("Incompatable grunt version '" + version + "'");
    }

    /**
     * Constructor used to initialize a new message
     */
    public LifeRingsAwardedMessage() {
        // Starts from defaults; callers set the public fields before writing.
        super("LifeRingsAwarded1");
    }

    /**
     * Writes the tagged layout read by case 43, in the same field order.
     */
    @Override
    public final void writeData(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.ringId);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.reason.ordinal());
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.count);
    }

    /**
     * Writes the marker layout read by case 42. Changing the order here without changing that case
     * shifts every field.
     */
    @Override
    public final void writeDataV1(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packString(out, this.ringId);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.reason.ordinal());
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.count);
    }

}
