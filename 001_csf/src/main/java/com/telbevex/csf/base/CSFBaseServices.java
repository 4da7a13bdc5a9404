package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFIBaseManager;
import com.telbevex.csf.common.CSFIBaseServices;
import com.telbevex.csf.common.CSFServices;
import com.telbevex.csf.global.CSFConstants;

//
// CSFBaseServices
//

/**
 * The base class for CSF services. Extends com.telbevex.csf.common.CSFServices and
 * provides additional CSF-specific services such as the BaseMnager reference
 * and some common constants.
 */
public abstract class CSFBaseServices
        extends
            CSFServices
        implements
            CSFIBaseServices,
            CSFConstants {

    // Private class data members
    /** The base manager object that manages this object */
    private CSFIBaseManager moBaseManager = null;

    //
    // CSFIBaseServices Interface Methods
    //
    /**
     * Returns a reference to the CSFBaseManager engine object.
     * 
     * @return A reference to the CSFBaseManager object.
     */
    public CSFIBaseManager getBaseManager() {
        return (moBaseManager);
    }

    /** Set the BaseManager Engine object */
    public void setBaseManager(CSFIBaseManager foBaseManager) {
        moBaseManager = foBaseManager;
    }

}
