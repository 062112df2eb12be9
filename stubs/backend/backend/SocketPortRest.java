// Stand-in for the dispatch server (test sources): the REST paths that the app sends to the socket server's own
// address (the fleet check at the stored server URL), handed on to the HTTP side.
package backend;

import com.corundumstudio.socketio.SocketIOChannelInitializer;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Puts, in the socket port's pipeline, a handler that forwards every request outside /socket.io to the HTTP port. */
final class SocketPortRest extends SocketIOChannelInitializer {
    private final int httpPort;
    private final HttpClient client = HttpClient.newHttpClient();

    SocketPortRest(int httpPort) {
        this.httpPort = httpPort;
    }

    @Override
    protected void addSocketioHandlers(ChannelPipeline pipeline) {
        super.addSocketioHandlers(pipeline);
        pipeline.addBefore(AUTHORIZE_HANDLER, "restForward", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                    ctx.fireChannelRead(msg);
                    return;
                }
                FullHttpRequest req = (FullHttpRequest) msg;
                byte[] body = ByteBufUtil.getBytes(req.content());
                HttpRequest.Builder out = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + req.uri()))
                        .method(req.method().name(), body.length == 0
                                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
                for (String name : new String[] {"Authorization", "Content-Type"}) {
                    String value = req.headers().get(name);
                    if (value != null) out.header(name, value);
                }
                req.release();
                client.sendAsync(out.build(), HttpResponse.BodyHandlers.ofByteArray()).whenComplete((res, error) -> {
                    DefaultFullHttpResponse reply = error != null
                            ? new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY)
                            : new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                                    HttpResponseStatus.valueOf(res.statusCode()), Unpooled.wrappedBuffer(res.body()));
                    if (res != null) {
                        res.headers().firstValue("Content-Type")
                                .ifPresent(type -> reply.headers().set(HttpHeaderNames.CONTENT_TYPE, type));
                    }
                    reply.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, reply.content().readableBytes());
                    ctx.writeAndFlush(reply).addListener(ChannelFutureListener.CLOSE);
                });
            }
        });
    }
}
