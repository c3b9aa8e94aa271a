package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Grunt-compatible Facebook user info.
 */
public final class FacebookInfo extends GruntMessage {

    public String facebookId = "";
    /**
     * Uses the Platform enum and is serialized by its ordinal.
     */
    public Platform visibility = Platform.DEFAULT;
    public String name = "";
    public String email = "";
    public String locale = "";
    public String timezone = "";
    public String gender = "";
    public String birthday = "";
    public Date lastUpdated = new Date(0L);
    public String pictureUrl = "";


    public FacebookInfo() {
        super("FacebookInfo1");
    }

    /**
     * Header 0x2B reads tagged fields in order; each may be absent, keeping its default. A RETURN
     * result stops reading, and later fields keep their defaults.
     */
    public FacebookInfo(GruntInputStream in) throws IOException {
        super("FacebookInfo1", in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
            return;
        }
        final int header = in.read();
        if (header == 0x2B) {
            // Read facebookId
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        facebookId = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read visibility (ordinal)
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ: {
                        int ordinal = PackingUtils.unpackInt(in);
                        // An out-of-range ordinal maps to Platform.DEFAULT rather than throwing.
                        if (ordinal < 0 || ordinal >= Platform.values().length)
                            ordinal = Platform.DEFAULT.ordinal();
                        visibility = Platform.values()[ordinal];
                        break;
                    }
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read name
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        name = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read email
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        email = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read locale
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        locale = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read timezone
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        timezone = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read gender
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        gender = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read birthday
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        birthday = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read lastUpdated
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        // The date is carried as epoch milliseconds; the default Date(0) stays
                        // when the field is absent.
                        lastUpdated = new Date(PackingUtils.unpackLong(in));
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read pictureUrl
            if (in.available() != 0) {
                // This is the last field, so it has no RETURN case.
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        pictureUrl = PackingUtils.unpackString(in);
                        break;
                    default:
                        // Not present. Keep default
                        break;
                }
            }
        } else if (header == 0x2A) {
            if (in.read() != 0x00
                    || in.read() != 0x00
                    || in.read() != 0x00) {
                // A mismatched V1 padding byte stops silently with all defaults and no version
                // set.
                return;
            }
            setVersion(GruntVersion.V1);

            // Read facebookId
            facebookId = PackingUtils.unpackString(in);

            // Each following field is preceded by a 0x2A marker
            // Read visibility (ordinal)
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            int ordinal = PackingUtils.unpackInt(in);
            if (ordinal < 0 || ordinal >= Platform.values().length)
                ordinal = Platform.DEFAULT.ordinal();
            visibility = Platform.values()[ordinal];

            // Read name
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            name = PackingUtils.unpackString(in);

            // Read email
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            email = PackingUtils.unpackString(in);

            // Read locale
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            locale = PackingUtils.unpackString(in);

            // Read timezone
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            timezone = PackingUtils.unpackString(in);

            // Read gender
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            gender = PackingUtils.unpackString(in);

            // Read birthday
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            birthday = PackingUtils.unpackString(in);

            // Read lastUpdated
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            lastUpdated = new Date(PackingUtils.unpackLong(in));

            // Read pictureUrl
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            pictureUrl = PackingUtils.unpackString(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + header + "'");
        }
    }


    @Override
    public final void writeData(GruntOutputStream out) throws IOException {

        out.write((byte) 0x10);
        PackingUtils.packString(out, facebookId);

        out.write((byte) 0x10);
        PackingUtils.packInt(out, visibility.ordinal());

        out.write((byte) 0x10);
        PackingUtils.packString(out, name);

        out.write((byte) 0x10);
        PackingUtils.packString(out, email);

        out.write((byte) 0x10);
        PackingUtils.packString(out, locale);

        out.write((byte) 0x10);
        PackingUtils.packString(out, timezone);

        out.write((byte) 0x10);
        PackingUtils.packString(out, gender);

        out.write((byte) 0x10);
        PackingUtils.packString(out, birthday);

        out.write((byte) 0x10);
        PackingUtils.packLong(out, lastUpdated.getTime());

        out.write((byte) 0x10);
        PackingUtils.packString(out, pictureUrl);
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt(out, 0x2A);
    
        PackingUtils.packString(out, this.facebookId);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packInt(out, this.visibility.ordinal());
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.name);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.email);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.locale);
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.timezone);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.gender);
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.birthday);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packLong(out, this.lastUpdated.getTime());
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.pictureUrl);
    }

}
