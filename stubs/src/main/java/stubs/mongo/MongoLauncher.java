/*
 * Stand-in for the MongoDB server of the Alert Manager: runs mongo-java-server
 * (de.bwaldvogel:mongo-java-server, memory backend) with the change streams that
 * ChangeStreamBackend adds. Data lives in memory only and is gone when it stops.
 *
 * Command line: stubs.mongo.MongoLauncher [host [port]] (default 127.0.0.1 27017).
 * In-process:   MongoLauncher mongo = MongoLauncher.start("127.0.0.1", 0); ... mongo.getPort(); mongo.stop();
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;

import java.net.InetSocketAddress;

public final class MongoLauncher {

	/**
	 * Connections are spread over these threads; a getMore on a change stream holds its thread
	 * while it waits, so there are enough for each connection to get its own.
	 */
	private static final int WORKER_THREADS = 64;

	private final MongoServer server;

	private MongoLauncher(MongoServer server) {
		this.server = server;
	}

	/** Starts the server on host:port; port 0 takes a free port (see getPort). */
	public static MongoLauncher start(String host, int port) {
		MongoServer server = new MongoServer(new ChangeStreamBackend());
		server.bind(new InetSocketAddress(host, port), 1, WORKER_THREADS);
		return new MongoLauncher(server);
	}

	public int getPort() {
		return server.getLocalAddress().getPort();
	}

	/** mongodb://host:port */
	public String getConnectionString() {
		return server.getConnectionString();
	}

	public void stop() {
		server.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
		MongoLauncher launcher = start(host, port);
		Runtime.getRuntime().addShutdownHook(new Thread(launcher::stop));
		System.out.println("MongoDB stand-in listening on " + launcher.getConnectionString());
		Thread.currentThread().join();
	}
}
