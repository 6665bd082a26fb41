/* Stand-in for the test client's JNDI settings, which can't be had here: the provider URL, initial
   context factory, user and password the naming service is reached with, the properties added to
   them, and the messages the JNDI page shows (the page is not here). */
package com.ibm.etools.utc.view;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

public class JNDIInfo {
    private String providerURL;
    private String initialContextFactory;
    private String user;
    private String password;
    private final Map<String, String> additional = new LinkedHashMap<String, String>();

    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }

    public void setInitialContextFactory(String initialContextFactory) {
        this.initialContextFactory = initialContextFactory;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The environment of the initial context: the settings that are given, then the added properties. */
    public Properties getProperties() {
        Properties properties = new Properties();
        put(properties, Context.PROVIDER_URL, providerURL);
        put(properties, Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        put(properties, Context.SECURITY_PRINCIPAL, user);
        put(properties, Context.SECURITY_CREDENTIALS, password);
        properties.putAll(additional);
        return properties;
    }

    public void addAdditionalProperty(String name, String value) {
        additional.put(name, value);
    }

    public void removeAdditionalProperty(String name) {
        additional.remove(name);
    }

    public void setMessage(String message) {
    }

    public void setMessage2(String message2) {
    }

    private static void put(Properties properties, String key, String value) {
        if (value != null)
            properties.put(key, value);
    }
}
