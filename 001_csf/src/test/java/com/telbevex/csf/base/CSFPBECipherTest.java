package com.telbevex.csf.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * PBE key and cipher the way CSFGenCertReq writes a key file and CSFProcCertResp reads it back:
 * the private key comes back with the right password and not with a wrong one.
 */
class CSFPBECipherTest {

  @Test
  void keyFileRoundTripAndWrongPassword() throws Exception {
    CSFManager loManager = CSFManager.getInstance();
    CSFIAsymKey loAsymKey = loManager.getAsymKey(null);
    loAsymKey.init();
    loAsymKey.generate();

    // CSFGenCertReq: encrypt with the password alone, keep the key data beside the cipher text
    CSFIPBECipher loCipher = loManager.getPBECipher(null);
    loCipher.init();
    loCipher.encrypt("key-pass-1");
    loCipher.doFinal(loAsymKey.savePrivateKey());
    CSFIEncoder loEncoder = loManager.getEncoder(null);
    String lsKeyData = loEncoder.encode(loCipher.getKeyData());
    String lsCipherText = loEncoder.encode(loCipher.getCipherText());

    // key data = iteration count (PBE_ITERATIONS) and a salt of PBE_SALT_SIZE bytes
    byte[] loKeyData = loEncoder.decode(lsKeyData);
    assertEquals(4 + 8, loKeyData.length);
    assertEquals(1000, CSFUtil.toInt(Arrays.copyOf(loKeyData, 4)));

    // CSFProcCertResp: decrypt with the password and the key data, load the private key
    CSFIPBECipher loDecipher = loManager.getPBECipher(null);
    loDecipher.init();
    loDecipher.decrypt("key-pass-1", loKeyData);
    loDecipher.doFinal(loEncoder.decode(lsCipherText));
    CSFIAsymKey loLoaded = loManager.getAsymKey(null);
    loLoaded.init();
    loLoaded.loadPrivateKey(loDecipher.getCipherText());
    assertArrayEquals(loAsymKey.getPrivateKey().getEncoded(), loLoaded.getPrivateKey().getEncoded());

    // a wrong password: bad padding, or (rarely) other bytes
    byte[] loResult = null;
    try {
      loDecipher = loManager.getPBECipher(null);
      loDecipher.init();
      loDecipher.decrypt("key-pass-2", loKeyData);
      loDecipher.doFinal(loEncoder.decode(lsCipherText));
      loResult = loDecipher.getCipherText();
    } catch (CSFPBECipherException loException) {
      assertEquals("The cipher data has bad padding.", loException.getMessage());
    }
    assertFalse(Arrays.equals(loAsymKey.savePrivateKey(), loResult));
  }
}
