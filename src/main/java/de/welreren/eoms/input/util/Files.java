package de.welreren.eoms.input.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {

	/**
	 * Buffer size for every copy and read here, 65536 bytes. The field is public and not final, so
	 * a change affects all callers.
	 */
	public static int KB_64 = 1024 * 64;

	private Files() {
	}

	/**
	 * fügt an den dateinamen das übergebene postfix an. wenn die datei mit dem neuen namen schon existiert wird
	 * noch eine zahl angehängt
	 */
	public static void rename(final File aFile, final String aPostfix) throws Exception {
		boolean result = false;
		// Up to 1000 attempts with a 100 ms pause before each one, the first included, so a
		// failing rename takes about 100 s. Names: "a.txt" + ".done" -> "a.txt.done", then
		// "a.txt.done(1)".
		for (int i = 0; i < 1000 && result == false; i++) {
			Thread.sleep(100);
			String newFileName = aFile.getName() + aPostfix;
			if (i > 0) {
				newFileName += "(" + i + ")";
			}
			boolean isRenamed = aFile.renameTo(new File(aFile.getParentFile(), newFileName));
			result = isRenamed;
		}
		if (result == false) {
			throw new RuntimeException("can't rename file: " + aFile.getAbsolutePath());
		}
		
	}

	/**
	 * versucht die datei zu verschieben, wenn das nicht klappt wird die datei kopiert, und dann das orginal gelöscht
	 * 
	 * wenn die datei mehrmals kopiert wird, wird eine wachsende zahl an den dateinamen angehangen
	 * 
	 * @param aSource
	 *            file to move
	 * @param aDestination
	 *            file to move to
	 */
	public static void safeMove(File aSource, File aDestination) throws Exception {
		boolean result = false;
		// aDestination must have a parent path. Missing parent directories are created.
		if(aDestination.getParentFile().exists() == false) {
			aDestination.getParentFile().mkdirs();
		}
		// Names already in use are skipped, e.g. if "x.pdf" exists the next try is "x.pdf(1)". Up
		// to 1000 tries, pausing 100 ms from the second on.
		for (int i = 0; i < 1000 && result == false; i++) {
			if (i > 0) {
				Thread.sleep(100);
			}
			String newFileName = aDestination.getName();
			if (i > 0) {
				newFileName += "(" + i + ")";
			}
			File destination = new File(aDestination.getParentFile(), newFileName);
			if (destination.exists() == false) {
				boolean toDestinationMoved = aSource.renameTo(destination);
				if (toDestinationMoved) {
					result = true;
				} else {
					// rename failed -> use copy
					FileInputStream in = null;
					FileOutputStream out = null;
					try {
						in = new FileInputStream(aSource);
						out = new FileOutputStream(destination);
						copy(in, out);
						_delete(aSource);
						result = true;
					} finally {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					}

				}
			}
		}
		if (result == false) {
			throw new RuntimeException("can not move file: " + aSource.getAbsolutePath() + "  -->  " + aDestination.getAbsolutePath());
		}
	}

	

	/**
	 * versucht die datei umzubenennen
	 * 
	 * wenn das umbenennen nicht klappt, wird eine wachsende zahl an den dateinamen angehangen
	 * 
	 * @param aSource
	 *            file to move
	 * @param aDestination
	 *            file to move to
	 */
	public static void safeRename(File aSource, File aDestination) throws Exception {
		boolean result = false;
		if(aDestination.getParentFile().exists() == false) {
			aDestination.getParentFile().mkdirs();
		}
		// Up to 10000 tries, about 1000 s at most. The target is not checked for existence, so
		// renameTo decides whether an existing file blocks it.
		for (int i = 0; i < 10000 && result == false; i++) {
			if (i > 0) {
				Thread.sleep(100);
			}
			String newFileName = aDestination.getName();
			if (i > 0) {
				newFileName += "(" + i + ")";
			}
			File destination = new File(aDestination.getParentFile(), newFileName);
			boolean toDestinationMoved = aSource.renameTo(destination);
			if (toDestinationMoved) {
				result = true;
			}
		}
		if (result == false) {
			throw new RuntimeException("can not rename file: " + aSource.getAbsolutePath() + "  -->  " + aDestination.getAbsolutePath());
		}
	}

	public static boolean delete(String fileName) {
		File f = new File(fileName);
		return _delete(f);
	}

	public static boolean delete(File file) {
		return _delete(file);
	}

	/**
	 * delete the file and its sub directories
	 */
	private static boolean _delete(File f) {
		// Depth-first. Stops at the first child that cannot be deleted and leaves the rest. A
		// missing file gives false.
		if (f.isDirectory()) {
			String[] children = f.list();
			if (children == null)
				return false;
			for (int i = 0; i < children.length; i++) {
				boolean success = _delete(new File(f, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return f.delete();
	}

	/**
	 * verschiebt die datei vom source file auf den dest file - evtl. existierende datei wird gelöscht
	 */
	public static void move(File srcFile, File destFile) {
		// The destination is deleted before the move, even if the move then fails. A failed move
		// is thrown as a RuntimeException.
		_delete(destFile);
		if (!srcFile.renameTo(destFile)) {
			try (FileInputStream in = new FileInputStream(srcFile);
					FileOutputStream out = new FileOutputStream(destFile)) {
				Files.copy(in, out);
				_delete(srcFile);
			} catch (Exception e) {
				throw new RuntimeException("could not copy file " + srcFile.getAbsolutePath() + " -  to file " + destFile.getAbsolutePath() + " :" + e, e);
			}
		}
	}

	public static void move(String source, String dest) {
		move(new File(source), new File(dest));
	}

	public static void rename(String source, String dest) {
		delete(dest);
		File f = new File(source);
		if (!f.renameTo(new File(dest)))
			throw new RuntimeException("could not rename file " + source + " -  to file " + dest);
	}

	public static void copy(String source, String dest) {
		delete(dest);
		try (FileInputStream in = new FileInputStream(new File(source));
				FileOutputStream out = new FileOutputStream(new File(dest))) {
			Files.copy(in, out);
		} catch (Exception e) {
			throw new RuntimeException("could not copy file " + source + " -  to file " + dest + " :" + e, e);
		}
	}

	public static void copy(File source, File dest) {
		delete(dest);
		try (FileInputStream in = new FileInputStream(source);
				FileOutputStream out = new FileOutputStream(dest)) {
			Files.copy(in, out);
		} catch (Exception e) {
			throw new RuntimeException("could not copy file " + source + " -  to file " + dest + " :" + e, e);
		}
	}

	/**
	 * kopiert bis zum ende des streams
	 */
	public static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[KB_64];
		int len;

		// Reads to end of stream, then closes both streams; callers cannot reuse them.
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		
		in.close();
		out.close();
	}

	/**
	 * kopiert bis maximal bytes bytes
	 */
	public static void copy(InputStream in, OutputStream out, long bytes) throws Exception {
		byte[] buffer = new byte[KB_64];
		int len;
		long total = 0;

		// total counts bytes read, not written. With bytes=100 and a first read of 65536, 100
		// bytes are written and the loop ends. The rest of that read is dropped.
		while (total < bytes && (len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, (int) Math.min(bytes - total, len));
			total += (long) len;
		}
		
		in.close();
		out.close();
	}


	/**
	 * Throws FileNotFoundException if the path does not exist; otherwise returns the File.
	 */
	public static File createFile(String filePath) throws Exception {
		File f = new File(filePath);
		if (!f.exists()) {
			throw new FileNotFoundException(filePath);
		}
		return f;
	}

	public static byte[] toByteArray(File aFile) throws Exception {
		if (aFile == null) {
			throw new IllegalArgumentException("file can't be null");
		}
		if (aFile.exists() == false) {
			throw new IllegalArgumentException("file does not exists");
		}
		// A Java array holds at most Integer.MAX_VALUE bytes. The output buffer is presized to the
		// file length.
		if (aFile.length() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("file is too big: file-size[" + aFile.length() + "]  max-size[" + Integer.MAX_VALUE + "]");
		}

		ByteArrayOutputStream bout = null;
		InputStream in = null;
		try {
			byte[] buffer = new byte[KB_64];
			int len;

			in = new FileInputStream(aFile);
			bout = new ByteArrayOutputStream((int) aFile.length());
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			return bout.toByteArray();
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
