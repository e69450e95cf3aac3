/*
 * Rewrites the file link inside a .vol XML file so it points at a sibling file whose name carries
 * a given prefix, then saves the document over the original. fixFileLink checks the extension with
 * isVolFile and parses the file with JDOM, with external entities and DTD loading turned off. It
 * returns without writing when the root is not vol or has no FileLink child.
 */
package de.welreren.eoms.input.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class VolFileUtil {

	private static final String VOL_FILE_EXTENSION = ".vol";
	private static final String VOL_ELEMENT = "vol";
	private static final String FILE_LINK_ATTRIBUTE = "FileLink";

	public static boolean isVolFile(File aFile) {
		return isVolFileName(aFile.getName());
	}

	public static boolean isVolFileName(String aFileName) {
		// The comparison is case-insensitive, so both report.vol and REPORT.VOL count.
		if (aFileName.toLowerCase().endsWith(VOL_FILE_EXTENSION) == false) {
			return false;
		}
		return true;
	}

	/**
	 * liest den vol-wert und verändert den fileLink-wert, so das er auf die
	 * aPrefix geschriebene datei weist
	 * 
	 * wirft eine exception wenn die datei keine vol-datei ist
	 */
	public static void fixFileLink(File aFile, String aPrefix) throws Exception {
		if (VolFileUtil.isVolFile(aFile) == false) {
			throw new RuntimeException("can not fix not vol-file: " + aFile.getAbsolutePath());
		}
		SAXBuilder builder = new SAXBuilder();
		// no external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(aFile);
		Element root = doc.getRootElement();
		if (root.getName().equalsIgnoreCase(VOL_ELEMENT) == false) {
			return;
		}
		Element linkElement = root.getChild(FILE_LINK_ATTRIBUTE);
		if (linkElement == null) {
			return;
		}

		// For example, link text /data/in/a.pdf with prefix done_ becomes /data/in/done_a.pdf.
		// Text with no directory, such as a.pdf, has a null parent and so resolves against the
		// working directory.
		File linkFileParent = new File(linkElement.getText()).getParentFile();
		String linkFileName = aPrefix + new File(linkElement.getText()).getName();
		File linkFile = new File(linkFileParent, linkFileName);
		linkElement.setText(linkFile.getAbsoluteFile().getAbsolutePath());

		OutputStream out = null;
		try {
			out = new FileOutputStream(aFile);
			XMLOutputter outputter = new XMLOutputter();
			outputter.output(doc, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}

}
