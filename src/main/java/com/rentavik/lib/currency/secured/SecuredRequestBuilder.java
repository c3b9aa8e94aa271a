/*
 * Builds a request for the secured currency service. setData and setRawResponse fill one request
 * object. Each build method then stamps that object with a command name and a fresh random UUID as
 * its security key, and returns it.
 */
package com.rentavik.lib.currency.secured;

import java.util.UUID;

public class SecuredRequestBuilder {
    /**
     * Every build method returns this same instance, so building twice changes the request that
     * was already handed out.
     */
    private final SecuredServiceRequest mRequest = new SecuredServiceRequest();
    
    private static final String FIND_ACCOUNT_ACTION = "FindAccount";
    private static final String LINK_ACCOUNTS_ACTION = "LinkAccounts";
    private static final String UPDATE_BALANCE_ACTION = "UpdateAccountBalance";
    private static final String SET_BALANCE_ACTION = "SetAccountBalance";
    
    public SecuredRequestBuilder setData(Object data) {
        mRequest.setData(data);
        
        return this;
    }
    
    public SecuredRequestBuilder setRawResponse() {
        mRequest.setRawResponse(1);
        
        return this;
    }
    
    public SecuredServiceRequest buildFindAccountRequest() {
        setProprs(FIND_ACCOUNT_ACTION);
        return mRequest;
    }
    
    public SecuredServiceRequest buildLinkAccountRequest() {
        setProprs(LINK_ACCOUNTS_ACTION);
        return mRequest;
    }
    
    public SecuredServiceRequest buildUpdateAccountRequest() {
        setProprs(UPDATE_BALANCE_ACTION);
        return mRequest;
    }
    
    public SecuredServiceRequest buildSetAccountRequest() {
        setProprs(SET_BALANCE_ACTION);
        return mRequest;
    }
    
    /**
     * The key is regenerated on each build call, so two builds never share a key.
     */
    private void setProprs(String action) {
        mRequest.setCommand(action);
        mRequest.setSecurityKey(UUID.randomUUID().toString());
    }
}
