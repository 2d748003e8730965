package cn.e9.server;

// Replacement server, hall, fresh news, memoir, search, neighbours, friends (§3.9, §3.10).
public class HallApi {
	private final Server server;

	HallApi(Server server) {
		this.server = server;
	}
}
