/*
 * Gathers each connection's HTTP body chunks and hands the complete body to
 * ICruzServiceUnit.execute when the last chunk arrives. It writes the result back as a 200
 * response typed as UTF-8 JSON. Chunks are appended in recvDataMap under the key ctx.hashCode().
 * The LastHttpContent branch joins the stored bytes with its own and removes the entry.
 * channelRead0 only queues writes, and channelReadComplete flushes them. A CruzAPIException,
 * including the one thrown for a null result, becomes a 500 response whose body comes from
 * ApiHeaderUtil.makeErrData.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;
import java.util.HashMap;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.ApiHeaderUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

/**
 * Description : HttpListenerHandler
 */
public class HttpListenerHandler extends SimpleChannelInboundHandler<HttpObject> {

    private Logger g_log = null;
    LoggerUtils logUtil;

    ICruzServiceUnit m_clazz = null;
    /**
     * The initializer creates a new handler for each channel, so this map holds partial bodies for
     * one connection only. Its entries are removed only when a LastHttpContent arrives.
     */
    private HashMap<Integer, byte[]> recvDataMap = null;

    public HttpListenerHandler (ICruzServiceUnit clazz, LoggerUtils logUtil){
        this.logUtil = logUtil;
        this.g_log = this.logUtil.getLoggerForListener(HttpListenerHandler.class);
        this.m_clazz = clazz;
        recvDataMap = new HashMap<Integer, byte[]>();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) throws Exception {
        try{
            Charset charset = CharsetUtil.UTF_8;
            g_log.debug("## channelRead0 ==============================================================");
            int readerIndex = 0;
            byte[] bData = null;
            int hashKey = -1;
            g_log.debug("## ctx.hashCode() : ["+ctx.hashCode()+"]");
            // If the hash code were -1, hashKey would stay -1 and no chunk would be stored or
            // joined.
            if(ctx.hashCode() != -1) hashKey = ctx.hashCode(); //채널큐를 접근하는 키로쓰이는 해쉬코드

            // 유저 HTTP 요청이 완료되었을때만 읽어온다.
            if (msg instanceof LastHttpContent) {
                // This check must come before the HttpContent check because LastHttpContent is a
                // subtype of HttpContent. In the other order the final chunk would be stored and
                // the service would never run.
                g_log.debug("## instanceof LastHttpContent ================");
                ByteBuf lastContent = ((LastHttpContent) msg).content();
                if (lastContent.isReadable()) {
                    readerIndex = lastContent.readableBytes();
                    bData = new byte[readerIndex];
                    lastContent.readBytes(bData);
                }
                // After the bytes are copied out, clear() resets the buffer's indexes so nothing
                // stays readable.
                lastContent.clear();
                // 마지막 청크가 비어 있으면 빈 배열로 처리한다.
                if (bData == null) {
                    // An empty final chunk becomes a zero-length array, so execute still gets a
                    // non-null body made only of the earlier chunks.
                    bData = new byte[0];
                }
                g_log.debug("LastHttpContent bData :   ["+new String(bData, charset)+"]");

                //전채널에서 읽어놓은 데이터가 있다면 그 HashKey를 버서으로 읽어들인다.
                if(hashKey != -1 && bData != null && recvDataMap.get(hashKey)!=null) {
                    // Example: stored chunks "abc" (3 bytes) plus a final chunk "de" (2 bytes)
                    // give a 5-byte array "abcde". Earlier chunks come first.
                    byte[] getByte = recvDataMap.get(hashKey);
                    byte[] result = new byte[getByte.length + bData.length];
                    System.arraycopy(getByte, 0, result, 0, getByte.length);
                    System.arraycopy(bData, 0, result, getByte.length, bData.length);
                    bData = result;
                    recvDataMap.remove(hashKey);
                }

                g_log.debug("Request : ["+new String(bData, charset)+"]");
                // execute receives the whole body. A null result throws ERR2010, which the catch
                // below turns into an error response.
                byte[] resultBytes = m_clazz.execute(bData);
                if (resultBytes == null) throw new CruzAPIException(AdapterError.ERR2010[0], AdapterError.ERR2010[1]);
                g_log.debug("Response : ["+new String(resultBytes, charset)+"]");
                ByteBuf content = Unpooled.copiedBuffer(resultBytes);
                FullHttpResponse response = new DefaultFullHttpResponse(
                        HttpVersion.HTTP_1_1,
                        HttpResponseStatus.OK,
                        content
                );
                response.headers().set("Content-Type", "application/json;charset=UTF-8");
                // The length is read from the copied buffer, so it equals resultBytes.length.
                response.headers().set("Content-Length", content.readableBytes());
                // write() only queues the response. It goes out when channelReadComplete flushes.
                ctx.write(response);
            }else if (msg instanceof HttpContent) {
                g_log.debug("## instanceof HttpContent ================");
                HttpContent httpContent = (HttpContent) msg;
                ByteBuf content = httpContent.content();
                g_log.debug("## content.isReadable() : "+content.isReadable());
                if (content.isReadable()) {
                    readerIndex = content.readableBytes();
                    g_log.debug("## readerIndex : "+readerIndex);
                    bData = new byte[readerIndex];
                    content.readBytes(bData);
                }
                content.clear();
                if (bData==null && msg instanceof FullHttpRequest) { //읽은 bData 가 없음
                    FullHttpRequest fullRequest = (FullHttpRequest)msg;
                    ByteBuf buf = fullRequest.content();
                    readerIndex = buf.readableBytes();
                    bData = new byte[readerIndex];
                    buf.getBytes(readerIndex, bData);
                    buf.clear();
                }

                // Each intermediate chunk is appended after the bytes already stored for this key.
                // The first chunk starts a new entry.
                if (hashKey != -1 && bData != null) {
                    g_log.debug("HttpContent bData :   ["+new String(bData, charset)+"]");
                    if(recvDataMap.get(hashKey)!=null) {
                        byte[] getByte = recvDataMap.get(hashKey);
                        byte[] result = new byte[getByte.length + bData.length];
                        System.arraycopy(getByte, 0, result, 0, getByte.length);
                        System.arraycopy(bData, 0, result, getByte.length, bData.length);
                        recvDataMap.put(hashKey, result);
                    } else {
                        recvDataMap.put(hashKey, bData);
                    }
                }
            } else if (msg instanceof FullHttpRequest) {
                // 유저 HTTP 요청이 완료되었을때만 읽어온다.
                g_log.debug("## instanceof FullHttpRequest ================");
                FullHttpRequest fullRequest = (FullHttpRequest)msg;
                ByteBuf buf = fullRequest.content();
                readerIndex = buf.readableBytes();
                bData = new byte[readerIndex];
                buf.getBytes(readerIndex, bData);
                buf.clear();
            }
        }catch(CruzAPIException ex){
            // Only CruzAPIException is caught here. Other exception types propagate out of
            // channelRead0 into the pipeline.
            g_log.error(ApiHeaderUtil.exceptionStackTraceStr(ex));
            // TCP 리스너처럼 에러 헤더로 응답한다.
            ByteBuf content = Unpooled.copiedBuffer(ApiHeaderUtil.makeErrData(ex.getErrCode(), ex.getErrMsg(), null));
            // The error response sets Content-Length but no Content-Type.
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR, content);
            response.headers().set("Content-Length", content.readableBytes());
            ctx.write(response);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        g_log.debug("## channelRead0 ==============================================================");
        // Sends every response queued by channelRead0 during this read batch.
        ctx.flush();
    }
}
