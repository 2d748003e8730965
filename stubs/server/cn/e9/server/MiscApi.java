package cn.e9.server;

// Replacement server, push, feedback, update, the social networks' stand-ins (§3.10, §3.12, §3.13).
public class MiscApi {
	private final Server server;

	MiscApi(Server server) {
		this.server = server;
	}
}
