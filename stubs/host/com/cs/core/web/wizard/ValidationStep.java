package com.cs.core.web.wizard;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeValidator;

import org.apache.click.control.Label;

// Stand-in for the monitoring server (host): the step that waits for the validator an action
// started and shows its result; Next stays off after a failure.
public class ValidationStep extends WizardStep {

	private static final long serialVersionUID = 1L;

	public ValidationStep(WizardPage page, WizardStepDef stepDef, WizardData wizardData) {
		super(page, stepDef, wizardData);
	}

	public void onInit() {
		super.onInit();
		ProbeValidator validator = wizardData.getValidator();
		try {
			validator.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String message = validator.getMessage() == null ? "" : " " + validator.getMessage();
		form.add(new Label("status", "Validation: " + validator.getStatus() + "." + message));
		setNextButtonState(!failed());
	}

	protected boolean onNext() {
		return !failed() && super.onNext();
	}

	private boolean failed() {
		return wizardData.getValidator().getStatus() != ValidatorStatusEnum.Success;
	}
}
