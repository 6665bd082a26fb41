package com.ibm.rcl.base.configuration;

import java.io.File;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * Starts the web application: the root context with the security configuration and every component of
 * com.ibm.rcl, the listeners that start the server's timers, and the dispatcher servlet.
 */
public class ARTWebApplicationInitializer implements WebApplicationInitializer {

	@Override
	public void onStartup(ServletContext servletContext) {
		AnnotationConfigWebApplicationContext rootContext = new AnnotationConfigWebApplicationContext();
		rootContext.register(ARTSecurityConfigurer.class, ARTWebMvcConfiguration.class);
		rootContext.scan("com.ibm.rcl");
		servletContext.addListener(new ARTContextLoaderListener(rootContext));
		servletContext.addListener(new ARTSessionListener());

		ServletRegistration.Dynamic dispatcher = servletContext.addServlet("dispatcher",
				new DispatcherServlet(new AnnotationConfigWebApplicationContext()));
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping("/");
		dispatcher.setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir") + File.separator));
	}

	/**
	 * Views, uploads, locale and request checks of the dispatcher servlet; the keys the code reads from the
	 * Environment come from the server's configuration files in RCLADMIN_HOME.
	 */
	@Configuration
	@EnableWebMvc
	@PropertySource({ "file:${RCLADMIN_HOME}/bootstrap.properties",
			"file:${RCLADMIN_HOME}/conf/rcladmin/RCLServerAdminConfiguration.properties" })
	public static class ARTWebMvcConfiguration implements WebMvcConfigurer {

		@Override
		public void configureViewResolvers(ViewResolverRegistry registry) {
			registry.jsp("/WEB-INF/views/", ".jsp");
		}

		/* Files of the web app the code writes or links, such as the charts in reporting/images, come from the server. */
		@Override
		public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {
			configurer.enable();
		}

		@Override
		public void addInterceptors(InterceptorRegistry registry) {
			registry.addInterceptor(new ARTRequestHandlerInterceptor());
			registry.addInterceptor(new ARTCSRFRequestHandler());
		}

		@Bean
		public StandardServletMultipartResolver multipartResolver() {
			return new StandardServletMultipartResolver();
		}

		@Bean
		public LocaleResolver localeResolver() {
			return new SessionLocaleResolver();
		}
	}
}
