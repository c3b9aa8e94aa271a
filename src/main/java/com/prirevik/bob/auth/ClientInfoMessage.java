package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public final class ClientInfoMessage extends GruntMessage {

    public ClientInfoMessage() {
        super("ClientInfo1");
    }

    /**
     * @param language - The language the client is using
     */
    public String language = "en";

    /**
     * @param platform - The client platform
     */
    public Platform platform = Platform.DEFAULT;

    /**
     * @param deviceModel - The string identifying the device make and model
     */
    public String deviceModel = "";

    /**
     * @param osVersion - The version of the OS
     */
    public String osVersion = "";

    /**
     * @param deviceId - The device id
     */
    public String deviceId = "";

    /**
     * @param appVersion - The current version of the client app
     */
    public String appVersion = "";

    /**
     * @param carrier - The mobile carrier
     */
    public String carrier = "";

    /**
     * @param country - The country code
     */
    public String country = "";

    /**
     * @param timezone - The timezone
     */
    public String timezone = "";

    /**
     * @param advertisingId - The advertising id
     */
    public String advertisingId = "";

    /**
     * @param bundleId - The bundle identifier for the app
     */
    public String bundleId = "";

    /**
     * @param installSource - The source of the app install
     */
    public String installSource = "";

    /**
     * @param jailbroken - Whether the device is jailbroken
     */
    public Boolean jailbroken = false;

    /**
     * @param optedIn - Whether the user has opted in
     */
    public Boolean optedIn = false;

    /**
     * @param deviceName - The device name
     */
    public String deviceName = "";

    /**
     * @param buildNumber - Build number of the current install
     */
    public String buildNumber = "";

    /**
     * @param screenWidth - Screen width
     */
    public Integer screenWidth = 0;

    /**
     * @param screenHeight - Screen height
     */
    public Integer screenHeight = 0;

    /**
     * @param locale - The locale
     */
    public String locale = "";

    /**
     * @param displayLanguage - The display language
     */
    public String displayLanguage = "en";

    /**
     * @param colorDepth - The color depth of the device
     */
    public Integer colorDepth = 0;

    /**
     * @param batteryLevel - The current battery level
     */
    public Integer batteryLevel = 0;

    /**
     * @param density - Pixel density
     */
    public Float density = 0.0f;

    /**
     * @param sessionToken - The session token
     */
    public String sessionToken = "";

    /**
     * @param userToken - The user token
     */
    public String userToken = "";

    /**
     * @param extra - Extra client device information
     */
    public String extra = "";



    public ClientInfoMessage(GruntInputStream in) throws IOException {
        super("ClientInfo1", in);

        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int startByte = in.read();
            if (startByte == 42) {
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);

                    language = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    int platformLen = PackingUtils.unpackInt(in);
                    platform = (platformLen < 0 || platformLen >= Platform.values().length) ? Platform.DEFAULT : Platform.values()[platformLen];

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    deviceModel = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    osVersion = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    deviceId = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    appVersion = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    carrier = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    country = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    timezone = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    advertisingId = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    bundleId = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    installSource = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    jailbroken = PackingUtils.unpackBoolean(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    optedIn = PackingUtils.unpackBoolean(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    deviceName = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    buildNumber = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    screenWidth = PackingUtils.unpackInt(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    screenHeight = PackingUtils.unpackInt(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    locale = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    displayLanguage = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    colorDepth = PackingUtils.unpackInt(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    batteryLevel = PackingUtils.unpackInt(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    density = PackingUtils.unpackFloat(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    sessionToken = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    userToken = PackingUtils.unpackString(in);

                    if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) { return; }
                    extra = PackingUtils.unpackString(in);
                }
            } else if (startByte == 43) {
                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    language = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    int platformLen = PackingUtils.unpackInt(in);
                    platform = (platformLen < 0 || platformLen >= Platform.values().length) ? Platform.DEFAULT : Platform.values()[platformLen];
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    deviceModel = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    osVersion = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    deviceId = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    appVersion = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    carrier = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    country = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    timezone = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    advertisingId = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    bundleId = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    installSource = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    jailbroken = PackingUtils.unpackBoolean(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    optedIn = PackingUtils.unpackBoolean(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    deviceName = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    buildNumber = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    screenWidth = PackingUtils.unpackInt(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    screenHeight = PackingUtils.unpackInt(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    locale = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    displayLanguage = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    colorDepth = PackingUtils.unpackInt(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    batteryLevel = PackingUtils.unpackInt(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    density = PackingUtils.unpackFloat(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    sessionToken = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case RETURN:
                    return;
                case READ:
                    userToken = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }

                if (in.available() == 0) { return; }
                switch (shouldReadNext(16, in)) {
                case READ:
                    extra = PackingUtils.unpackString(in);
                    break;
                default:
                    break;
                }
            
            } else {
                throw new RuntimeException("Incompatable grunt version '" + startByte + "'");
            }
        }
    }

@Override
public final void writeData(GruntOutputStream _out) throws IOException {
_out.write(16);
PackingUtils.packString(_out, language);
_out.write(16);
PackingUtils.packInt(_out, platform.ordinal());
_out.write(16);
PackingUtils.packString(_out, deviceModel);
_out.write(16);
PackingUtils.packString(_out, osVersion);
_out.write(16);
PackingUtils.packString(_out, deviceId);
_out.write(16);
PackingUtils.packString(_out, appVersion);
_out.write(16);
PackingUtils.packString(_out, carrier);
_out.write(16);
PackingUtils.packString(_out, country);
_out.write(16);
PackingUtils.packString(_out, timezone);
_out.write(16);
PackingUtils.packString(_out, advertisingId);
_out.write(16);
PackingUtils.packString(_out, bundleId);
_out.write(16);
PackingUtils.packString(_out, installSource);
_out.write(16);
PackingUtils.packBoolean(_out, jailbroken);
_out.write(16);
PackingUtils.packBoolean(_out, optedIn);
_out.write(16);
PackingUtils.packString(_out, deviceName);
_out.write(16);
PackingUtils.packString(_out, buildNumber);
_out.write(16);
PackingUtils.packInt(_out, screenWidth);
_out.write(16);
PackingUtils.packInt(_out, screenHeight);
_out.write(16);
PackingUtils.packString(_out, locale);
_out.write(16);
PackingUtils.packString(_out, displayLanguage);
_out.write(16);
PackingUtils.packInt(_out, colorDepth);
_out.write(16);
PackingUtils.packInt(_out, batteryLevel);
_out.write(16);
PackingUtils.packFloat(_out, density);
_out.write(16);
PackingUtils.packString(_out, sessionToken);
_out.write(16);
PackingUtils.packString(_out, userToken);
_out.write(16);
PackingUtils.packString(_out, extra);
}

@Override
public final void writeDataV1(GruntOutputStream _out) throws IOException {
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, language);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, platform.ordinal());
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, deviceModel);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, osVersion);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, deviceId);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, appVersion);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, carrier);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, country);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, timezone);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, advertisingId);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, bundleId);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, installSource);
PackingUtils.packInt(_out, 42);
PackingUtils.packBoolean(_out, jailbroken);
PackingUtils.packInt(_out, 42);
PackingUtils.packBoolean(_out, optedIn);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, deviceName);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, buildNumber);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, screenWidth);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, screenHeight);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, locale);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, displayLanguage);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, colorDepth);
PackingUtils.packInt(_out, 42);
PackingUtils.packInt(_out, batteryLevel);
PackingUtils.packInt(_out, 42);
PackingUtils.packFloat(_out, density);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, sessionToken);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, userToken);
PackingUtils.packInt(_out, 42);
PackingUtils.packString(_out, extra);
}
}
