/*
 * Starts and stops a named Equinox Jetty server whose settings come from
 * AdminServerConfigurationHelper. It publishes the REST admin endpoints through the OSGi HTTP
 * whiteboard: each servlet is registered as a Servlet service, and its servlet pattern property
 * decides where it answers. Static export results, client call logs, the optional documentation
 * and extension servlets from AdminServletDescriptorRegistry are published the same way.
 * registerWebSocketTransport bypasses the whiteboard. It reads the running Jetty server out of the
 * Equinox factory by reflection, so it finds the server only after startJettyServer has run. The
 * class holds no state; SERVER_NAME ties the start, the stop and that lookup together.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.SharedModelingProjectResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.project.SharedModelingProjectsResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoriesResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ExportRepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ExportStaticResourceServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.ImportRepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.OpenApiStaticResourceServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.StartRepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation.StopRepositoryResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.task.TaskResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.UserResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.user.UsersResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.AdminServletContextHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.DefaultAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.CloseCommandResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi.OSGiCommandResource;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module.AdminServletDescriptorRegistry;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.extension.module.IAdminServletDescriptor;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.eclipse.equinox.http.jetty.JettyConstants;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.net4j.ws.jetty.Net4jWebSocketServlet;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ManagedServiceFactory;
import org.osgi.service.http.context.ServletContextHelper;
import org.osgi.service.http.whiteboard.HttpWhiteboardConstants;

public final class JettyServerUtil {
    
    /**
     * Used to start and stop the server and to build the key looked up in the servers map in
     * registerWebSocketTransport.
     */
    private static final String SERVER_NAME = "REST_ADMIN_SERVER";

    /**
     * Name given to the AdminServletContextHelper registered in registerDefaultServlet, mounted at
     * the root path.
     */
    private static final String WHITEBOARD_CONTEXT_NAME = "REST_ADMIN";
    
    private static final String PATH_SEPARATOR = "/";

    private static final String WHITEBOARD_CONTEXT_PATH = PATH_SEPARATOR;

    private static final String CONTEXT_PATH = PATH_SEPARATOR;
    
    /**
     * Prefix for extension servlets; an extension alias report becomes the pattern
     * /api/v1.0/specific/report.
     */
    private static final String CUSTOMERS_CONTEXT_PATH = "/api/v1.0/specific";
	
	private JettyServerUtil(){
		// Prevents instance creation
	}
	
	/**
	 * Fills a Hashtable with Equinox Jetty settings and starts the server. Any failure is wrapped
	 * in an IllegalStateException that keeps the cause. Hashtable rejects null values, so every
	 * configuration getter used here must return a non-null value or put throws a
	 * NullPointerException.
	 */
	public static void startJettyServer(BundleContext context){
        Dictionary<String, Object> properties = new Hashtable<>();
        
        AdminServerConfigurationHelper adminServerConfigurationHelper = AdminServerConfigurationHelper.getInstance();

        // Given by class name only; the Jetty bundle loads and applies the customizer when it
        // builds the server.
        properties.put(JettyConstants.CUSTOMIZER_CLASS, "fr.brarivan.dsl.viewpoint.collab.server.admin.jetty.customizer.RestAdminJettyCustomizer");
        
        properties.put(JettyConstants.HTTP_ENABLED, adminServerConfigurationHelper.isHttpEnabled());
        properties.put(JettyConstants.HTTP_HOST, adminServerConfigurationHelper.getHttpHost());
        properties.put(JettyConstants.HTTP_PORT, adminServerConfigurationHelper.getHttpPort());

        properties.put(JettyConstants.HTTPS_ENABLED, adminServerConfigurationHelper.isHttpsEnabled());
        properties.put(JettyConstants.HTTPS_HOST, adminServerConfigurationHelper.getHttpsHost());
        properties.put(JettyConstants.HTTPS_PORT, adminServerConfigurationHelper.getHttpsPort());

        properties.put(JettyConstants.SSL_KEYSTORE, adminServerConfigurationHelper.getKeystorePath());
        properties.put(JettyConstants.SSL_PASSWORD, adminServerConfigurationHelper.getKeystorePassphrase());
        
        // keypassword
        Object keyPassword = adminServerConfigurationHelper.get("admin.server.jetty.ssl.keypassword");
        // Optional settings are added only when configured, because a null value cannot be stored
        // in a Hashtable.
        if (keyPassword != null) {
        	properties.put(JettyConstants.SSL_KEYPASSWORD, keyPassword);
        }
        // keystoretype
        Object keystoreType = adminServerConfigurationHelper.get("admin.server.jetty.ssl.keystore.type");
        if (keystoreType != null) {
        	properties.put(JettyConstants.SSL_KEYSTORETYPE, keystoreType); 
        }

        // Serves the whole server from the root context, which the whiteboard patterns below are
        // resolved against.
        properties.put(JettyConstants.CONTEXT_PATH, CONTEXT_PATH);
        
        try {
            JettyConfigurator.startServer(SERVER_NAME, properties );
        } catch (Exception e) {
            throw new IllegalStateException("The server could not be started", e);
        }
	}
	
	public static void registerDefaultServlet(BundleContext context) {
		// Register the whiteboard context helper first
        Dictionary<String, Object> servletContextHelperProperties = new Hashtable<>();
        // These two properties name the whiteboard context REST_ADMIN and mount it at the root
        // path.
        servletContextHelperProperties.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_NAME, WHITEBOARD_CONTEXT_NAME);
        servletContextHelperProperties.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_PATH, WHITEBOARD_CONTEXT_PATH);
        context.registerService(ServletContextHelper.class, new AdminServletContextHelper(), servletContextHelperProperties);

        // Like every servlet registered through registerServlet, DefaultAdminServlet answers on
        // its ALIAS used as the whiteboard servlet pattern.
        registerServlet(context, DefaultAdminServlet.ALIAS, new DefaultAdminServlet());
	}
	
	/**
	 * Registers each resource under its ALIAS, then the export and log folders, the documentation
	 * and the extensions. Its IOException can come only from creating the logs directory, and it
	 * stops the registrations that follow.
	 */
	public static void registerRestAdminServlets(BundleContext context) throws IOException {
		registerServlet(context, OSGiCommandResource.ALIAS, new OSGiCommandResource());
		registerServlet(context, CloseCommandResource.ALIAS, new CloseCommandResource());
		registerServlet(context, RepositoriesResource.ALIAS, new RepositoriesResource());
		registerServlet(context, RepositoryResource.ALIAS, new RepositoryResource());
		registerServlet(context, StartRepositoryResource.ALIAS, new StartRepositoryResource());
		registerServlet(context, StopRepositoryResource.ALIAS, new StopRepositoryResource());
		
		registerServlet(context, ExportRepositoryResource.ALIAS, new ExportRepositoryResource());
		
		Dictionary<String, Object> importRepoProps = new Hashtable<>();
		// Only the import servlet gets this property, so only it accepts multipart uploads.
		importRepoProps.put("equinox.http.multipartSupported", Boolean.TRUE);
		registerServlet(context, ImportRepositoryResource.ALIAS, new ImportRepositoryResource(), importRepoProps);
		registerServlet(context, SharedModelingProjectsResource.ALIAS, new SharedModelingProjectsResource());
		registerServlet(context, SharedModelingProjectResource.ALIAS, new SharedModelingProjectResource());
		registerServlet(context, TaskResource.ALIAS, new TaskResource());
		registerServlet(context, UsersResource.ALIAS, new UsersResource());
		registerServlet(context, UserResource.ALIAS, new UserResource());
		
		// Each export folder is served as static files by its own ExportStaticResourceServlet,
		// rooted at that resource's export result folder.
		registerServlet(context, ExportRepositoryResource.EXPORT_RESULT_ALIAS, new ExportStaticResourceServlet(ExportRepositoryResource.getExportResultResourceRoot()));
		registerServlet(context, SharedModelingProjectResource.EXPORT_RESULT_ALIAS, new ExportStaticResourceServlet(SharedModelingProjectResource.getExportResultResourceRoot()));
		// local client call logs
		Path logsFolder = Paths.get(AdminServerConfigurationHelper.getInstance().getLocalClientCallLogsDirectoryPath(), "logs");
		Files.createDirectories(logsFolder);
		registerServlet(context, SharedModelingProjectResource.LOG_CLIENT_ALIAS, new ExportStaticResourceServlet(logsFolder));
		
		registerDocumentation(context);
		registerExtension(context);
	}
	
	private static void registerDocumentation(BundleContext context) {
		// When disabled, neither the OpenAPI servlet nor the /doc servlet is registered.
		if ( ! AdminServerConfigurationHelper.getInstance().isDocAndOpenApiServletsEnabled() ) {
			OM.LOG.info("REST Admin - /doc and /openapi servlets disabled.");
			return;
		}
		registerServlet(context, OpenApiStaticResourceServlet.ALIAS, new OpenApiStaticResourceServlet());
		String docDirectoryPath;
		try {
			docDirectoryPath = AdminServerConfigurationHelper.getInstance().getDocDirectoryPath();
			Bundle docBundle = fr.brarivan.dsl.viewpoint.collab.server.admin.doc.internal.OM.Activator.getBundleContext().getBundle();
			// If resolving the documentation directory fails, the error is logged and /doc is
			// skipped, while the OpenAPI servlet registered above stays in place.
			String docResourceBase = AdminServerConfigurationHelper.getDirectoryPathFromProperties(docDirectoryPath, docBundle);
			Dictionary<String, Object> documentationStaticResourcesProperties = new Hashtable<>();
			documentationStaticResourcesProperties.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_PATTERN, "/doc/*");
			// Directory listing is turned off, and files are served from the resolved
			// documentation directory.
			documentationStaticResourcesProperties.put("servlet.init.dirAllowed", "false");
			documentationStaticResourcesProperties.put("servlet.init.resourceBase", docResourceBase);
			// Serves the static documentation from the "/doc/" context when available
			context.registerService(Servlet.class, new DefaultServlet() {
				@Override
				public ServletContext getServletContext() {
					// getContext returns null when no /doc/ context is reachable; the servlet then
					// falls back to its own context.
					ServletContext servletContext = super.getServletContext();
					ServletContext docContext = servletContext.getContext("/doc/");
					return docContext != null ? docContext : servletContext;
				 }	    
			}, documentationStaticResourcesProperties);
		} catch (URISyntaxException | IOException e) {
			// Errors are only logged, so a broken documentation setup does not stop the other
			// registrations.
			OM.LOG.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Each registered extension servlet is published under CUSTOMERS_CONTEXT_PATH. An alias
	 * without a leading slash gets one, so report and /report both end up as
	 * /api/v1.0/specific/report.
	 */
	private static void registerExtension(BundleContext context) {
		List<IAdminServletDescriptor> registeredExtensions = AdminServletDescriptorRegistry.getRegisteredExtensions(); 
		registeredExtensions.forEach(desc -> {
			IAdminServlet adminServlet = desc.getAdminServlet();
			
			String alias = desc.getAlias();
			if (!alias.startsWith(CONTEXT_PATH)) {
				alias = CONTEXT_PATH + alias;
			}
			
			Dictionary<String, Object> servletProperties = new Hashtable<>();
			
			servletProperties.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_PATTERN,
					CUSTOMERS_CONTEXT_PATH + alias);
			
			context.registerService(Servlet.class, adminServlet, servletProperties);
		});
	}

	/**
	 * A fresh Hashtable is needed per registration because the other overload writes the pattern
	 * into the dictionary it receives.
	 */
	private static void registerServlet(BundleContext context, String alias, HttpServlet service) {
		registerServlet(context, alias, service, new Hashtable<>());
	}
	
	private static void registerServlet(BundleContext context, String alias, HttpServlet service, Dictionary<String, Object> props) {
		// Any pattern already present in props is overwritten by the alias, and the caller's
		// dictionary is changed in place.
		props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_PATTERN, alias);
		context.registerService(Servlet.class, service, props);
	}

	/**
	 * Adds the Net4j WebSocket servlet at /net4j straight onto Jetty. It does this by reading the
	 * private servers field of the Equinox Jetty ManagedServiceFactory; the map key is the
	 * JettyConfigurator class name, a dot and SERVER_NAME.
	 */
	public static void registerWebSocketTransport(BundleContext context) {
        Bundle bundle = Platform.getBundle("org.eclipse.equinox.http.jetty");
        BundleContext bundleContext = bundle.getBundleContext();
        
        //get the registered managed service factory
        ServiceReference<ManagedServiceFactory> serviceReference = bundleContext.getServiceReference(ManagedServiceFactory.class);
        ManagedServiceFactory managedServiceFactory = bundleContext.getService(serviceReference);

        //get field containing the map of servers
        Optional<Object> servers = ReflectionHelper.getFieldValueWithoutException(managedServiceFactory, "servers");
        // When the field cannot be read, nothing is added and no error is reported.
        if ( servers.isPresent() ) {
            Map<String, Server> serverMap = (Map<String, Server>) servers.get();
            Server server = serverMap.get("org.eclipse.equinox.http.jetty.JettyConfigurator." + SERVER_NAME );
    
            //add servlet to context handler
            Handler handler = server.getHandler();
            // Only a ServletContextHandler can take the servlet; any other root handler leaves the
            // WebSocket transport unregistered.
            if ( handler instanceof ServletContextHandler) {
                ((ServletContextHandler) handler).addServlet(Net4jWebSocketServlet.class, "/net4j");
            }
        }
	}

	/**
	 * Stops the server started under SERVER_NAME, wrapping any failure in an IllegalStateException
	 * that keeps the cause.
	 */
	public static void stopJettyServer() {
		try {
            JettyConfigurator.stopServer(SERVER_NAME);
        } catch (Exception e) {
            throw new IllegalStateException("The server could not be stopped", e);
        }
	}
	
}
