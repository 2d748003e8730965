package cn.e9.server;

// Replacement server, radio channels (§3.8).
public class RadioApi {
	private final Server server;

	RadioApi(Server server) {
		this.server = server;
	}
}
