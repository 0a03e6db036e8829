package com.cs.core.web.wizard.data;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the monitoring server (host): one step of a wizard definition.
public class WizardStepDef {

	private final String stepClass;
	private final String description;
	private final String actionClass;
	/** name, type (text or password), label key */
	private final List<String[]> fields = new ArrayList<String[]>();

	public WizardStepDef(String stepClass, String description, String actionClass) {
		this.stepClass = stepClass;
		this.description = description;
		this.actionClass = actionClass;
	}

	public String getStepClass() {
		return stepClass;
	}

	public String getDescription() {
		return description;
	}

	public String getActionClass() {
		return actionClass;
	}

	public List<String[]> getFields() {
		return fields;
	}
}
