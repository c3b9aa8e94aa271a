package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Message with two wire layouts: a '*' header for V1 and a '+' header for the tagged layout. Every
 * field defaults first, so a truncated stream still yields a usable object.
 */
public final class AdClickMessage extends GruntMessage {

    public String deviceId;
    public Platform platform;
    public Date date;
    public String network;

    public AdClickMessage() {
        super("AdClick1");
        deviceId = "";
        platform = Platform.DEFAULT;
        // Epoch zero stands for an unset click time, and writeData can then call getTime() without
        // a null check.
        date = new Date(0L);
        network = "";
    }

    public AdClickMessage(GruntInputStream inputStream) throws IOException {
        super("AdClick1", inputStream);
        deviceId = "";
        platform = Platform.DEFAULT;
        date = new Date(0L);
        network = "";
        // An empty body is read as V1 with every field left at its default.
        if (inputStream.available() == 0)
            setVersion(GruntVersion.V1);
        else {
            int grunt_version = inputStream.read();
            switch (grunt_version) {
                case 42: // '*'
                    // V1 needs three zero bytes after '*'. If any is nonzero, the version is not
                    // set and all fields keep their defaults.
                    if (inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0) {
                        setVersion(GruntVersion.V1);
                        deviceId = PackingUtils.unpackString(inputStream);
                        // In V1 each field after the first carries a leading 42 marker. A missing
                        // or different marker stops the read, and the remaining fields keep their
                        // defaults.
                        if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                            int ordinal = PackingUtils.unpackInt(inputStream);
                            // An ordinal outside the Platform range falls back to DEFAULT rather
                            // than throwing, so an unknown enum value still decodes.
                            platform = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                            if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                                date = new Date(PackingUtils.unpackLong(inputStream));
                                if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42)
                                    network = PackingUtils.unpackString(inputStream);
                            }
                        }
                    }
                    break;

                case 43: // '+'
                    // In the tagged layout, each field is preceded by the 16 tag that writeData
                    // emits. shouldReadNext decides whether to read the field, skip it, or end
                    // parsing.
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                deviceId = PackingUtils.unpackString(inputStream);
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                int ordinal = PackingUtils.unpackInt(inputStream);
                                platform = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                date = new Date(PackingUtils.unpackLong(inputStream));
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                network = PackingUtils.unpackString(inputStream);
                                break;
                        }
                    break;

                default:
                    // Any header byte other than '*' or '+' is rejected outright.
                    throw new RuntimeException((new StringBuilder()).append("Incompatable grunt version '").append(grunt_version).append("'").toString());
            }
        }
    }

    @Override
    public final void writeData(GruntOutputStream out) throws IOException {
        // Field order here must match the order of the reads in the '+' branch of the stream
        // constructor.
        out.write(16);
        PackingUtils.packString(out, deviceId);
        out.write(16);
        PackingUtils.packInt(out, platform.ordinal());
        out.write(16);
        PackingUtils.packLong(out, date.getTime());
        out.write(16);
        PackingUtils.packString(out, network);
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // The first packed 42 is the V1 header ('*' and three zero bytes) that the '*' branch reads;
        // deviceId follows it, and each later field has its own 42 marker.
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, deviceId);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, platform.ordinal());
        PackingUtils.packInt(out, 42);
        PackingUtils.packLong(out, date.getTime());
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, network);
    }
}
