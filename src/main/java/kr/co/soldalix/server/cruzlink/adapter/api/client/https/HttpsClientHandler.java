/*
 * Client-side Netty handler for one HTTPS exchange: it takes the reply message and turns its body
 * into a byte array. It stores the bytes in the DataVO given at construction, marks it successful
 * and closes the channel. When the message carries no readable body, it builds the bytes from the
 * full request or response instead: GET query parameters become a JSON-style string, POST uses the
 * buffer, and OPTIONS gives a fixed marker. Exceptions set the DataVO's success flag to false and
 * record the cause. Reader or writer idle events close the channel.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.client.https;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import kr.co.soldalix.server.cruzlink.adapter.api.header.DataVO;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

/**
 * The Object type parameter means every inbound message reaches channelRead0, which sorts messages
 * by instanceof checks.
 */
public class HttpsClientHandler extends AbstractMapHandler {

	private Logger log = null;
	private String logTitle = "";
	/**
	 * Used only when encoding the GET query string; a null constructor argument keeps this UTF-8
	 * default.
	 */
	private String encoding="UTF-8";
	/**
	 * Shared result holder: channelRead0 writes the bytes and success flag into it, and
	 * exceptionCaught writes the failure flag and cause.
	 */
	private DataVO data = null;

	public HttpsClientHandler(String encoding, DataVO data, Logger log, String logTitle){
		this.log = log;
		this.logTitle = logTitle;
		if(encoding != null)this.encoding = encoding;
		this.data = data;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		log.error(logTitle + "========== EXCEPTION LOGGING Handler =============");
		log.error(logTitle + "remote["+ctx.channel().remoteAddress()+"],local["+ctx.channel().localAddress()+"]");    
		// The failure is recorded in the DataVO before the exception is passed on and the channel
		// is closed.
		data.setSuccFlag(false);
		data.setCause(cause);
		String errmsg = "세션 끊김. 회선 ["+cause.getMessage()+"],remote["+ctx.channel().remoteAddress()+"],local["+ctx.channel().localAddress()+"]";
		log.error(errmsg);

		super.exceptionCaught(ctx, cause);

		ctx.channel().close();
	}



	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		log.debug(logTitle+"■ Recv OK.");

		HttpRequest request = null;
		HttpResponse response = null;
		int readerIndex = 0;
		byte[] bData = null;
		log.debug(logTitle+"=== Response HTTP HEADER Start ========================================");
		// Headers are only logged, never copied into the result.
		if(msg instanceof HttpResponse) {
			response = (HttpResponse) msg;
			HttpHeaders headers = response.headers(); 
			if (!headers.isEmpty()) { 
				for (Map.Entry<String, String> h :headers) { 
					String key = h.getKey(); 
					log.debug(logTitle+"## key ["+ key + "], val [" + h.getValue() + "]"); 
				}
			}	
		}
		log.debug(logTitle+"=== Response HTTP HEADER End ========================================");
		if(msg instanceof HttpContent){
			HttpContent httpContent = (HttpContent)msg;
			ByteBuf content = httpContent.content();
			// readBytes advances the reader index; bData stays null when nothing is readable,
			// which sends control into the fallback below.
			if(content.isReadable()){
				readerIndex = content.readableBytes();
				bData = new byte[readerIndex];
				content.readBytes(bData);
			}
			content.clear();
			// Fallback for an empty body.
			if(bData == null){
				ByteBuf contentBuf = null;
				String uri = null;
				int status = 0;
				// A FullHttpResponse never changes this default, so it is handled by the POST
				// branch.
				String methodType = HttpMethod.POST.name();
				if(msg instanceof FullHttpRequest){
					FullHttpRequest fullRequest = (FullHttpRequest)msg;
					contentBuf = fullRequest.content();
					methodType = fullRequest.getMethod().name();
					uri = fullRequest.getUri();
				}else if(msg instanceof FullHttpResponse) {
					FullHttpResponse fullResponse = (FullHttpResponse)msg;
					contentBuf = fullResponse.content();
					status = fullResponse.getStatus().code();
				}else{
					log.error(logTitle+"Unsupported Https Response Type["+msg.getClass().getSimpleName()+"], support type is FullHttpResponse/FullHttpRequest");
				}
				log.debug(logTitle + "method[" + methodType + "], status[" + status +"]");
				// Each parameter's first value becomes a quoted pair. For example, ?a=1&b=2 builds
				// {"a":"1" ,"b":"2" ,}, and the replaceAll drops the trailing " ," to give
				// {"a":"1" ,"b":"2"}.
				if(HttpMethod.GET.name().equalsIgnoreCase(methodType)){
					QueryStringDecoder queryDecode = new QueryStringDecoder(uri);
					log.debug(logTitle+"size:"+queryDecode.parameters().size());
					if(queryDecode.parameters().size() != 0){
						String jsonStr = "{";
						for(String key : queryDecode.parameters().keySet()){
							jsonStr += "\"" + key + "\":\"" + queryDecode.parameters().get(key).get(0)+"\"" + " ,";
						}
						jsonStr += "}";
						bData = jsonStr.replaceAll(" ,}", "}").getBytes(this.encoding);
					}else{
						bData = "".getBytes();
					}
					log.debug(logTitle + "bData : [" + new String(bData) + "]");
				}else if(HttpMethod.POST.name().equalsIgnoreCase(methodType)){
					readerIndex = contentBuf.readableBytes();
					bData = new byte[readerIndex];
					contentBuf.getBytes(readerIndex, bData);
					contentBuf.clear();
				}else if(HttpMethod.OPTIONS.name().equalsIgnoreCase(methodType)){
					bData = ("{\"method\":\"" + HttpMethod.OPTIONS.name() + "\"}").getBytes();
					log.debug(logTitle + "bData : [" + new String(bData) + "]");
				}else{
					String errorMsg = "지원되지않는 메소드 타입 ㅡmethodType : " + methodType;
					log.error(logTitle+"Exception - errMsg : "+errorMsg);
					// Netty routes this exception to exceptionCaught, which marks the DataVO as
					// failed.
					throw new Exception("Unknown HTTP Method - " + methodType);

				}
				if(contentBuf != null){
					contentBuf.clear();
				}
			}
		}else if(msg instanceof FullHttpRequest){
			FullHttpRequest fullRequest = (FullHttpRequest)msg;
			ByteBuf buf = fullRequest.content();
			readerIndex = buf.readableBytes();
			bData = new byte[readerIndex];
			buf.getBytes(readerIndex, bData);
			buf.clear();
		}else{
			log.debug(logTitle+"Unsupported Https Response Type["+msg.getClass().getSimpleName()+"]["+msg+"]");
		}

