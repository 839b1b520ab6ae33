/*
 * Contract for user code that turns a complete request body into response bytes.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;

/**
 * Description : 사용자 구현체 확장 ICruzServiceUnit
 */
public interface  ICruzServiceUnit {

    /**
     * The HTTP handler answers a null return with a 500 error response.
     */
    public byte[] execute(byte[] request) throws CruzAPIException ;
}
