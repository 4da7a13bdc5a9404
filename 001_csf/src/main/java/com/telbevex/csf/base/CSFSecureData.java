package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFUtil;

/** Implements a means of storing security data in memory
* for temporary (secure) processing, while providing some
* mechanism to obfuscate the data in memory when not being
* used. This can be configured for both or one of these
* services.<BR>
* <BR>
*/
public class CSFSecureData extends CSFBaseServices implements CSFISecureData
{
    // ________________________________ STATIC globals _____________________________________
    private static final int    BUFFER_GROWTH = 128;

    // ________________________________ instance globals ___________________________________

    private CSFIRandomNumberGenerator   moRandomNumberGenerator = null;

    private byte[]  moSecureBytes = null;
    private byte[]  moMaskBytes = null;

    private int     miSecureBufferSize = 0;
    private int     miSecureBufferPosition = 0;

    private boolean mboolPerformObfuscation = false;

    // ________________________________ Constructor(s) _____________________________________
    /** Standard constructor.
    */
    public CSFSecureData(String   fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    // __________________________________ Methods __________________________________________
    /** Provides the "engine" for this secure data object. */
    public Object getEngine()
    {
        return this;
    }

    /** Initializes the secure data object. */
    public void init()
    throws CSFSecureDataException
    {
        moSecureBytes = new byte[BUFFER_GROWTH];
        miSecureBufferSize = BUFFER_GROWTH;
        miSecureBufferPosition = 0;

        mboolPerformObfuscation = getBaseManager().getPreferences().performObfuscation();

        if (mboolPerformObfuscation) {
            try {
                moRandomNumberGenerator =
                    getBaseManager().getCSFManager().getRandomNumberGenerator(
                        getSecurityRealm());
                moRandomNumberGenerator.init();

                moMaskBytes = moRandomNumberGenerator.getRandomByteArray(BUFFER_GROWTH);
            }
            catch (CSFException loException) {
                throw new CSFSecureDataException(
                    CSFUtil.formatMessage(
                        "ERR_SDATA_INIT_FAILED"
                ),loException);
            }
        }

        setState(2);
    }

    /** Adds data to the secure data object.
    * @param foBytes - the data to add
    */
    public void update(byte[] foBytes)
    throws CSFSecureDataException
    {
        assertState(2,"secure data");

        int liSrcBufferSize = foBytes.length;
        int liSrcBufferPosition = 0;
        int liBytesToCopy = 0;

        while (liSrcBufferPosition < liSrcBufferSize) {

            // Get more secured buffer space?
            if (miSecureBufferPosition >= miSecureBufferSize) {
                byte[]  loTemp = new byte[miSecureBufferSize + BUFFER_GROWTH];
                System.arraycopy(moSecureBytes,0,loTemp,0,miSecureBufferSize);

                moSecureBytes = loTemp;

                if (mboolPerformObfuscation) {
                    loTemp = new byte[miSecureBufferSize + BUFFER_GROWTH];
                    System.arraycopy(moMaskBytes,0,loTemp,0,miSecureBufferSize);

                    moMaskBytes = loTemp;

                    try {
                        loTemp = moRandomNumberGenerator.getRandomByteArray(BUFFER_GROWTH);
                    }
                    catch (CSFException loException) {
                        throw new CSFSecureDataException(
                            CSFUtil.formatMessage(
                                "ERR_SDATA_OBFUSCATION_ERROR"
                        ),loException);
                    }

                    // Fill the newly added mask space with fresh random bytes.
                    System.arraycopy(loTemp,0,moMaskBytes,miSecureBufferSize,BUFFER_GROWTH);
                }

                miSecureBufferSize += BUFFER_GROWTH;
            }

            // How much data can we copy at this time?
            if (liSrcBufferSize - liSrcBufferPosition > miSecureBufferSize - miSecureBufferPosition)
                liBytesToCopy = miSecureBufferSize - miSecureBufferPosition;
            else
                liBytesToCopy = liSrcBufferSize - liSrcBufferPosition;

            // Copy data to secured buffer.
            System.arraycopy(foBytes,liSrcBufferPosition,moSecureBytes,miSecureBufferPosition,liBytesToCopy);

            if (mboolPerformObfuscation)
                CSFOneTimePad.doPad(moSecureBytes,moMaskBytes,miSecureBufferPosition,liBytesToCopy);

            liSrcBufferPosition += liBytesToCopy;
            miSecureBufferPosition += liBytesToCopy;
        }
    }

    /** Adds data to the secure data object.
    * @param fsString - the data (as a string) to add
    */
    public void update(String fsString)
    throws CSFSecureDataException
    {
        update(fsString.getBytes());
    }

    // Just marks the secure data object as locked
    /** Locks the secure data object from being further updated. */
    public void doFinal()
    throws CSFSecureDataException
    {
        setState(4);
    }

    /** Locks the secure data with the given data.
    * @param foBytes - the data to add/lock
    */
    public void doFinal(byte[] foBytes)
    throws CSFSecureDataException
    {
        update(foBytes);
        doFinal();
    }

    /** Locks the secure data with the given data.
    * @param fsString - the data (as a string) to add/lock
    */
    public void doFinal(String fsString)
    throws CSFSecureDataException
    {
        update(fsString);
        doFinal();
    }

    // Returns the obfuscated data!
    /** Returns the security data in obfuscated form. */
    public byte[] getSecureData()
    {
        assertState(4,"secure data");

        byte[]  loTemp = new byte[miSecureBufferPosition];
        System.arraycopy(moSecureBytes,0,loTemp,0,miSecureBufferPosition);

        return loTemp;
    }

    /** Returns the security data in plain text form. */
    public byte[] getData()
    {
        assertState(4,"secure data");

        byte[]  loTemp = new byte[miSecureBufferPosition];
        System.arraycopy(moSecureBytes,0,loTemp,0,miSecureBufferPosition);

        if (mboolPerformObfuscation)
            CSFOneTimePad.undoPad(loTemp,moMaskBytes,0,miSecureBufferPosition);

        return loTemp;
    }

    /** Clears the security data. */
    public void clear()
    {
        for (int i = 0;i < moSecureBytes.length;i++)
            moSecureBytes[i] = ' ';

        // The mask only exists when obfuscation is enabled.
        if (moMaskBytes != null) {
            for (int i = 0;i < moMaskBytes.length;i++)
                moMaskBytes[i] = ' ';
        }
    }
}
