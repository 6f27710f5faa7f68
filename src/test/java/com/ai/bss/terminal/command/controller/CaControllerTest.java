/*
 * Drives /ca/issuedCaFiles for device ca-dev, whose product sends its certificate message on topic
 * ic and whose customer 91 is permitted. With a log_ca row naming the client keystore, the service
 * copies the server and client keystores from the OSS folder into the DMP server's keystore folder
 * and saves a command record that points the device at the client keystore's download address.
 * With no log_ca row it answers an error.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class CaControllerTest extends ServiceTestBase {

    /**
     * The test places the source keystores here before each request.
     */
    private static final File OSS = new File("/tmp/terminal-command/oss/");

    /**
     * The same folder that ServiceTestBase passes as dmp.server.ca.path, so copies meant for the
     * DMP server land here.
     */
    private static final File KEYSTORE = new File("/tmp/terminal-command/keystore/");

    @Before
    public void setUp() throws Exception {
        // REPLACE keeps the seed repeatable when rows from an earlier run remain.
        jdbc.update("REPLACE INTO res_resource_spec (SPEC_ID, SPEC_NAME, PHYSICAL_PROTOCOL) VALUES (9400, 'CA产品', 'mqtt')");
        jdbc.update("REPLACE INTO res_message_spec (SPEC_ID, SPEC_NAME, MESSAGE_TOPIC, RESOURCE_SPEC_ID) VALUES (94001, '下发证书', 'ic', 9400)");
        jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, RESOURCE_NAME, SPEC_ID, CUSTOMER_ID, MGMT_STATE, RESOURCE_STATE) "
                + "VALUES ('ca-dev', '证书设备', 9400, 91, 'enable', 'online')");
        // Customer 91 is listed, so ca-dev passes the permission check.
        jdbc.update("REPLACE INTO op_customer_list VALUES (91)");
        // Clearing old records lets queryForMap find exactly one, as it requires, and clearing
        // log_ca leaves the error test with no certificate authority.
        jdbc.update("DELETE FROM res_terminal_command WHERE RESOURCE_ID = 'ca-dev'");
        jdbc.update("DELETE FROM log_ca");
        OSS.mkdirs();
        KEYSTORE.mkdirs();
    }

    @Test
    public void issuesTheKeystoresToTheDeviceAndTheDmpServer() throws Exception {
        // CA_NAME ca-client with FILE_TYPE jks names the client keystore file ca-client.jks.
        jdbc.update("INSERT INTO log_ca (CA_NAME, FILE_TYPE) VALUES ('ca-client', 'jks')");
        // A fresh stamp per run means a copy left by an earlier run cannot satisfy the content
        // checks.
        String stamp = String.valueOf(System.nanoTime());
        Files.write(new File(OSS, "ipuDmpServer.jks").toPath(), ("server" + stamp).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(OSS, "ca-client.jks").toPath(), ("client" + stamp).getBytes(StandardCharsets.UTF_8));

        JSONObject result = post("/ca/issuedCaFiles", "{\"resourceId\":\"ca-dev\"}");

        assertEquals("下发证书成功", result.getString("data"));
        assertEquals("server" + stamp, new String(Files.readAllBytes(new File(KEYSTORE, "ipuDmpServer.jks").toPath()), StandardCharsets.UTF_8));
        assertEquals("client" + stamp, new String(Files.readAllBytes(new File(KEYSTORE, "ca-client.jks").toPath()), StandardCharsets.UTF_8));
        Map<String, Object> record = jdbc.queryForMap("select * from res_terminal_command where RESOURCE_ID = 'ca-dev'");
        assertEquals("ic", record.get("TOPIC"));
        // The download address ends in the CA name with its file type as extension.
        assertTrue(String.valueOf(record.get("DETAIL_INFO")).contains("http://127.0.0.1:18080/download/ca-client.jks"));
    }

    @Test
    public void answersAnErrorWithoutACertificateAuthority() throws Exception {
        // log_ca was emptied in setUp, so no certificate authority is found.
        JSONObject result = post("/ca/issuedCaFiles", "{\"resourceId\":\"ca-dev\"}");

        assertFalse(result.getBooleanValue("success"));
        assertEquals("下发证书错误", result.getString("message"));
    }
}
