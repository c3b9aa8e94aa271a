package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Push notification client details, readable from the legacy V1 layout or the tagged layout.
 */
public final class PushNotifClientInfoMessage extends GruntMessage {

    public PushNotifClientInfoMessage() {
        super("PushNotifClientInfo1");
    }

    public PushNotifClientInfoMessage(final GruntInputStream in) throws IOException {
        super("PushNotifClientInfo1", in);

        if (in.available() == 0) {
            // If there's no data, assume that it came from Grunt V1, so mark it as a Grunt V1 stream.
            this.setVersion(GruntVersion.V1);
            return;
        }

        // The first byte selects the layout: 42 for legacy, 43 for tagged.
        final int magicNumberOrTag = in.read();

        // 42 followed by three zero bytes marks the legacy V1 layout, 43 the tagged layout
        if (magicNumberOrTag == 42) {
            if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
            this.setVersion(GruntVersion.V1);

        this.token = PackingUtils.unpackString( in );
        // In V1, each field after the first is preceded by 42; if the stream ends or the marker
        // differs, platform stays DEFAULT.
        if ( in.available() == 0 || PackingUtils.unpackInt( in ) != 42 ) {
            return;
        }

        final int platformCoded = PackingUtils.unpackInt( in );
        // Out-of-range ordinals map to DEFAULT.
        this.platform = platformCoded >= 0 && platformCoded < Platform.values().length ? Platform.values()[ platformCoded ] : Platform.DEFAULT;

            }

        } else if (magicNumberOrTag == 43) {
            readGroupedData(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + magicNumberOrTag + "'");
        }
    }

    /**
     * Fields are read in writeData order; once the stream ends, the remaining fields keep their
     * defaults.
     */
    private void readGroupedData(final GruntInputStream in) throws IOException {

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:

        this.token = PackingUtils.unpackString( in );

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







    public String token = "";



    public Platform platform = Platform.DEFAULT;


    @Override
    public final void writeData(final GruntOutputStream out) throws IOException {
        // Each field is preceded by tag 16, and field order must match readGroupedData.
        out.write(16);

        PackingUtils.packString( out, this.token );

    out.write( 16 );

    PackingUtils.packInt( out, this.platform.ordinal() );


    }

    @Override
    public final void writeDataV1(final GruntOutputStream out) throws IOException {
        // The leading 42 and the 42 before platform are the markers the V1 reader expects.
        PackingUtils.packInt( out, 42 );

        PackingUtils.packString( out, this.token );

    PackingUtils.packInt( out, 42 );

    PackingUtils.packInt( out, this.platform.ordinal() );

    }

}
