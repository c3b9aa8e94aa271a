/*
 * Carries two integers, count and total, as the "LifeRingsResponse1" message. The stream
 * constructor reads either the 42 layout, with packed 42 markers between fields after three zero
 * bytes, or the 43 layout, with a shouldReadNext(16, in) check before each field. writeDataV1 and
 * writeData emit those layouts with count first and total second.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class LifeRingsResponse extends GruntMessage {

    public Integer count = 0;
    public Integer total = 0;

    public LifeRingsResponse() {
        super("LifeRingsResponse1");
    }

    public LifeRingsResponse(GruntInputStream in) throws IOException {
        super("LifeRingsResponse1", in);
        // An empty body is V1 with count and total both 0.
        if ( in.available() == 0 ) {
            setVersion( GruntVersion.V1 );
            return;
        }
        int tag = in.read();
        // A non-zero byte among the three after 42 returns with both values at 0 and no version
        // set.
        if ( tag == 42 ) {
            tag = in.read();
            if ( tag != 0 ) {
                return;
            }
            tag = in.read();
            if ( tag != 0 ) {
                return;
            }
            tag = in.read();
            if ( tag != 0 ) {
                return;
            }
            setVersion( GruntVersion.V1 );
            count = PackingUtils.unpackInt( in );
            if ( in.available() == 0 ) {
                return;
            }
            // total is read only when a packed 42 follows count. Otherwise it stays 0.
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            total = PackingUtils.unpackInt( in );
        } else if ( tag == 43 ) {
            if ( in.available() != 0 ) {
                // RETURN here leaves total unread. Another non-READ result skips count but still
                // lets total be read.
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        count = PackingUtils.unpackInt( in );
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        total = PackingUtils.unpackInt( in );
                        break;
                    default:
                        break;
                }
            }
        } else {
            throw new RuntimeException( "Incompatable grunt version '" + tag + "'" );
        }
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // The byte 16 before each int is what the 43 path's shouldReadNext(16, in) checks.
        out.write( 16 );
        PackingUtils.packInt( out, count );
        out.write( 16 );
        PackingUtils.packInt( out, total );
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, count );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, total );
    }
}
