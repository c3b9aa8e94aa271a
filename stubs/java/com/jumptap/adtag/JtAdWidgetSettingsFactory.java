// Stand-in for the Jumptap SDK (com.jumptap.adtag): makes empty view settings.
package com.jumptap.adtag;

public final class JtAdWidgetSettingsFactory {
	private JtAdWidgetSettingsFactory() {
	}

	public static JtAdWidgetSettings createWidgetSettings() {
		return new JtAdWidgetSettings();
	}
}
