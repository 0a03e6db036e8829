import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/**
 * It verifies that api host is valid and the user name and
 * password are correct
 */
public class VerifyAction extends WizardAction {

    /**
     * Constructor
     *
     * @param wizardData Wizard data repository
     */
    public VerifyAction( WizardData wizardData ) {
        super(wizardData);
    }

    /**
     * {@inheritDoc}
     */
    public WizardActionResult process( Locale locale ) {

        WizardActionResult wizResult = new WizardActionResult();

        // Start the verifier in background
        EditVerifier verifier = new EditVerifier(wizardData, null, 1);

        // The validator is registered before it starts, so the wizard can follow its status.
        wizardData.setValidator(verifier);
        verifier.start();

        // Go to next step
        wizResult.setStatus(true);
        // The step always reports success; the verification result arrives later through the
        // validator.
        return wizResult;
    }
}
