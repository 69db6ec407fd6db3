package com.zalneria.poser.host;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server, which can't be had here: serves the files of a folder
 * (stubs/update-server: update.json and the module zip it names) over HTTP on this machine, and
 * points the app's "poser.update.server" setting at its update.json.
 */
public class UpdateServer implements Closeable
{
	public static final File FOLDER = new File("stubs/update-server");

	private final HttpServer server;

	public UpdateServer(final File folder) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean found = file.isFile() && file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream output = exchange.getResponseBody())
			{
				output.write(body);
			}
		});
		server.start();
		System.setProperty("poser.update.server", getUpdateUrl());
	}

	public String getUpdateUrl()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/update.json";
	}

	@Override
	public void close()
	{
		server.stop(0);
		System.clearProperty("poser.update.server");
	}
}
