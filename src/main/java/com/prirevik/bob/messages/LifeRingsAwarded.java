/*
 * Holds a label, a Platform-typed ringType and a count under the message name "LifeRingsAwarded1",
 * with the same field set and wire handling as LifeRingUsed. Reading branches on the first byte.
 * On 42 it checks three zero bytes and then reads fields separated by packed 42 markers. On 43 it
 * asks shouldReadNext(16, in) before each field. The two writers emit those layouts field for
 * field, so the reader and writers must stay in the same order.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class LifeRingsAwarded extends GruntMessage {

    public String label = "";
    public Platform ringType = Platform.DEFAULT;
    public Integer count = 0;

    public LifeRingsAwarded() {
        super("LifeRingsAwarded1");
    }

    public LifeRingsAwarded(GruntInputStream in) throws IOException {
        super("LifeRingsAwarded1", in);
        // No body bytes at all means V1 with every field left at its default.
        if ( in.available() == 0 ) {
            setVersion( GruntVersion.V1 );
            return;
        }
        int tag = in.read();
        // If any of the three bytes after 42 is non-zero, construction ends quietly with defaults
        // and no version set.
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
            label = PackingUtils.unpackString( in );
            if ( in.available() == 0 ) {
                return;
            }
            // Fields after the first need a matching 42 marker, and a mismatch leaves the
            // remaining fields at their defaults.
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            // An unknown ordinal, for example -1, maps to Platform.DEFAULT.
            ringType = tag >= 0 && tag < Platform.values().length ? Platform.values()[tag] : Platform.DEFAULT;
            if ( in.available() == 0 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            count = PackingUtils.unpackInt( in );
        } else if ( tag == 43 ) {
            if ( in.available() != 0 ) {
                // Only RETURN ends decoding. A result that is neither READ nor RETURN skips the
                // label but still tries the following fields.
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        label = PackingUtils.unpackString( in );
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        {
                        	int tmp = PackingUtils.unpackInt( in );
                            ringType = tmp >= 0 && tmp < Platform.values().length ? Platform.values()[tmp] : Platform.DEFAULT;
                        }
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        count = PackingUtils.unpackInt( in );
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A first byte other than 42 or 43 makes the message unreadable, and the byte value is
            // reported in the exception text.
            throw new RuntimeException( "Incompatable grunt version '" + tag + "'" );
        }
    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // The single byte 16 before each field matches the constructor's shouldReadNext(16, in)
        // checks. ringType travels as its ordinal.
        out.write( 16 );
        PackingUtils.packString( out, label );
        out.write( 16 );
        PackingUtils.packInt( out, ringType.ordinal() );
        out.write( 16 );
        PackingUtils.packInt( out, count );
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // A packed 42 goes before every field, including the first.
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, label );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, ringType.ordinal() );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, count );
    }
}
