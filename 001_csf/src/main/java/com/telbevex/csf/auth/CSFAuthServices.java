package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFIAuthManager;
import com.telbevex.csf.common.CSFIAuthServices;
import com.telbevex.csf.common.CSFServices;
import com.telbevex.csf.global.CSFConstants;

/**
 * The superclass of each authentication management service. This class
 * handles a reference to the <code>CSFIAuthManager</code> in which the service
 * is running.
 * 
 */
public abstract class CSFAuthServices extends CSFServices implements CSFIAuthServices, CSFConstants {

    private CSFIAuthManager moAuthManager = null;

    public CSFAuthServices() {
    }

    public CSFIAuthManager getAuthManager() {
        return moAuthManager;
    }

    public void setAuthManager( CSFIAuthManager foAuthManager) {
        moAuthManager = foAuthManager;
    }
}
