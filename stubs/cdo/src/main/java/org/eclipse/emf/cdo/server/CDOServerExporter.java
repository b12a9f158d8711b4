/* Stand-in for org.eclipse.emf.cdo.server.CDOServerExporter (CDO): writes the whole content of an active repository. */
package org.eclipse.emf.cdo.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.cdo.spi.server.Store;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CDOServerExporter {
	protected final IRepository repository;

	protected CDOServerExporter(IRepository repository) {
		this.repository = repository;
	}

	public abstract void exportRepository(OutputStream out) throws IOException;

	/**
	 * XML export: a "repository" element with one "commit" element per commit info (time, user, comment and the ids of the new,
	 * changed and detached objects) and a "content" element holding the XMI of the resources, folders and objects (realm included).
	 */
	public static class XML extends CDOServerExporter {
		public XML(IRepository repository) {
			super(repository);
		}

		/**
		 * Unlike CDO's own XML exporter, which writes the package models, branches and object
		 * revisions under a root cdo element, this stub writes commit summaries and one XMI text,
		 * so its output differs from CDO's export format.
		 */
		@Override
		public void exportRepository(OutputStream out) throws IOException {
			if (!repository.isActive()) {
				throw new IllegalStateException("The repository " + repository.getName() + " is not active");
			}
			Store store = (Store) repository.getStore();
			Store.Snapshot snapshot;
			java.util.List<Store.CommitData> commits;
			synchronized (store) {
				snapshot = store.getSnapshot();
				commits = store.getCommitData();
			}
			try {
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = document.createElement("repository");
				root.setAttribute("name", repository.getName());
				root.setAttribute("lastObjectID", Long.toString(snapshot.lastObjectID));
				document.appendChild(root);
				for (Store.CommitData commit : commits) {
					Element element = document.createElement("commit");
					element.setAttribute("time", Long.toString(commit.time));
					if (commit.userID != null) {
						element.setAttribute("user", commit.userID);
					}
					if (commit.comment != null) {
						element.setAttribute("comment", commit.comment);
					}
					element.setAttribute("new", ids(commit.newIDs));
					element.setAttribute("changed", ids(commit.changedIDs));
					element.setAttribute("detached", ids(commit.detachedIDs));
					root.appendChild(element);
				}
				Element content = document.createElement("content");
				content.appendChild(document.createCDATASection(snapshot.xmi));
				root.appendChild(content);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(new DOMSource(document), new StreamResult(out));
			} catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
				throw new IOException("The repository " + repository.getName() + " could not be exported", e);
			}
		}

		private static String ids(long[] ids) {
			StringBuilder builder = new StringBuilder();
			for (long id : ids) {
				builder.append(builder.length() == 0 ? "" : " ").append(id);
			}
			return builder.toString();
		}
	}
}
