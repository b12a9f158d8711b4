package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for LDAP operations.
 * 
 */
public final class LDAPUtil {

    /**
     * The LDAP dn pattern.
     */
    private static final String LDAP_DN_PATTERN_PARAMETER = "dnPattern";

    /**
     * The URL to the LDAP server.
     */
    private static final String LDAP_URL_PARAMETER = "url";

    /**
     * The password in order to access to the trust store.
     */
    private static final String TRUST_STORE_PASSPHRASE_AUTHENTICATION_DATA = "trustStorePassphrase";

    /**
     * The path to the trust store.
     */
    private static final String TRUST_STORE_PATH_AUTHENTICATION_DATA = "trustStorePath";

    /**
     * If the TLS (Transport Layer Security) is enabled.
     */
    private static final String IS_TLS_ENABLED_AUTHENTICATION_DATA = "isTlsEnabled";

    /**
     * The password in order to access to the trust store.
     */
    private static final String AUTH_LDAP_TRUSTSTORE_PASSPHRASE = "ldap.truststore.passphrase";

    /**
     * The path to the trust store.
     */
    private static final String AUTH_LDAP_TRUSTSTORE_PATH = "ldap.truststore.path";

    /**
     * The activation of the Transport Layer Security (TLS).
     */
    private static final String AUTH_LDAP_TLS_ENABLED = "ldap.tls.enabled";

    /**
     * The LDAP Dn pattern.
     */
    private static final String AUTH_LDAP_DN_PATTERN = "ldap.dn.pattern";

    /**
     * The URL to the ldap server.
     */
    private static final String AUTH_LDAP_URL = "ldap.url";

    /**
     * The authentication type.
     */
    private static final String AUTH_TYPE = "auth.type";

    /**
     * This class is uninstantiatable.
     */
    private LDAPUtil() {
    }

    /**
     * Build the properties linked to the authentication type "ldap".
     * 
     * @param ldapAuthenticationData
     *            the data to use in order to add the ldap properties.
     * @param isOnlyLdap
     *            if false, the ldap property keys are prefixed with "auth.".
     * @return the map of the ldap properties.
     */
    public static Map<String, String> addLDAPPropertiesToMap(Map<String, Object> ldapAuthenticationData,
            boolean isOnlyLdap) {
        // A LinkedHashMap keeps the properties in insertion order, with auth.type always first.
        Map<String, String> propertiesMap = new LinkedHashMap<String, String>();
        String prefix = "";
        if (!isOnlyLdap) {
            // For example, when isOnlyLdap is false the URL key becomes "auth.ldap.url". The
            // auth.type key is never prefixed.
            prefix = "auth.";
        }
        propertiesMap.put(AUTH_TYPE, "ldap");
        // String.valueOf turns a missing entry into the text "null" instead of failing.
        propertiesMap.put(prefix + AUTH_LDAP_URL,
                String.valueOf(ldapAuthenticationData.get(LDAP_URL_PARAMETER)));
        propertiesMap.put(prefix + AUTH_LDAP_DN_PATTERN,
                String.valueOf(ldapAuthenticationData.get(LDAP_DN_PATTERN_PARAMETER)));

        // Add the configuration for the TLS, if requested.
        if (Boolean.valueOf(String.valueOf(ldapAuthenticationData.get(IS_TLS_ENABLED_AUTHENTICATION_DATA)))) {
            propertiesMap.put(prefix + AUTH_LDAP_TLS_ENABLED, String.valueOf(Boolean.TRUE));
            // The configured default path is used only when the key is absent. A key that is
            // present but null gives "null".
            propertiesMap.put(prefix + AUTH_LDAP_TRUSTSTORE_PATH,
                    String.valueOf(ldapAuthenticationData.getOrDefault(TRUST_STORE_PATH_AUTHENTICATION_DATA,
                            AdminServerConfigurationHelper.getInstance().getLDAPTrustStorePath())));
            // The passphrase has no default. If it is absent, the text "null" is stored.
            propertiesMap.put(prefix + AUTH_LDAP_TRUSTSTORE_PASSPHRASE,
                    String.valueOf(ldapAuthenticationData.get(TRUST_STORE_PASSPHRASE_AUTHENTICATION_DATA)));
        } else {
            propertiesMap.put(prefix + AUTH_LDAP_TLS_ENABLED, String.valueOf(Boolean.FALSE));
        }
        return propertiesMap;

    }

    /**
     * Validate if the LDAP data parameters are correct.
     * 
     * @param data
     *            the LDAP parameters.
     * @return Return "NO_ISSUE_DIAGNOSTIC" if everything is alright or a diagnostic.
     */
    public static String validateLDAPAuthenticationData(Map<String, Object> data) {
        String diagnostic = AdminServerCommonConstants.NO_ISSUE_DIAGNOSTIC;
        final StringBuilder detectedIssues = new StringBuilder();
        final Object url = data.get(LDAP_URL_PARAMETER);
        // A null value and an empty string give the same message. A non-string value gets a
        // separate type message.
        if (url == null) {
            AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_LDAP_URL_DIAGNOSTIC);
        } else if (!(url instanceof String)) {
            AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_LDAP_URL_DIAGNOSTIC);
        } else if (StringUtil.isEmpty(url.toString())) {
            AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.EMPTY_LDAP_URL_DIAGNOSTIC);
        }

        // The dn pattern is checked even when the URL failed, so both issues can be reported
        // together.
        final Object dnPattern = data.get(LDAP_DN_PATTERN_PARAMETER);
        if (dnPattern == null) {
            AdminServletValidator.completeDiagnostic(detectedIssues,
                    AdminServerCommonConstants.EMPTY_LDAP_DN_PATTERN_DIAGNOSTIC);
        } else if (!(dnPattern instanceof String)) {
            AdminServletValidator.completeDiagnostic(detectedIssues, AdminServerCommonConstants.INVALID_LDAP_DN_PATTERN_DIAGNOSTIC);
        } else if (StringUtil.isEmpty(dnPattern.toString())) {
            AdminServletValidator.completeDiagnostic(detectedIssues,
                    AdminServerCommonConstants.EMPTY_LDAP_DN_PATTERN_DIAGNOSTIC);
        }

        if (detectedIssues.length() > 0) {
            diagnostic = detectedIssues.toString();
        }
        return diagnostic;
    }
}
