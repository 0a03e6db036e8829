package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.util.ArrayList;
import java.util.List;

import org.apache.click.control.AbstractContainer;
import org.apache.click.control.Form;
import org.apache.click.control.Submit;
import org.apache.click.util.HtmlStringBuffer;

// Stand-in for the monitoring server (host): one step of a wizard, a container holding its form.
// Next moves the index one on, Previous one back.
public class WizardStep extends AbstractContainer {

	private static final long serialVersionUID = 1L;

	protected WizardPage page;
	protected WizardStepDef stepDef;
	protected WizardData wizardData;
	protected Form form = new Form("form");

	private boolean nextButtonState = true;
	private final List<String> messages = new ArrayList<String>();

	public WizardStep(WizardPage page, WizardStepDef stepDef, WizardData wizardData) {
		super("step");
		this.page = page;
		this.stepDef = stepDef;
		this.wizardData = wizardData;
		add(form);
	}

	public String getTag() {
		return "div";
	}

	public Form getForm() {
		return form;
	}

	protected boolean onNext() {
		wizardData.setCurrentStepIndex(wizardData.getCurrentStepIndex() + 1);
		return true;
	}

	protected boolean onPrevious() {
		wizardData.setCurrentStepIndex(wizardData.getCurrentStepIndex() - 1);
		return true;
	}

	protected boolean canShowNextButton() {
		return true;
	}

	protected boolean canShowPreviousButton() {
		return true;
	}

	protected boolean canShowCancelButton() {
		return true;
	}

	public void setNextButtonState(boolean enabled) {
		nextButtonState = enabled;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void render(HtmlStringBuffer buffer) {
		for (String message : messages) {
			buffer.append("<p class=\"message\">").appendEscaped(message).append("</p>\n");
		}
		if (canShowPreviousButton()) {
			form.add(new Submit("previous", "Previous"));
		}
		if (canShowNextButton()) {
			Submit next = new Submit("next", "Next");
			next.setDisabled(!nextButtonState);
			form.add(next);
		}
		if (canShowCancelButton()) {
			form.add(new Submit("cancel", "Cancel"));
		}
		super.render(buffer);
	}
}
