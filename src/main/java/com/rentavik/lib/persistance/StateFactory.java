package com.rentavik.lib.persistance;

import android.content.Context;

/**
 * The factory which creates the specified types of {@link IRentavikState} to which
 * stored the state of the {@link IRentavikView} instance which may used in 
 * future to restore the state on same or another {@link IRentavikView} instance. <br>
 * The factory cannot be instantiated.
 * 
 */
public final class StateFactory {

    /**
     * The state object type which uses the preferences API to store and
     * access its state value.
     */
    public static final int PREFERENCES_TYPE = 1;

    /**
     * The private constructor for this factory.
     */
    private StateFactory() {
        super();
    }

    /**
     * The one and only method for this factory to create
     * {@link IRentavikState}.
     * 
     * @param type
     *            the type of the object to be created. <br>
     *            <b>Note:</b> The <code>type</code> parameter should be one of
     *            the following:
     *            <ul>
     *            <li>{@link #PREFERENCES_TYPE}</li>
     *            </ul>
     * @param id
     *            the unique identity of the parent which uses this state
     *            object. It may be {@link IRentavikView} instance id.
     * @param ctx
     *            the {@link Context} which will be used to create some pieces
     *            of the specified type of {@link IRentavikState}.
     * @return the instance of the {@link IRentavikState}.
     * @throws IllegalArgumentException
     *             if the <code>type</code> parameter has unknown value.
     */
    public static IRentavikState getStateObject(final int type, final String id, final Context ctx) {
        // Every call returns a new object. Objects made with the same id share preference keys and
        // compare equal.
        switch (type) {
        case PREFERENCES_TYPE:
        	return new RentavikStatePrefs(id, ctx);
        default:
            // Any value other than PREFERENCES_TYPE is rejected here, including 0, the default for
            // an unset int.
            throw new IllegalArgumentException("Unknown state object type!");
        }
    }

}
