/*
 * Starts a JDK HttpServer on the loopback address with a port the system picks before each test,
 * stops it after each test, and drives the framework's HttpClient against it. The /play handler
 * records the method, URI and body of each request and replies with a small JSON body. Other tests
 * add their own contexts for a GBK reply and a 404 reply. A parser that returns the body unchanged
 * lets each test compare the exact string the client decoded.
 */
package com.huawei.hvi.ability.component.http.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hvi.ability.component.http.transport.HttpRequest;
import com.huawei.hvi.ability.component.http.transport.constants.HttpMethod;
import com.huawei.hvi.ability.component.http.transport.parser.StringHttpResponseParser;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework's http client against a server on this machine: a form is posted as the body, the
 * reply is parsed in the charset its Content-Type names, an error reply's body reaches the parser,
 * and a form on a GET is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private HttpServer server;

    /**
     * The /play handler adds one line for each request it receives, so its size shows whether a
     * request reached the server at all.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/play", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Recorded as the method, the URI with its query, then the body, for example POST
                // /play?id=7 name=my+clip.
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            // The reply length is given up front, so the client receives a fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        // Built from the bound address, so the URL carries the port the server actually got.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/play";
    }

    @Test
    public void formIsPostedAndReplyParsed() throws IOException {
        HttpRequest request = new HttpRequest(url(), HttpMethod.POST);
        // Plain parameters go into the URL query and form parameters go into the body, as the
        // recorded line shows.
        request.getParameters().append("id", "7");
        request.getFormParameters().append("name", "my clip");
        BodyParser parser = new BodyParser();

        String body = new HttpClient(request, null).send(parser);

        assertEquals("{\"ok\":1}", body);
        assertEquals(200, parser.getStatusCode());
        assertEquals(1, received.size());
        // The space in the form value is encoded as +, and id=7 stays on the URL.
        assertEquals("POST /play?id=7 name=my+clip", received.get(0));
    }

    @Test
    public void replyIsReadInTheCharsetItsContentTypeNames() throws IOException {
        // The reply bytes are GBK-encoded, so getting the same two characters back shows that the
        // client decoded them in the charset named in Content-Type rather than in UTF-8.
        byte[] reply = "视频".getBytes("GBK");
        server.createContext("/gbk", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        HttpRequest request = new HttpRequest(url().replace("/play", "/gbk"), HttpMethod.GET);

        assertEquals("视频", new HttpClient(request, null).send(new BodyParser()));
    }

    @Test
    public void errorStatusHandsItsBodyToTheParser() throws IOException {
        byte[] reply = "{\"error\":\"no such clip\"}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/missing", exchange -> {
            // A 404 with a body: the client still hands the body to the parser and returns its
            // result instead of throwing.
            exchange.sendResponseHeaders(404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        HttpRequest request = new HttpRequest(url().replace("/play", "/missing"), HttpMethod.GET);
        BodyParser parser = new BodyParser();

        assertEquals("{\"error\":\"no such clip\"}", new HttpClient(request, null).send(parser));
        // The parser is given the error status as well as the body.
        assertEquals(404, parser.getStatusCode());
    }

    @Test
    public void formOnGetIsRefusedBeforeSending() {
        HttpRequest request = new HttpRequest(url(), HttpMethod.GET);
        request.getFormParameters().append("name", "clip");
        boolean refused = false;
        try {
            // A GET carrying form parameters makes send throw IOException.
            new HttpClient(request, null).send(new BodyParser());
        } catch (IOException e) {
            refused = true;
        }
        assertTrue(refused);
        // The /play handler never ran, so the request was refused before anything was sent.
        assertTrue(received.isEmpty());
    }

    /**
     * Returns the response text unchanged, so each test sees exactly what the client decoded;
     * getStatusCode comes from the base parser.
     */
    private static class BodyParser extends StringHttpResponseParser<String> {
        @Override
        protected String parseObj(String response) {
            return response;
        }
    }
}
