package com.prirevik.bob.auth;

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
public final class FacebookInfoMessage extends GruntMessage {

    public String deviceId = "";
    /**
     * Uses the Platform enum and is serialized by its ordinal.
     */
    public Platform platform = Platform.DEFAULT;
    public String name = "";
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String gender = "";
    public String username = "";
    public Date birthday = new Date(0L);
    public String facebookId = "";


    public FacebookInfoMessage() {
        super("FacebookInfo1");
    }

    /**
     * Header 0x2B reads tagged fields in order; each may be absent, keeping its default. A RETURN
     * result stops reading, and later fields keep their defaults.
     */
    public FacebookInfoMessage(GruntInputStream in) throws IOException {
        super("FacebookInfo1", in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
            return;
        }
        final int header = in.read();
        if (header == 0x2B) {
            // Read deviceId
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        deviceId = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read platform (ordinal)
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ: {
                        int ordinal = PackingUtils.unpackInt(in);
                        // An out-of-range ordinal maps to Platform.DEFAULT rather than throwing.
                        if (ordinal < 0 || ordinal >= Platform.values().length)
                            ordinal = Platform.DEFAULT.ordinal();
                        platform = Platform.values()[ordinal];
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

            // Read firstName
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        firstName = PackingUtils.unpackString(in);
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read lastName
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        lastName = PackingUtils.unpackString(in);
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

            // Read username
            if (in.available() != 0) {
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        username = PackingUtils.unpackString(in);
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
                        // The date is carried as epoch milliseconds; the default Date(0) stays
                        // when the field is absent.
                        birthday = new Date(PackingUtils.unpackLong(in));
                        break;
                    case RETURN:
                        // Return immediately
                        return;
                    default:
                        // Not present. Keep default
                        break;
                }
            }

            // Read facebookId
            if (in.available() != 0) {
                // This is the last field, so it has no RETURN case.
                switch (shouldReadNext((byte)0x10, in)) {
                    case READ:
                        facebookId = PackingUtils.unpackString(in);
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

            // Read deviceId
            deviceId = PackingUtils.unpackString(in);

            // Each following field is preceded by a 0x2A marker
            // Read platform (ordinal)
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            int ordinal = PackingUtils.unpackInt(in);
            if (ordinal < 0 || ordinal >= Platform.values().length)
                ordinal = Platform.DEFAULT.ordinal();
            platform = Platform.values()[ordinal];

            // Read name
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            name = PackingUtils.unpackString(in);

            // Read email
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            email = PackingUtils.unpackString(in);

            // Read firstName
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            firstName = PackingUtils.unpackString(in);

            // Read lastName
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            lastName = PackingUtils.unpackString(in);

            // Read gender
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            gender = PackingUtils.unpackString(in);

            // Read username
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            username = PackingUtils.unpackString(in);

            // Read birthday
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            birthday = new Date(PackingUtils.unpackLong(in));

            // Read facebookId
            if (in.available() == 0 || PackingUtils.unpackInt(in) != 0x2A)
                return;

            facebookId = PackingUtils.unpackString(in);
        } else {
            throw new RuntimeException("Incompatable grunt version '" + header + "'");
        }
    }


    @Override
    public final void writeData(GruntOutputStream out) throws IOException {

        out.write((byte) 0x10);
        PackingUtils.packString(out, deviceId);

        out.write((byte) 0x10);
        PackingUtils.packInt(out, platform.ordinal());

        out.write((byte) 0x10);
        PackingUtils.packString(out, name);

        out.write((byte) 0x10);
        PackingUtils.packString(out, email);

        out.write((byte) 0x10);
        PackingUtils.packString(out, firstName);

        out.write((byte) 0x10);
        PackingUtils.packString(out, lastName);

        out.write((byte) 0x10);
        PackingUtils.packString(out, gender);

        out.write((byte) 0x10);
        PackingUtils.packString(out, username);

        out.write((byte) 0x10);
        PackingUtils.packLong(out, birthday.getTime());

        out.write((byte) 0x10);
        PackingUtils.packString(out, facebookId);
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt(out, 0x2A);
    
        PackingUtils.packString(out, this.deviceId);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packInt(out, this.platform.ordinal());
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.name);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.email);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.firstName);
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.lastName);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.gender);
    	PackingUtils.packInt(out, 0x2A);
    	
    	PackingUtils.packString(out, this.username);
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packLong(out, this.birthday.getTime());
    	PackingUtils.packInt(out, 0x2A);
    	PackingUtils.packString(out, this.facebookId);
    }

}
