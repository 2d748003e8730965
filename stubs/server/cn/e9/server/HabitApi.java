package cn.e9.server;

// Replacement server, habits (§3.7).
public class HabitApi {
	private final Server server;

	HabitApi(Server server) {
		this.server = server;
	}
}
