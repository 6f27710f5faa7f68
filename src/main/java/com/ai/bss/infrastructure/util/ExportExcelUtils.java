/*
 * Sends the title and up to maxRows lines as a text attachment whose name gets an .xls suffix, and
 * reports failure as false instead of throwing.
 */
package com.ai.bss.infrastructure.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a title line and at most maxRows pipe-separated lines to the response as a download.
 */
public class ExportExcelUtils {

    private static final Logger log = LoggerFactory.getLogger(ExportExcelUtils.class);

    public static boolean exportFile(String fileName, String title, List<String> lines, int maxRows, HttpServletResponse response) {
        try {
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
            PrintWriter writer = response.getWriter();
            writer.println(title);
            // The cap counts data lines only, so maxRows 2 with five lines writes three lines in
            // all, title included.
            lines.stream().limit(maxRows).forEach(writer::println);
            writer.flush();
            return true;
        } catch (IOException e) {
            log.error("导出文件失败", e);
            return false;
        }
    }
}
