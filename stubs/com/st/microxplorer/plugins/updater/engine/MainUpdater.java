// Stand-in for the updater plug-in of the STM32CubeMX host program, which is not rebuilt: only the
// members MxUpdaterFactory and MxUpdater call. Its repository folder is the RepositoryPath= of
// ~/.stm32cubemx/plugins/updater/updater.ini; it is never busy and its proxy connection is fine.
package com.st.microxplorer.plugins.updater.engine;

import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MainUpdater {

    public MainUpdater(Frame owner, int tab, String version, String setupFolder, String dbFolder, boolean silent, Image icon) {
    }

    public MainUpdater(Frame owner, int tab, String version, String setupFolder, String dbFolder, boolean silent, Image icon, String extra) {
    }

    /**
     * The RepositoryPath= of updater.ini, or STM32Cube/Repository in the home folder when there is
     * none.
     */
    public String getRepositoryFolder() throws IOException {
        final Path home = Paths.get(System.getProperty("user.home"));
        final Path ini = home.resolve(Paths.get(".stm32cubemx", "plugins", "updater", "updater.ini"));
        if (Files.exists(ini)) {
            for (String line : Files.readAllLines(ini)) {
                if (line.startsWith("RepositoryPath="))
                    return line.substring("RepositoryPath=".length());
            }
        }
        return home.resolve(Paths.get("STM32Cube", "Repository")).toString();
    }

    public boolean isWorking() {
        return false;
    }

    public boolean checkProxyConnection() {
        return true;
    }

    public void settingDisplay(Frame owner, int tab) {
    }
}
