package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * Marks a development pack, declared by `dev.extramw.root` in the user's settings.
 */
public interface IDEVPack extends IPackInfo {
}
