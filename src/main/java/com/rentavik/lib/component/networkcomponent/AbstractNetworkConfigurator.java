/*
 * Base for network configurators that applies client targeting only when the parameters allow it,
 * and that turns a birth date into an age in whole years for subclasses.
 */
package com.rentavik.lib.component.networkcomponent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Must implement applyClientTargetingParamsToNetwork() method to apply
 * client targeting when it is allowed
 * 
 * 
 */
public abstract class AbstractNetworkConfigurator implements
    INetworkConfigurator {

    @Override
    public abstract void configure(Object object);

    @Override
    public abstract void initConfigurator(Map configParams);

    protected abstract void applyClientTargetingParamsToNetwork(Map clientTargetingParams);


    /**
     * Targeting is applied only when params holds a non-empty "clientTargetingParams" map and
     * "rejectUserTargeting" is not "YES" in any letter case. A missing flag counts as allowed, and
     * values of other types raise ClassCastException at the casts.
     */
    protected void applyClientTargetingIfAllowed(final Map params) {
        final Map clientTargetingParams = (Map)
            params.get("clientTargetingParams");
        final String rejectUserTargeting = (String) params.get("rejectUserTargeting");
        if(clientTargetingParams != null && clientTargetingParams.size() > 0 &&
            !"YES".equalsIgnoreCase(rejectUserTargeting)) {
            applyClientTargetingParamsToNetwork(clientTargetingParams);
        }
    }

    protected static Integer getAge(final Date birthDate) {

        if (null == birthDate) {
            return null;
        }
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(birthDate);
        int birthYear = g.get(Calendar.YEAR);
        int birthMonth = g.get(Calendar.MONTH) + 1;
        int birthDay = g.get(Calendar.DAY_OF_MONTH);
        g.setTime(new Date());
        int age = g.get(Calendar.YEAR) - birthYear;
        int suitableMonth = g.get(Calendar.MONTH) + 1;
        // One year comes off when this year's birthday has not come yet; for example, born in
        // month 6 on day 15 and checked 24 years later in month 6 on day 10 gives 24, which
        // becomes 23.
        if (birthMonth > suitableMonth || birthMonth == suitableMonth
            && birthDay > g.get(Calendar.DAY_OF_MONTH))
            age--;
        // A birth date in the future gives a negative age, which throws instead of being returned.
        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }

        return age;
    }

}
