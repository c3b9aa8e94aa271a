package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntMessageFactory;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that maps a payment message name read from the stream to its constructor.
 */
public final class MessageFactory implements GruntMessageFactory {

    private final static MessageFactory instance = new MessageFactory();
    /**
     * Keys equal the names the message classes pass to super; the numbers are the switch labels of
     * readMessage.
     */
    private final static Map<String, Integer> messageIds = new HashMap<>();

    static {
        messageIds.put("ApplePurchase1", 0);
        messageIds.put("ApplePurchaseComplete1", 1);
        messageIds.put("ButtonURL1", 2);
        messageIds.put("UpdateConfigs1", 3);
        messageIds.put("HeartBeat1", 4);
    }

    public static MessageFactory getInstance() {
        return instance;
    }

    private MessageFactory() {
    }

    @Override
    public GruntMessage readMessage(GruntInputStream in) throws IOException {
        String name = PackingUtils.unpackString(in, 30);
        Integer id = messageIds.get(name);
        if (id == null) {
            return null;
        }
        switch (id) {
            case 0:
                return new ApplePurchase(in);
            case 1:
                return new ApplePurchaseComplete(in);
            case 2:
                return new ButtonURL(in);
            case 3:
                return new UpdateConfigs(in);
            case 4:
                return new HeartBeat(in);
            default:
                return null;
        }
    }
}
