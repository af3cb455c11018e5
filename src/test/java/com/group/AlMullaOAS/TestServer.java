package com.group.AlMullaOAS;

import com.google.gson.JsonObject;
import com.group.AlMullaOAS.stubserver.StubServer;

/** The stand-in server as the tests run it: a test alone may switch its payment gateway to paid. */
public class TestServer extends StubServer {
    static boolean paid;

    @Override
    protected String gatewayStatus(JsonObject batch) {
        return paid ? "CAPTURED" : super.gatewayStatus(batch);
    }
}
