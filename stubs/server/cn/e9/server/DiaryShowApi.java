package cn.e9.server;

// Replacement server, one diary read: detail, comments, collect, report, edit, delete (§3.2, §3.3, §3.12).
public class DiaryShowApi {
	private final Server server;

	DiaryShowApi(Server server) {
		this.server = server;
	}
}
