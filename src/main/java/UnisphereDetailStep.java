/*
 * Wizard step that shows one Unisphere's address, its stored user name and a check list of the
 * Symmetrix IDs it manages. onInit takes the address from the request, falling back to the value
 * render saved in wizard data. It then reads credentials through UnisphereHelper and hands them to
 * getStorageOptions, which queries UnisphereInfo and turns each non-blank ID into an option. The
 * unisphereIp field is shared by these methods and by logMessage, so it must be set before either
 * runs. Cancel and Next are hidden, and Previous sends the wizard to step index 1.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.common.HCheckList;
import com.cs.core.web.common.HOption;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.click.control.Label;
import org.apache.click.control.Option;
import org.apache.click.element.Element;
import org.apache.click.element.JsImport;
import org.apache.click.util.HtmlStringBuffer;

public class UnisphereDetailStep extends WizardStep {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Address of the Unisphere being shown; it starts empty, is replaced in onInit, and is written
	 * into every line logged by logMessage.
	 */
	private String				unisphereIp			= "";

	private Locale				locale;

	public UnisphereDetailStep(WizardPage page, WizardStepDef step, WizardData wizardData)
	{
		super(page, step, wizardData);
	}

	@Override
	public List<Element> getHeadElements()
	{
		// Built once and cached, so the script import is added only on the first call.
		if (headElements == null)
		{
			headElements = super.getHeadElements();

			JsImport ji = new JsImport("js/CustomClickScript.js");
			headElements.add(ji);
		}
		return headElements;
	}

	@Override
	public void onInit()
	{
		super.onInit();

		locale = wizardData.getLocale();

		// Always use the passed value from getContext().
		// wizard data is retained if the wizard comes up from previous step.
		unisphereIp = getContext().getRequestParameter("unisphereIP");
		// Logs the raw request value, which may still be null or empty before the wizard-data
		// fallback below.
		logMessage(Aaaa_bs.ei, "onInit", "Unisphere IP: [" + unisphereIp + "].");
		if (Aaaa_fl.isEmpty(unisphereIp))
		{
			// Uses the value render stored from an earlier request when this request carries none.
			unisphereIp = wizardData.getCustomData("unisphereIP", String.class);
		}

		/*
		 * Display Unisphere IP.
		 */
		Label label = new Label("unisphereIP", AppMessages.get(locale, "VMXL_UNISPHERE_IP") + ": " + unisphereIp);
		form.add(label);

		/*
		 * Display Username.
		 */
		// Read the stored user name and password for this Unisphere from properties
		// file.
		StringBuilder userName = new StringBuilder();
		// getCredentials fills these builders in place; if they end up empty, getStorageOptions
		// returns an empty list without contacting Unisphere.
		StringBuilder password = new StringBuilder();
		UnisphereHelper unisphereHelper = new UnisphereHelper();
		try
		{
			unisphereHelper.getCredentials(unisphereIp, userName, password);

			// Show user name on UI.
			Label label_userName = new Label("userName", AppMessages.get(locale, "VMXL_USERNAME") + ": "
					+ userName);
			form.add(label_userName);
		}
		catch (IOException e)
		{
			// On failure only the user name label is skipped; the step still goes on to build the
			// storage list.
			logMessage(Aaaa_bs.ek, "onInit", "Exception found while fetching password."
					+ "Exception :[" + e + "].");
		}

		/*
		 * Display symmetrix list.
		 */
		List<Option> storageOptionList = getStorageOptions(userName.toString(), password.toString());
		if (storageOptionList.isEmpty())
			logMessage(Aaaa_bs.ei, "onInit", "storageOptionList is found empty for Unisphere IP :[" + unisphereIp + "].");

		// Add a text with blank value to make distance between user name and symmetrix list
		// display properly.
		label = new Label("blank", "");
		form.add(label);

		label = new Label("symmetrixList", AppMessages.get(locale, "VMXL_VMAX_SYMMETRIX_IDS") + ": ");
		form.add(label);

		HCheckList storageList = new HCheckList("storageList", "");
		// More than four IDs get a 150px list; four or fewer get an 80px list with its border
		// removed. For example, 5 options give 150px and 3 give 80px.
		if (storageOptionList.size() > 4)
			storageList.setHeight("150px");
		else
		{
			storageList.setHeight("80px");
			storageList.setStyle("border", "0");
		}
		storageList.addAll(storageOptionList);
		form.add(storageList);
	}

	@Override
	protected boolean canShowCancelButton()
	{
		return false;
	}

	@Override
	protected boolean canShowNextButton()
	{
		return false;
	}

	@Override
	protected boolean onPrevious()
	{
		// Points the wizard at step index 1 before the base Previous handling runs, and always
		// reports success.
		wizardData.setCurrentStepIndex(1);

		super.onPrevious();
		return true;
	}

	@Override
	public void render(HtmlStringBuffer buffer)
	{
		// A local copy that shadows the field; a non-null request value is saved to wizard data so
		// a later onInit without the parameter can still find the address.
		String unisphereIp = getContext().getRequestParameter("unisphereIP");
		if (unisphereIp != null)
			wizardData.addCustomData("unisphereIP", unisphereIp);
		super.render(buffer);
	}

	/*
	 * get the symmetrix IDs for Unisphere IP and user name.
	 */
	private List<Option> getStorageOptions(String userName, String password)
	{
		// Each guard below returns an empty list: a null address, an empty user name or an empty
		// password skips the Unisphere call entirely. An empty but non-null address passes the
		// first guard.
		logMessage(Aaaa_bs.eh, "getStorageList", "Unisphere IP: [" + unisphereIp + "]. User name: [" + userName + "].");
		List<Option> storageOptionList = new ArrayList<Option>();
		if (unisphereIp == null)
		{
			logMessage(Aaaa_bs.ek, "getStorageList", "Unisphere IP is empty.");
			return storageOptionList;
		}
		if (userName.isEmpty())
		{
			logMessage(Aaaa_bs.ek, "getStorageList", "Unisphere User name passed empty.");
			return storageOptionList;
		}
		if (password.isEmpty())
		{
			logMessage(Aaaa_bs.ek, "getStorageList", "Unisphere Password passed empty.");
			return storageOptionList;
		}
		else
		{
			try
			{
				UnisphereInfo unisphere = new UnisphereInfo(unisphereIp, userName, password);
				// A null result from getStorages is treated the same as an empty list.
				List<SymmetrixInfo> storageArrayList = unisphere.getStorages();
				if (storageArrayList == null || storageArrayList.isEmpty())
				{
					logMessage(Aaaa_bs.ei, "getStorageList", "No VMAX Storage managed by Unisphere: [" + unisphereIp + "].");
					return storageOptionList;
				}
				// Each ID becomes an option whose value and label are both the ID, with true and
				// the storage's isProbed flag as the remaining HOption arguments.
				for (SymmetrixInfo st : storageArrayList)
				{
					// Not to add storage id if it is passed as blank
					if (!Aaaa_fl.isEmpty(st.getSymmetrixId()))
						storageOptionList.add(new HOption(st.getSymmetrixId(), st.getSymmetrixId(), true, st.isProbed()));
				}
			}
			catch (InstantiationException e)
			{
				// The list is returned as far as it was built when the exception came.
				logMessage(Aaaa_bs.ek, "getStorageList", "Exception while creating Unisphere object with IP: [" + unisphereIp + "]. Error: [" + e + "].");
			}
		}
		return storageOptionList;
	}

	private void logMessage(Aaaa_bs severity, String subroutine, String message)
	{
		// Prefixes each message with the subroutine name and the current unisphereIp field.
		Aaaa_bp.log(Aaaa_bu.eu,
				severity, "[VMAX-UnisphereDetailInfo] [%s] [%s] %s", subroutine, unisphereIp, message);
	}

}
