// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the error a callback reports.
package net.goome.im;

public class GMError {

	private final int code;
	private final String description;

	public GMError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int errCode() {
		return code;
	}

	@Override
	public String toString() {
		return "GMError " + code + ": " + description;
	}
}
