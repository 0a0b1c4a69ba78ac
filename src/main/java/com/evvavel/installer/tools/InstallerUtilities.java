/*
 * Helper routines for an installer that find an installation's configuration files and then read,
 * rewrite, back up and restore them. getFilesLocation scans a fixed folder layout under a home
 * directory with scanDirectory and returns a map from known file or folder names to absolute
 * paths. The save, backup, restore, port and work-folder methods all start from that map, so what
 * they touch depends on what the scan found. Property files go through getProperties and
 * savePropertiesInUTF8 as plain key=value lines in UTF-8, and server.xml is edited as a DOM and
 * written back by saveXMLDocument. The remaining methods probe the environment: file locks, free
 * ports, SMTP and POP3 servers, database rights, a browser to open and the installed build number.
 */
package com.evvavel.installer.tools;

import com.install4j.api.Util;
import com.evvavel.installer.data.TWInstallerData;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.manager.DataManagerLinux;
import com.evvavel.installer.manager.DataManagerMac;
import com.evvavel.installer.manager.DataManagerWin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InstallerUtilities {

	/**
	 * Operation codes returned by getInstallerOperation. They are public and not final, so any
	 * code can reassign them and change what that method returns.
	 */
	public static int NEW_INSTALLATION = 0;
	public static int UPGRADE = 1;
	public static int MANAGEMENT = 2;

	/**
	 * Reads one char at a time with FileReader, which uses the platform default charset, while
	 * getProperties decodes as UTF-8.
	 */
	public static String readTextFile(String path) throws IOException {
		StringBuffer sb = new StringBuffer();
		FileReader reader = new FileReader(path);
		while (true) {
			int cr = reader.read();
			if (cr < 0) {
				break;
			}
			sb.append((char) cr);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * FileWriter in append mode creates the file if it is missing; copy closes both the reader and
	 * the writer because closeStreams defaults to true.
	 */
	public static void appendToFile(String fileName, String text) throws IOException {
		copy(new StringReader(text), new FileWriter(fileName, true));
	}

	/**
	 * Replaces the whole file content with text, using the default charset; the two-argument copy
	 * closes both streams.
	 */
	public static void writeToFile(String fileName, String text) throws IOException {
		copy(new StringReader(text), new FileWriter(fileName));
	}

	public static void writeToFile(String textToWrite, File fileToWrite, String format) throws IOException {
		// A null or blank format falls back to the Java charset name UTF8; an unknown name makes
		// OutputStreamWriter throw UnsupportedEncodingException before anything is written.
		if (format == null || format.equalsIgnoreCase("")) {
			format = "UTF8";
		}
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToWrite), format));
		out.write(textToWrite);
		out.close();

	}

	public static void copy(Reader source, Writer dest) throws IOException {
		// Convenience overload: closes both streams when done.
		copy(source, dest, true);
	}

	public static void copy(Reader source, Writer dest, boolean closeStreams) throws IOException {
		// Uses a 4096-char buffer unless the caller gives a size.
		copy(source, dest, 4096, closeStreams);
	}

	public static void copy(Reader source, Writer dest, int bufferSize, boolean closeStreams) throws IOException {
		char[] buffer = new char[bufferSize];
		copy(source, dest, buffer, closeStreams);
	}

	/**
	 * Pumps chunks until read returns -1, then always flushes; with closeStreams false the caller
	 * keeps ownership of both streams and must close them.
	 */
	public static void copy(Reader source, Writer dest, char[] bucketBuffer, boolean closeStreams) throws IOException {
		while (true) {
			int read = source.read(bucketBuffer);
			if (read < 0) {
				break;
			}
			dest.write(bucketBuffer, 0, read);
		}
		dest.flush();
		if (closeStreams) {
			safeClose(source, dest);
		}
	}

	/**
	 * The finally block closes dest even when closing source throws; if both throw, the exception
	 * from dest is the one that propagates.
	 */
	private static void safeClose(Reader source, Writer dest) throws IOException {
		try {
			source.close();
		} finally {
			dest.close();
		}
	}

	/**
	 * FileOutputStream creates or truncates out, and transferTo asks for the whole size of in
	 * starting at offset 0. The catch only rethrows, so its purpose is letting the finally block
	 * close both channels.
	 */
	public static void copyFile(File in, File out) throws IOException {
		FileChannel inChannel = new FileInputStream(in).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(out).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Returns true when an exclusive lock on the whole file cannot be taken right now, and false
	 * for a missing file. Opening in "rw" mode needs write access, so a read-only file throws
	 * FileNotFoundException instead of returning.
	 */
	public static boolean isLockedFile(String pathToFile) throws IOException {
		boolean returnVal = false;
		File file = new File(pathToFile);
		if (file.exists()) {
			RandomAccessFile randomAccess = new RandomAccessFile(file, "rw");
			FileChannel channel = randomAccess.getChannel();
			FileLock lock = null;
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				returnVal = true;
			}
			// tryLock gives null when another program holds the lock
			if (lock != null) {
				// The lock only served as a probe, so it is released at once.
				lock.release();
			} else {
				returnVal = true;
			}
			channel.close();

		}
		return returnVal;
	}

	/**
	 * Deletes a file or a directory tree, stopping at the first failure. A non-empty directory has
	 * each child deleted recursively, and then the method calls itself on the now-empty directory,
	 * which takes the empty branch and deletes it. For dir/a/x.txt: x.txt is deleted, then a, then
	 * dir. A null or non-existent path matches no branch and returns true.
	 */
	public static boolean deleteDir(File dir) {
		boolean isDelete = true;
		if (dir != null) {
			if (dir.isDirectory()) {
				if (!isEmptyDir(dir)) {
					File[] files = dir.listFiles();
					if (files != null && files.length > 0) {
						for (File temp : files) {
							isDelete = deleteDir(temp);
							if (!isDelete) {
								break;
							}
						}
					}
					if (isDelete) {
						isDelete = deleteDir(dir);
					}
				} else {
					isDelete = dir.delete();
				}
			} else if (dir.isFile()) {
				isDelete = dir.delete();
			}
		}
		return isDelete;
	}

	/**
	 * Anything that is not a directory counts as empty here.
	 */
	private static boolean isEmptyDir(File dir) {
		if (dir.isDirectory() && (dir.listFiles().length > 0)) {
			return false;
		}
		return true;

	}

	public static boolean deleteDir(String dirPath) {
		// A null or blank path returns false, while the File overload returns true for null.
		if (dirPath != null && !dirPath.equalsIgnoreCase("")) {
			return deleteDir(new File(dirPath));
		}
		return false;
	}

	/**
	 * Literal, non-overlapping replacement, scanning left to right. Example with source aaa,
	 * search aa and replace b: a match at 0 appends b and moves oldPos to 2, no further match is
	 * found, and the tail a is added, giving ba.
	 */
	public static final String replaceAllNoRegex(String source, String search, String replace) {
		StringBuffer buffer = new StringBuffer();
		int pos;
		// Needed because indexOf with an empty search matches at every position and the loop would
		// never advance.
		if (search.length() == 0) {
			return source;
		}
		int oldPos = 0;
		while ((pos = source.indexOf(search, oldPos)) != -1) {
			buffer.append(source.substring(oldPos, pos));
			buffer.append(replace);
			oldPos = pos + search.length();
		}
		if (oldPos < source.length()) {
			buffer.append(source.substring(oldPos));
		}
		return new String(buffer);
	}

	/**
	 * Writes raw key=value lines with no escaping, unlike Properties.store. getProperties reads
	 * them back only while keys have no '=' and values have no line breaks. Any exception is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static void savePropertiesInUTF8(Properties p, String pathAndFileName) {
		File global = new File(pathAndFileName);
		try {
			BufferedWriter d = null;
			Charset charset = Charset.forName("UTF-8");
			d = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(global), charset));
			// Sorting through a TreeSet gives a stable alphabetical file order. The keys must be
			// mutually comparable, which holds when they are all strings.
			Set<Object> aSetOfKeys = new TreeSet<Object>(p.keySet());
			Iterator<Object> it = aSetOfKeys.iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Object value = p.get(key);
				d.write(key + "=" + value + "\n");
			}

			d.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when the file does not exist, not an empty Properties, so callers must make
	 * sure the file exists first.
	 */
	public static Properties getProperties(String fileName) {
		Properties p = null;
		File global = new File(fileName);
		if (global.exists()) {
			p = new Properties();
			try {

				BufferedReader d = null;
				Charset charset = Charset.forName("UTF-8");
				d = new BufferedReader(new InputStreamReader(new FileInputStream(global), charset));
				String s = d.readLine();
				while (s != null) {
					// Splits at the first '=' only, so url = jdbc:x?a=b gives key url and value
					// jdbc:x?a=b after trimming. Lines with no '=' or starting with '=' are
					// skipped, and a repeated key keeps its last value.
					int pos = s.indexOf('=');
					if (pos > 0) {
						String key = s.substring(0, pos);
						String value = s.substring(pos + 1);
						p.put(key.trim(), value.trim());
					}
					s = d.readLine();
				}
				d.close();

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return p;
	}

	/**
	 * Stores database settings in config.properties, creating an empty file under the WEB-INF
	 * folder when the scan found none. Properties is a Hashtable and rejects nulls, so dburl,
	 * dialect and driver must not be null.
	 */
	public static void saveOnConfig(String homePath, String user, String psw, String dburl, String dialect, String driver, String schema) throws IOException {
		Map<String, String> filesLocation = InstallerUtilities.getFilesLocation(homePath);
		String configFilePath = filesLocation.get("config.properties");
		if (configFilePath == null) {
			File configFile = new File(filesLocation.get("WEB-INF") + File.separator + "config.properties");
			if (!configFile.exists()) {
				configFile.createNewFile();
			}
			configFilePath = configFile.getAbsolutePath();
		}
		Properties configProp = InstallerUtilities.getProperties(configFilePath);
		String urlProp = configProp.getProperty("url");
		String url = dburl;
		if (url.toLowerCase().contains("mysql") && !url.contains("?") && !url.contains("characterEncoding") && !url.contains("useUnicode")) {
			url = url + "?useUnicode=true&characterEncoding=UTF-8";
		}
		// A file that already has a url is rewritten in full through savePropertiesInUTF8: keys
		// come out sorted and lines without '=' are dropped. A file without a url keeps its text
		// as it is, and the new lines are appended to it.
		if (urlProp != null && !urlProp.equalsIgnoreCase("")) {
			configProp.setProperty("user", user);
			configProp.setProperty("password", psw);
			if (schema != null && !schema.equalsIgnoreCase("")) {
				configProp.setProperty("schemaName", schema);
			} else {
				String temp = configProp.getProperty("schemaName");
				if (temp != null && !temp.equalsIgnoreCase("")) {
					// An empty schema blanks an existing schemaName instead of removing the key.
					configProp.setProperty("schemaName", "");
				}
			}
			configProp.setProperty("url", url);
			configProp.setProperty("dialect", dialect);
			configProp.setProperty("driver", driver);

			savePropertiesInUTF8(configProp, configFilePath);
		} else {
			// Here null values are written as the text null rather than throwing.
			String configNice = InstallerUtilities.readTextFile(configFilePath);
			configNice += "\nuser=" + user + "\n";
			configNice += "password=" + psw + "\n";
			if (schema != null && !schema.equalsIgnoreCase("")) {
				configNice += "schemaName=" + schema + "\n";
			}
			configNice += "url=" + url + "\n";
			configNice += "dialect=" + dialect + "\n";
			configNice += "driver=" + driver + "\n";
			InstallerUtilities.writeToFile(configFilePath, configNice);
		}
	}

	/**
	 * Merges mail, storage, repository, server name, language and POP3 settings into
	 * global.properties, creating it in the settings folder when missing. Null or blank arguments
	 * leave any existing value as it is.
	 */
	public static void saveOnGlobal(String homePath, String smtp, String emailUser, String fileSys, String repository, String publicServerName, String language, String pop3Host, String pop3User,
			String pop3Psw) throws IOException {
		Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(homePath);
		String globalFilePath = filesLoc.get("global.properties");
		if (globalFilePath == null) {
			File globalFile = new File(filesLoc.get("settings") + File.separator + "global.properties");
			if (!globalFile.exists()) {
				globalFile.createNewFile();
			}
			globalFilePath = globalFile.getAbsolutePath();
		}
		Properties globalProp = InstallerUtilities.getProperties(globalFilePath);
		// Unknown or null language names fall back to en, and English maps to en_gb, so locale is
		// never blank and SELECT_LANG is always written.
		String locale = "en";
		if ("English".equals(language)) {
			locale = "en_gb";
		} else if ("Italian".equals(language)) {
			locale = "it";
		} else if ("French".equals(language)) {
			locale = "fr";
		} else if ("German".equals(language)) {
			locale = "de";
		}

		if (smtp != null && !smtp.equalsIgnoreCase("")) {
			globalProp.setProperty("MAIL_SMTP", smtp);
		}
		if (emailUser != null && !emailUser.equalsIgnoreCase("")) {
			globalProp.setProperty("MAIL_FROM", emailUser);
		}
		if (fileSys != null && !fileSys.equalsIgnoreCase("")) {
			globalProp.setProperty("STORAGE_PATH_ALLOWED", fileSys);
		}
		if (repository != null && !repository.equalsIgnoreCase("")) {
			globalProp.setProperty("REPOSITORY_URL", repository);
		}
		if (publicServerName != null && !publicServerName.equalsIgnoreCase("")) {
			globalProp.setProperty("PUBLIC_SERVER_NAME", publicServerName);
		}
		if (!locale.equalsIgnoreCase("")) {
			globalProp.setProperty("SELECT_LANG", locale);
		}
		if (pop3Host != null && !pop3Host.equalsIgnoreCase("")) {
			globalProp.setProperty("POP3_HOST", pop3Host);
		}
		if (pop3User != null && !pop3User.equalsIgnoreCase("")) {
			globalProp.setProperty("POP3_USER", pop3User);
		}
		if (pop3Psw != null && !pop3Psw.equalsIgnoreCase("")) {
			globalProp.setProperty("POP3_PSW", pop3Psw);
		}

		savePropertiesInUTF8(globalProp, globalFilePath);
	}

	/**
	 * Builds a fresh Properties with just these five keys, so the existing lic.properties content
	 * is replaced, not merged. Nothing happens when the home scan finds nothing, and a null
	 * argument makes setProperty throw.
	 */
	public static void saveOnLicense(String homePath, String custCode, String expires, String licenses, String enterprise, String license) throws IOException {
		Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(homePath);
		if (filesLoc != null && filesLoc.size() > 0) {
			String locationOfFile = filesLoc.get("WEB-INF");
			File licenseP = new File(locationOfFile + File.separator + "lic.properties");
			Properties properties = new Properties();
			properties.setProperty("custCode", custCode);
			properties.setProperty("expires", expires);
			properties.setProperty("licenses", licenses);
			properties.setProperty("enterprise", enterprise);
			properties.setProperty("license", license);
			if (!licenseP.exists()) {
				licenseP.createNewFile();
			}
			InstallerUtilities.savePropertiesInUTF8(properties, licenseP.getAbsolutePath());
		}
	}

	/**
	 * Edits server.xml in two passes: it moves each Server shutdown port to one that is free on
	 * localhost, then sets the HTTP port on each Connector that has a maxHttpHeaderSize attribute.
	 * That is the same test getPortFromTom uses to read the port back.
	 */
	public static void saveOnTomServerXml(String homePath, String httpPortNumber) {
		Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(homePath);
		String tomServerXml = filesLoc.get("server.xml");
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(tomServerXml);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Server");
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node fstNode = nodeList.item(j);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					String shutdown = fstElmnt.getAttribute("shutdown");
					// getAttribute returns an empty string for a missing attribute, so only Server
					// elements that declare shutdown are changed.
					if (shutdown != null && !shutdown.equalsIgnoreCase("")) {
						String shutDownPortString = fstElmnt.getAttribute("port");
						// A non-numeric port attribute throws NumberFormatException, which none of
						// the catch blocks below handle.
						int shutDownPort = Integer.valueOf(shutDownPortString);
						Socket s = null;
						try {
							// Each successful connect means the port is taken, so the next one is
							// tried. The first refused connect throws and ends the loop with
							// shutDownPort on the free port: if 8005 answers and 8006 refuses,
							// 8006 is written. A port that is free at the start stays unchanged.
							s = new Socket("localhost", shutDownPort);
							while (s != null) {
								if (s != null) {
									shutDownPort++;
									s.close();
									s = new Socket("localhost", shutDownPort);
								}

							}
						} catch (Exception e) {
						} finally {
							if (s != null) {
								try {
									s.close();
								} catch (Exception e) {
								}
							}
						}
						fstElmnt.setAttribute("port", String.valueOf(shutDownPort));
					}

				}
			}
			nodeList = doc.getElementsByTagName("Connector");
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node fstNode = nodeList.item(j);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					String maxHttpHeaderSize = fstElmnt.getAttribute("maxHttpHeaderSize");
					if (maxHttpHeaderSize != null && !maxHttpHeaderSize.equalsIgnoreCase("")) {
						// httpPortNumber is written as given, with no check that it is numeric or
						// free.
						fstElmnt.setAttribute("port", httpPortNumber);
					}
				}
			}

			// saveXMLDocument reports failure as false, which becomes an IOException here so that
			// it reaches Util.fatalError.
			if (!saveXMLDocument(tomServerXml, doc)) {
				throw new IOException("Cannot write " + tomServerXml);
			}
		} catch (IOException e) {
			// I/O failures, a failed write of server.xml among them, end the installer through
			// Util.fatalError. Parser errors are only printed, and server.xml is left as it was.
			Util.fatalError(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write xml document in file system
	 * 
	 * @param fileName
	 *            the file path of the xml file
	 * @param doc
	 *            the xml document to write
	 * @return true if file is written, false adversely.
	 */
	private static boolean saveXMLDocument(String fileName, Document doc) {
		// Every failure comes back as false instead of being thrown. The output stream is opened,
		// truncating the file, before the transformer is created, and a default Transformer copies
		// the DOM to the file unchanged.
		System.out.println("Saving XML file... " + fileName);
		File xmlOutputFile = new File(fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(xmlOutputFile);
		} catch (FileNotFoundException e) {
			return false;
		}
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			return false;
		}
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(fos);
		try {
			transformer.transform(source, result);
			fos.close();
		} catch (TransformerException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty string when the scan finds no server.xml or when no Connector matches.
	 */
	public static String getPortNumber(String twHome) {
		String port = "";
		Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(twHome);
		String serverXml = filesLoc.get("server.xml");
		if (serverXml != null && !serverXml.equalsIgnoreCase("")) {
			port = getPortFromTom(serverXml);
		}
		return port;
	}

	/**
	 * Copies config, lic and global properties into a folder under the user home and returns that
	 * folder's path, or an empty string when the home is not writable. All three files must have
	 * been found by the scan, because new File(null) throws.
	 */
	public static String backupConfigurationFiles(String homeDirectory, boolean tmpRestoreBkp) throws IOException {
		String returnPath = "";
		Map<String, String> filesLocation = InstallerUtilities.getFilesLocation(homeDirectory);
		String configProp = filesLocation.get("config.properties");
		String licProp = filesLocation.get("lic.properties");
		String globalProp = filesLocation.get("global.properties");
		File userHome = new File(System.getProperty("user.home"));
		if (userHome != null && userHome.exists() && userHome.canWrite()) {
			String format = "";
			// The folder name is day-first for an Italian default locale and month-first
			// otherwise, and h_mm_a gives a 12-hour clock with an AM/PM marker. Two backups in the
			// same minute therefore share a folder, and the second overwrites the first.
			if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.ITALY.getCountry())) {
				format = "dd_MM_yy_h_mm_a";
			} else {
				format = "MM_dd_yy_h_mm_a";
			}
			SimpleDateFormat nowDay = null;
			File bckUpDir = null;
			if (!tmpRestoreBkp) {
				nowDay = new SimpleDateFormat(format);
				bckUpDir = new File(userHome.getAbsolutePath() + File.separator + "teamwork" + "_bkp_" + nowDay.format(new Date()));
			} else {
				// The temporary restore backup always uses one fixed folder, which is wiped first,
				// so only one such backup exists at a time.
				bckUpDir = new File(userHome.getAbsolutePath() + File.separator + "twbkpconf");
				if (bckUpDir.exists()) {
					InstallerUtilities.deleteDir(bckUpDir);
				}
			}
			if (bckUpDir != null && !bckUpDir.exists()) {
				bckUpDir.mkdir();
			}
			returnPath = bckUpDir.getAbsolutePath();
			File configBkp = new File(bckUpDir.getAbsolutePath() + File.separator + "configbkp.properties");
			if (!configBkp.exists()) {
				configBkp.createNewFile();
			}
			File config = new File(configProp);
			InstallerUtilities.copyFile(config, configBkp);
			File licBkp = new File(bckUpDir.getAbsolutePath() + File.separator + "licbkp.properties");
			if (!licBkp.exists()) {
				configBkp.createNewFile();
			}
			File lic = new File(licProp);
			InstallerUtilities.copyFile(lic, licBkp);
			File globalBckp = new File(bckUpDir.getAbsolutePath() + File.separator + "globalbkp.properties");
			if (!globalBckp.exists()) {
				globalBckp.createNewFile();
			}
			File glob = new File(globalProp);
			InstallerUtilities.copyFile(glob, globalBckp);
		}
		return returnPath;
	}

	/**
	 * Copies the three backup files over the live ones in the order config, global, lic and stops
	 * at the first failure, leaving the earlier files already restored. Returns false only when
	 * the home scan finds nothing.
	 */
	public static boolean restoreConfigurationBkp(String homeDir, String bkpDir) throws IOException {
		boolean retVal = false;
		Map<String, String> filesLocation = InstallerUtilities.getFilesLocation(homeDir);
		if (filesLocation != null && !filesLocation.isEmpty()) {
			File configToRestore = new File(filesLocation.get("config.properties"));
			File configBkp = new File(bkpDir + File.separator + "configbkp.properties");
			File globalToRestore = new File(filesLocation.get("global.properties"));
			File globalBkp = new File(bkpDir + File.separator + "globalbkp.properties");
			File licToRestore = new File(filesLocation.get("lic.properties"));
			File licBkp = new File(bkpDir + File.separator + "licbkp.properties");
			try {
				InstallerUtilities.copyFile(configBkp, configToRestore);
				InstallerUtilities.copyFile(globalBkp, globalToRestore);
				InstallerUtilities.copyFile(licBkp, licToRestore);
				retVal = true;
			} catch (IOException ioe) {
				// Rethrowing unchanged means the caller sees the IOException instead of false.
				throw ioe;
			}
		}
		return retVal;
	}

	/**
	 * Empties the work folder but keeps the folder itself, and stops with false at the first entry
	 * it cannot delete. It returns true when the scan finds no work folder.
	 */
	public static boolean clearTomcatWork(String twHomeDir) {
		boolean isWorkClear = true;
		Map<String, String> filesLocation = InstallerUtilities.getFilesLocation(twHomeDir);
		String work = filesLocation.get("work");
		if (work != null && !work.equalsIgnoreCase("")) {
			File workFile = new File(work);
			File[] files = workFile.listFiles();
			if (files != null && files.length > 0) {
				for (File temp : files) {
					isWorkClear = deleteDir(temp);
					if (!isWorkClear) {
						return isWorkClear;
					}
				}
			}

		}
		return isWorkClear;
	}

	public static boolean isValidBckDirectory(String backupDirectory) {
		File configBkp = new File(backupDirectory + File.separator + "configbkp.properties");
		File globalBkp = new File(backupDirectory + File.separator + "globalbkp.properties");
		File licBkp = new File(backupDirectory + File.separator + "licbkp.properties");
		// Checks only that the three file names written by backupConfigurationFiles exist, not
		// what they contain.
		return configBkp.exists() && globalBkp.exists() && licBkp.exists();
	}

	/**
	 * Compares the installed build number from the platform DataManager with the fixed value 7187.
	 * Equal gives MANAGEMENT, lower gives UPGRADE and higher gives NEW_INSTALLATION, so a build of
	 * 7000 means UPGRADE. An unsupported OS or a null build number gives NEW_INSTALLATION, and a
	 * non-numeric build string throws NumberFormatException.
	 */
	public static int getInstallerOperation() {
		DataManager dataMan = getDataManager();
		if (dataMan != null) {
			String buildString = dataMan.getBuildNumber();
			if (buildString != null) {
				Integer buildNumber = Integer.valueOf(buildString);
				Integer installBuild = Integer.valueOf("7187");
				if (buildNumber.intValue() == installBuild.intValue()) {
					return MANAGEMENT;
				} else if (buildNumber.intValue() < installBuild.intValue()) {
					return UPGRADE;
				} else if (buildNumber.intValue() > installBuild.intValue()) {
					return NEW_INSTALLATION;
				}
			}

		}
		return NEW_INSTALLATION;
	}

	public static String getDefaultFolder() {
		// Returns the teamwork folder under install4j's standard applications directory only if it
		// already exists, otherwise null.
		String baseDir = Util.getStandardApplicationsDirectory() + File.separator + "teamwork";
		File directory = new File(baseDir);
		if (directory.exists()) {
			return directory.getAbsolutePath();
		} else {
			return null;
		}
	}

	public static DataManager getDataManager() {
		DataManager dataMan = null;
		// Returns null on systems that are not Windows, macOS or Linux, so callers must check for
		// null.
		if (Util.isWindows()) {
			dataMan = new DataManagerWin();
		} else if (Util.isMacOS()) {
			dataMan = new DataManagerMac();
		} else if (Util.isLinux()) {
			dataMan = new DataManagerLinux();
		}
		return dataMan;
	}

	public static Map<String, String> getFilesLocation(String homeDirectory) {
		// Drops one trailing separator so that the paths built during the scan do not end up with
		// a doubled separator.
		if (homeDirectory != null && homeDirectory.length() > 0 && homeDirectory.substring(homeDirectory.length() - 1).equalsIgnoreCase(File.separator)) {
			homeDirectory = homeDirectory.substring(0, homeDirectory.length() - 1);
		}
		Map<String, String> teamworkInfo = new HashMap<String, String>();
		// A null, blank, missing or non-directory home gives an empty map, never null. Each direct
		// child is passed to scanDirectory, which fills the shared map.
		if (homeDirectory != null && !homeDirectory.equalsIgnoreCase("")) {
			File home = new File(homeDirectory);
			if (home.exists() && home != null && home.isDirectory()) {
				File[] lstFiles = home.listFiles();
				if (lstFiles != null && lstFiles.length > 0) {
					int max = lstFiles.length;
					for (int i = 0; i < max; i++) {
						scanDirectory(lstFiles[i].getAbsolutePath(), teamworkInfo);
					}
				}
			}
		}
		return teamworkInfo;
	}

	public static Map<String, String> getFilesLocation(File homeDirectory) {
		// A null or non-existent File gives an empty map.
		if (homeDirectory != null && homeDirectory.exists()) {
			String absPath = homeDirectory.getAbsolutePath();
			return InstallerUtilities.getFilesLocation(absPath);
		} else
			return new HashMap<String, String>();
	}

	/**
	 * Records a known folder or file under its fixed key, matching names case-insensitively, and
	 * descends only into the expected children. The paths followed are webapps to ROOT; ROOT to
	 * commons and WEB-INF; commons to settings; settings to global.properties and Platform.number;
	 * WEB-INF to config.properties and lic.properties; bin to tomcat6.exe; and conf to server.xml.
	 * work is recorded but not entered. Expected paths that do not exist are skipped. Any listed
	 * name matches at whatever depth it is handed in, so a direct child of home called data or
	 * settings is recorded too, and a later match overwrites an earlier one.
	 */
	private static void scanDirectory(String scanFile, Map<String, String> teamworkInfo) {
		String[] firstLevel = { "webapps", "bin", "conf", "work" };
		String secondLevel = "ROOT";
		String[] thirdLevel = { "commons", "WEB-INF" };
		String config = "config.properties";
		String lic = "lic.properties";
		String[] fourthLevel = { "settings", "data" };
		String global = "global.properties";
		String hsqlDataFile = "hsqldb_teamwork";
		String serverXml = "server.xml";
		String tomcatExe = "tomcat6.exe";
		String teamworkNumb = "Platform.number";
		File scanFs = new File(scanFile);
		String fileSeparator = File.separator;
		if (scanFs != null && scanFs.exists()) {
			if (scanFs.isDirectory()) {
				if (firstLevel[0].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(firstLevel[0], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + secondLevel, teamworkInfo);
				} else if (firstLevel[1].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(firstLevel[1], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + tomcatExe, teamworkInfo);
				} else if (firstLevel[2].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(firstLevel[2], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + serverXml, teamworkInfo);
				} else if (firstLevel[3].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(firstLevel[3], scanFs.getAbsolutePath());
				} else if (secondLevel.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(secondLevel, scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + thirdLevel[0], teamworkInfo);
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + thirdLevel[1], teamworkInfo);
				} else if (thirdLevel[0].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(thirdLevel[0], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + fourthLevel[0], teamworkInfo);
				} else if (thirdLevel[1].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(thirdLevel[1], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + config, teamworkInfo);
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + lic, teamworkInfo);
				} else if (fourthLevel[0].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(fourthLevel[0], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + global, teamworkInfo);
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + teamworkNumb, teamworkInfo);
				} else if (fourthLevel[1].equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(fourthLevel[1], scanFs.getAbsolutePath());
					scanDirectory(scanFs.getAbsolutePath() + fileSeparator + hsqlDataFile, teamworkInfo);
				}

			} else if (scanFs.isFile()) {
				if (config.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(config, scanFs.getAbsolutePath());
				} else if (lic.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(lic, scanFs.getAbsolutePath());
				} else if (global.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(global, scanFs.getAbsolutePath());
				} else if (teamworkNumb.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(teamworkNumb, scanFs.getAbsolutePath());
				} else if (hsqlDataFile.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(hsqlDataFile, scanFs.getAbsolutePath());
				} else if (serverXml.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(serverXml, scanFs.getAbsolutePath());
				} else if (tomcatExe.equalsIgnoreCase(scanFs.getName())) {
					teamworkInfo.put(tomcatExe, scanFs.getAbsolutePath());
				}
			}
		}
	}

	public static boolean isHttpPortFree(String portNumber) {
		boolean retval = false;
		URL server = null;
		try {
			// Only checks that the text parses as an int; the range of the port is not checked
			// here.
			Integer.valueOf(portNumber);
		} catch (NumberFormatException nfe) {
			return retval;
		}
		try {
			server = new URL("http://localhost:" + portNumber);
			HttpURLConnection connection = (HttpURLConnection) server.openConnection();
			// openConnection does not connect; getResponseCode does. The port counts as free
			// when that fails or gives no status line, and as taken when any HTTP server answers,
			// with or without a reason phrase. A non-numeric port number returns false.
			if (connection == null || connection.getResponseCode() == -1) {
				retval = true;
			}
		} catch (Exception e) {
			retval = true;
		}
		return retval;
	}

	/**
	 * Only opens a TCP connection to port 25 and sends no SMTP commands. An unknown host or a
	 * refused connection gives false.
	 */
	public static boolean isSmtpUrlOk(String smtp) {
		boolean retVal = false;
		Socket s = null;
		try {
			s = new Socket(smtp, 25);
			if (s != null) {
				retVal = true;
				s.close();
			}
		} catch (IOException e1) {
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (Exception f) {
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns an empty string when the login works and opening Inbox read-only succeeds. Otherwise
	 * it returns the error message, which can be null. It uses port 110 with no SSL settings.
	 */
	public static String isPOP3Ok(String pop3, String user, String password) {
		String retVal = "";
		String portNumber = "110";
		Properties prop = new Properties();
		prop.put("mail.pop3.port", portNumber);
		prop.put("mail.pop3.socketFactory.port", portNumber);
		// getDefaultInstance hands back one JVM-wide Session, so the properties set here apply
		// only if this is the first call that creates it.
		Session session = Session.getDefaultInstance(prop, null);
		Store store = null;
		try {
			store = session.getStore("pop3");
			store.connect(pop3, user, password);
			Folder folder = store.getDefaultFolder().getFolder("Inbox");
			folder.open(Folder.READ_ONLY);
			// The message count is read only so that the server has to answer a real command once
			// the login is done.
			folder.getMessageCount();
			folder.close(true);
		} catch (Throwable e) {
			retVal = e.getMessage();
		} finally {
			if (store != null) {
				try {
					store.close();
				} catch (Exception f) {
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the port of the first Connector that has a non-empty maxHttpHeaderSize. Parse and
	 * I/O errors are printed, and an empty string is returned.
	 */
	public static String getPortFromTom(String pathToServerXml) {
		String port = "";
		if (pathToServerXml != null && !pathToServerXml.equalsIgnoreCase("")) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = null;
			try {
				// no external entities or DTDs are resolved
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				db = dbf.newDocumentBuilder();
				Document doc = db.parse(pathToServerXml);
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("Connector");
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node fstNode = nodeList.item(j);
					if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt = (Element) fstNode;
						String maxHttpHeaderSize = fstElmnt.getAttribute("maxHttpHeaderSize");
						if (maxHttpHeaderSize != null && !maxHttpHeaderSize.equalsIgnoreCase("")) {
							port = fstElmnt.getAttribute("port");
							break;
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return port;
	}

	/**
	 * Opens url in the desktop browser and returns null on success or an error message. Launched
	 * browsers are not waited for, so a browser that fails after it starts is not reported.
	 */
	public static String openURL(String url) {
		String error = null;
		try {
			if (Util.isMacOS()) {
				// loaded through reflection
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL", String.class);
				openURL.invoke(null, url);
			} else if (Util.isWindows()) {
				Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
			} else { // assume Unix or Linux
				// Each name in TWInstallerData.BROWSERS is tried in order, and the first for which
				// which exits with status 0 is used.
				String[] browsers = TWInstallerData.BROWSERS;
				String browser = null;
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(new String[] { "/bin/bash", "-c", "which " + browsers[count] }).waitFor() == 0)
						browser = browsers[count];
				if (browser == null)
					error = "Could not find web browser";
				else
					// url passed as its own argument, never through the shell
					Runtime.getRuntime().exec(new String[] { browser, url });
			}
		} catch (Throwable e) {
			error = "Exception: " + e.getMessage();
		}
		return error;
	}

	/**
	 * Tests create, insert, update, delete and drop rights by running each on a scratch table. Any
	 * SQLException, or an insert, update or delete that affects zero rows, gives false. Steps
	 * after a zero count still run, so the table is still dropped.
	 */
	public static boolean hasDataBasePermission(Connection connection) {
		boolean hasPermission = true;
		try {
			Statement statement = connection.createStatement();
			statement.executeUpdate("CREATE TABLE crud_test_tw(id int NOT NULL, name varchar(45))");
			int i = statement.executeUpdate("INSERT INTO crud_test_tw(id, name)values(1,'testCRUD')");
			if (0 == i) {
				hasPermission = false;
			}
			i = statement.executeUpdate("UPDATE  crud_test_tw SET name='CRUDtest'");
			if (0 == i) {
				hasPermission = false;
			}
			i = statement.executeUpdate("DELETE FROM crud_test_tw");
			if (0 == i) {
				hasPermission = false;
			}
			statement.executeUpdate("DROP TABLE crud_test_tw");
			statement.close();
		} catch (SQLException e) {
			hasPermission = false;
		}
		return hasPermission;
	}

}
