/*
 * Runs as the last step of a wizard. On init it writes the Unisphere IP, user name and converted
 * password from the wizard data to a per-IP properties file in the Unisphere subfolder of the
 * probe config folder, then shows one label with either a success or an error text.
 * editUnisphereConfig does the write and reports the outcome as a boolean, and onInit picks the
 * message from it. Cancel and Previous are hidden.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.click.control.Label;

public class EditFinalStep extends WizardStep {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as "" so log lines have a value before onInit reads the IP from the wizard data.
     */
    private String unisphereIp = "";
    private Locale locale;

    public EditFinalStep( WizardPage page, WizardStepDef stepDef, WizardData wizardData ) {
        super( page, stepDef, wizardData );
    }

    @Override
    public void onInit() {
        super.onInit();
        unisphereIp = wizardData.getFieldValue( "unisphereIP", null );
        locale = wizardData.getLocale();

        Label messageLabel = new Label("label1");
        String message = "";
        StringBuilder errorToFill = new StringBuilder();
        // Only a missing folder fills errorToFill. The other failures return false with it empty,
        // so they fall through to the unknown-error text below.
        if ( editUnisphereConfig(errorToFill) ) {
            message = AppMessages.get( locale, this.stepDef.getDescription() );
            // If the step description's key resolves to an empty text, the generic success message
            // is shown instead.
            if ( Aaaa_fl.isEmpty( message ) ) {
                message = AppMessages.get( locale, "VMXM_SUCCESSFULLY_COMPLETED_OPERATION" );
            }
        } else {
            if ( errorToFill.length() == 0 ) {
                errorToFill.append(AppMessages.get(locale, "VMXE_UNKNOWN_ERROR"));
            }
            message = errorToFill.toString();
        }
        messageLabel.setLabel( message );
        this.form.add(messageLabel);
    }

    protected boolean canShowCancelButton() {
        return false;
    }

    protected boolean canShowPreviousButton() {
        return false;
    }

    /**
     * Returns false if the password conversion throws, the folder is missing, the file path lands
     * outside the folder, or the save reports failure. Only the missing-folder case writes text
     * into errorToFill, as a red underlined HTML paragraph.
     */
    private boolean editUnisphereConfig( StringBuilder errorToFill ) {
        logMessage(Aaaa_bs.ei, "editUnisphereConfig", "Updating Unisphere property file for: [" + unisphereIp + "].");

        Properties fileProperties = new Properties();

        fileProperties.setProperty("unisphereIP", unisphereIp);
        fileProperties.setProperty("UserName", wizardData.getFieldValue("UserName", null));

        String encodedPwd = "";
        try {
            encodedPwd = Aaaa_fq.av( wizardData.getFieldValue("Password", null) );
        } catch (IOException e) {
            logMessage(Aaaa_bs.ei, "editUnisphereConfig", "Exception while encrypting the password. Exception: [" + e + "].");
            return false;
        }

        fileProperties.setProperty("Password", encodedPwd);

        String propertiesFolderPath = Aaaa_e.getPath(new String[]{ Aaaa_e.getProbeConfigFolder().getAbsolutePath(), "Unisphere" });
        File propertiesFolder = new File(propertiesFolderPath);

        if (propertiesFolder == null
                || !propertiesFolder.exists()
                || !propertiesFolder.isDirectory()) {
            logMessage(Aaaa_bs.ek, "editUnisphereConfig", "Unisphere properties folder not found. Path: [" + propertiesFolderPath + "].");
            errorToFill.append("<p style='color:red'><u>" + AppMessages.get(locale, "VMAXE_UNABLE_TO_LOCATE_UNISPHERE_PROPERTY_FILE") + "</u></p>");
            return false;
        }

        String filePath = Aaaa_e.getPath(new String[]{propertiesFolderPath, "Unisphere_" + unisphereIp + ".properties"});
        // A value such as "../x" would put the file's canonical parent outside the folder, so the
        // step fails before anything is written.
        if (!isInsideFolder(propertiesFolder, new File(filePath))) {
            logMessage(Aaaa_bs.ek, "editUnisphereConfig", "Unisphere properties file path is outside the properties folder. Path: [" + filePath + "].");
            return false;
        }
        boolean isUpdated = Aaaa_fl.a(filePath, fileProperties);

        if (!isUpdated) {
            logMessage(Aaaa_bs.ek, "editUnisphereConfig", "Unable to save file : [" + filePath + "].");
        }
        return isUpdated;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Only a file whose direct parent is
     * the folder passes, so a file in a subfolder fails too. An IOException counts as outside.
     */
    private static boolean isInsideFolder( File folder, File file ) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(folder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds a fixed class tag and the current IP to every message.
     */
    private void logMessage( Aaaa_bs level, String methodName, String message ) {
        Aaaa_bp.log( Aaaa_bu.eu, level,
                "[VMAX-EditFinalStep] [%s] [%s] %s", methodName, unisphereIp, message );
    }
}
