package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFUtil;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/** Implements the random number generator "class". <BR>
* <BR>
* All services draw their random bytes from the underlying SecureRandom
* engine and transform them to fit the requested data type. <BR>
* <BR>
*/
public class CSFRandomNumberGenerator extends CSFBaseServices implements CSFIRandomNumberGenerator
{
    // ________________________________ instance globals ___________________________________
    private SecureRandom    moRandom = null;
    private String          msAlgorithm = null;
    private String          msProvider = null;

    // ________________________________ Constructor(s) _____________________________________
    /** Standard constructor.
    */
    public CSFRandomNumberGenerator(String   fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    // __________________________________ Methods __________________________________________
    /** Provides access to the underlying engine. */
    public Object getEngine()
    {
        return moRandom;
    }

    /** Must be called before attempting to obtain any random numbers.
    * @exception CSFRandomNumberGeneratorException
    */
    public void init()
    throws CSFRandomNumberGeneratorException
    {
        try {
            if (msAlgorithm == null)
                msAlgorithm = getBaseManager().getPreferences().getPRNGAlgorithm(getSecurityRealm());

            if (msProvider == null)
                msProvider = getBaseManager().getPreferences().getPRNGProvider(getSecurityRealm());

            moRandom = SecureRandom.getInstance(msAlgorithm,msProvider);
        }
        catch (NoSuchAlgorithmException loException) {
            throw new CSFRandomNumberGeneratorException(
                CSFUtil.formatMessage(
                    "ERR_PRNG_BAD_ALGORITHM",
                    msAlgorithm
            ));
        }
        catch (NoSuchProviderException loException) {
            throw new CSFRandomNumberGeneratorException(
                CSFUtil.formatMessage(
                    "ERR_PRNG_BAD_PROVIDER",
                    msProvider
            ));
        }
        catch (IllegalArgumentException loException) {
            throw new CSFRandomNumberGeneratorException(
                CSFUtil.formatMessage(
                    "ERR_PRNG_BAD_ARGUMENT"
            ));
        }

        setState(2);
    }

    /** Must be called before attempting to obtain any random numbers.
    * @exception CSFRandomNumberGeneratorException
    */
    public void init(String fsAlgorithm)
    throws CSFRandomNumberGeneratorException
    {
        msAlgorithm = fsAlgorithm;
        init();
    }

    /** Must be called before attempting to obtain any random numbers.
    * @exception CSFRandomNumberGeneratorException
    */
    public void init(String fsAlgorithm,
                     String fsProvider)
    throws CSFRandomNumberGeneratorException
    {
        msAlgorithm = fsAlgorithm;
        msProvider = fsProvider;
        init();
    }

    /** Obtain a byte array of random bytes.
    * @param fiNumBytes - how many bytes do you want
    */
    public byte[] getRandomByteArray(int fiNumBytes)
    throws CSFRandomNumberGeneratorException
    {
        assertState(2,"random number generator");

        byte[]  loBytes = new byte[fiNumBytes];

        // Obtain the random bits.
        moRandom.nextBytes(loBytes);

        return loBytes;
    }

    /** Obtain a random byte. */
    public byte getRandomByte()
    throws CSFRandomNumberGeneratorException
    {
        return CSFUtil.toByte(getRandomByteArray(1));
    }

    /** Obtain a random short. */
    public short getRandomShort()
    throws CSFRandomNumberGeneratorException
    {
        return CSFUtil.toShort(getRandomByteArray(2));
    }

    /** Obtain a random short between a minimum and maximum value.
    * @param fshMin - what the lowest number can be
    * @param fshMax - what the highest number can be
    */
    public short getRandomShort(short fshMin, short fshMax)
    throws CSFRandomNumberGeneratorException
    {
        return (short)((Math.abs(getRandomShort()) % ((fshMax + 1) - fshMin)) + fshMin);
    }

    /** Obtain a random int. */
    public int getRandomInt()
    throws CSFRandomNumberGeneratorException
    {
        return CSFUtil.toInt(getRandomByteArray(4));
    }

    /** Obtain a random int between a minimum and maximum value.
    * @param fiMin - what the lowest number can be
    * @param fiMax - what the largest number can be
    */
    public int getRandomInt(int fiMin, int fiMax)
    throws CSFRandomNumberGeneratorException
    {
        return ((getRandomInt() & Integer.MAX_VALUE) % ((fiMax + 1) - fiMin)) + fiMin;
    }

    /** Obtain a random long. */
    public long getRandomLong()
    throws CSFRandomNumberGeneratorException
    {
        return CSFUtil.toLong(getRandomByteArray(8));
    }

    /** Obtain a random long between a mimimum and maximum value.
    * @param flMin - what the lowest number can be
    * @param flMax - what the largest number can be
    */
    public long getRandomLong(long flMin, long flMax)
    throws CSFRandomNumberGeneratorException
    {
        return ((getRandomLong() & Long.MAX_VALUE) % ((flMax + 1) - flMin)) + flMin;
    }

    /** Obtain a random string.
    * @param fiLength - how many bytes should the string be
    */
    public String getRandomString(int fiLength)
    throws CSFRandomNumberGeneratorException
    {
        return CSFUtil.toString(getRandomByteArray(fiLength));
    }

}
