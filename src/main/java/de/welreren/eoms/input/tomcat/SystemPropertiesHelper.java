/*
 * Publishes configuration as JVM system properties when the web application starts. Values are
 * read first from a properties resource on the classpath and then, when catalina.home is set, from
 * conf/eoms.input.properties under that directory. Both sources load into one Properties object,
 * so a key in the file overrides the same classpath key. Every resulting key is then set as a
 * system property, and without catalina.home only the classpath values are applied.
 */
package de.welreren.eoms.input.tomcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SystemPropertiesHelper implements ServletContextListener {
	private ServletContext context = null;
	public void contextDestroyed(ServletContextEvent aEvent) {
		context = null;
	}

	public void contextInitialized(ServletContextEvent aEvent) {
		context = aEvent.getServletContext();
		Properties props = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("de/welreren/eoms/input/eoms.input.properties")) {
			props.load(in);
		} catch (IOException e) {
			// A load failure throws an unchecked exception out of contextInitialized, and the
			// IOException is not passed on as its cause.
			throw new RuntimeException("cannot load properties from classpath-file[de/welreren/eoms/input/eoms.input.properties]");
		}
		String home = System.getProperty("catalina.home");
		if (home != null) {
			System.setProperty("eoms.input.home", home);
			File file = new File(home, "conf/eoms.input.properties");
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					props.load(in);
				} catch (IOException e) {
					throw new RuntimeException("cannot load properties from file[" + file.getAbsolutePath());
				}
			}
		}
		for (Object next : props.keySet()) {
			String key = (String)next;
			System.setProperty(key, props.getProperty(key));
		}
	}

}
