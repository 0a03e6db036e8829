import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;
import java.util.Locale;

import org.apache.click.Context;

/**
 * This validator checks the entered IP and credentials for editing a Unisphere configuration.
 */
public class EditVerifier extends ProbeValidator implements Aaaa_dk {

    private Locale locale;
    private String unisphereIp = "";

    public EditVerifier( WizardData wizardData, List<WizardRepetitiveStepData> repetitiveStepData, int batchSize ) {
        super( wizardData, repetitiveStepData, batchSize, "Unisphere", new String[]{"SiteName","SymmetrixID"} );
    }

    /**
     * It does nothing, since no per-item step data is validated.
     */
    protected void process( WizardRepetitiveStepData repetitiveStepData ) throws InterruptedException {

    }

    protected void process() throws InterruptedException {

        this.locale = this.wizardData.getLocale();

        this.unisphereIp = this.wizardData.getFieldValue( "unisphereIP", null );
        String userName = this.wizardData.getFieldValue( "UserName", null );
        String password = this.wizardData.getFieldValue( "Password", null );

        logMessage( Aaaa_bs.eh, "process","Input IP address: [" + this.unisphereIp + "]. User name: [" + userName + "]." );

        // Verify IP address
        UnisphereHelper unisphereHelper = new UnisphereHelper();

        // An invalid IP fails at once, before any network call.
        if ( !unisphereHelper.isValidIp( unisphereIp ) ) {
            this.message = AppMessages.get(locale, "VMXE_INVALID_UNISPHERE_IP<COL>_%S", this.unisphereIp);
            this.status = ValidatorStatusEnum.Failed;
            return;
        }

        // Verify credentials. Try to get list of managed storages
        List<String> storages = null;
        try {
            VmaxDataCollector restClient = new VmaxDataCollector();
            // The credentials pass if listing managed storages succeeds. The list is only logged,
            // and on success the status is not set here.
            storages = restClient.getSymmetrixIds( this.unisphereIp, userName, password );
            logMessage( Aaaa_bs.ei, "process", "Found Symmetrix ids: [" + storages + "] for Unisphere IP : [" + this.unisphereIp + "]." );
        } catch ( Exception e ) {
            // The failure message is derived from the full stack trace of the error.
            this.message = unisphereHelper.getErrorMessage( Aaaa_gv.getStackTrace(e), locale, this.unisphereIp );
            this.status = ValidatorStatusEnum.Failed;
        }
    }

    /**
     * It always passes.
     */
    public boolean test( ProbeConfig probeConfig, StringBuilder errorToFill, Context context ) {
        logMessage( Aaaa_bs.eh, "test", "Entered in test()." );
        return true;
    }

    /**
     * Wrapper around the logger class. It prefixes log message with the probe specific data.
     *
     * @param logLevel Log level of the given message. One of the value of {@link Aaaa_bs}
     * @param methodName Method name from which log method is invoked
     * @param message Message to be logged
     */
    private void logMessage (Aaaa_bs logLevel, String methodName, String message) {
        Aaaa_bp.log(Aaaa_bu.eu, logLevel,
                "[VMAX-EditVerifier] [%s] [%s] %s", methodName, unisphereIp, message);
    }
}
