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
    TestHost.up();
    final BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = exchange.getRequestBody();
      for (int b; (b = in.read()) >= 0;)
        body.write(b);
      bodies.add(body.toByteArray());
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/report") ? 200 : 500, -1);
      exchange.close();
    });
    server.start();
    try
    {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      Logger logger = new Logger(new GoogleNav(), base + "/report");
      Widget stats = Widget.getStats();
      int answered = stats.scaleX;
      int failed = stats.width;
      Logger.logError("KEY", new IllegalStateException("boom")); // through the canvas to ObserverHub.logError

      byte[] body = bodies.poll(10, TimeUnit.SECONDS);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
      assertEquals(8, in.readByte());
      assertEquals(body.length - 3, in.readUnsignedShort());
      assertEquals("KEY", in.readUTF());
      assertEquals("class java.lang.IllegalStateException", in.readUTF());
      assertEquals("java.lang.IllegalStateException: boom", in.readUTF());
      assertEquals(body.length, logger.topOffset);
      assertEquals(1, logger.leftOffset);
      for (int i = 0; (i < 100) && (stats.scaleX == answered); i++)
        Thread.sleep(50);
      assertEquals(answered + 1, stats.scaleX);

      new Logger(new GoogleNav(), base + "/other").send(8, new byte[1], false); // HTTP 500
      ServerSocket closed = new ServerSocket(0);
      closed.close();
      Logger unreachable = new Logger(new GoogleNav(), "http://127.0.0.1:" + closed.getLocalPort() + "/report");
      unreachable.send(8, new byte[1], false); // logged, not thrown
      assertEquals(failed + 2, stats.width);
      assertEquals(answered + 1, stats.scaleX);
      assertEquals(4, unreachable.topOffset);
    }
    finally
    {
      server.stop(0);
    }
  }
}
