/*
 * Sends content to an HTTP response as a file attachment. Each overload adapts its source (string,
 * byte array or file) into an OutputStreamConsumer and hands it to the consumer overload, which
 * sets Content-Type and Content-Disposition before writing the body. download(File,
 * HttpServletResponse) is the exception: it copies the file without adding headers.
 */
package com.belvitro.artery.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class DownloadHelper {

  private DownloadHelper() {
  }

  public static void downloadJSON(String filename, String content, HttpServletResponse out) throws IOException {
    DownloadHelper.download(filename, "application/json", content, out);
  }

  public static void download(String filename, String contentType, String content, HttpServletResponse out)
      throws IOException {
    // Replaces every character other than a letter, digit or dot with an underscore, so "my
    // report-1.json" becomes "my_report_1.json". Only this String overload renames the file this
    // way.
    final String newFilename = filename.replaceAll("[^a-zA-Z0-9.]", "_");
    download(newFilename, contentType, outputStream -> IOUtils.write(content, outputStream, StandardCharsets.UTF_8), out);
  }

  public static void download(File file, HttpServletResponse res) throws IOException {
    try (FileInputStream inputStream = new FileInputStream(file)) {
      IOUtils.copy(inputStream, res.getOutputStream());
    }
  }

  public static void download(File file, String fileName, HttpServletResponse res, String contentType)
      throws IOException {
    DownloadHelper
        .download(fileName, contentType, outputStream -> {
          try (FileInputStream inputStream = new FileInputStream(file)) {
            IOUtils.copy(inputStream, outputStream);
          }
        }, res);
  }

  public static void download(String fileName, String contentType, byte[] in, HttpServletResponse out)
      throws IOException {
    download(fileName, contentType, outputStream -> IOUtils.write(in, outputStream), out);
  }

  public static void download(String filename, String contentType, OutputStreamConsumer outputStreamConsumer,
      HttpServletResponse out) throws IOException {

    // Headers are added before the body is written, because they can no longer change once the
    // response is committed.
    setHeader(contentType, filename, out);
    outputStreamConsumer.writeTo(out.getOutputStream());
  }

  private static void setHeader(String contentType, String fileName, HttpServletResponse response) {
    // quotes and line breaks would break out of the quoted header value
    final String safeFileName = fileName == null ? null : fileName.replaceAll("[\"\\r\\n]", "_");
    // addHeader appends rather than replaces, so a second call on one response leaves two values.
    // A null name is written as the text null.
    response.addHeader("Content-Type", contentType);
    response.addHeader(
        "Content-Disposition",
        "attachment;filename=\"" + safeFileName + "\"");
  }

  /**
   * Lets callers stream any content into the response. Unlike java.util.function.Consumer, it may
   * throw IOException.
   */
  @FunctionalInterface
  public interface OutputStreamConsumer {

    void writeTo(OutputStream outputStream) throws IOException;

  }

}
