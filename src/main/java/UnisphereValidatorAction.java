/*
 * Starts the Unisphere validation from the wizard unless a Unisphere properties file for the same
 * IP already exists. A true status means the validator was registered and started, not that
 * validation passed.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.io.File;
import java.util.Locale;

public class UnisphereValidatorAction extends WizardAction {


	public UnisphereValidatorAction(WizardData wizardData) {
		super(wizardData);
	}

	public WizardActionResult process(Locale locale) {
		WizardActionResult status = new WizardActionResult();

		// Built before the duplicate check but registered and started only when no duplicate
		// exists; no repetitive step data is passed.
		UnisphereValidator validator = new UnisphereValidator(wizardData, null, 1);
		
		if(hasUnisphereWithSameConfiguration()){
			status.setMessage(AppMessages.get(locale, "VMXE_UNISPHERE_IS_ALREADY_ADDED") );
			status.setStatus(false);
			return status;
		}
		wizardData.setValidator(validator);
		
		validator.start();
		status.setStatus(true);
		return status;
	}
	
	
	/**
	 * True only when the Unisphere folder is a directory and contains Unisphere_<ip>.properties.
	 * The path matches the one UnisphereSelectStorageStep writes, so a Unisphere added earlier is
	 * detected here.
	 */
	public boolean hasUnisphereWithSameConfiguration(){

		String vmaxStorageFolderPath = Aaaa_e.getPath(new String[] { Aaaa_e.getProbeConfigFolder().getAbsolutePath(), "Unisphere" });

		File vmaxStorageFolderFile = new File(vmaxStorageFolderPath);
		String unisphereIP =  wizardData.getFieldValue("unisphereIP",null);
		
		if (vmaxStorageFolderFile != null && vmaxStorageFolderFile.exists() && vmaxStorageFolderFile.isDirectory()) {
			String storagePropertiesFileName = Aaaa_e.getPath(new String[] { vmaxStorageFolderPath, "Unisphere_" + unisphereIP + ".properties" });

			File storageFile = new File(storagePropertiesFileName);
			if(!storageFile.exists()){
				Aaaa_bp.log(Aaaa_bu.eu, Aaaa_bs.ei, "[VmaxUnisphereValidatorAction][hasUnisphereWithSameConfiguration] Unisphere properties file not exist. Path: ["+storagePropertiesFileName+"].");
				return false;
			}
		}else{
			Aaaa_bp.log(Aaaa_bu.eu, Aaaa_bs.ei, "[VmaxUnisphereValidatorAction][hasUnisphereWithSameConfiguration] Unisphere properties folder not exist. Path: ["+vmaxStorageFolderPath+"].");
			return false;
		}
		
		
		return true;
	}
}
