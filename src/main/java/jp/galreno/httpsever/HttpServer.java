package jp.galreno.httpsever;

import android.util.Log;

import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Serves one folder over HTTP (with byte ranges, as a video view asks for) on the config's host
 * and port, one server at a time.
 */
public class HttpServer {

	private static SimpleWebServer server;

	public static synchronized void start(ServerConfig config) {
		stop();
		server = new SimpleWebServer(config.host, config.port, config.rootDir, true);
		try {
			server.start();
		} catch (IOException e) {
			Log.e("HttpServer", "cannot listen on " + config.host + ":" + config.port, e);
			server = null;
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
