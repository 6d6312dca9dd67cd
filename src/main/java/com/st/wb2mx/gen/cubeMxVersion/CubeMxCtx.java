/*
 * Describes an installed CubeMX found through IMxInstallInfo: its executable, its version read
 * from plugins/updater.jar next to the executable, and the DB version read from db/package.xml.
 * from runs both reads and returns none when any step throws an Exception, so callers get none
 * instead of an exception.
 */
package com.st.wb2mx.gen.cubeMxVersion;

import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.ioc_gen.DataModelGenerator;

import io.vavr.control.Option;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.jar.JarFile;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class CubeMxCtx implements ICubeMxCtx {

    static final private Logger LOGGER = LogManager.getFormatterLogger(CubeMxCtx.class);

    private final File cubeMxExe;
    private final ICubeMxVer mxVersion;
    private final String db_version;

    private CubeMxCtx(File cubeMxExe, ICubeMxVer mxVersion, String db_version) {
        this.cubeMxExe = cubeMxExe;
        this.mxVersion = mxVersion;
        this.db_version = db_version;
    }

    public File getExe() {
        return this.cubeMxExe;
    }

    @Override
    public String getExePath() {
        return this.cubeMxExe.getAbsolutePath();
    }

    @Override
    public ICubeMxVer getVersion() {
        return this.mxVersion;
    }

    @Override
    public String getDb_version() {
        return this.db_version;
    }


    public static Option<CubeMxCtx> from(IMxInstallInfo installInfo) {
        try {
            File cubeMxExe = Paths.get(installInfo.getExePath()).toFile();
            // The installer-reported version is used only when pom.properties has no version key;
            // a string that does not fit the version format becomes CubeMxVer.ZERO.
            ICubeMxVer mxVersion = CubeMxVer.from(
                    EXE_version(cubeMxExe, installInfo.getVersion()));
            String db_version = DB_version(cubeMxExe.getParent());

            return Option.of(new CubeMxCtx(cubeMxExe, mxVersion, db_version));
        } catch (Exception e) {
            LOGGER.debug("Unable to retrieve CubeMx version: '%s'", e.getMessage());
            return Option.none();
        }
    }


    /**
     * Reads the Release attribute of the first PackDescription child of the root element. Any
     * parse or lookup error returns the fixed DB.4.0.240, the same DB version MinMxVer uses as its
     * recovery minimum.
     */
    private static String DB_version(String cubeMxExe_folder) {
        File x_info = Paths.get(cubeMxExe_folder, "db", "package.xml").toFile();
        try {
            Document doc = DataModelGenerator.domFactory().newDocumentBuilder().parse(x_info);

            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression expr = xpath.compile("/*/PackDescription[1]/@Release");
            return (String) expr.evaluate(doc, XPathConstants.STRING);
        } catch (Exception e) {
            return "DB.4.0.240";
        }
    }

    /**
     * Throws when the executable or plugins/updater.jar is missing, which makes from return none.
     * Otherwise it reads the maven pom.properties packed in the jar and takes its version entry.
     */
    private static String EXE_version(File exe, String defaultVersion) throws Exception {

        if (!exe.exists())
            throw new Exception("CubeMx .exe Path does not exist: " + exe.getAbsolutePath());

        LOGGER.debug("Loaded path: '%s'", exe.getAbsolutePath());

        File updaterJar = Paths.get(exe
                .getParentFile()
                .getAbsolutePath(), "plugins", "updater.jar").toFile();

        if (!updaterJar.exists())
            throw new Exception("Update jar not found: " + updaterJar.getPath());

        LOGGER.debug("Loaded updater jar: '%s'", updaterJar.getAbsolutePath());

        // Try-with-resources closes both the jar and the entry stream. An absent entry also ends
        // in an exception, which from catches.
        try (JarFile updater_jar = new JarFile(updaterJar);
             InputStream properties_is = updater_jar
                .getInputStream(updater_jar
                        .getEntry("META-INF/maven/com.st.microxplorer/updater/pom.properties"))) {
            Properties prop = new Properties();
            prop.load(properties_is);
            return prop.getProperty("version", defaultVersion);
        }
    }


}
