package com.dorteto.adv.library.common.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void getParametersReachTheServerAsGiven() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q", exchange -> {
            query.set(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest("GET");
            request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/q");
            request.addParam("name", "Tom & Jerry");
            request.addParam("city", "a=b");
            HttpResponse2 response = HttpUtil.request(request);
            assertEquals(200, response.statusCode);
            assertEquals("name=Tom+%26+Jerry&city=a%3Db", query.get());
        } finally {
            server.stop(0);
        }
    }
}
