/*
 * SuccessResponse1 message with no fields: both writers emit nothing, and the stream constructor
 * only checks the version byte.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

public final class SuccessResponse extends GruntMessage {

    public SuccessResponse() {
        super("SuccessResponse1");
    }

    public SuccessResponse(GruntInputStream inputStream) throws IOException {
        super("SuccessResponse1", inputStream);
        if (inputStream.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int grunt_version = inputStream.read();
            switch (grunt_version) {
                case 42: // '*'
                    // Only the four-byte header 42, 0, 0, 0 marks the message as V1, while 43 is
                    // accepted without reading further.
                    if (inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0)
                        setVersion(GruntVersion.V1);
                    break;

                case 43: // '+'
                    break;

                default:
                    // Any other version byte throws an unchecked exception.
                    throw new RuntimeException((new StringBuilder()).append("Incompatable grunt version '").append(grunt_version).append("'").toString());
            }
        }
    }

    @Override
    public final void writeData(GruntOutputStream out) {}

    @Override
    public final void writeDataV1(GruntOutputStream out) {}
}
