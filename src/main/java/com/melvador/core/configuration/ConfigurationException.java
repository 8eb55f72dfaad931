/*
 * Checked exception with no added state, caught by ConfigurationFactory when app setup fails.
 */
package com.melvador.core.configuration;

public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 2851226539978619160L;
}
