/*
 * Immutable holder that implements IMxEnvInfo by handing back, unchanged, the five values given to
 * create. Nothing is validated or defaulted, so a null argument comes back as null from its
 * getter.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

public class MxEnvInfo implements IMxEnvInfo {
    private final ICubeMxCtx mxInfo;
    private final IPackInfo  packInfo;
    private final String _targetToolchain;
    /**
     * Backs targetDriver, even though the field name differs from the method name.
     */
    private final String _hal_ll_driver;

    private final String _fw;

    /**
     * Only way to build an instance, since the constructor is private. The hal_ll_driver argument
     * is what targetDriver later returns.
     */
    public static IMxEnvInfo create(ICubeMxCtx mxInfo, IPackInfo packInfo, String targetToolchain, String hal_ll_driver, String fw)
    { return new MxEnvInfo(mxInfo,packInfo,targetToolchain,hal_ll_driver,fw); }

//~ Constructors =====================================================================================================================================

    private MxEnvInfo(ICubeMxCtx mxInfo, IPackInfo packInfo, String targetToolchain, String hal_ll_driver, String fw)
    {
        this.mxInfo     = mxInfo;
        this.packInfo   = packInfo;
        this._targetToolchain = targetToolchain;
        this._hal_ll_driver  = hal_ll_driver;
        this._fw             = fw;

    }

//~ Methods ==========================================================================================================================================

    @Override
    public ICubeMxCtx getMxInfo() { return mxInfo; }

    @Override
    public IPackInfo getPackInfo() { return packInfo; }

    @Override
    public String targetToolchain() { return _targetToolchain; }

    @Override
    public String targetDriver() { return _hal_ll_driver; }

    @Override
    public String targetFw() { return _fw; }
}
