package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Message that carries a label, a ring type, a count and a claimed flag. It is decoded from either
 * of two layouts, chosen by the first byte after the base header.
 */
public final class LifeRingFoundMessage extends GruntMessage {

    public String label = "";
    public Platform ringType = Platform.DEFAULT;
    public Integer count = 0;
    public Boolean claimed = false;

    /**
     * The name string must match the key registered in MessageFactory, or incoming copies of this
     * message will not be dispatched here.
     */
    public LifeRingFoundMessage() {
        super("LifeRingFound1");
    }

    public LifeRingFoundMessage(GruntInputStream in) throws IOException {
        super("LifeRingFound1", in);
        // An empty body leaves every field at its default and marks the message as V1.
        if ( in.available() == 0 ) {
            setVersion( GruntVersion.V1 );
            return;
        }
        // A first byte of 42 selects the V1 layout, 43 the tagged layout, and anything else
        // throws.
        int tag = in.read();
        if ( tag == 42 ) {
            // V1 requires three zero bytes after the 42. Any other byte stops decoding with the
            // defaults kept and no version set.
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
            // In V1, each field after the first is preceded by a packed 42. A missing marker or an
            // exhausted stream ends decoding, so trailing fields keep their defaults.
            if ( in.available() == 0 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            // An out-of-range ordinal, such as -1 or a value added by a newer sender, falls back
            // to DEFAULT instead of throwing.
            ringType = tag >= 0 && tag < Platform.values().length ? Platform.values()[tag] : Platform.DEFAULT;
            if ( in.available() == 0 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            count = PackingUtils.unpackInt( in );
            if ( in.available() == 0 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
            claimed = PackingUtils.unpackBoolean( in );
        } else if ( tag == 43 ) {
            // In the tagged layout, each field is guarded by a 16 marker that shouldReadNext
            // checks. Its RETURN result stops decoding, and fields already read keep their values.
            if ( in.available() != 0 ) {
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
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        claimed = PackingUtils.unpackBoolean( in );
                        break;
                    case RETURN:
                        return;
                }
            }
        } else {
            throw new RuntimeException( "Incompatable grunt version '" + tag + "'" );
        }
    }

    /**
     * Field order here must match the tagged reader. label, ringType, count and claimed are each
     * preceded by 16.
     */
    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        out.write( 16 );
        PackingUtils.packString( out, label );
        out.write( 16 );
        PackingUtils.packInt( out, ringType.ordinal() );
        out.write( 16 );
        PackingUtils.packInt( out, count );
        out.write( 16 );
        PackingUtils.packBoolean( out, claimed );
    }

    /**
     * Field order here must match the V1 reader, and every field, the first included, is preceded
     * by a packed 42.
     */
    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, label );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, ringType.ordinal() );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, count );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packBoolean( out, claimed );
    }
}
