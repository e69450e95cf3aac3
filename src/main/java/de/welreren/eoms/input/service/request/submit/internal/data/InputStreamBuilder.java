/*
 * Wraps an incoming data stream for reading, unzipping it when the data URI carries ZIP=true in
 * any case and buffering it either way; null data or a null stream raises EOMSInputException.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.util.URLUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipInputStream;

public class InputStreamBuilder
{
   private JobData data;

   private InputStream stream;

   public InputStreamBuilder(JobData aData, InputStream aStream)
   {
      data = aData;
      stream = aStream;
   }

   public InputStream build() throws Exception
   {
      if (data == null)
      {
         throw new EOMSInputException("no data");
      }

      if (stream == null)
      {
         throw new EOMSInputException("no stream");
      }

      Properties properties = URLUtil.getUpperCaseProperties(data.getUri().toString());
      if (properties.getProperty("ZIP") != null && properties.getProperty("ZIP").toUpperCase().equals("TRUE"))
      {
         ZipInputStream zipStream = new ZipInputStream(stream);
         // The zip stream is moved to its first entry, so reads return only that entry's content;
         // an archive with no entry raises an exception instead of yielding an empty stream.
         if (zipStream.getNextEntry() != null)
         {
            return new BufferedInputStream(zipStream);
         } else
         {
            throw new EOMSInputException("no zipEntry in zipstream");
         }
      } else
      {
         return new BufferedInputStream(stream);
      }
   }
}
