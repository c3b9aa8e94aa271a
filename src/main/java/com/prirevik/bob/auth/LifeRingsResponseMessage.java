/*
 * Carries an integer ring count, an integer wait in seconds and a boolean flag, encoded in one of
 * two layouts that the stream constructor tells apart by its first byte. A 42 selects the marker
 * layout written by writeDataV1, and a 43 selects the 16-tagged layout written by writeData.
 * Fields are read in the order rings, secondsUntilNext, available. Unlike the other message
 * classes here, neither the class nor its write methods are final, so a subclass may change how it
 * is written.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;

public class LifeRingsResponseMessage extends GruntMessage {

    public Integer rings = 0;

    public Integer secondsUntilNext = 0;

    /**
     * Decoded with unpackBoolean in both layouts, and left false when absent.
     */
    public Boolean available = false;

    /**
     * Constructor used to read data from an input stream
     */
    public LifeRingsResponseMessage(com.prirevik.grunt.translate.util.GruntInputStream in) throws java.io.IOException {
        super("LifeRingsResponse1", in);
        // An empty body is accepted as V1 with rings 0, secondsUntilNext 0 and available false.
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
                // Returns early, with the version unset and all three fields at their defaults,
                // unless the 42 is followed by three zero bytes.
                if (in.read() != 0 || in.read() != 0 || in.read() != 0)
                    return;
                setVersion(com.prirevik.grunt.translate.GruntVersion.V1);
                this.rings = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                // A missing marker or the end of the stream stops here, so a body holding only
                // rings gives secondsUntilNext 0 and available false.
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                this.secondsUntilNext = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
                if (in.available() == 0 || com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in) != 42)
                    return;
                this.available = com.prirevik.grunt.translate.util.PackingUtils.unpackBoolean(in);
                return;
            }
            case 43:
            {
                if (in.available() != 0)
                {
                    // READ takes the next value; RETURN quits and leaves the rest at their
                    // defaults.
                    switch (shouldReadNext(16, in))
                    {
                        case READ:
                            this.rings = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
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
                            this.secondsUntilNext = com.prirevik.grunt.translate.util.PackingUtils.unpackInt(in);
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
                            this.available = com.prirevik.grunt.translate.util.PackingUtils.unpackBoolean(in);
                            break;

                        case RETURN:
                            return;
                    }
                }
                return;
            }
        }
        // Any first byte other than 42 or 43 lands here.
        throw new RuntimeException("Incompatable grunt version '" + version + "'");
    }

    /**
     * Constructor used to initialize a new message
     */
    public LifeRingsResponseMessage() {
        super("LifeRingsResponse1");
    }

    /**
     * Writes a 16 tag before each field in the order case 43 reads them.
     */
    @Override
    public void writeData(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.rings);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.secondsUntilNext);
        out.write(16);
        com.prirevik.grunt.translate.util.PackingUtils.packBoolean(out, this.available);
    }

    /**
     * Marker layout matched by case 42, field for field.
     */
    @Override
    public void writeDataV1(com.prirevik.grunt.translate.util.GruntOutputStream out) throws java.io.IOException {
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.rings);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, this.secondsUntilNext);
        com.prirevik.grunt.translate.util.PackingUtils.packInt(out, 42);
        com.prirevik.grunt.translate.util.PackingUtils.packBoolean(out, this.available);
    }

}
