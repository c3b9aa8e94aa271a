/*
 * Enumerates the places a result can be shared to, each with a numeric code, a display label and a
 * button drawable. Codes run 0 to 4 in declaration order, which is what lets fromCode index the
 * cached values array directly.
 */
package com.prirevik.bob;

public enum ShareTarget {
    FACEBOOK(0),
    TWITTER(1),
    SMS(2),
    EMAIL(3),
    NONE(4);
    
    /**
     * Filled once from values(), which builds a new array on every call, so fromCode and count
     * reuse this one.
     */
    private static final ShareTarget[] VALUES;
    private final int               code;
    
    static {
        VALUES = values();
    }
    
    private ShareTarget( final int code ) {
        this.code = code;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    /**
     * Capitalizes only the first letter of the constant name, so FACEBOOK becomes "Facebook" and
     * SMS becomes "Sms".
     */
    public final String getLabel() {
        return new StringBuilder( this.toString().length() ).append( Character.toUpperCase( this.toString().charAt( 0 ) ) ).append( this.toString().substring( 1 ).toLowerCase() ).toString();
    }
    
    public final int getIconResId() {
        switch ( this ) {
        // NONE falls through to here and gets 0, meaning no drawable.
        default:
            return 0;
        case FACEBOOK:
            return R.drawable.facebook_button_unselected;
        case TWITTER:
            return R.drawable.twitter_button_unselected;
        case SMS:
            return R.drawable.sms_button_unselected;
        case EMAIL:
            return R.drawable.email_button_unselected;
        }
    }
    
    /**
     * Relies on each code equalling its ordinal; a code outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ShareTarget fromCode( final int code ) {
        return ShareTarget.VALUES[ code ];
    }
    
    public static int count() {
        return ShareTarget.VALUES.length;
    }
}
