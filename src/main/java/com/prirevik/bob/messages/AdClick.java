package com.prirevik.bob.messages;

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
public final class AdClick extends GruntMessage {

    public String adId;
    public Platform clickType;
    public Date clickTime;
    public String details;

    public AdClick() {
        super("AdClick1");
        adId = "";
        clickType = Platform.DEFAULT;
        // Epoch zero stands for an unset click time, and writeData can then call getTime() without
        // a null check.
        clickTime = new Date(0L);
        details = "";
    }

    public AdClick(GruntInputStream inputStream) throws IOException {
        super("AdClick1", inputStream);
        adId = "";
        clickType = Platform.DEFAULT;
        clickTime = new Date(0L);
        details = "";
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
                        adId = PackingUtils.unpackString(inputStream);
                        // In V1 each field after the first carries a leading 42 marker. A missing
                        // or different marker stops the read, and the remaining fields keep their
                        // defaults.
                        if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                            int ordinal = PackingUtils.unpackInt(inputStream);
                            // An ordinal outside the Platform range falls back to DEFAULT rather
                            // than throwing, so an unknown enum value still decodes.
                            clickType = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                            if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42) {
                                clickTime = new Date(PackingUtils.unpackLong(inputStream));
                                if (inputStream.available() != 0 && PackingUtils.unpackInt(inputStream) == 42)
                                    details = PackingUtils.unpackString(inputStream);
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
                                adId = PackingUtils.unpackString(inputStream);
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                int ordinal = PackingUtils.unpackInt(inputStream);
                                clickType = ordinal >= 0 && ordinal < Platform.values().length ? Platform.values()[ordinal] : Platform.DEFAULT;
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                clickTime = new Date(PackingUtils.unpackLong(inputStream));
                                break;

                            case RETURN:
                                return;
                        }
                    if (inputStream.available() != 0)
                        switch (shouldReadNext(16, inputStream)) {
                            case READ:
                                details = PackingUtils.unpackString(inputStream);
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
        PackingUtils.packString(out, adId);
        out.write(16);
        PackingUtils.packInt(out, clickType.ordinal());
        out.write(16);
        PackingUtils.packLong(out, clickTime.getTime());
        out.write(16);
        PackingUtils.packString(out, details);
    }

    @Override
    public final void writeDataV1(GruntOutputStream out) throws IOException {
        // The 42 before adId is not read back by the '*' branch, which expects adId straight after
        // the header. Only the later markers are checked.
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, adId);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, clickType.ordinal());
        PackingUtils.packInt(out, 42);
        PackingUtils.packLong(out, clickTime.getTime());
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, details);
    }
}
