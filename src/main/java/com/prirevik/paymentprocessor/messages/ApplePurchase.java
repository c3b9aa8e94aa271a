/*
 * A message that carries eight text fields for an Apple Store purchase, with a reader and a writer
 * for each of two wire layouts. The decoding constructor looks at the next byte. No bytes left
 * gives an empty V1 message, 42 followed by three zero bytes selects the layout read by
 * innerReadV1, and 43 selects the tagged layout read by innerRead. writeData and writeDataV1 emit
 * the fields in the same order both readers expect. Adding or reordering a field means changing
 * all four methods together.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ApplePurchase extends GruntMessage {

    /**
     * The full name of this class
     */
    private static final String FULL_NAME = "ApplePurchase1";

    // Constructors
    public ApplePurchase() {
        // Used for building an outgoing message; every field starts as the empty string.
        super("ApplePurchase1");
    }

    public ApplePurchase(final GruntInputStream buffer) throws IOException {
        // Reading goes on from wherever the base constructor leaves the stream.
        super("ApplePurchase1", buffer);
        // An exhausted stream yields a V1 message with every field at its default.
        if (buffer.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int v = buffer.read();
            if (v == 42) {
                // If any of the three bytes is nonzero, no version is set and nothing more is
                // read, so every field keeps its default.
                if ((buffer.read() == 0) && (buffer.read() == 0) && (buffer.read() == 0)) {
                    setVersion(GruntVersion.V1);
                    // Passing true tells innerReadV1 the separator before gameID is already used
                    // up, so it reads gameID directly.
                    innerReadV1(buffer, true);
                }
            } else if (v == 43) {
                // No setVersion call is made on this branch.
                innerRead(buffer);
            } else {
                // Any other marker, for example 44, stops decoding with an unchecked exception
                // instead of an IOException.
                throw new RuntimeException("Incompatable grunt version '" + v + "'");
            }
        }
    }

    // The game ID
    public String gameID = "";
    // The product ID
    public String productID = "";
    // The player's ID
    public String userID = "";
    // The player's name
    public String userName = "";
    // The player's Email
    public String userEmail = "";
    // The player's language
    public String userLanguage = "";
    // The Apple Store Transaction ID
    public String transactionId = "";
    // The Apple Store Receipt Data
    public String receiptData = "";

    /**
     * Reads the fields in declaration order, each guarded by a bytes-left check and by
     * shouldReadNext with tag 16. READ fills the field. RETURN stops reading and leaves the rest
     * at their defaults. Any other result skips only that field. Example: a stream that holds only
     * gameID and productID sets those two and leaves userID through receiptData empty.
     */
    protected void innerRead(final GruntInputStream buffer) throws IOException {
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.gameID = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.productID = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.userID = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.userName = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.userEmail = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.userLanguage = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.transactionId = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        if (buffer.available() != 0) {
            // The last field has no RETURN case because nothing follows it.
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.receiptData = PackingUtils.unpackString(buffer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each field comes after an int 42. A field is read only if bytes remain and that int equals
     * 42, and the nesting means the first missing or different separator stops every later field.
     * The separator int is used up even when it does not match.
     */
    protected void innerReadV1(final GruntInputStream buffer, final boolean firstFieldRead) throws IOException {
        if (firstFieldRead || ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42))) {
            this.gameID = PackingUtils.unpackString(buffer);
            if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                this.productID = PackingUtils.unpackString(buffer);
                if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                    this.userID = PackingUtils.unpackString(buffer);
                    if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                        this.userName = PackingUtils.unpackString(buffer);
                        if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                            this.userEmail = PackingUtils.unpackString(buffer);
                            if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                this.userLanguage = PackingUtils.unpackString(buffer);
                                if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                    this.transactionId = PackingUtils.unpackString(buffer);
                                    if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                        this.receiptData = PackingUtils.unpackString(buffer);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes byte 16 before each field, the same tag innerRead passes to shouldReadNext, in the
     * order innerRead reads them.
     */
    public void writeData(final GruntOutputStream buffer) throws IOException {
        buffer.write(16);
        PackingUtils.packString(buffer, this.gameID);
        buffer.write(16);
        PackingUtils.packString(buffer, this.productID);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userID);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userName);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userEmail);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userLanguage);
        buffer.write(16);
        PackingUtils.packString(buffer, this.transactionId);
        buffer.write(16);
        PackingUtils.packString(buffer, this.receiptData);
    }

    /**
     * Writes int 42 before each field, the separator innerReadV1 compares against, keeping the
     * same field order.
     */
    public void writeDataV1(final GruntOutputStream buffer) throws IOException {
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.gameID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.productID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userName);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userEmail);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userLanguage);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.transactionId);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.receiptData);
    }
}
