package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Request for a range of high scores by offset and count, readable from either layout.
 */
public final class LeaderboardRequest extends GruntMessage {

    public LeaderboardRequest() {
        super("RequestHighScores1");
    }

    public LeaderboardRequest(final GruntInputStream in) throws IOException {
        super("RequestHighScores1", in);

        if (in.available() == 0) {
            // If there's no data, assume that it came from Grunt V1, so mark it as a Grunt V1 stream.
            this.setVersion(GruntVersion.V1);
            return;
        }

        final int magicNumberOrTag = in.read();

        // 42 followed by three zero bytes marks the legacy V1 layout, 43 the tagged layout
        if (magicNumberOrTag == 42) {
            if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
            this.setVersion(GruntVersion.V1);

        this.offset = PackingUtils.unpackInt( in );
        // If the stream ends or there is no 42 marker before count, count stays 0.
        if ( in.available() == 0 || PackingUtils.unpackInt( in ) != 42 ) {
            return;
        }

        this.count = PackingUtils.unpackInt( in );

            }

        } else if (magicNumberOrTag == 43) {
            readGroupedData(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + magicNumberOrTag + "'");
        }
    }

    /**
     * Reads offset, then count; a stream that ends early leaves the later field at 0.
     */
    private void readGroupedData(final GruntInputStream in) throws IOException {

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:

        this.offset = PackingUtils.unpackInt( in );

                        break;
                        case RETURN:
                            return;
                    }
                }

                if (in.available() != 0) {
                    switch (shouldReadNext(16, in)) {
                        case READ:

        this.count = PackingUtils.unpackInt( in );

                        break;
                    }
                }

    }







    /**
     * A boxed Integer; a null value would fail when written by packInt.
     */
    public Integer offset = 0;



    public Integer count = 0;


    @Override
    public final void writeData(final GruntOutputStream out) throws IOException {
        // The tag and field order must stay in step with readGroupedData.
        out.write(16);

        PackingUtils.packInt( out, this.offset );

    out.write( 16 );

    PackingUtils.packInt( out, this.count );


    }

    @Override
    public final void writeDataV1(final GruntOutputStream out) throws IOException {
        // Leading marker 42 and separator 42 match what the V1 constructor path checks.
        PackingUtils.packInt( out, 42 );

        PackingUtils.packInt( out, this.offset );

    PackingUtils.packInt( out, 42 );

    PackingUtils.packInt( out, this.count );


    }

}
