/*
 * Wraps each servlet context that Jetty hands to the customizer in a constraint security handler,
 * so that every path needs an authenticated user in the admin role before a request reaches a
 * servlet. Any other kind of context object is returned as it came.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.jetty.customizer;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security.SecureStorageLoginService;

import java.util.Dictionary;

import org.eclipse.equinox.http.jetty.JettyConstants;
import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;

/**
 * Puts the whole REST admin server behind the BASIC authentication of the REST admins kept in secure storage. It
 * ships in a fragment of <code>org.eclipse.equinox.http.jetty</code>, which loads it by name.
 */
public class RestAdminJettyCustomizer extends JettyCustomizer {

	private static final String ADMIN_ROLE = "admin"; //$NON-NLS-1$

	@Override
	public Object customizeContext(Object context, Dictionary<String, ?> settings) {
		if (context instanceof ServletContextHandler) {
			// The constraint asks for BASIC authentication and allows only the admin role;
			// setAuthenticate(true) is what makes the constraint require credentials at all.
			Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, ADMIN_ROLE);
			constraint.setAuthenticate(true);
			ConstraintMapping mapping = new ConstraintMapping();
			mapping.setPathSpec("/*"); //$NON-NLS-1$
			mapping.setConstraint(constraint);

			// The HTTP port setting may be an Integer or text; text goes through parseInt, which
			// throws NumberFormatException on anything that is not a number, including a missing
			// setting read as "null". The login service gets this port together with the
			// configuration folder.
			Object port = settings.get(JettyConstants.HTTP_PORT);
			ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler();
			securityHandler.addConstraintMapping(mapping);
			securityHandler.setAuthenticator(new BasicAuthenticator());
			securityHandler.setRealmName("REST Admin"); //$NON-NLS-1$
			securityHandler.setLoginService(new SecureStorageLoginService(
					AdminServerConfigurationHelper.getConfigurationFolderPath(),
					port instanceof Integer ? (Integer) port : Integer.parseInt(String.valueOf(port))));
			((ServletContextHandler) context).setSecurityHandler(securityHandler);
		}
		return context;
	}
}
