/*
 * Records a page view as a session id, a Platform, a URL, a referrer and a viewedAt time, carried
 * as the "PageView1" message. The stream constructor checks the first byte. On 42 it verifies
 * three zero bytes and hands off to readFields, which reads the fields in order with a packed 42
 * marker between them. On 43 it reads each field only when shouldReadNext(16, in) says READ.
 * writeDataV1 and writeData produce those two layouts, and all readers and writers share the field
 * order sessionId, platform, url, referrer, viewedAt.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class PageView extends GruntMessage {

    public String sessionId = "";
    public Platform platform = Platform.DEFAULT;
    public String url = "";
    public String referrer = "";
    /**
     * The default time is the epoch (0 ms), which a reader sees whenever the stream ends before
     * viewedAt.
     */
    public Date viewedAt = new Date(0L);

    public PageView() {
        super("PageView1");
    }

    public PageView(GruntInputStream in) throws IOException {
        super("PageView1", in);
        // An empty body is V1 with all five fields at their defaults.
        if ( in.available() == 0 ) {
            setVersion( GruntVersion.V1 );
            return;
        }
        int tag = in.read();
        // If any of the three bytes after 42 is non-zero, the constructor returns without reading
        // fields or setting the version.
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
            // The leading 42 and three zero bytes are already consumed, so optional is true and
            // sessionId is read at once.
            readFields(in, true);
        } else if ( tag == 43 ) {
            if ( in.available() != 0 ) {
                // RETURN stops decoding. Any other non-READ result skips only this field.
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        sessionId = PackingUtils.unpackString( in );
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
                            // Ordinals outside Platform's range, such as -1, become
                            // Platform.DEFAULT.
                            platform = tmp >= 0 && tmp < Platform.values().length ? Platform.values()[tmp] : Platform.DEFAULT;
                        }
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        url = PackingUtils.unpackString( in );
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        referrer = PackingUtils.unpackString( in );
                        break;
                    case RETURN:
                        return;
                }
            }
            if ( in.available() != 0 ) {
                switch ( shouldReadNext( 16, in ) ) {
                    case READ:
                        // The time is stored as epoch milliseconds in a packed long.
                        viewedAt = new Date(PackingUtils.unpackLong( in ));
                        break;
                    default:
                        break;
                }
            }
        } else {
            throw new RuntimeException( "Incompatable grunt version '" + tag + "'" );
        }
    }

    // When the flag is set, the leading 42 marker is not expected before the first field.
    protected final void readFields(GruntInputStream in, boolean optional) throws IOException {
        int tag;
        // When optional is false, a packed 42 is required first. An empty stream or any other
        // value returns before sessionId is touched.
        if ( !optional ) {
            if ( in.available() == 0 ) {
                return;
            }
            tag = PackingUtils.unpackInt( in );
            if ( tag != 42 ) {
                return;
            }
        }
        sessionId = PackingUtils.unpackString( in );
        if ( in.available() == 0 ) {
            return;
        }
        // After each field, an empty stream or a marker other than 42 ends reading, and every
        // later field keeps its current value.
        tag = PackingUtils.unpackInt( in );
        if ( tag != 42 ) {
            return;
        }
        tag = PackingUtils.unpackInt( in );
        platform = tag >= 0 && tag < Platform.values().length ? Platform.values()[tag] : Platform.DEFAULT;
        if ( in.available() == 0 ) {
            return;
        }
        tag = PackingUtils.unpackInt( in );
        if ( tag != 42 ) {
            return;
        }
        url = PackingUtils.unpackString( in );
        if ( in.available() == 0 ) {
            return;
        }
        tag = PackingUtils.unpackInt( in );
        if ( tag != 42 ) {
            return;
        }
        referrer = PackingUtils.unpackString( in );
        if ( in.available() == 0 ) {
            return;
        }
        tag = PackingUtils.unpackInt( in );
        if ( tag != 42 ) {
            return;
        }
        viewedAt = new Date(PackingUtils.unpackLong( in ));
    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // Each byte 16 is the gate that shouldReadNext(16, in) checks on the 43 path. The platform
        // ordinal and viewedAt.getTime() are written as plain numbers.
        out.write( 16 );
        PackingUtils.packString( out, sessionId );
        out.write( 16 );
        PackingUtils.packInt( out, platform.ordinal() );
        out.write( 16 );
        PackingUtils.packString( out, url );
        out.write( 16 );
        PackingUtils.packString( out, referrer );
        out.write( 16 );
        PackingUtils.packLong( out, viewedAt.getTime() );
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // Every field, including sessionId, is preceded by a packed 42.
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, sessionId );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packInt( out, platform.ordinal() );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, url );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packString( out, referrer );
        PackingUtils.packInt( out, 42 );
        PackingUtils.packLong( out, viewedAt.getTime() );
    }
}
