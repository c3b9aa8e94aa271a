package com.rentavik.lib.debugging;

/**
 * Mapping entity.
 */
public class Mapping {
    /** original pub id. */
    private String mOriginalPubID;

    /** mapped pub id. */
    private String mMappedPubID;

    /** original zone id. */
    private String mOriginalZoneID;

    /** mapped zone id. */
    private String mMappedZoneID;

    /** mapped view id. */
    private String mViewID;

    /**
     * Constructor.
     * @param originalPubID original pub id.
     * @param originalZoneID original zone id.
     * @param mappedPubID mapped pub id.
     * @param mappedZoneID mapped zone id.
     * @param viewID view id.
     */
    public Mapping(String originalPubID, String originalZoneID,
            String mappedPubID, String mappedZoneID, String viewID) {
        // Arguments come as original pub, original zone, mapped pub, mapped zone, view; swapping a
        // pair silently mixes original and mapped ids.
        mOriginalPubID = originalPubID;
        mOriginalZoneID = originalZoneID;
        mMappedPubID = mappedPubID;
        mMappedZoneID = mappedZoneID;
        mViewID = viewID;
    }

    /**
     * @return mapped pub id.
     */
    public String getMappedPubId() {
        // Values are returned as stored; mapped ids may be null when the provider row held none.
        return mMappedPubID;
    }

    /**
     * @return mapped zone id.
     */
    public String getMappedZoneId() {
        return mMappedZoneID;
    }

    /**
     * @return original pub id.
     */
    public String getOriginalPubId() {
        return mOriginalPubID;
    }

    /**
     * @return original zone id.
     */
    public String getOriginalZoneId() {
        return mOriginalZoneID;
    }
    
    /**
     * @return view id.
     */
    public String getViewID() {
        return mViewID;
    }

}
