package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Request for a player's life rings, tagged with the client platform.
 */
public final class RequestYourLifeRingsMessage extends GruntMessage {

    public RequestYourLifeRingsMessage() {
        super("RequestYourLifeRings1");
    }

    public RequestYourLifeRingsMessage(final GruntInputStream in) throws IOException {
        super("RequestYourLifeRings1", in);

        if (in.available() == 0) {
            // If there's no data, assume that it came from Grunt V1, so mark it as a Grunt V1 stream.
            this.setVersion(GruntVersion.V1);
            return;
        }

        final int magicNumberOrTag = in.read();

        // 42 followed by three zero bytes marks the legacy V1 layout, 43 the tagged layout
        if (magicNumberOrTag == 42) {
            // 42 without three zero bytes after it leaves every field at its default.
            if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
            this.setVersion(GruntVersion.V1);

        this.playerId = PackingUtils.unpackString( in );
        // Platform is read only when the 42 separator is present; otherwise it stays DEFAULT.
        if ( in.available() == 0 || PackingUtils.unpackInt( in ) != 42 ) {
            return;
        }

        final int platformCoded = PackingUtils.unpackInt( in );
        // Ordinals outside the Platform range map to DEFAULT.
        this.platform = platformCoded >= 0 && platformCoded < Platform.values().length ? Platform.values()[ platformCoded ] : Platform.DEFAULT;

            }

        } else if (magicNumberOrTag == 43) {
            readGroupedData(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + magicNumberOrTag + "'");
        }
    }

    /**
     * Fields are read in writeData order; a stream that ends early leaves the rest at their
     * defaults.
     */
    private void readGroupedData(final GruntInputStream in) throws IOException {

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:

        this.playerId = PackingUtils.unpackString( in );

                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:

        final int platformCoded = PackingUtils.unpackInt( in );
        this.platform = platformCoded >= 0 && platformCoded < Platform.values().length ? Platform.values()[ platformCoded ] : Platform.DEFAULT;

                        break;
                    }
                }

    }







    public String playerId = "";



    public Platform platform = Platform.DEFAULT;


    @Override
    public final void writeData(final GruntOutputStream out) throws IOException {
        // Tag 16 precedes each field, and the order must match readGroupedData.
        out.write(16);

        PackingUtils.packString( out, this.playerId );

    out.write( 16 );

    PackingUtils.packInt( out, this.platform.ordinal() );


    }

    @Override
    public final void writeDataV1(final GruntOutputStream out) throws IOException {
        // Markers of 42 frame the V1 layout the constructor expects.
        PackingUtils.packInt( out, 42 );

        PackingUtils.packString( out, this.playerId );

    PackingUtils.packInt( out, 42 );

    PackingUtils.packInt( out, this.platform.ordinal() );

    }

}
