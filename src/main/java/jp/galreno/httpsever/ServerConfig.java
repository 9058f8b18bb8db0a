package jp.galreno.httpsever;

import java.io.File;

/**
 * Where HttpServer listens and the folder that it serves.
 */
public class ServerConfig {

	final String host;
	final int port;
	final File rootDir;

	public ServerConfig(String host, int port, File rootDir) {
		this.host = host;
		this.port = port;
		this.rootDir = rootDir;
	}
}
