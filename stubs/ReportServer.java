/*
 * ReportServer - a stand-in for the app's error-report server (the real one
 * is not available). It accepts the HTTP POSTs sent by Logger.send(...),
 * decodes the records in the body and prints/logs them.
 *
 * Body format (java.io.DataOutputStream), repeated until end of body:
 *   writeByte(type), writeShort(data.length), write(data)
 * For type 8 (error report) data is three writeUTF strings:
 *   where, exception class, exception text.
 *
 * Type 8 records print "report: where=.. class=.. message=.." to stdout and
 * append the same line to the log file; other types print
 * "record: type=<t> bytes=<n>". A malformed body gets HTTP 400 (and a line
 * on stderr); otherwise HTTP 200 with a body of writeShort(record count).
 *
 * Run (JDK 11+ single-file launch), listens on 127.0.0.1 only:
 *   java stubs/ReportServer.java [port] [logfile]
 * Defaults: port 8089, log file report-log.txt in the working directory.
 * Point the app's JAD report URL at e.g. http://127.0.0.1:8089/report
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

public class ReportServer {
    private static Path logFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        logFile = Paths.get(args.length > 1 ? args[1] : "report-log.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ReportServer::handle);
        server.start();
        System.out.println("ReportServer listening on http://127.0.0.1:" + port + "/ log=" + logFile);
        System.out.flush();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, new byte[0]); return; }
            byte[] body = ex.getRequestBody().readAllBytes();
            int count;
            try {
                count = decode(body);
            } catch (IOException e) {
                System.err.println("bad request from " + ex.getRemoteAddress()
                        + " (" + body.length + " bytes): " + e);
                System.err.flush();
                reply(ex, 400, new byte[0]);
                return;
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            new DataOutputStream(bout).writeShort(count);
            reply(ex, 200, bout.toByteArray());
        } finally {
            ex.close();
        }
    }

    /** Decodes all records, printing each; throws IOException if malformed. */
    private static int decode(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        StringBuilder out = new StringBuilder();
        StringBuilder log = new StringBuilder();
        int count = 0;
        int type;
        while ((type = in.read()) != -1) {
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            if (type == 8) {
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
                String line = "report: where=" + d.readUTF() + " class=" + d.readUTF()
                        + " message=" + d.readUTF();
                out.append(line).append('\n');
                log.append(line).append(System.lineSeparator());
            } else {
                out.append("record: type=").append(type).append(" bytes=").append(data.length).append('\n');
            }
            count++;
        }
        // Only print once the whole body decoded cleanly.
        System.out.print(out);
        System.out.flush();
        if (log.length() > 0) {
            try {
                Files.write(logFile, log.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("cannot write " + logFile + ": " + e);
            }
        }
        return count;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
