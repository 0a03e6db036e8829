/*
 * Prefills an edit wizard from a saved Unisphere properties file. On init it reads the IP from the
 * wizard data and finds Unisphere_<ip>.properties in the Unisphere subfolder of the probe config
 * folder. It then copies each stored property except Password into the wizard data as field data.
 * If the file is missing, or its path resolves outside that folder, init stops after a log entry
 * and no fields are filled.
 */
import com.cs.core.web.wizard.GenericWizardStep;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class EditUnisphereInfo extends GenericWizardStep {

    private static final long serialVersionUID = 1L;
    private String unisphereIp = "";

    public EditUnisphereInfo( WizardPage page, WizardStepDef stepDef, WizardData wizardData ) {
        super(page, stepDef, wizardData);
    }

    @Override
    public void onInit() {
        super.onInit();
        unisphereIp = wizardData.getFieldValue("unisphereIP", null);

        logMessage(Aaaa_bs.ei, "onInit", "Unisphere IP: [" + unisphereIp + "].");

        // Construct the properties file path
        File propertyFile = new File(Aaaa_e.getPath(new String[]{
                Aaaa_e.getProbeConfigFolder().getAbsolutePath(),
                "Unisphere",
                "Unisphere_" + unisphereIp + ".properties"
        }));

        // Check if given properties file exists
        if (propertyFile == null || !propertyFile.exists()) {
            logMessage(Aaaa_bs.ek, "onInit", "Unisphere properties file not found. Path: [" + propertyFile.getName() + "]");
            // Returning here leaves every wizard field as the user or earlier steps set it.
            return;
        }

        File propertiesFolder = new File(Aaaa_e.getPath(new String[]{
                Aaaa_e.getProbeConfigFolder().getAbsolutePath(),
                "Unisphere"
        }));
        // Checked after existence, so a path outside the folder is refused only when it exists.
        if (!isInsideFolder(propertiesFolder, propertyFile)) {
            logMessage(Aaaa_bs.ek, "onInit", "Unisphere properties file path is outside the properties folder. Path: [" + propertyFile.getName() + "]");
            return;
        }

        // Read the properties
        Properties props = Aaaa_fl.m(propertyFile);

        // Iterate and push data in service to wizard
        for (Object propName : props.keySet()) {

            // Skip password
            if (propName.toString().equalsIgnoreCase("Password")) {
                // The match ignores case, so "password" or "PASSWORD" is skipped too. The stored
                // value never reaches the form.
                continue;
            }
            String propValue = props.getProperty((String) propName);
            wizardData.addFieldData((String) propName, propValue);
        }
    }

    /**
     * Same rule as in the final step: the direct canonical parent must equal the folder, and an
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(folder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void logMessage(Aaaa_bs level, String methodName, String message) {
        Aaaa_bp.log( Aaaa_bu.eu, level, "[VMAX-EditUnisphereInfo] [%s] [%s] %s",
                methodName, unisphereIp, message );
    }
}
