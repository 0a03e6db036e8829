package com.cs.core.web.wizard.api;

// Stand-in for the monitoring server (host): the states of a validator.
public enum ValidatorStatusEnum {
	Running, Success, Failed
}
