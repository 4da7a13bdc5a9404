package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFIPKIManager;
import com.telbevex.csf.common.CSFIPKIServices;
import com.telbevex.csf.common.CSFServices;
import com.telbevex.csf.global.CSFConstants;

/**
 * The base class for all CSF PKI services objects. It stores the PKI manager that
 * the services object was obtained from.
 * <p>
 */


public abstract class CSFPKIServices extends CSFServices implements CSFIPKIServices, CSFConstants
{
    private CSFIPKIManager moPKIManager = null;

    @Override
    public CSFIPKIManager getPKIManager()
    {
        return (moPKIManager);
    }


    @Override
    public void setPKIManager(CSFIPKIManager foPKIManager)
    {
        moPKIManager = foPKIManager;
    }
}
