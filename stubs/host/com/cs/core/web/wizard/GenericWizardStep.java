package com.cs.core.web.wizard;

import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import org.apache.click.control.Field;
import org.apache.click.control.PasswordField;
import org.apache.click.control.TextField;
import org.apache.click.util.HtmlStringBuffer;

// Stand-in for the monitoring server (host): a step showing the fields of its definition, their
// values taken from the wizard data when it renders.
public class GenericWizardStep extends WizardStep {

	private static final long serialVersionUID = 1L;

	public GenericWizardStep(WizardPage page, WizardStepDef stepDef, WizardData wizardData) {
		super(page, stepDef, wizardData);
	}

	public void onInit() {
		super.onInit();
		for (String[] field : stepDef.getFields()) {
			String label = AppMessages.get(wizardData.getLocale(), field[2]);
			form.add("password".equals(field[1]) ? new PasswordField(field[0], label) : new TextField(field[0], label));
		}
	}

	public void render(HtmlStringBuffer buffer) {
		for (String[] field : stepDef.getFields()) {
			Field control = form.getField(field[0]);
			if (!(control instanceof PasswordField)) {
				control.setValue(wizardData.getFieldValue(field[0], ""));
			}
		}
		super.render(buffer);
	}
}
