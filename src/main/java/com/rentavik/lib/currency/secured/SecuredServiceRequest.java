/*
 * Holds the command, security key, payload and raw-response flag of one secured service request,
 * as filled in by SecuredRequestBuilder.
 */
package com.rentavik.lib.currency.secured;

public class SecuredServiceRequest {
    private String Command;
    private String SecurityKey;
    private Object Data;
    private int RawResponse = 0; // 1 is for true, 0 is for false
    
    public String getCommand() {
        return Command;
    }
    public void setCommand(String command) {
        this.Command = command;
    }
    public String getSecurityKey() {
        return SecurityKey;
    }
    public void setSecurityKey(String securityKey) {
        this.SecurityKey = securityKey;
    }
    public Object getData() {
        return Data;
    }
    public void setData(Object data) {
        this.Data = data;
    }
    public int getRawResponse() {
        return RawResponse;
    }
    /**
     * Stores any int given; only 0 and 1 have a stated meaning, and SecuredRequestBuilder only
     * ever passes 1.
     */
    public void setRawResponse(int rawResponse) {
        this.RawResponse = rawResponse;
    }
}
