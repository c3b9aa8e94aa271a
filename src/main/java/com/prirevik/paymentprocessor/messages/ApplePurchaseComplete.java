/*
 * A message that reports the result of an Apple Store purchase. It holds identity and product
 * strings, the store transaction, whether the purchase was already given, an error text, source,
 * cost and takeHome strings, and an integer quantity. Decoding uses the same marker byte as
 * ApplePurchase: no bytes left gives an empty V1 message, 42 plus three zero bytes gives the
 * separator layout, and 43 gives the tagged layout. Both readers and both writers must list the
 * twelve fields in one order: userID, userEmail, userName, userLanguage, productID, transactionID,
 * alreadyGiven, errorMessage, source, cost, takeHome, quantity.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ApplePurchaseComplete extends GruntMessage {

    /**
     * The full name of this class
     */
    private static final String FULL_NAME = "ApplePurchaseComplete1";

    // Constructors
    public ApplePurchaseComplete() {
        // Used for building an outgoing message: strings start empty, alreadyGiven starts false
        // and quantity starts at 0.
        super("ApplePurchaseComplete1");
    }

    public ApplePurchaseComplete(final GruntInputStream buffer) throws IOException {
        // Reading goes on from wherever the base constructor leaves the stream.
        super("ApplePurchaseComplete1", buffer);
        // An exhausted stream yields a V1 message with every field at its default.
        if (buffer.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int v = buffer.read();
            if (v == 42) {
                // If any of the three bytes is nonzero, no version is set and no field is read.
                if ((buffer.read() == 0) && (buffer.read() == 0) && (buffer.read() == 0)) {
                    setVersion(GruntVersion.V1);
                    // Passing true makes innerReadV1 read userID without first checking for a
                    // separator int.
                    innerReadV1(buffer, true);
                }
            } else if (v == 43) {
                // No setVersion call is made on this branch.
                innerRead(buffer);
            } else {
                // Any other marker byte stops decoding with an unchecked exception.
                throw new RuntimeException("Incompatable grunt version '" + v + "'");
            }
        }
    }

    /**
     * These field declarations are in wire order; the four read and write methods follow it.
     */
    public String userID = "";
    public String userEmail = "";
    // The player's name
    public String userName = "";
    // The player's language
    public String userLanguage = "";
    // The product ID
    public String productID = "";
    // The Apple Store Transaction ID
    public String transactionID = "";
    // Whether the purchase was already given
    public Boolean alreadyGiven = false;
    // The error message, if any occurred
    public String errorMessage = "";
    // Source
    public String source = "";
    // Cost
    public String cost = "";
    // TakeHome
    public String takeHome = "";
    // The quantity of the product bought
    public Integer quantity = 0;

    /**
     * Each field is guarded by a bytes-left check and by shouldReadNext with tag 16. READ fills
     * the field, RETURN stops and leaves the later fields at their defaults, and any other result
     * skips just that field. Example: if RETURN comes at the seventh check, the six string fields
     * before it are set and alreadyGiven stays false and quantity stays 0.
     */
    protected void innerRead(final GruntInputStream buffer) throws IOException {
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
                    this.transactionID = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        // alreadyGiven and quantity use their own unpack calls but the same tag check as the
        // strings, so a reader must keep each field's type matched to what the writer packed.
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.alreadyGiven = PackingUtils.unpackBoolean(buffer);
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
                    this.errorMessage = PackingUtils.unpackString(buffer);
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
                    this.source = PackingUtils.unpackString(buffer);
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
                    this.cost = PackingUtils.unpackString(buffer);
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
                    this.takeHome = PackingUtils.unpackString(buffer);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }
        // The last field has no RETURN case because nothing follows it.
        if (buffer.available() != 0) {
            switch (this.shouldReadNext(16, buffer)) {
                case READ:
                    this.quantity = PackingUtils.unpackInt(buffer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each field after the first must come after an int 42. The nesting means the first missing or
     * different separator stops every later field, and the separator int is used up even when it
     * does not match.
     */
    protected void innerReadV1(final GruntInputStream buffer, final boolean firstFieldRead) throws IOException {
        if (firstFieldRead || ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42))) {
            this.userID = PackingUtils.unpackString(buffer);
            if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                this.userEmail = PackingUtils.unpackString(buffer);
                if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                    this.userName = PackingUtils.unpackString(buffer);
                    if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                        this.userLanguage = PackingUtils.unpackString(buffer);
                        if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                            this.productID = PackingUtils.unpackString(buffer);
                            if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                this.transactionID = PackingUtils.unpackString(buffer);
                                if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                    // alreadyGiven is unpacked as a boolean here, matching
                                    // packBoolean in writeDataV1; changing the type on one side
                                    // alone shifts every later field.
                                    this.alreadyGiven = PackingUtils.unpackBoolean(buffer);
                                    if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                        this.errorMessage = PackingUtils.unpackString(buffer);
                                        if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                            this.source = PackingUtils.unpackString(buffer);
                                            if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                                this.cost = PackingUtils.unpackString(buffer);
                                                if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                                    this.takeHome = PackingUtils.unpackString(buffer);
                                                    if ((buffer.available() != 0) && (PackingUtils.unpackInt(buffer) == 42)) {
                                                        this.quantity = PackingUtils.unpackInt(buffer);
                                                    }
                                                }
                                            }
                                        }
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
     * Writes byte 16 before each of the twelve fields, in the order innerRead reads them.
     */
    public void writeData(final GruntOutputStream buffer) throws IOException {
        buffer.write(16);
        PackingUtils.packString(buffer, this.userID);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userEmail);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userName);
        buffer.write(16);
        PackingUtils.packString(buffer, this.userLanguage);
        buffer.write(16);
        PackingUtils.packString(buffer, this.productID);
        buffer.write(16);
        PackingUtils.packString(buffer, this.transactionID);
        buffer.write(16);
        // Packs the boolean and the integer quantity with their own pack calls, which innerRead
        // undoes with unpackBoolean and unpackInt.
        PackingUtils.packBoolean(buffer, this.alreadyGiven);
        buffer.write(16);
        PackingUtils.packString(buffer, this.errorMessage);
        buffer.write(16);
        PackingUtils.packString(buffer, this.source);
        buffer.write(16);
        PackingUtils.packString(buffer, this.cost);
        buffer.write(16);
        PackingUtils.packString(buffer, this.takeHome);
        buffer.write(16);
        PackingUtils.packInt(buffer, this.quantity);
    }

    /**
     * Writes int 42 before each field, the separator innerReadV1 compares against, in the same
     * twelve-field order.
     */
    public void writeDataV1(final GruntOutputStream buffer) throws IOException {
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userEmail);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userName);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.userLanguage);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.productID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.transactionID);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packBoolean(buffer, this.alreadyGiven);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.errorMessage);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.source);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.cost);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packString(buffer, this.takeHome);
        PackingUtils.packInt(buffer, 42);
        PackingUtils.packInt(buffer, this.quantity);
    }
}
