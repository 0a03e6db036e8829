/*
 * Builds a wizard step that lists the VMAX storages a Unisphere server reports and, on Next,
 * writes properties files for the Unisphere connection and for each chosen storage. onInit first
 * resolves the Unisphere IP, then getAllStorageList fetches credentials and storages and fills
 * either a check list or a message label. render copies the "unisphere" request parameter into
 * custom data, so a later onInit or onNext finds it there. onNext uses the presence of that custom
 * data to choose whether to write the Unisphere file and whether a storage selection is required,
 * before writing the per-storage probe files.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.common.HCheckList;
import com.cs.core.web.common.HOption;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.click.control.Label;
import org.apache.click.control.Option;
import org.apache.click.element.Element;
import org.apache.click.element.JsImport;
import org.apache.click.util.HtmlStringBuffer;

public class UnisphereSelectStorageStep extends WizardStep {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once by the field initializer, which runs after the superclass constructor returns;
	 * every message lookup in this step uses it.
	 */
	private Locale locale = wizardData.getLocale();

	private Label noStorageLabel;

	private HCheckList storageList;

	/**
	 * Set by onInit and used in every file name, property and log line written here; it ends up
	 * null when none of the three sources in onInit holds a value.
	 */
	private String unisphereIp = "";

	public UnisphereSelectStorageStep(final WizardPage page, final WizardStepDef stepDef, final WizardData wizardData) {

		super(page, stepDef, wizardData);
	}

	@Override
	public List<Element> getHeadElements() {

		// The list is built once and cached, so repeated calls do not add the script import a
		// second time.
		if (headElements == null) {
			headElements = super.getHeadElements();
			headElements.add(new JsImport("js/CustomClickScript.js"));
		}
		return headElements;
	}

	@Override
	public void onInit() {

		super.onInit();

		// Find the Unisphere IP.

		if (wizardData.getFieldValue("unisphereIP", null) != null) {
			unisphereIp = wizardData.getFieldValue("unisphereIP", null);
		}
		else if (wizardData.getCustomData("unisphere", String.class) != null) {

			unisphereIp = wizardData.getCustomData("unisphere", String.class);
		}
		else {

			unisphereIp = getContext().getRequestParameter("unisphere");
		}

		// Besides returning options, this call may disable the Next button when no listed storage
		// is still unprobed.
		List<Option> list = getAllStorageList();
		if (!list.isEmpty()) {
			storageList = new HCheckList("storageList", "");
			storageList.enableSelectAllOption(true);

			// Example: three storages take the else branch, giving a 110px list with no border;
			// four or more get a fixed 130px by 150px box.
			if (list.size() >= 4) {
				storageList.setHeight("130px");
				storageList.setWidth("150px");
			}
			else {
				storageList.setHeight("110px");
				storageList.setStyle("border", "0");
			}
			storageList.addAll(list);
			form.add(storageList);
		}
		else {
			// If Unisphere IP is called from wizard then don't show disable message for finish
			// Button.
			// Otherwise show Message for Finish button, which will create Unisphere property
			// file only.
			if (getContext().getRequestParameter("unisphere") == null
					&& wizardData.getCustomData("unisphere", String.class) == null) {

				noStorageLabel = new Label(AppMessages.get(locale,
						"VMXM_NO_STORAGE_SYSTEM_IS_AVAILABLE._CLICK_FINISH_TO_ADD_UNISPHERE"));
			}

			else {
				// With the IP taken from the request or custom data, onNext would demand at least
				// one storage, and there is none to pick, so Next is disabled.
				setNextButtonState(false);
				noStorageLabel = new Label(AppMessages.get(locale, "VMXM_NO_STORAGE_SYSTEM_IS_AVAILABLE"));
			}

			form.add(noStorageLabel);
		}

	}

	@Override
	public void render(HtmlStringBuffer buffer) {

		// Runs on every render, so the parameter survives into later requests that may not carry
		// it.
		if (getContext().getRequestParameter("unisphere") != null) {
			wizardData.addCustomData("unisphere", getContext().getRequestParameter("unisphere"));
		}
		super.render(buffer);
	}

	@Override
	protected boolean onNext() {

		// The check list value holds the selected ids separated by commas, and may include the
		// select-all entry that createProbeConfigs skips.
		String selectedStorage = wizardData.getFieldValue("storageList", null);

		logMessage(Aaaa_bs.ei, "onNext", "Selected Storage :[" + selectedStorage + "].");
		// Outside a form submission no file is written and control passes straight to the
		// superclass.
		if (form.isFormSubmission()) {
			// Without stored custom data the Unisphere file is written first and an empty
			// selection is allowed, recording only a success message; with it, at least one
			// storage must be selected.
			if (wizardData.getCustomData("unisphere", String.class) == null) {
				if (!createUnisphereConfig()) {

					logMessage(Aaaa_bs.ek, "onNext", "Failed to create properties file for Unisphere. IP: [" + unisphereIp + "].");
					return false;
				}
				if (Aaaa_fl.isEmpty(selectedStorage)) {
					wizardData.addCustomData("UnisphereMessage", AppMessages.get(locale, "VMXM_SUCCESSFULLY_ADDED_UNISPHERE"));
				}
			}
			else if (Aaaa_fl.isEmpty(selectedStorage)) {
				addMessage(AppMessages.get(locale, "VMXE_MINIMUM_ONE_STORAGE_MUST_BE_SELECTED"));
				return false;
			}

			// Any failed probe file write returns false, which keeps the wizard on this step.
			if (!Aaaa_fl.isEmpty(selectedStorage) && !createProbeConfigs(selectedStorage)) {
				logMessage(Aaaa_bs.ek, "onNext", "Failed to create properties file for VMAX Unisphere Probe. Unisphere IP: ["
						+ unisphereIp + "].");
				return false;
			}
		}
		return super.onNext();

	}

	/**
	 * Always false, so the user cannot step back from here.
	 */
	protected boolean canShowPreviousButton() {

		return false;
	}

	private boolean createUnisphereConfig() {

		logMessage(Aaaa_bs.ei, "createUnisphereConfig", "Creating new Unisphere property file. IP: [" + unisphereIp + "].");

		Properties storageProperties = new Properties();
		storageProperties.setProperty("IP", unisphereIp);
		storageProperties.setProperty("UserName", wizardData.getFieldValue("UserName", null));

		String encryptedPwd = "";
		try {
			encryptedPwd = Aaaa_fq.av(wizardData.getFieldValue("Password", null));
		}
		catch (IOException io) {
			logMessage(Aaaa_bs.ek, "createUnisphereConfig", "Exception while encrypting the password. Exception:[" + io + "].");
			return false;
		}
		storageProperties.setProperty("Password", encryptedPwd);

		String vmaxStorageFolderPath =
				Aaaa_e.getPath(new String[] { Aaaa_e.getProbeConfigFolder().getAbsolutePath(), "Unisphere" });

		File vmaxStorageFolderFile = new File(vmaxStorageFolderPath);
		// mkdir creates only the last level, so the probe config folder itself must already exist.
		if (vmaxStorageFolderFile == null || !vmaxStorageFolderFile.exists()) {
			logMessage(Aaaa_bs.ei, "createUnisphereConfig",
					"Creating Unisphere properties file parent folder. Path: [" + vmaxStorageFolderPath + "].");
			new File(vmaxStorageFolderPath).mkdir();
		}

		String storagePropertiesFileName =
				Aaaa_e.getPath(new String[] { vmaxStorageFolderPath, "Unisphere_" + unisphereIp + ".properties" });

		File storageFile = new File(storagePropertiesFileName);
		boolean status = false;
		// Rejects a name whose IP part would resolve outside the Unisphere folder, for example one
		// containing "..".
		if (!isInsideFolder(new File(vmaxStorageFolderPath), storageFile)) {
			logMessage(Aaaa_bs.ek, "createUnisphereConfig", "Invalid Unisphere properties file path: [" + storagePropertiesFileName + "].");
			return false;
		}
		try {
			status = Aaaa_fl.a(storageFile, storageProperties);
		}
		catch (IOException e) {
			logMessage(Aaaa_bs.ek, "createUnisphereConfig", "Unable to save file: [" + storagePropertiesFileName + "].");
			// The form error shows the path to the user; status is still false, so the caller
			// stops.
			form.setError(AppMessages.get(locale, "VMXE_UNABLE_TO_SAVE_FILE_<COL>_%S", storagePropertiesFileName));
		}
		return status;
	}

	/**
	 * Writes one file per id at <probe config folder>/VMAX_<customer>_<id>.properties. Example:
	 * "addAll,A1,B2" skips addAll and writes VMAX_<customer>_A1 and VMAX_<customer>_B2. It stops
	 * at the first failure, and files already written stay on disk.
	 */
	private boolean createProbeConfigs(String storageList) {

		String[] individualStorageId = storageList.split(",");
		if (individualStorageId.length == 0) {
			// Input storage list is empty. So returning.
			logMessage(Aaaa_bs.ek, "createProbeConfigs", "Input storage list is empty.");
			return false;
		}

		Properties probeProperties;
		String customerName = "";

		try {
			customerName = Aaaa_dh.cr().getProperty("CustomerName");
		}
		catch (Exception e1) {
			// A failed lookup is only logged; the name stays "", giving file names such as
			// VMAX__A1.properties and an empty SiteName.
			logMessage(Aaaa_bs.ek, "createProbeConfigs", "Exception while fetching customer name. Exception: [" + e1 + "].");
		}

		for (String id : individualStorageId) {
			// Got select All option in list, so ignoring this one.
			if (id.equalsIgnoreCase("addAll")) {
				continue;
			}
			logMessage(Aaaa_bs.ei, "createProbeConfigs", "Creating new probe property file for [" + id + "] for Unisphere ["
					+ unisphereIp + "]");
			probeProperties = new Properties();
			probeProperties.setProperty("symmetrixId", id);
			probeProperties.setProperty("DisplayName", "Unisphere:" + unisphereIp + " VMAX: " + id);
			probeProperties.setProperty("unisphereIP", unisphereIp);
			probeProperties.setProperty("SiteName", customerName);

			File probeConfigFile = Aaaa_e.getProbeConfigFolder();

			String probePropertiesFileName =
					Aaaa_e.getPath(new String[] { probeConfigFile.getAbsolutePath(), "VMAX_" + customerName + "_" + id + ".properties" });

			File vmaxIdFile = new File(probePropertiesFileName);
			boolean status = false;
			if (!isInsideFolder(probeConfigFile, vmaxIdFile)) {
				logMessage(Aaaa_bs.ek, "createProbeConfigs", "Invalid probe properties file path: [" + probePropertiesFileName + "].");
				return false;
			}
			try {
				status = Aaaa_fl.a(vmaxIdFile, probeProperties);
			}
			catch (IOException e) {
				logMessage(Aaaa_bs.ek, "createProbeConfigs", "Unable to save file. File: [" + probePropertiesFileName + "].");
				form.setError(AppMessages.get(locale, "VMXE_UNABLE_TO_SAVE_FILE_<COL>_%S", probePropertiesFileName));
				return status;
			}
			// A write that returns false without throwing also stops the loop.
			if (!status) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Form field credentials override the saved ones from UnisphereHelper. One option is added per
	 * storage with a non-empty id, passing isProbed() as both of the last two HOption arguments.
	 * An empty list comes back for a null IP, empty credentials, no storages, or an
	 * InstantiationException.
	 */
	public List<Option> getAllStorageList() {

		// Read the saved user name and password for this Unisphere.

		StringBuilder savedUserName = new StringBuilder();
		StringBuilder savedPassword = new StringBuilder();
		String unisphereUserName = "";
		String unispherePassword = "";
		List<Option> hOptionList = new ArrayList<Option>();

		UnisphereHelper unisphereHelper = new UnisphereHelper();

		try {
			// If this throws, both credentials stay "" and the empty checks below return an empty
			// list.
			unisphereHelper.getCredentials(unisphereIp, savedUserName, savedPassword);
			unisphereUserName = wizardData.getFieldValue("UserName", null);
			if (unisphereUserName == null) {
				unisphereUserName = savedUserName.toString();
			}
			unispherePassword = wizardData.getFieldValue("Password", null);
			if (unispherePassword == null) {
				unispherePassword = savedPassword.toString();
			}
		}
		catch (IOException e) {
			logMessage(Aaaa_bs.ek, "getAllStorageList", "Exception found while fetching password. Exception :[" + e + "]");
		}

		if (unisphereIp == null) {
			logMessage(Aaaa_bs.ek, "getAllStorageList", "Unisphere IP is empty.");
			return hOptionList;
		}

		// Never null here, because a missing form value was replaced by the saved string.
		if ("".equals(unisphereUserName)) {
			logMessage(Aaaa_bs.ek, "getAllStorageList", "Unisphere User name is empty.");
			return hOptionList;
		}

		if ("".equals(unispherePassword)) {
			logMessage(Aaaa_bs.ek, "getAllStorageList", "Unisphere Password is empty.");
			return hOptionList;
		}

		try {
			UnisphereInfo unisphere = new UnisphereInfo(unisphereIp, unisphereUserName, unispherePassword);
			List<SymmetrixInfo> symmList = unisphere.getStorages();
			if (symmList == null || symmList.isEmpty()) {
				logMessage(Aaaa_bs.ei, "getAllStorageList", "No VMAX Storage is managed by Unisphere. IP: [" + unisphereIp + "].");
				return hOptionList;
			}
			List<Boolean> isProbeList = new ArrayList<Boolean>();
			for (SymmetrixInfo symmetrixBean : symmList) {
				if (!Aaaa_fl.isEmpty(symmetrixBean.getSymmetrixId())) {

					logMessage(Aaaa_bs.ei, "getAllStorageList", "Symmetrix Id: [" + symmetrixBean.getSymmetrixId()
							+ "] is added as Probe :[" + symmetrixBean.isProbed() + "].");

					hOptionList
							.add(new HOption(symmetrixBean.getSymmetrixId(), symmetrixBean.getSymmetrixId(), symmetrixBean.isProbed(), symmetrixBean.isProbed()));
					// This list is used to determine whether enabling finish
					// button or not.
					isProbeList.add(symmetrixBean.isProbed());
				}
			}

			// Next is disabled unless at least one listed entry has a false isProbed() flag. This also
			// applies when no entry had an id, since the list is then empty.
			if (!isProbeList.contains(false)) {
				logMessage(Aaaa_bs.ei, "getAllStorageList", "Disable Finish button.");
				this.setNextButtonState(false);
			}
		}
		catch (InstantiationException e) {
			logMessage(Aaaa_bs.ek, "getAllStorageList",
					"Exception while creating Unisphere object with IP: [" + unisphereIp + "]. Error: [" + e + "].");
		}
		return hOptionList;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
	 * separator stops /x/Unisphere2/f from passing as inside /x/Unisphere. An IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {

		try {
			String basePath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	private void logMessage(Aaaa_bs level, String methodName, String msg) {

		Aaaa_bp.log(Aaaa_bu.eu, level, "[Unisphere-SelectStorageStep] [%s] %s", methodName, msg);
	}
}
