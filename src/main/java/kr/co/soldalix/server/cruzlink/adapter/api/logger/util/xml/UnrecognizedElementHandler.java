package kr.co.soldalix.server.cruzlink.adapter.api.logger.util.xml;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Logger의 Properties를 설정하는 과정에서
 * 설정 xml파일에 알지못하는 element가 있을경우 그것을 handling하기 위한 interface다.<br/>
 */
public interface UnrecognizedElementHandler {


    /**
     * 설정 파싱 도중 unrecognized element에 대해서 handling하기위해서 call된다.<br>
     * @param element the unrecognized XML element.
     * @param currentProperties a writable copy of the current properties for use by handler.
     * @return Return true  if the handler has handled the tag and you don't want the parser to handle it any further.
     * 		Return false otherwise.
     * @throws Exception
     */
    public boolean parseUnrecognizedElement(final Element element, final Properties currentProperties)  throws Exception;
}
