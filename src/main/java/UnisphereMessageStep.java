/*
 * Wizard step that shows a single message: the UnisphereMessage text from wizard data, or the
 * localized text keyed by the step description when that entry is empty. Next raises the current
 * step index by one before the base handling runs. Cancel and Previous are hidden.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.util.Locale;

import org.apache.click.control.Label;

public class UnisphereMessageStep extends WizardStep {

	private static final long serialVersionUID = 1L;

	public UnisphereMessageStep(WizardPage page, WizardStepDef step, WizardData wizardData)
	{
		super(page, step, wizardData);
	}

	@Override
	public void onInit()
	{
		super.onInit();

		Locale locale = wizardData.getLocale();

		Label label = new Label("label1");

		String text = wizardData.getCustomData("UnisphereMessage", String.class);
		if (Aaaa_fl.isEmpty(text))
		{
			text = AppMessages.get(locale, stepDef.getDescription());
		}
		label.setLabel(text);
		form.add(label);
	}

	@Override
	public boolean onNext()
	{
		if (!form.isValid())
		{
			return false;
		}

		// An invalid form returns above before any change; otherwise the index is raised here, so
		// for example 4 becomes 5.
		int stepIndex = wizardData.getCurrentStepIndex();
		stepIndex++;
		wizardData.setCurrentStepIndex(stepIndex);

		return super.onNext();
	}

	@Override
	protected boolean canShowCancelButton()
	{
		return false;
	}

	@Override
	protected boolean canShowPreviousButton()
	{
		return false;
	}

}
