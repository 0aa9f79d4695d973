/*
 * Lets the application start when it is deployed as a WAR in an external servlet container, by
 * pointing the builder at AlertManagerApplication.
 */
package com.dorrerio.alert;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(AlertManagerApplication.class);
	}

}
