package com.telbevex.csf.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The entity resolver of the xml manager: it neutralises every external
 * entity.  Whatever the public and system identifiers name (an external DTD
 * subset, an external parameter or general entity, a file or a URL), it
 * answers an empty document, so nothing outside the document is read and an
 * external entity's reference expands to nothing.  The same resolver serves
 * every security realm; the xml signature and the xml encryption parse their
 * documents with it.
 * <p>
 * @see com.telbevex.csf.common.CSFIXMLManager#getXMLEntityResolver(String)
 */
public class CSFXMLEntityResolver implements EntityResolver {

  
  
  /**
   * Resolve an external entity to an empty input source.
   * <p>
   * @param fsPublicId      The public identifier (not used)
   * @param fsSystemId      The system identifier (not read)
   * @return                An empty {@link org.xml.sax.InputSource}
   */
  public InputSource resolveEntity(String fsPublicId, String fsSystemId) {
    
    return new InputSource(new StringReader(""));
    
  } // end resolveEntity

  
} // end class CSFXMLEntityResolver
