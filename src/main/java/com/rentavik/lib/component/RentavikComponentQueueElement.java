package com.rentavik.lib.component;

/**
 * Queue element for Rentavik's own creatives. It differs only in creating a
 * RentavikAdaptorController, which forwards click results to the adaptor's handler.
 */
class RentavikComponentQueueElement extends ComponentQueueElement {

	RentavikComponentQueueElement(String rentavikId, String componentName,
			String factoryName) {
		super(rentavikId, componentName, factoryName);
	}
	
    /**
     * Method for creating the corresponding AdaptorController for Rentavik ads
     * 
     * @see ComponentQueueElement#createAdaptorController(ControllerConfig)
     */
	@Override
	protected AdaptorController createAdaptorController(ControllerConfig config) {
		return new RentavikAdaptorController(config);
	}
}