		if(log.isInfoEnabled())log.info(logTitle+"Response Byte ("+bData.length+")");
		// The success flag is set even when zero bytes were received; the empty case is only
		// logged below.
		data.setData(bData); 
		data.setSuccFlag(true);

		try{
			// await blocks until the close completes, so the DataVO is fully populated before the
			// channel is gone.
			ctx.channel().close().await();
			log.debug(logTitle+"■ Channel Close.");
		}catch(Exception e){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error(logTitle+sw.toString());
		}
		if(bData.length ==0 ){
			log.error(logTitle+"타겟 시스템으로부터 수신된 데이터가 없습니다.");
		}
	}

	/**
	 * Reader or writer idle closes the context. Every event, idle or not, is still forwarded to
	 * the next handler.
	 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// This local logtitle holds the channel addresses and is printed after the field logTitle.
		String logtitle = "["+ctx.channel().localAddress()+"]["+ctx.channel().remoteAddress() +"] ";

		if(evt instanceof IdleStateEvent){
			IdleStateEvent state = (IdleStateEvent)evt;
			if(state.state() == IdleState.READER_IDLE){
				log.error(logTitle + logtitle + " reader idle...");			
				ctx.close();

			}else if(state.state() == IdleState.WRITER_IDLE){
				log.error(logTitle + logtitle + " writer idle...");
				ctx.close();

			}

		}else{
			log.debug((logTitle) + logtitle + " event : [" + evt + "]");
		}
		super.userEventTriggered(ctx, evt);
	}

	protected void customActive(ChannelHandlerContext ctx) {
	}

	protected void customInActive(ChannelHandlerContext ctx) {
	}

	/**
	 * Only logs on connect.
	 */
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		String logTitle = "["+this.getClass().getSimpleName()+"] 세션접속 ";
		log.debug((this.logTitle) + logTitle);
		log.debug(this.logTitle + logTitle + "■ Send OK.");
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		String logTitle = "["+this.getClass().getSimpleName()+"] 세션종료처리 ";
		// If no changed key was set during the session, it falls back to the original key.
		if (changedSessionKey == null) {
			this.changedSessionKey = this.oriSessionKey;
		}

		try {
			ctx.channel().close();

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error(this.logTitle + logTitle+" : "+logTitle + sw.toString());
		} 

		log.debug(this.logTitle+logTitle);
	}

	/**
	 * This override and the three below only log a debug line and then delegate to the superclass.
	 */
	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		log.debug((logTitle) +"[" + this.getClass().getSimpleName() + "] ");
		super.channelReadComplete(ctx);
	}

	@Override
	public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception  {
		log.debug((logTitle) +"[" + this.getClass().getSimpleName() + "] ");
		super.channelWritabilityChanged(ctx);
	}

	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
		log.debug((logTitle) +"[" + this.getClass().getSimpleName() + "] ");
		super.channelUnregistered(ctx);
	}

	@Override
	public boolean acceptInboundMessage(Object msg) throws Exception {
		log.debug((logTitle) +"[" + this.getClass().getSimpleName() + "] ");
		return super.acceptInboundMessage(msg);
	}

}
