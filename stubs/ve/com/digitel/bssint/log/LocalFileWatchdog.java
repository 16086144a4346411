/*
 * Stand-in for the bssint logging library's LocalFileWatchdog, which can't be had here.
 * It configures log4j from the XML file at once and again whenever the file changes.
 */
package ve.com.digitel.bssint.log;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

public class LocalFileWatchdog extends FileWatchdog {

    public LocalFileWatchdog(String file) {
        super(file);
    }

    protected void doOnChange() {
        new DOMConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
    }
}
