package com.cs.web.probe.admin;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

// Stand-in for the monitoring server (host): a validator running in the background. It ends
// Success unless process() set Failed.
public abstract class ProbeValidator extends Thread {

	protected WizardData wizardData;
	protected String message;
	protected ValidatorStatusEnum status = ValidatorStatusEnum.Running;
	private final List<WizardRepetitiveStepData> data;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> data, int ordinal,
			String probeType, String[] keys) {
		this.wizardData = wizardData;
		this.data = data;
	}

	protected abstract void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException;

	protected abstract void process() throws InterruptedException;

	public void run() {
		try {
			if (data != null) {
				for (WizardRepetitiveStepData stepData : data) {
					process(stepData);
				}
			}
			process();
		} catch (InterruptedException e) {
			status = ValidatorStatusEnum.Failed;
		}
		if (status == ValidatorStatusEnum.Running) {
			status = ValidatorStatusEnum.Success;
		}
	}

	public String getMessage() {
		return message;
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}
}
