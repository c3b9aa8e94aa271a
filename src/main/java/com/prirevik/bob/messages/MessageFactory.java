/*
 * Turns an incoming stream into the matching GruntMessage subclass. It reads a name string first,
 * maps it to a small integer through a static table, and switches on that integer to call the
 * subclass's stream constructor, which decodes the rest. The table and the switch must agree. A
 * name that is absent from either one makes readMessage return null.
 */
package com.prirevik.bob.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntMessageFactory;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class MessageFactory implements GruntMessageFactory {

    /**
     * The one shared factory returned by getInstance. The private constructor keeps other code
     * from creating more.
     */
    private final static MessageFactory instance = new MessageFactory();
    /**
     * Keys are the names the message classes pass to their super constructors, for example
     * "LifeRingUsed1" for LifeRingUsed. Values serve only as case labels in readMessage and are
     * not written to any stream here.
     */
    private final static Map messageIds = new HashMap();

    static {
        messageIds.put("ClientInfo1", 0);
        messageIds.put("UserInfoUpdate1", 1);
        messageIds.put("Score1", 2);
        messageIds.put("ScoreSubmit1", 3);
        messageIds.put("ScoreSubmitResponse1", 4);
        messageIds.put("RequestYourHighScore1", 5);
        messageIds.put("ScoresResponse1", 6);
        messageIds.put("RequestYourLifeRings1", 7);
        messageIds.put("LifeRingsResponse1", 8);
        messageIds.put("RequestHighScores1", 9);
        messageIds.put("LifeRingUsed1", 10);
        messageIds.put("LifeRingFound1", 11);
        messageIds.put("LifeRingsAwarded1", 12);
        messageIds.put("Session1", 13);
        messageIds.put("Run1", 14);
        messageIds.put("FacebookInfo1", 15);
        messageIds.put("AdClick1", 16);
        messageIds.put("PageView1", 17);
        messageIds.put("ErrorReport1", 18);
        messageIds.put("SuccessResponse1", 19);
        messageIds.put("ErrorResponse1", 20);
        messageIds.put("PushNotifClientInfo1", 21);
        messageIds.put("Sessions1", 22);
        messageIds.put("HighScoresResponse1", 23);
        messageIds.put("ErrorReports1", 24);
        messageIds.put("Runs1", 25);
        messageIds.put("PageViews1", 26);
    }

    public static MessageFactory getInstance() {
        return instance;
    }

    private MessageFactory() {
    }

    @Override
    public final GruntMessage readMessage(GruntInputStream in) throws IOException {
        // The name is consumed before dispatch, so each message constructor receives the stream
        // positioned just after it. The 30 is passed through to unpackString unchanged.
        String s = PackingUtils.unpackString( in, 30 );
        Integer id = (Integer) messageIds.get(s);
        // An unrecognised name gives null rather than an exception, so callers must check the
        // result.
        if ( id == null ) {
            return null;
        }
        // Example: "PageView1" maps to 17, which builds a PageView. A new type needs both a map
        // entry and a case here.
        switch ( id ) {
            case 0:
                return new ClientInfo(in);
            case 1:
                return new UserInfoUpdate(in);
            case 2:
                return new HighScoreEntry(in);
            case 3:
                return new ScoreSubmitRequest(in);
            case 4:
                return new ScoreSubmitResponse(in);
            case 5:
                return new RequestYourHighScore(in);
            case 6:
                return new ScoresResponse(in);
            case 7:
                return new RequestYourLifeRings(in);
            case 8:
                return new LifeRingsResponse(in);
            case 9:
                return new RequestHighScores(in);
            case 10:
                return new LifeRingUsed(in);
            case 11:
                return new LifeRingFound(in);
            case 12:
                return new LifeRingsAwarded(in);
            case 13:
                return new Session(in);
            case 14:
                return new Run(in);
            case 15:
                return new FacebookInfo(in);
            case 16:
                return new AdClick(in);
            case 17:
                return new PageView(in);
            case 18:
                return new ErrorReport(in);
            case 19:
                return new SuccessResponse(in);
            case 20:
                return new ErrorResponse(in);
            case 21:
                return new PushNotifClientInfo(in);
            case 22:
                return new Sessions(in);
            case 23:
                return new HighScoresResponse(in);
            case 24:
                return new ErrorReports(in);
            case 25:
                return new Runs(in);
            case 26:
                return new PageViews(in);
            default:
                return null;
        }
    }
}
