package com.ibm.rcl.base.configuration;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * Registers the Spring Security filter chain for the web application.
 *
 */

public class ARTSecurityConfigurationInitializer extends AbstractSecurityWebApplicationInitializer {
	
}
