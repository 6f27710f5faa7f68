/*
 * Issues certificate files to a terminal, then puts the same files in the server's certificate
 * folder. It looks up the current CA, writes the download URLs and file names of the server and
 * client keystores into the command's detailInfo JSON, and saves the command with topic "ic"
 * through TerminalCommandService. Only after that save does it copy both keystore files into
 * dmpCaPath. A private helper runs a shell script from a given folder and reports whether it
 * exited with status 0.
 */
package com.ai.bss.terminal.command.service.impl;

import cn.hutool.core.io.FileUtil;

import com.ai.bss.log.entity.CaEntity;
import com.ai.bss.log.server.CaServer;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.JksIssuedServer;
import com.ai.bss.terminal.command.service.TerminalCommandService;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JksIssuedServerImpl implements JksIssuedServer {

    private static final Logger log = LoggerFactory.getLogger(JksIssuedServerImpl.class);


    /**
     * Source folder of the keystore files, joined to file names by plain string concatenation, so
     * it must end with a path separator.
     */
    @Value("${oss_folder:Empty}")
    private String caPath;

    /**
     * URL prefix for downloads, joined to file names by concatenation; with prefix P and CA name
     * abc, the client URL is Pabc.jks.
     */
    @Value("${download.file:Empty}")
    private String downloadFile;

    @Value("${ca.jks.password:Empty}")
    private String caPassword;

    /**
     * Target path for both keystore copies.
     */
    @Value("${dmp.server.ca.path:Empty}")
    private String dmpCaPath;

    @Value("${dmp.server.shell.path:Empty}")
    private String shellPath;

    @Value("${shell.start:Empty}")
    private String startShell;

    @Value("${shell.stop:Empty}")
    private String stopShell;

    @Autowired
    private CaServer caServer;

    @Autowired
    private TerminalCommandService terminalCommandService;

    @Override
    public void issuedCaFiles(TerminalCommand terminalCommand) throws Exception {

        log.debug("下发证书：{}开始", JSON.toJSONString(terminalCommand));
        // If findCa returns null, getCaName throws NullPointerException before any command is
        // saved.
        CaEntity ca = caServer.findCa();
        String caName = ca.getCaName();
        // The topic and detailInfo set here overwrite whatever the caller put in the passed
        // command object, which is changed in place.
        terminalCommand.setTopic("ic");
        JSONObject detailInfo = new JSONObject();
        // The server keystore always has the fixed name ipuDmpServer.jks, and the client keystore
        // is named after the CA.
        detailInfo.put("serverCaUrl", downloadFile+"ipuDmpServer.jks");
        detailInfo.put("serverCaName", "ipuDmpServer.jks");
        detailInfo.put("clientCaUrl", downloadFile + caName + ".jks");
        detailInfo.put("clientCaName", caName + ".jks");
        terminalCommand.setDetailInfo(detailInfo.toString());
        log.debug("下发证书的指令:{}", JSON.toJSONString(terminalCommand));
        // The command is saved before the files are copied, so a failed copy throws after the
        // command already exists.
        String saveResult = terminalCommandService.saveTerminalCommand(terminalCommand);
        log.debug("下发证书的指令:{}", JSON.toJSONString(terminalCommand));
        log.debug("下发证书的指令返回结果:{}", saveResult);



        // 下发后，dmp-server中的证书需要替换。文件名称为：ipuDmpServer.jks跟{caName}.jks
        // 复制文件到 dmp-server目录下
        FileUtil.copyFile(caPath + "ipuDmpServer.jks", dmpCaPath, StandardCopyOption.REPLACE_EXISTING);
        // REPLACE_EXISTING overwrites a file already at the target; any copy failure leaves the
        // method through its exception.
        FileUtil.copyFile(caPath + caName + ".jks", dmpCaPath, StandardCopyOption.REPLACE_EXISTING);

    }

    //封装shell调用返回结果
    private boolean shellCall(String shellName,String shellPath) throws IOException, InterruptedException {
        // This parameter hides the field of the same name; the script's folder is the one passed
        // in.
        File shellFile = new File(shellPath);
        //先执行下授权命令
        Runtime.getRuntime().exec("chmod 777 "+shellName,null,shellFile);
        // The "./" prefix makes the script resolve inside the working directory set below, not
        // through a PATH lookup.
        ProcessBuilder processBuilder = new ProcessBuilder("./"+shellName);
        processBuilder.directory(shellFile);
        Process process = processBuilder.start();
        InputStream inputStream = process.getInputStream();
        InputStreamReader ir = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        LineNumberReader input = new LineNumberReader(ir);
        String line;
        List<String> strList = new ArrayList<>();
        // Standard output is read to its end before waitFor, so the child cannot block on a full
        // output pipe; standard error is not read.
        while ((line = input.readLine()) != null){
            strList.add(line);
            log.debug("callShell line=" + line);
        }
        log.debug("callShell strList=" + strList);
        // Exit status 0 gives true; any other status gives false.
        int status = process.waitFor();
        if(status==0){
            return true;//执行成功
        }else {
            return false;//执行失败
        }
    }




}
