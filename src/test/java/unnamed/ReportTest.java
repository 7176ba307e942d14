/*
 * Runs a local HTTP server and checks that Logger.logError posts an error report, decoded here
 * field by field. It also checks that the stats widget counts requests, where scaleX counts
 * answered ones and width counts failed ones.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.googlenav.GoogleNav;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import org.junit.Test;

public class ReportTest
{
  @Test
  public void errorReportIsPostedDecodedAndCounted() throws Exception
  {
    final BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();
    boolean[] fail = { false };
    HttpServer server = TestHost.serve(bodies, body -> fail[0] ? null : new byte[0]);
    try
    {
      String url = TestHost.jad.getProperty("ReportURL");
      Logger logger = new Logger(new GoogleNav(), url);
      Widget stats = Widget.getStats();
      int answered = stats.scaleX;
      int failed = stats.width;
      Logger.logError("KEY", new IllegalStateException("boom")); // through the canvas to ObserverHub.logError

      byte[] body = bodies.poll(10, TimeUnit.SECONDS);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
      assertEquals(8, in.readByte());
      // The length covers what follows the type byte and the short itself, hence body.length minus
      // 3.
      assertEquals(body.length - 3, in.readUnsignedShort());
      assertEquals("KEY", in.readUTF());
      assertEquals("class java.lang.IllegalStateException", in.readUTF());
      assertEquals("java.lang.IllegalStateException: boom", in.readUTF());
      assertEquals(body.length, logger.bytesSent);
      assertEquals(1, logger.requestsSent);
      // The answered count changes only after the reply arrives, so this waits up to 100 times 50
      // ms for it.
      for (int i = 0; (i < 100) && (stats.scaleX == answered); i++)
        Thread.sleep(50);
      assertEquals(answered + 1, stats.scaleX);

      fail[0] = true;
      new Logger(new GoogleNav(), url).send(8, new byte[1], false); // HTTP 500
      // Closing a socket bound to port 0 leaves a port with nothing listening, so a send to it
      // fails on connect.
      ServerSocket closed = new ServerSocket(0);
      closed.close();
      Logger unreachable = new Logger(new GoogleNav(), "http://127.0.0.1:" + closed.getLocalPort() + "/report");
      unreachable.send(8, new byte[1], false); // logged, not thrown
      assertEquals(failed + 2, stats.width);
      assertEquals(answered + 1, stats.scaleX);
      // The four bytes are one type byte, a two-byte length and the one-byte payload, counted even
      // though the send failed.
      assertEquals(4, unreachable.bytesSent);
    }
    finally
    {
      TestHost.stop(server);
    }
  }
}
