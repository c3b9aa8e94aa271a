package com.rentavik.lib.component.networkcomponent.rentavik.ormma;

/**
 * Listener that lets the creative expand and close, and ignores hide and show.
 */
public class DefaultOrmmaListener implements OrmmaView.OrmmaViewListener {

    @Override
    public boolean onExpand() {
        return true;
    }

    @Override
    public boolean onExpandClose() {
        return true;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }
}
