/* Stand-in for org.eclipse.emf.cdo.server.CDOServerImporter (CDO): replaces the whole content of a repository (active
   or not) by an export. */
package org.eclipse.emf.cdo.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.cdo.spi.server.Store;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CDOServerImporter {
	protected final IRepository repository;

	protected CDOServerImporter(IRepository repository) {
		this.repository = repository;
	}

	public abstract void importRepository(InputStream in) throws IOException;

	/** Reads what CDOServerExporter.XML writes. */
	public static class XML extends CDOServerImporter {
		public XML(IRepository repository) {
			super(repository);
		}

		@Override
		public void importRepository(InputStream in) throws IOException {
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
				throw new IOException("Not a repository export: " + e.getMessage(), e);
			}
			// This stub takes the repository content as a single text element holding a snapshot,
			// whereas the CDO XML importer rebuilds packages, branches and object revisions from
			// elements of their own.
			NodeList contents = root.getElementsByTagName("content");
			if (!"repository".equals(root.getNodeName()) || contents.getLength() != 1) {
				throw new IOException("Not a repository export");
			}
			List<Store.CommitData> commits = new ArrayList<>();
			NodeList elements = root.getElementsByTagName("commit");
			for (int i = 0; i < elements.getLength(); i++) {
				Element commit = (Element) elements.item(i);
				commits.add(new Store.CommitData(Long.parseLong(commit.getAttribute("time")), attribute(commit, "user"), attribute(commit, "comment"),
						ids(commit.getAttribute("new")), ids(commit.getAttribute("changed")), ids(commit.getAttribute("detached"))));
			}
			Store.Snapshot snapshot = new Store.Snapshot(Long.parseLong(root.getAttribute("lastObjectID")), contents.item(0).getTextContent());
			((Store) repository.getStore()).importData(snapshot, commits);
		}

		private static String attribute(Element element, String name) {
			return element.hasAttribute(name) ? element.getAttribute(name) : null;
		}

		private static long[] ids(String text) {
			return text.isBlank() ? new long[0] : Arrays.stream(text.trim().split(" ")).mapToLong(Long::parseLong).toArray();
		}
	}
}
