package com.cs.core.web.wizard.data;

// Stand-in for the monitoring server (host): the data of one repeated wizard step.
public class WizardRepetitiveStepData {
}
