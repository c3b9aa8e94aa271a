/*
 * Turns an incoming stream into a message object: readMessage reads a message name from the
 * stream, looks it up in MESSAGE_IDS for a numeric id, and the switch builds the matching class.
 * It hands that class the same stream, so its constructor reads the body that follows the name.
 * The name table and the switch must stay in step, since a name with no entry, or an id with no
 * case, yields null. One shared instance is created eagerly and returned by getInstance.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntMessageFactory;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class BobMessageFactory implements GruntMessageFactory {

    private static final BobMessageFactory INSTANCE = new BobMessageFactory();
    // Message name -> id used to pick the message class
    private static final Map MESSAGE_IDS = new HashMap<>();

    static {
        // Ids run from 0 to 33 with no gaps, one per name, and each has a case in readMessage. A
        // new message needs a fresh id here plus a matching case; putting an existing name again
        // silently replaces its id.
        MESSAGE_IDS.put("ClientInfo1", 0);
        MESSAGE_IDS.put("Session1", 1);
        MESSAGE_IDS.put("FacebookInfo1", 2);
        MESSAGE_IDS.put("Friend1", 3);
        MESSAGE_IDS.put("AdClick1", 4);
        MESSAGE_IDS.put("PageView1", 5);
        MESSAGE_IDS.put("ErrorReport1", 6);
        MESSAGE_IDS.put("PushNotifClientInfo1", 7);
        MESSAGE_IDS.put("PushNotifOpened1", 8);
        MESSAGE_IDS.put("AndroidRequestNonce1", 9);
        MESSAGE_IDS.put("AndroidRequestVerification1", 10);
        MESSAGE_IDS.put("SuccessResponse1", 11);
        MESSAGE_IDS.put("ErrorResponse1", 12);
        MESSAGE_IDS.put("UserInfoUpdate1", 13);
        MESSAGE_IDS.put("Score1", 14);
        MESSAGE_IDS.put("ScoreSubmitResponse1", 15);
        MESSAGE_IDS.put("RequestYourLifeRings1", 16);
        MESSAGE_IDS.put("LifeRingsResponse1", 17);
        MESSAGE_IDS.put("RequestHighScores1", 18);
        MESSAGE_IDS.put("LifeRingUsed1", 19);
        MESSAGE_IDS.put("LifeRingFound1", 20);
        MESSAGE_IDS.put("LifeRingsAwarded1", 21);
        MESSAGE_IDS.put("Run1", 22);
        MESSAGE_IDS.put("RoundCompleted1", 23);
        MESSAGE_IDS.put("Challenger1", 24);
        MESSAGE_IDS.put("AndroidNonceResponse1", 25);
        MESSAGE_IDS.put("AndroidVerificationResponse1", 26);
        MESSAGE_IDS.put("HighScoresResponse1", 27);
        MESSAGE_IDS.put("Sessions1", 28);
        MESSAGE_IDS.put("ErrorReports1", 29);
        MESSAGE_IDS.put("RequestYourCompetition1", 30);
        MESSAGE_IDS.put("CompetitionResponse1", 31);
        MESSAGE_IDS.put("Runs1", 32);
        MESSAGE_IDS.put("PageViews1", 33);
    }

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private BobMessageFactory() {}

    public static BobMessageFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null instead of throwing when the name is not recognized, so callers must check for
     * null. IOException from reading propagates, and the message constructors shown here throw
     * RuntimeException for an unsupported version byte.
     */
    @Override
    public final GruntMessage readMessage(GruntInputStream gruntInputStream) throws IOException {
        // The name is the first item on the stream. The 30 is passed to unpackString as given, and
        // after this call the stream sits at the message body.
        final String msgName = PackingUtils.unpackString(gruntInputStream, 30);
        // MESSAGE_IDS is a raw Map, so the lookup yields Object and needs this cast, which holds
        // because every value put in the static block is an Integer.
        final Integer msgId = (Integer) MESSAGE_IDS.get(msgName);
        // An unknown name returns null with the name already consumed from the stream.
        if (msgId == null)
            return null;
        // Class names do not always echo the wire name: "Run1" maps to 22 and builds a
        // PendingRequest, and "RequestHighScores1" maps to 18 and builds a LeaderboardRequest, so
        // always follow the id.
        switch (msgId) {
            case 0:
                return new ClientInfoMessage(gruntInputStream);

            case 1:
                return new Session(gruntInputStream);

            case 2:
                return new FacebookInfoMessage(gruntInputStream);

            case 3:
                return new FacebookFriend(gruntInputStream);

            case 4:
                return new AdClickMessage(gruntInputStream);

            case 5:
                return new PageViewMessage(gruntInputStream);

            case 6:
                return new ErrorReportMessage(gruntInputStream);

            case 7:
                return new PushNotifClientInfoMessage(gruntInputStream);

            case 8:
                return new PushNotifOpenedMessage(gruntInputStream);

            case 9:
                return new AndroidRequestNonce(gruntInputStream);

            case 10:
                return new AndroidRequestVerification(gruntInputStream);

            case 11:
                return new SuccessResponse(gruntInputStream);

            case 12:
                return new ErrorResponseMessage(gruntInputStream);

            case 13:
                return new UserInfoUpdate(gruntInputStream);

            case 14:
                return new Score(gruntInputStream);

            case 15:
                return new ScoreSubmitResponse(gruntInputStream);

            case 16:
                return new RequestYourLifeRingsMessage(gruntInputStream);

            case 17:
                return new LifeRingsResponseMessage(gruntInputStream);

            case 18:
                return new LeaderboardRequest(gruntInputStream);

            case 19:
                return new LifeRingUsedMessage(gruntInputStream);

            case 20:
                return new LifeRingFoundMessage(gruntInputStream);

            case 21:
                return new LifeRingsAwardedMessage(gruntInputStream);

            case 22:
                return new PendingRequest(gruntInputStream);

            case 23:
                return new RoundCompletedMessage(gruntInputStream);

            case 24:
                return new Challenger1Message(gruntInputStream);

            case 25:
                return new AndroidNonceResponse(gruntInputStream);

            case 26:
                return new AndroidVerificationResponse(gruntInputStream);

            case 27:
                return new LeaderboardMessage(gruntInputStream);

            case 28:
                return new Sessions(gruntInputStream);

            case 29:
                return new ErrorReportsMessage(gruntInputStream);

            case 30:
                return new CompetitionRequest(gruntInputStream);

            case 31:
                return new CompetitionMessage(gruntInputStream);

            case 32:
                return new PendingRequestBatch(gruntInputStream);

            case 33:
                return new PageViewsMessage(gruntInputStream);
        }
        // Reached only for an id with no case; every id now in the table has one.
        return null;
    }
}
