package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Stand-in for the monitoring server (host): the state of one open wizard. A multi-value field
// holds its values joined with commas.
public class WizardData {

	private final String id;
	private final Locale locale;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final Map<String, Object> customData = new HashMap<String, Object>();
	private int currentStepIndex;
	private ProbeValidator validator;

	public WizardData(String id, Locale locale) {
		this.id = id;
		this.locale = locale;
	}

	public String getId() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getFieldValue(String name, String defaultValue) {
		String value = fields.get(name);
		return value != null ? value : defaultValue;
	}

	public void addFieldData(String name, String value) {
		fields.put(name, value);
	}

	public <T> T getCustomData(String key, Class<T> type) {
		return type.cast(customData.get(key));
	}

	public void addCustomData(String key, Object value) {
		customData.put(key, value);
	}

	public int getCurrentStepIndex() {
		return currentStepIndex;
	}

	public void setCurrentStepIndex(int currentStepIndex) {
		this.currentStepIndex = currentStepIndex;
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}
