/*
 * Holds a pack deployment's source, repository and version, and copies or unzips the pack into the
 * folder a subclass names through getMcPack_Folder. The reported folder path and the deploy target
 * both come from that one method.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * What both deployment styles share: the pack, a zip or a folder, is unzipped or copied into the
 * deployer's folder of the repository.
 */
public abstract class base_MCPackDeployer implements IPackDeployer {
    protected final File packReferenceFile;
    protected final File repositoryFolder;
    protected final String firmwareVersion;

    protected base_MCPackDeployer(File packReferenceFile, File repositoryFolder, String firmwareVersion) {
        this.packReferenceFile = packReferenceFile;
        this.repositoryFolder = repositoryFolder;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Read by both deploy and mcPackRepoFolderPath, so the folder reported is the folder written
     * to.
     */
    protected abstract File getMcPack_Folder();

    @Override
    public String mcPackRepoFolderPath() {
        return getMcPack_Folder().getAbsolutePath();
    }

    @Override
    public File srcToDeploy() {
        return packReferenceFile;
    }

    @Override
    public String version() {
        return firmwareVersion;
    }

    @Override
    public void deploy() throws IOException {
        final File target = getMcPack_Folder();
        // A folder pack is copied with its whole tree into the target, which commons-io creates
        // when it is missing.
        if (packReferenceFile.isDirectory()) {
            FileUtils.copyDirectory(packReferenceFile, target);
            return;
        }
        try (ZipFile zip = new ZipFile(packReferenceFile)) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                // Each entry is placed at its own path under the target, with "." and ".."
                // segments folded out by normalize.
                final Path dest = target.toPath().resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    // Parents are created for every file, since a zip may list a file with no
                    // entry for its folder, or before that entry.
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Existing files are overwritten, so deploying again over an earlier
                        // deployment does not fail.
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
