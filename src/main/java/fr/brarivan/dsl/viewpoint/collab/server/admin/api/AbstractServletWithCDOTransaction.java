package fr.brarivan.dsl.viewpoint.collab.server.admin.api;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.CDOTransactionHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * An abstract implementation of {@link IAdminServlet} that can be used to create a servlet that
 * takes care of a CDOTransaction. The {@link CDOTransaction} is
 * disposed after the service method finished handling the request.
 */
public abstract class AbstractServletWithCDOTransaction extends HttpServlet implements IAdminServlet {

	/**
	 * The serial UID is needed because HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** Track the transactions associated to every request. */
	private final Map<ServletRequest, CDOTransactionHelper> requestsScopedTransaction = Collections.synchronizedMap(new HashMap<>());

	@Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		// Each request gets its own helper, so transactions are never shared between concurrent
		// requests.
		CDOTransactionHelper transactionHelper = new CDOTransactionHelper();
		// The map is synchronized because the servlet container calls service from many threads at
		// once.
		requestsScopedTransaction.put(req, transactionHelper);
		try {
			super.service(req, res);
		} finally {
			// Removal and disposal run in finally so a failing request neither leaks its
			// transaction nor its map entry.
			requestsScopedTransaction.remove(req);
			transactionHelper.disposeTransaction();
		}
	}

	/**
	 * Return a {@link CDOTransaction} linked to the given request and attached to the given
	 * repository in argument.
	 * 
	 * @param req
	 *            identifier of the request we need a transaction for
	 * @param repositoryName
	 *            the name of the repository the transaction has to be linked to
	 * @return a {@link CDOTransaction}
	 */
	protected CDOTransaction getOrCreateTransaction(ServletRequest req, String repositoryName) {
		// This must be called only while service is handling req; otherwise no helper is found and
		// the call fails with a NullPointerException.
		CDOTransactionHelper transactionHelper = requestsScopedTransaction.get(req);
		return transactionHelper.getOrCreateTransaction(repositoryName);
	}

}
