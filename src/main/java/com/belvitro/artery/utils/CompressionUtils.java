/*
 * Converts between byte arrays or UTF-8 strings and GZIP data, and probes whether a stream holds
 * zlib-deflated data. Each converter returns null for null input and rethrows IOException as
 * UncheckedIOException.
 */
package com.belvitro.artery.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Contract;

public final class CompressionUtils {

  private CompressionUtils() {

  }

  @Contract("null -> null; !null -> !null")
  public static byte[] compress(byte[] data) {
    if (data == null) {
      return null;
    }

    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {

      IOUtils.writeChunked(data, gzipOutputStream);
      // finish writes the GZIP trailer. toByteArray runs before try-with-resources closes the
      // stream, so without this call the returned bytes would lack the trailer.
      gzipOutputStream.finish();
      return outputStream.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Contract("null -> null; !null -> !null")
  public static byte[] compress(String data) {
    if (data == null) {
      return null;
    }
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        StringReader stringReader = new StringReader(data)) {
      // Characters are encoded as UTF-8 on their way into the compressor, matching
      // decompressAsString.
      IOUtils.copy(stringReader, gzipOutputStream, StandardCharsets.UTF_8);
      gzipOutputStream.finish();
      return outputStream.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Contract("null -> null; !null -> !null")
  public static byte[] decompress(byte[] data) {
    if (data == null) {
      return null;
    }

    // Input without a GZIP header already fails in this constructor with an IOException, which is
    // surfaced unchecked.
    try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data))) {
      return IOUtils.toByteArray(gzipInputStream);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Contract("null -> null; !null -> !null")
  public static String decompressAsString(byte[] bytes) {
    if (bytes == null) {
      return null;
    }

    try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
      return IOUtils.toString(gzipInputStream, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Contract("null -> fail")
  public static boolean isDeflated(InputStream binaryStream) {
    if (binaryStream == null) {
      throw new IllegalArgumentException("Binary stream can't be null!");
    }

    // InflaterInputStream expects zlib framing, so GZIP data is not recognised here. The probed
    // byte is consumed, and closing the inflater also closes the caller's stream.
    try (InflaterInputStream inflaterStream = new InflaterInputStream(binaryStream)) {
      // reading at least one byte will validate stream, which might throw IOException
      inflaterStream.read();
      return true;
    } catch (IOException e) {
      // not deflated
      return false;
    }
  }

}
