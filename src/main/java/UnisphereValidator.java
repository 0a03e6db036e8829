/*
 * Validates a new Unisphere in the background: it checks that the /opt/emc/SYMCLI/bin folder and
 * seven command binaries exist, then asks VmaxDataCollector for symmetrix ids using the form's IP
 * and credentials. Each failure sets the inherited message and status to Failed and returns at
 * once; success leaves both untouched. The overload taking repetitive step data and test() perform
 * no checks.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.click.Context;

public class UnisphereValidator extends ProbeValidator implements Aaaa_dk {

	private Locale locale;

	private String unisphereIp = "";
	
	public UnisphereValidator(WizardData wizardData, List<WizardRepetitiveStepData> data, int ordinal) {
		super(wizardData, data, ordinal, "Unisphere", new String[] { "SiteName", "SymmetrixID" });
	}

	protected void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException {}

	protected void process() throws InterruptedException {

		logMessage(Aaaa_bs.ei, "process", "Started Unisphere verification process.");

		String symcliBinariesFolder = "/opt/emc/SYMCLI/bin";
		File symcliFolder = new File(symcliBinariesFolder);
		
		if(!symcliFolder.exists() || !symcliFolder.isDirectory()){
			message = AppMessages.get("VMXM_EMC_SOLUTIONS_ENABLER_SYMMETRIX_CLI_IS_NOT_INSTALLED");
			status = ValidatorStatusEnum.Failed;
			return;
		}
		File binaryFile;
		// Missing names are joined into one string, for example "symdg, symstat" when those two
		// are absent.
		String requiredBinaries = "symcfg,symdisk,symdg,symsg,symdev,symaccess,symstat";
		String[] requiredBinariesArray = requiredBinaries.split(",");
		boolean isAllBinariesAvailable = true;
		String missingBinary = "";
		for (String binaryName : requiredBinariesArray) {
			binaryFile = new File(symcliBinariesFolder + File.separator + binaryName);
			if (!binaryFile.exists() || !binaryFile.isFile()) {
				if(isAllBinariesAvailable){
					missingBinary = binaryName;
					isAllBinariesAvailable = false;
				}else{
					missingBinary = missingBinary+", "+binaryName;	
				}
			}
		}

		// missingBinary is non-empty exactly when isAllBinariesAvailable became false.
		if(!Aaaa_fl.isEmpty(missingBinary)){
			message = AppMessages.get("VMXM_THESE_BINARIES_DO_NOT_EXIST")+" "+missingBinary;
			status = ValidatorStatusEnum.Failed;
			return;
		}
		locale = wizardData.getLocale();
		unisphereIp = wizardData.getFieldValue("unisphereIP", null);
		String unisphereUserName = wizardData.getFieldValue("UserName", null);
		String password = wizardData.getFieldValue("Password", null);

		logMessage(Aaaa_bs.ei, "process", "Input IP: [" + unisphereIp + "]. User: [" + unisphereUserName + "].");

		try {
			// The ids are only logged; what matters is that the call completes, while any
			// exception's stack trace is turned into a localized message by UnisphereHelper.
			ArrayList<String> symmetrixIds = new VmaxDataCollector().getSymmetrixIds(unisphereIp, unisphereUserName, password);

			logMessage(Aaaa_bs.ei, "process", "Found Symmetrix ids: [" + symmetrixIds + "] for Unisphere IP : [" + unisphereIp
					+ "].");
		}
		catch (Exception e) {

			message = new UnisphereHelper().getErrorMessage(Aaaa_gv.getStackTrace(e), locale, unisphereIp);
			status = ValidatorStatusEnum.Failed;
			return;
		}
	}

	/**
	 * Performs no check and always reports success.
	 */
	public boolean test(ProbeConfig config, StringBuilder result, Context context) {

		logMessage(Aaaa_bs.eh, "test", "Entered in test().");

		return true;
	}

	private void logMessage(Aaaa_bs level, String methodName, String msg) {

		Aaaa_bp.log(Aaaa_bu.eu, level, "[VMAX-Verifier] [%s] [%s] %s", methodName, unisphereIp, msg);
	}
}
