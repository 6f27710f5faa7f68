/*
 * Exposes one POST endpoint under "ca" that binds a JSON TerminalCommand and passes it to
 * JksIssuedServer.issuedCaFiles for issuing certificate files. The outcome is converted into a
 * ResponseResult, and a failure in the service reaches the client only as an error result, not as
 * a thrown exception.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.JksIssuedServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ca")
public class CaController {

    private static final Logger log = LoggerFactory.getLogger(CaController.class);

    @Autowired
    private JksIssuedServer jksServer;


    /**
     * 下发证书
     */
    @PostMapping("issuedCaFiles")
    public ResponseResult issuedCaFiles(@RequestBody TerminalCommand terminalCommand) {
        // Catching Exception covers every failure of the issuing call; the client gets a fixed
        // message, and the cause is only in the log.
        try {
            jksServer.issuedCaFiles(terminalCommand);
            return ResponseResult.sucess("下发证书成功");
        } catch (Exception e) {
            log.error("下发证书错误", e);
            return ResponseResult.error("下发证书错误");
        }
    }



}
