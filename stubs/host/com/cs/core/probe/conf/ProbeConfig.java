package com.cs.core.probe.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Stand-in for the monitoring server (host): a probe's configuration, its properties file.
public class ProbeConfig {

	private final Properties properties = new Properties();

	public ProbeConfig(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
