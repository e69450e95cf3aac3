/*
 * Builds the write side of a transfer by stacking filters over the given stream according to the
 * data URI: optional zip, optional AES, then a CRC32 check and a buffer. Bytes written to the
 * result pass the buffer, checksum, AES and zip layers in that order before reaching the target,
 * so the checksum covers the plain content.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.service.request.submit.internal.data.stream.AESOutputStream;
import de.welreren.eoms.input.util.URLUtil;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ein HilfsObjekt, welches den OutputStream inhaltlich anpasst (zip, aes,
 * Prüfsumme) und gepuffert zurückgibt.
 */
public class OutputStreamBuilder
{
  private static Log log = LogFactory.getLog("eoms.input.service.outputstream-builder");

  private JobData data;

  private OutputStream stream;

  private OutputStream checkStream;
  
  private OutputStream aesStream;

  public OutputStreamBuilder(JobData aData, OutputStream aStream)
  {
    data = aData;
    stream = aStream;
  }

  public OutputStream build() throws Exception
  {
    if (data == null)
    {
      throw new IllegalArgumentException("no data");
    }

    if (stream == null)
    {
      throw new IllegalArgumentException("no stream");
    }

    OutputStream newStream = stream;

    Properties properties = URLUtil.getUpperCaseProperties(data.getUri().toString());
    // With ZIP=true the output becomes an archive with a single entry named after the data item;
    // closing the returned stream closes the whole chain and so finishes the archive.
    if (properties.getProperty("ZIP") != null && properties.getProperty("ZIP").toUpperCase().equals("TRUE"))
    {
      ZipOutputStream zipStream = new ZipOutputStream(newStream);
      String zipLevel = properties.getProperty("ZIPLEVEL");
      // A non-numeric ZIPLEVEL such as fast is only logged, and the compressor keeps its default
      // level.
      if (zipLevel != null)
      {
        try
        {
          zipStream.setLevel(Integer.parseInt(zipLevel));
        } catch (NumberFormatException e)
        {
          log.warn("invalid ziplevel [" + zipLevel + "] - staying at default");
        }
      }
      ZipEntry zipEntry = new ZipEntry(data.getName());
      zipStream.putNextEntry(zipEntry);
      newStream = zipStream;
    }

    if (properties.getProperty("AES") != null && properties.getProperty("AES").toUpperCase().equals("TRUE"))
    {
      // When both are set, AES wraps the zip layer, so bytes are encrypted before they are
      // compressed; a missing key fails the build before any stream is returned.
      if (data.getSecurityKey() == null)
      {
        throw new Exception("no security Key provided for AES encryption");
      }
      aesStream = new AESOutputStream(newStream, data.getSecurityKey());
      newStream = aesStream;
    }

    checkStream = new CheckedOutputStream(newStream, new CRC32());
    newStream = checkStream;

    return new BufferedOutputStream(newStream);
  }
}
