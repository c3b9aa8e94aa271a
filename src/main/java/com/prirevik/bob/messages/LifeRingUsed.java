/*
 * Carries a label, a Platform-typed ringType and a count as a GruntMessage named "LifeRingUsed1".
 * The stream constructor picks one of two layouts by the first byte it reads. 42 selects the V1
 * layout, where every field after the first is preceded by a packed 42 marker. 43 selects a layout
 * where each field is gated by shouldReadNext with the byte 16. writeDataV1 and writeData write
 * those two layouts in the order the constructor reads, so field changes must be made in all three
 * places.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class LifeRingUsed extends GruntMessage {

    public String label = "";
    public Platform ringType = Platform.DEFAULT;
    public Integer count = 0;

    public LifeRingUsed() {
        super("LifeRingUsed1");
    }

    public LifeRingUsed(GruntInputStream in) throws IOException {
        super("LifeRingUsed1", in);
        // An empty body counts as V1 and leaves every field at its declared default.
        if ( in.available() == 0 ) {
            setVersion( GruntVersion.V1 );
            return;
        }
        int tag = in.read();
        // On the 42 path the next three bytes must each be 0. Any other byte returns early with
        // defaults and without calling setVersion.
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
            // A packed value other than 42 here stops decoding, so ringType and count keep their
            // defaults.
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            // Out-of-range ordinals such as -1 fall back to Platform.DEFAULT instead of throwing
            // ArrayIndexOutOfBoundsException.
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
                // RETURN stops decoding. Any other non-READ result skips this field's read and
                // goes on to check the next field.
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
            throw new RuntimeException( "Incompatable grunt version '" + tag + "'" );
        }
    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // Each byte 16 is what shouldReadNext(16, in) expects on the 43 path. The ordinal is
        // written as a plain int, so reordering Platform changes what readers decode.
        out.write( 16 );
        PackingUtils.packString( out, label );
        out.write( 16 );
        PackingUtils.packInt( out, ringType.ordinal() );
        out.write( 16 );
        PackingUtils.packInt( out, count );
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // Unlike the constructor's 42 path, a packed 42 is written before the first field too.
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, label );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, ringType.ordinal() );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, count );
    }
}
