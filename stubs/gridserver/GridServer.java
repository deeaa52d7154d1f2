// Stand-in for the game's grid server (grid-server.example), which is not rebuilt: it serves the
// files of a folder (this one by default) by the request's path. Start it with
//   java stubs/gridserver/GridServer.java 8080
// and the game reaches it through Java's proxy settings (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=8080), whose request line carries the whole URL.
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class GridServer
{
	public static HttpServer start(int port, final File folder) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, (body.length == 0) ? -1 : body.length);
			OutputStream output = exchange.getResponseBody();
			output.write(body);
			output.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File((args.length > 1) ? args[1] : "stubs/gridserver"));
	}
}
