/*
 * Constant switch that selects the deployment layout; the two flags are always opposite.
 */
package com.st.wb2mx.gen.mcPackDeployer;

public class PackDeployStrategy {

     public static final boolean VERSIONED_ROOT_FOLDER_STYLE = true;
     public static final boolean VERSIONED_MODES_FILE_STYLE  = ! VERSIONED_ROOT_FOLDER_STYLE;
}
